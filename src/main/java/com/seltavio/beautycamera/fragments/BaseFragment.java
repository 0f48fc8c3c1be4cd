package com.seltavio.beautycamera.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltavio.util.ErrorLogger;

/**
 * Base of the app's fragments: inflates getLayoutId() and keeps the attached context.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    // Set when the layout could not be inflated: no views are bound and the screen is closed.
    protected boolean hidden;
    protected boolean shouldFinish;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return inflater.inflate(getLayoutId(), container, false);
        } catch (Exception e) {
            ErrorLogger.log(e);
            hidden = true;
            shouldFinish = true;
            return null;
        }
    }
}
