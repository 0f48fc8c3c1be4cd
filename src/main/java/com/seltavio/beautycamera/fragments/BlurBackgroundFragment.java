/*
 * Lets the user set the background blur on a five-step seek bar, or turn blur off with a button,
 * and reports each level to the hosting activity. level is the shared state. The seek bar writes
 * it on every change, the off button sets it, and applyLevel reports it and mirrors it onto the
 * seek bar and the label.
 */
package com.seltavio.beautycamera.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavio.beautycamera.R;

/**
 * level is -1 for blur off, or 0 to 4 for the seek bar steps. The activity must implement
 * OnBlurLevelListener or the cast in onAttach throws.
 */
public class BlurBackgroundFragment extends BaseFragment implements View.OnClickListener {

	private Activity activity;
	private String sourceTag;

	private View btnBlurOff;
	private TextView levelText;
	private SeekBar levelSeekBar;
	private View leftHolder;
	private View rightHolder;
	private OnBlurLevelListener listener;

	private int level = -1;

	@Override
	public void onAttach(Activity activity) {

		this.activity = activity;
		sourceTag = "Image";
		listener = (OnBlurLevelListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_blurbg_layout, container, false);
		getActivity();

		btnBlurOff = rootView.findViewById(R.id.btn_blur_off);
		leftHolder = rootView.findViewById(R.id.left_holder);
		rightHolder = rootView.findViewById(R.id.right_holder);

		btnBlurOff.setOnClickListener(this);

		levelText = rootView.findViewById(R.id.text_blur_level);
		levelSeekBar = rootView.findViewById(R.id.blur_level_seekbar);
		levelSeekBar.setMax(4);

		// Reports the stored level when the view is built. The seek bar listener is attached
		// afterwards, so this setProgress does not reach it.
		applyLevel(level);

		levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				level = progress;
				updateLevelView(progress);
				// Only user drags are reported here; a programmatic setProgress from applyLevel
				// only updates the label and the spacing.
				if(fromUser && listener != null) {
					listener.onBlurLevelChanged(level);
					refreshState();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		return rootView;
	}

	private void updateLevelView(int progress) {
		levelText.setText("" + progress);
		// The two holders split the width by weights of progress and max minus progress. For
		// example, progress 1 gives weights 1 and 3.
		leftHolder.setLayoutParams(new LinearLayout.LayoutParams(0, 0, progress));
		rightHolder.setLayoutParams(new LinearLayout.LayoutParams(0, 0, levelSeekBar.getMax() - progress));
	}



	@Override
	protected int getLayoutId() {
		return 0;
	}

	private void applyLevel(int level) {
		if (level  < -1 || level > 4) {
			return;
		}

		if (getActivity() == null) {
			return;
		}

		if (listener != null) {
			listener.onBlurLevelChanged(level);
		}

		// -1 means blur is off and leaves the seek bar untouched.
		if (level != -1) {
			levelSeekBar.setProgress(level);
			updateLevelView(level);
		}
	}

	private void refreshState() {

		switch (level) {
			case -1:

				break;
			default:

				break;
		}


	}

	@Override
	public void onClick(View v) {

		// Every click reaches applyLevel. The off button first sets level to -1, which reports
		// blur off and leaves the seek bar where it was.
		if (v.getId() == R.id.btn_blur_off) {
			level = -1;
			refreshState();
		}

		applyLevel(level);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public interface OnBlurLevelListener {
		void onBlurLevelChanged(int level);
	}

}
