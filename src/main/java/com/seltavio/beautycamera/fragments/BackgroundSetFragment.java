/*
 * Offers three background options, original, blur and pure color, as buttons and reports the
 * chosen one to the hosting activity, which must implement OnBackgroundTypeListener. One click
 * listener serves all three buttons, and onOptionClick maps the clicked view's id to a type
 * constant.
 */
package com.seltavio.beautycamera.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.ui.CenterTextView;

public class BackgroundSetFragment extends BaseFragment {

	private CenterTextView btnOriginal,btnBlur,btnColor;
	@Override
	protected int getLayoutId() {
		return R.layout.background_sets;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		btnOriginal = getView().findViewById(R.id.btn_original);
		btnBlur = getView().findViewById(R.id.btn_blur);
		btnColor = getView().findViewById(R.id.btn_color);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOptionClick(view);
			}
		};

		btnOriginal.setOnClickListener(clickListener);
		btnBlur.setOnClickListener(clickListener);
		btnColor.setOnClickListener(clickListener);
	}

	protected void onOptionClick(View view){
		Activity activity = getActivity();
		// A click that arrives after the fragment detaches has no activity, so it is dropped
		// instead of being cast.
		if(activity == null){
			return;
		}

		// Throws ClassCastException if the activity does not implement the listener.
		OnBackgroundTypeListener l = (OnBackgroundTypeListener) activity;

		int id = view.getId();

		if(id == btnOriginal.getId()){
			l.onBackgroundTypeSelected(OnBackgroundTypeListener.BACKGROUND_TYPE_ORIGINAL);
		}
		if(id == btnBlur.getId()){
			l.onBackgroundTypeSelected(OnBackgroundTypeListener.BACKGROUND_TYPE_BLUR);
		}
		if(id == btnColor.getId()){
			l.onBackgroundTypeSelected(OnBackgroundTypeListener.BACKGROUND_TYPE_PURE_COLOR);
		}

	}

	public interface OnBackgroundTypeListener{
		int BACKGROUND_TYPE_ORIGINAL = 0;
		int BACKGROUND_TYPE_BLUR = 1;
		int BACKGROUND_TYPE_PURE_COLOR = 2;
		void onBackgroundTypeSelected(int  type);
	}
}
