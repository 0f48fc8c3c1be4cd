/*
 * Click listener for the toolbar back button. It forwards each click to the host activity's
 * ToolBarListener.onBackClicked and does nothing while the fragment has no activity. Instances
 * come only from create.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.view.View;

final class ToolBarBackClickListener implements View.OnClickListener {
    private final ToolBarFragment fragment;

    private ToolBarBackClickListener(ToolBarFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ToolBarFragment fragment) {
        return new ToolBarBackClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The host activity must implement ToolBarListener, or this cast throws
        // ClassCastException.
        if (fragment.getActivity() != null) {
            ((ToolBarFragment.ToolBarListener) fragment.getActivity()).onBackClicked();
        }
    }
}
