/*
 * A bar with a title and cancel and submit buttons that forwards each button press to the hosting
 * activity, which must implement OnConfirmActionListener.
 */
package com.seltavio.beautycamera.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavio.beautycamera.R;

public class ConfirmBarFragment extends BaseFragment {

	private TextView titleView;
	private String title;
	@Override
	protected int getLayoutId() {
		return R.layout.cancel_apply;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ImageView cancelButton = getView().findViewById(R.id.panel_cancel);
		ImageView submitButton = getView().findViewById(R.id.panel_submit);

		titleView = getView().findViewById(R.id.panel_title);
		// setTitle may run before the view exists, so the stored title is applied here. A null or
		// empty title keeps the layout's text.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null) {
					OnConfirmActionListener l = (OnConfirmActionListener) getActivity();
					l.onCancelClicked();
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null) {
					OnConfirmActionListener l = (OnConfirmActionListener) getActivity();
					l.onSubmitClicked();
				}
			}
		});
	}

	public void setTitle(String title) {
		this.title = title;
		// titleView is null before onActivityCreated, and in that case the title is only stored.
		if (titleView != null) {
			titleView.setText(this.title);
		}
	}

	public interface OnConfirmActionListener {

		void onCancelClicked();

		void onSubmitClicked();
	}
}
