/*
 * A menu bar with background and sticker tabs. Picking a tab swaps the matching options fragment
 * into sub_layout, updates both button icons, moves an indicator under the chosen button and tells
 * the hosting activity, which must implement OnMenuActionListener. onMenuClick handles both real
 * clicks and programmatic selection. selectedTab picks the tab that opens when the view is
 * created, and selectTab can change it later.
 */
package com.seltavio.beautycamera.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltavio.beautycamera.R;

public class ButtonFragment extends BaseFragment {

	private ImageView backgroundButton, stickerButton, indicatorView;
	/**
	 * 0 means the sticker tab and 1 the background tab. The default of 0 opens the sticker tab
	 * first.
	 */
	private int selectedTab;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_btn_layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		backgroundButton = getView().findViewById(R.id.menu_background);
		stickerButton = getView().findViewById(R.id.menu_sticker);

		indicatorView = getView().findViewById(R.id.menu_indicator);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMenuClick(view);
			}
		};

		backgroundButton.setOnClickListener(clickListener);
		stickerButton.setOnClickListener(clickListener);

		// Any other value of selectedTab opens no tab here.
		switch (selectedTab) {
			case 0:
				onMenuClick(stickerButton);
				break;

			case 1:
				onMenuClick(backgroundButton);
				break;
		}

	}

	protected void onMenuClick(final View menuView){
		final int menuId = menuView.getId();

		// Center the indicator under the selected menu once the layout is known.
		indicatorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				indicatorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)indicatorView.getLayoutParams();
				layoutParams.leftMargin = menuView.getLeft() + menuView.getWidth() / 2 - indicatorView.getWidth() / 2;
				indicatorView.setLayoutParams(layoutParams);
			}
		});

		try {
			// Each branch resets the other tab's button to its plain icon, so at most one button
			// shows the selected icon.
			if (menuId != R.id.menu_background) {
				backgroundButton.setImageResource(R.drawable.icon_fit);
			}else {
				backgroundButton.setImageResource(R.drawable.icon_fit_selected);
				// A child fragment already registered under its class-name tag is reused; a new
				// one is instantiated only when none is found.
				BackgroundSetFragment backgroundFragment = (BackgroundSetFragment) FragmentHelper.findFragment(getChildFragmentManager(),BackgroundSetFragment.class.getName());

				if (backgroundFragment == null) {
					backgroundFragment = (BackgroundSetFragment) Fragment.instantiate(getActivity(), BackgroundSetFragment.class.getName());
				}

				FragmentHelper.replaceFragment(getChildFragmentManager(), backgroundFragment, BackgroundSetFragment.class.getName(), R.id.sub_layout, false);
			}

			if (menuId != R.id.menu_sticker) {
				stickerButton.setImageResource(R.drawable.icon_add);
			}else {
				stickerButton.setImageResource(R.drawable.icon_add_selected);
				StickerSetFragment stickerFragment = (StickerSetFragment) FragmentHelper.findFragment(getChildFragmentManager(), StickerSetFragment.class.getName());

				if (stickerFragment == null) {

					stickerFragment = (StickerSetFragment) Fragment.instantiate(getActivity(), StickerSetFragment.class.getName());
				}

				FragmentHelper.replaceFragment(getChildFragmentManager(), stickerFragment, StickerSetFragment.class.getName(), R.id.sub_layout, false);
			}
		}catch(NullPointerException e) {
			e.printStackTrace();
		}

		Activity activity = getActivity();

		if(activity == null){
			return;
		}

		OnMenuActionListener l = (OnMenuActionListener)activity;

		switch (menuId) {
			case R.id.menu_background:
				l.onBackgroundMenuSelected();
				break;

			case R.id.menu_sticker:
				l.onStickerMenuSelected();
				break;
		}
	}

	public void selectTab(int tab) {
		selectedTab = tab;
		// When the fragment is not visible, only the field changes, and onActivityCreated reads it
		// on its next run. Here any non-zero tab opens background, while onActivityCreated does so
		// only for exactly 1.
		if (isVisible()) {
			if (selectedTab == 0) {
				onMenuClick(stickerButton);
			}else {
				onMenuClick(backgroundButton);
			}
		}
	}

	public interface OnMenuActionListener {
		void onBackgroundMenuSelected();
		void onStickerMenuSelected();
	}
}
