/*
 * Controls image zoom and fit. A seek bar from 0 to 100 maps piecewise to a scale between minScale
 * and maxScale, and a popup menu picks a fit mode. Both paths write the shared scale field and
 * report it to the hosting activity, which must implement OnScaleChangeListener and
 * OnFitModeListener. progressToOffset turns progress into the -50 to 50 number shown in the label.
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

import com.seltavio.beautycamera.PopupMenu;
import com.seltavio.beautycamera.R;

import java.util.ArrayList;

public class PositionFragment extends BaseFragment implements View.OnClickListener {

	private Activity activity;

	private View rootView;
	private PopupMenu fitMenu;
	private LinearLayout zoomValueLayout;
	private TextView zoomValueText;
	private SeekBar zoomSeekBar;
	private OnScaleChangeListener scaleListener;
	private OnFitModeListener fitModeListener;
	/**
	 * Starting at 1 puts the bar at the middle step, 50.
	 */
	private float scale = 1f;
	private float maxScale;
	private float minScale;
	private float fitScale;
	private boolean vertical = false;
	private String tag;


	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		this.activity = activity;
		tag = "ImageEdit";
		scaleListener = (OnScaleChangeListener) activity;
		fitModeListener = (OnFitModeListener)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_position_layout, container, false);


		View btnMore = rootView.findViewById(R.id.btn_fit_more);
		zoomValueText = rootView.findViewById(R.id.text_zoomin_value);
		zoomValueLayout = rootView.findViewById(R.id.zoomin_value_layout);
		btnMore.setOnClickListener(this);
		zoomSeekBar = rootView.findViewById(R.id.zoomin_seekbar);
		zoomSeekBar.setMax(100);
		// The bar position comes from the stored scale, and the listener is attached only
		// afterwards, so this setup reports nothing.
		zoomSeekBar.setProgress(scaleToProgress(scale));
		updateZoomView(zoomSeekBar.getProgress());
		zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The menu sets scale itself before its setProgress lands here.
				if(fromUser) {
					PositionFragment.this.scale = progressToScale(progress);
				}
				updateZoomView(progress);
				if(fromUser && scaleListener != null) {
					scaleListener.onScaleChanged(PositionFragment.this.scale);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		this.rootView = rootView;
		return rootView;
	}

	private void updateZoomView(int progress) {
		zoomValueText.setText("" + progressToOffset(progress));
		zoomValueLayout.findViewById(R.id.left_holder).setLayoutParams(new LinearLayout.LayoutParams(0, 0, progress));
		zoomValueLayout.findViewById(R.id.right_holder).setLayoutParams(new LinearLayout.LayoutParams(0, 0, zoomSeekBar.getMax() - progress));
	}

	// Progress below 45 scales from minScale up to 1, 45..55 stays at 1, above 55 scales up to maxScale.
	private float progressToScale(int progress) {
		float scale = 1f;
		if (progress < 45) {
			// For example, with minScale 0.5, progress 18 gives 0.5 + 18 * 0.5 / 45 = 0.7.
			scale = minScale + progress * (1f - minScale) / 45f;
		}else {
			int t = progress - 50;
			if (Math.abs(t) > 5) {
				// Progress 45 to 55 keeps |t| at 5 or less, so only progress above 55 gets here.
				// For example, with maxScale 3, progress 100 gives 1 + 2 * 45 / 45 = 3. A result
				// within 0.02 of fitScale snaps to fitScale.
				scale = 1f + (maxScale - 1f) * (t - 5) / 45f;
				if (Math.abs(scale - fitScale) < 0.02f) {
					scale = fitScale;
				}
			}
		}
		return scale;
	}

	private int scaleToProgress(float scale) {
		int progress;
		if (scale < 1f) {
			progress = (int)((scale - minScale) * 45 / (1f - minScale)) ;
		}else if(scale == 1f) {
			progress = 50;
		}else{
			// Truncation to int makes this inverse approximate. For example, with maxScale 3,
			// scale 2 gives 45 / 2 + 55 = 77.5, which becomes 77.
			progress = (int)((scale - 1f) * 45 / (maxScale - 1f) + 55) ;
		}
		return progress;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_position_layout;
	}

	private int progressToOffset(int progress) {
		float f = progress;
		int roundOffset = 0;
		if (f < 45f) {
			// For example, progress 18 gives 27 * -50 / 45 = -30, and progress 77 gives 22 / 45 *
			// 50 ≈ 24.4, which becomes 24. Progress 45 to 55 shows 0.
			roundOffset = (int)(((45f - f) * -50f / 45f));
		}else {
			int t = progress - 50;
			roundOffset = Math.abs(t) <= 5 ? 0 : (int)((t - 5) / 45f * 50f);
		}
		return roundOffset;
	}

	private PopupMenu.OnPopupItemSelectedListener createMenuCallback() {
		return new PopupMenu.OnPopupItemSelectedListener() {

			@Override
			public void onItemSelected(int position) {
				// Most items move the bar back to 50. Item 1 uses fitScale's progress, and an
				// unknown position uses 0.
				int progress = 50;
				int fitMode;

				switch(position) {
					case 0:
						fitMode = 1;
						break;

					case 1:
						progress = scaleToProgress(fitScale);
						fitMode = 2;
						break;

					// Items 2 and 3 are the top/bottom or left/right entries, following the order
					// onClick used to build the menu for the same vertical flag.
					case 2:
						if (vertical) {
							fitMode = 4;
						} else {
							fitMode = 3;
						}
						break;

					case 3:

						if (vertical) {
							fitMode = 6;
						} else {
							fitMode = 5;
						}

						break;

					case 4:
						fitMode = 7;
						break;

					default:
						progress = 0;
						fitMode = 1;
						break;

				}

				fitMenu.toggle();

				if (fitModeListener != null) {
					fitModeListener.onFitModeChanged(fitMode);
				}

				// Fit mode 2 uses fitScale itself instead of converting its truncated progress
				// back into a scale.
				if (fitMode == 2) {
					scale = fitScale;
				}else {
					scale = progressToScale(progress);
				}
				zoomSeekBar.setProgress(progress);
				updateZoomView(progress);
				// Mode 7 is reported only through onFitModeChanged, without a scale.
				if (scaleListener != null && fitMode != 7) {
					scaleListener.onScaleChanged(scale);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {


		if (v.getId() == R.id.btn_fit_more) {
			// The menu is built on the first tap only, so its side entries follow vertical as it
			// was then. Later taps only toggle it.
			if (fitMenu == null) {
				ArrayList<PopupMenu.PopupMenuItem> items = new ArrayList<>();
				items.add(new PopupMenu.PopupMenuItem(R.drawable.icon_fitfit, activity.getString(R.string.fit_fit)));
				items.add(new PopupMenu.PopupMenuItem(R.drawable.icon_fitfull, activity.getString(R.string.fit_full)));

				if(vertical) {
					items.add(new PopupMenu.PopupMenuItem(R.drawable.icon_fittop, activity.getString(R.string.fit_top)));
					items.add(new PopupMenu.PopupMenuItem(R.drawable.icon_fitbottom, activity.getString(R.string.fit_bottom)));
				} else {
					items.add(new PopupMenu.PopupMenuItem(R.drawable.icon_fitleft, activity.getString(R.string.fit_left)));
					items.add(new PopupMenu.PopupMenuItem(R.drawable.icon_fitright, activity.getString(R.string.fit_right)));
				}

				items.add(new PopupMenu.PopupMenuItem(R.drawable.icon_fitoriginal, activity.getString(R.string.fit_original)));

				fitMenu = new PopupMenu(activity, activity.findViewById(R.id.btn_fit_more), createMenuCallback(), items, R.layout.video_position_menu_list, R.layout.video_position_menu_list_item, false, true);
			}
			fitMenu.toggle();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public interface OnFitModeListener {
		void onFitModeChanged(int fitMode);
	}

	public interface OnScaleChangeListener {
		void onScaleChanged(float scale);
	}

}
