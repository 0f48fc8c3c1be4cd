/*
 * Shows a color selector and a confirm bar for picking a background color. The hosting activity
 * must implement ColorSelectorBar.ColorListener, because it is cast to that type to receive the
 * choices.
 */
package com.seltavio.beautycamera.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.ui.ColorSelectorBar;
import com.seltavio.util.DensityUtil;

public class BackgroundColorFragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_background_layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();

		ColorSelectorBar colorSelectorBar = getView().findViewById(R.id.color_selector_bar);
		colorSelectorBar.setColorSelectionListener((ColorSelectorBar.ColorListener)activity);

		HorizontalScrollView colorBar = getView().findViewById(R.id.hsv_backgroud);
		LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) colorBar.getLayoutParams();
		// 13dp is converted to pixels for the screen density. The cast assumes the bar's parent is
		// a LinearLayout.
		params.leftMargin = DensityUtil.dpToPx(activity, 13.0F);
		colorBar.setLayoutParams(params);

		ConfirmBarFragment confirmBarFragment = new ConfirmBarFragment();
		confirmBarFragment.setTitle(getString(R.string.color));
		// A new confirm bar is placed in confirm_layout each time the activity is created, through
		// the child fragment manager.
		FragmentHelper.replaceFragment(getChildFragmentManager(), confirmBarFragment, ConfirmBarFragment.class.getName(), R.id.confirm_layout, false);
	}


}
