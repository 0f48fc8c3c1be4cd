/*
 * Click listener that forwards each click to the host activity's ToolBarListener.onSaveClicked.
 * ToolBarFragment attaches it to the save button in save mode. It does nothing while the fragment
 * has no activity.
 */
package com.seltavio.beautycamera.beautify.fragments;

import android.view.View;

final class ToolBarDoneClickListener implements View.OnClickListener {
    private final ToolBarFragment fragment;

    private ToolBarDoneClickListener(ToolBarFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ToolBarFragment fragment) {
        return new ToolBarDoneClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The host activity must implement ToolBarListener, or this cast throws
        // ClassCastException.
        if (fragment.getActivity() != null) {
            ((ToolBarFragment.ToolBarListener) fragment.getActivity()).onSaveClicked();
        }
    }
}
