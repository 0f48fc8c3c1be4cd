/*
 * Click listener for the toolbar next button. It forwards each click to the host activity's
 * ToolBarListener.onNextClicked and does nothing while the fragment has no activity. Instances
 * come only from create.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.view.View;

final class ToolBarNextClickListener implements View.OnClickListener {
    private final ToolBarFragment fragment;

    private ToolBarNextClickListener(ToolBarFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ToolBarFragment fragment) {
        return new ToolBarNextClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The host activity must implement ToolBarListener, or this cast throws
        // ClassCastException.
        if (fragment.getActivity() != null) {
            ((ToolBarFragment.ToolBarListener) fragment.getActivity()).onNextClicked();
        }
    }
}
