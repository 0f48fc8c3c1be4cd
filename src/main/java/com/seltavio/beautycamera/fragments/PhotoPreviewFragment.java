/*
 * Shows the photo stored at CameraConfig.imagePath in a screen-wide preview whose height is four
 * thirds of its width, above a bottom area. Once the activity exists, it finishes that activity
 * when a finish was requested. Otherwise it sizes the views and starts a new thread running
 * PreviewLoader. decodeBitmap loads the image, applies BitmapEditor and mirrors it for the front
 * camera.
 */
package com.seltavio.beautycamera.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.camera.CameraFacing;
import com.seltavio.beautycamera.config.CameraConfig;
import com.seltavio.beautycamera.utils.BitmapEditor;
import com.seltavio.beautycamera.utils.BitmapUtils;
import com.seltavio.beautycamera.ui.CameraConfirmLayout;
import com.seltavio.beautycamera.ui.CameraConfirmListener;
import com.seltavio.utils.ScreenUtils;
import com.seltavio.utils.ToastUtils;
import com.seltavio.utils.analytics.Analytics;

import java.io.File;

public class PhotoPreviewFragment extends BaseFragment {

	ImageView previewView;
	Bitmap bitmap;
	Handler handler = new PreviewHandler(this);

	private CameraConfirmLayout confirmLayout;

	private CameraConfirmListener confirmListener;

	@Override
	protected int getLayoutId() {
		return R.layout.photo_preview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The inherited activity field is filled here while still null, because setupViews and
		// decodeBitmap read it.
		if (activity == null) {
			activity = getActivity();
		}
		if (finishRequested) {
			getActivity().finish();
		} else {
			setupViews();
			startLoading();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!finishRequested) {
			Analytics.sendScreen(activity, "PhotoPreview");
		}
	}

	private void startLoading() {
		PreviewLoader loader = new PreviewLoader(this);
		Thread thread = new Thread(loader);
		thread.start();
	}

	/**
	 * Returns the bitmap to show, or null when loading fails or memory runs out; on failure every
	 * bitmap it made is recycled.
	 */
	final Bitmap decodeBitmap() {
		Bitmap recycleBitmap = null;
		Bitmap result = null;
		Bitmap loadBitmap = null;
		try {
			loadBitmap = BitmapUtils.loadBitmap(activity,
					Uri.fromFile(new File(CameraConfig.imagePath)),
					ScreenUtils.getScreenWidth(activity), -1, false);
			if (loadBitmap == null) {
				ToastUtils.show(activity, getString(R.string.error_text));
				return result;
			} else {
				loadBitmap = BitmapEditor.apply(loadBitmap,
						CameraConfig.imagePath);

				if (CameraConfig.facing == CameraFacing.FRONT_CAMERA) {
					result = BitmapUtils.mirror(loadBitmap, 0);
					// released in finally unless it is the bitmap returned
					recycleBitmap = result != loadBitmap ? result : null;
					// A new mirrored bitmap replaces the source, which is recycled, and
					// recycleBitmap is cleared so finally keeps it; if mirror gives back the
					// source or null, loadBitmap is returned.
					if (result != null && result != loadBitmap) {
						loadBitmap.recycle();
						recycleBitmap = null;
						return result;
					}
				}
				return loadBitmap;

			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			BitmapUtils.recycle(loadBitmap);
			BitmapUtils.recycle(result);
			recycleBitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			BitmapUtils.recycle(loadBitmap);
			BitmapUtils.recycle(result);
			recycleBitmap = null;
		} finally {
			BitmapUtils.recycle(recycleBitmap);
			// The finally block runs on every path, the early returns included.
			System.gc();
		}
		return null;
	}

	private void setupViews() {

		confirmLayout = (CameraConfirmLayout) getView().findViewById(
				R.id.camera_confirm);
		confirmLayout.setCameraConfirmListener(confirmListener);

		previewView = (ImageView) getView().findViewById(R.id.photo_preview);
		layoutPreview();
	}

	private void layoutPreview() {
		int previewWidth = ScreenUtils.getScreenWidth(activity);
		int previewHeight = previewWidth * 4 / 3;
		int botHeight = ScreenUtils.getScreenHeight(activity) - previewHeight;

		int top = 0;

		// The bottom area gets what remains below the preview, held between 80 and 100 dp; at 1080
		// by 1920 px with 100 dp as 300 px, the preview is 1440, the bottom's 480 is capped to
		// 300, and top becomes 1920 - 300 - 1440 = 180.
		if (botHeight > ScreenUtils.dpToPx(activity, 100.0F)) {
			botHeight = ScreenUtils.dpToPx(activity, 100.0F);
			top = ScreenUtils.getScreenHeight(activity) - botHeight - previewHeight;
		} else if (botHeight < ScreenUtils.dpToPx(activity, 80.0F)) {
			botHeight = ScreenUtils.dpToPx(activity, 80.0F);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewView
				.getLayoutParams();
		lp.topMargin = top;
		lp.width = previewWidth;
		lp.height = previewHeight;
		previewView.setLayoutParams(lp);

		RelativeLayout bottomLayout = (RelativeLayout) getView().findViewById(
				R.id.bottom_layout);
		RelativeLayout.LayoutParams botParams = (RelativeLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		botParams.height = botHeight;
		bottomLayout.setLayoutParams(botParams);

	}

	/**
	 * Must be called before onActivityCreated, since setupViews passes the value to the confirm
	 * layout only once.
	 */
	public void setConfirmListener(CameraConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}
}
