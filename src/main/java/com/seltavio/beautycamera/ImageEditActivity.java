/*
 * Runs a photo edit screen for one image: a worker thread loads the picture into an ImageItem, and
 * a StickerOverlayView shows it with text and emoji items on top. All items live in the shared
 * ItemHolder singleton, so they survive moves between screens. Each panel (emoji, text, background
 * colour) snapshots the image item and the selected text item when it opens, then either restores
 * them on cancel or marks the image changed on submit. Saving renders every item onto a new bitmap
 * on a worker thread, trying smaller sizes after each OutOfMemoryError. Results from both workers
 * come back through a Handler, and edit state travels between screens in Bundles written by
 * saveState.
 */
package com.seltavio.beautycamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.seltavio.util.ErrorLogger;
import com.seltavio.util.ErrorReporter2;
import com.seltavio.util.StorageUtils;
import com.seltavio.util.ToastUtils;
import com.seltavio.util.UriUtils;
import com.seltavio.analytics.AnalyticsPrefs;
import com.seltavio.analytics.AnalyticsTracker;
import com.seltavio.beautycamera.camera.CameraFacing;
import com.seltavio.beautycamera.dialog.ErrorDialogHelper;
import com.seltavio.beautycamera.dialog.ProgressDialog2;
import com.seltavio.beautycamera.item.EmojiItem;
import com.seltavio.beautycamera.item.BaseItem;
import com.seltavio.beautycamera.item.ImageItem;
import com.seltavio.beautycamera.item.ItemHolder;
import com.seltavio.beautycamera.item.StickerOverlayView;
import com.seltavio.beautycamera.item.TextItem;
import com.seltavio.beautycamera.fragments.BackgroundColorFragment;
import com.seltavio.beautycamera.fragments.BackgroundSetFragment;
import com.seltavio.beautycamera.fragments.ButtonFragment;
import com.seltavio.beautycamera.fragments.FragmentHelper;
import com.seltavio.beautycamera.fragments.PositionFragment;
import com.seltavio.beautycamera.fragments.StickerSetFragment;
import com.seltavio.beautycamera.fragments.TextFragment;
import com.seltavio.beautycamera.fragments.ToolbarFragment;
import com.seltavio.beautycamera.fragments.TwitterStickerFragment;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.ui.ColorSelectorBar;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.beautycamera.util.GeometryUtil;
import com.seltavio.beautycamera.util.KeyboardPaddingHelper;
import com.seltavio.beautycamera.util.MatrixUtil;
import com.seltavio.beautycamera.util.ShareUtils;

import inshot.photoeditor.turbojpeg.TurboJpegEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Implements the overlay, fragment and colour-bar listener interfaces, so all of those call back
 * into this activity. The inherited editMode tracks the open panel: -1 none, 0 original
 * background, 2 background colour, 3 emoji, 5 blur, 6 text.
 */
public class ImageEditActivity extends AbstractEditActivity implements StickerOverlayView.ItemActionListener,
		BackgroundSetFragment.OnBackgroundTypeListener, ButtonFragment.OnMenuActionListener,
		PositionFragment.OnScaleChangeListener, StickerSetFragment.StickerSetListener, TextFragment.ModeListener,
		ToolbarFragment.ToolbarListener, TwitterStickerFragment.StickerListener, ColorSelectorBar.ColorListener {
	/**
	 * Message codes sent from the load and save threads, and posted from UI callbacks, to
	 * ActivityHandler; they only need to be distinct from each other.
	 */
	private static final int MSG_IMAGE_LOADED = 4101;
	private static final int MSG_SAVE_FINISHED = 4098;
	private static final int MSG_CANCEL_TEXT = 12288;
	private static final int MSG_REFRESH_TEXT = 12289;
	
	/**
	 * Fallback output sizes in descending order; saveWithFallbackSizes keeps only those below the
	 * image's own target side and tries them in this order.
	 */
	public static final int[] SAVE_SIZES = {1920, 1660, 1024, 960, 720, 640, 480, 320};
	/**
	 * Created in onCreate without an explicit Looper, so it runs messages on the main thread. The
	 * WeakReference lets a finished activity be collected while messages are still queued; such
	 * messages are then dropped.
	 */
	private static class ActivityHandler extends Handler {
        private final WeakReference<ImageEditActivity> activityRef;

        public ActivityHandler(ImageEditActivity activity){
            activityRef = new WeakReference<ImageEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	ImageEditActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what){
            	case MSG_SAVE_FINISHED:
            		// Only the save thread posts this message, so it passes true; that flag is
            		// what lets a failed save put the preview and fragments back.
            		activity.onSaveFinished(msg.arg1, true);
            		break;
            	case MSG_IMAGE_LOADED:
					// arg1 is 1 when loading succeeded. arg2 is AppState.cameraId read on the
					// worker thread, used to word the error toast.
					activity.onImageLoaded(msg.arg1 != 0, msg.arg2);
            		break;
            	case MSG_CANCEL_TEXT:
            		// Posted from the delete dialog rather than called directly, so leaving text
            		// mode runs in a later main-thread turn, after the dialog click has returned.
            		activity.onCancelClicked();
            		break;
            	case MSG_REFRESH_TEXT:
					activity.openTextEditor();
            		break;
            }
        }
    }
	
	/**
	 * Taken from the launch extras; when true, saveImage writes a file even if the image item
	 * reports no change.
	 */
	boolean changeAfterSave = false;
	
	private Uri mImageUri;
	private ImageItem mImageItem;
	private Bundle mExtras;
	/**
	 * Added to the item's orientation wherever axes matter; the /90 and %180 checks assume both
	 * are multiples of 90.
	 */
	private int mRotationDegree = 0;
	/**
	 * Flip flags are relative to the screen; applyMirrorFlip swaps them when the total rotation
	 * turns the image sideways.
	 */
	private boolean mIsVFlip = false, mIsHFlip = false, mIsBusy = false;
	
	/**
	 * Set while a save runs, after the overlay has been detached, so onMiddleLayoutSizeChanged
	 * does not rebuild it; only a failed save from the worker clears it again.
	 */
	private boolean mDontLoadImage = false;
	private boolean mHasZoomed = false;
	/**
	 * True only when no extras bundle was kept in onCreate; the shared item list is then cleared
	 * so items from an earlier session do not reappear.
	 */
	private boolean isFirstLaunch = false;
	
	/**
	 * Target file of the last save; createSaveFilePath sets it, and saveState/restoreState carry
	 * it across screens.
	 */
	private String mSavedImagePath;
	private String filteredImagePath;
	/**
	 * The beauty screen's launch extras. Saved under "BeautyInstance", and its "FilePath" uri is
	 * the source of EXIF data copied into a saved file.
	 */
	private Bundle beautyInstanceBundle;
	private ProgressDialog2 mProgressDialog;
	private ErrorDialogHelper errorNotifier;
	/**
	 * Built only by writeBitmap when a capture caller gave no output uri; onSaveFinished returns
	 * it to that caller.
	 */
	private Intent mResultIntent;
	private ErrorReporter2 errorStat = new ErrorReporter2(this);
	/**
	 * Bottom menu tab, 0 for stickers and 1 for background, applied when a new ButtonFragment is
	 * created.
	 */
	private int menuTab = 0;
	// The text item being edited was just added, so cancelling the edit removes it.
	private boolean canNew;

	/**
	 * Reports a screen view each time the activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackScreenAll(this, "ImageEdit");
	}
	
	/**
	 * If the preview bitmap was freed while the activity was in the background, it is reloaded
	 * with isFromSavedState true; otherwise a redraw is enough.
	 */
	@Override
	public void onResume(){
		super.onResume();
		Log.d("ImageEditActivity", "on resume");
		if(overlayView != null){
			if(BitmapUtil.isBitmapAlive(mImageItem.getBitmap())){
				overlayView.invalidate();
			}else{
				loadImageInBackground(true);
			}
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		Log.d("ImageEditActivity", "on pause");
	}
	
	/**
	 * Releases the image bitmap and the emoji cache, then nulls the overlay so later callbacks see
	 * no preview.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.d("ImageEditActivity", "on Destroy");
		if(mImageItem != null){
			mImageItem.release();
			overlayView = null;
		}
		EmojiItem.clearCache();
		System.gc();
	}
	
	/**
	 * Reads where the image and any prior edit state come from, then builds the fragments and
	 * layout listeners. The preview itself is created later, in onMiddleLayoutSizeChanged, once
	 * the middle layout has a size.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("ImageEditActivity", "on create");
		getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
		setContentView(R.layout.activity_edit);

		// Created for its side effect on the root view; no reference to it is kept.
		new KeyboardPaddingHelper(this, findViewById(R.id.edit_root_view));
		
		// viewError is an inherited flag. When set, setup stops here, leaving the handler,
		// fragments and image uri unset.
		if (viewError){
			return;
		}
		
		handler = new ActivityHandler(this);
		// The banner stays hidden while text is typed; applying or cancelling the text shows it.
		bottomBarController = new BottomBarController() {
			@Override
			public void onTextInputShown() {
				adManager.hideAd();
			}

			@Override
			public void onTextInputHidden() {
			}
		};
		
        previewLayout = findViewById(R.id.preview_layout);
        errorNotifier = new ErrorDialogHelper(this);
        
        // Coming back from the result page: the extras are the Bundle openResultPage built, so the
        // original uri is under "orgFilePath" and the rest is restored directly.
        if("com.seltavio.beautycamera.backfromresult".equals(getIntent().getAction())){
        	mExtras = getIntent().getExtras();
        	if(mExtras != null){
                mImageUri = mExtras.getParcelable("orgFilePath");
                restoreState(mExtras);
        	}
        }else{
        	// This branch calls containsKey on the launch extras without a null check, so it
        	// requires the launching intent to carry extras.
        	mImageUri = getIntent().getData();
        	mExtras = getIntent().getExtras();
        	
			if(mExtras.containsKey("ChangeAfterSave")){
				changeAfterSave = mExtras.getBoolean("ChangeAfterSave");
			}
        	// Extras holding "BeautyInstance" were written by saveState and are restored as edit
        	// state. Otherwise they are the beauty screen's own data, kept as
        	// beautyInstanceBundle, and mExtras becomes the saved instance state, which is null on
        	// a cold start.
        	if(mExtras.containsKey("BeautyInstance")){
        		restoreState(mExtras);
        	}else{
        		mExtras = savedInstanceState;
        		beautyInstanceBundle = getIntent().getExtras();
        	}
        }
        
        isFirstLaunch = mExtras == null;
		if(isFirstLaunch){
			ItemHolder.getInstance().clearItems();
		}        
        	
		if(mImageUri == null){
			errorStat.log("Image uri is null, return");
			Toast.makeText(getApplicationContext(), getString(R.string.open_image_failed_hint), Toast.LENGTH_SHORT).show();
			ImageEditActivity.this.finish();
			return;
		}
		
		errorStat.log("Enter image edit");
		
		// Nothing is selected and no panel is stacked when the screen opens, whatever the shared
		// state held before.
		ItemHolder.getInstance().deselectAll();
		FragmentHelper.popBackStack(getSupportFragmentManager());
		setupFragments();
		
		middleLayout = findViewById(R.id.middle_layout);
		verticalGuide = findViewById(R.id.img_alignline_v);
		horizontalGuide = findViewById(R.id.img_alignline_h);
		
		setupEditTextListener();
		setupRootLayoutListener();
		setupMiddleLayoutListener();
	}
	
	/**
	 * Also called by cancel and submit to put the toolbar and button bar back after a panel
	 * replaced the bottom layout.
	 */
	private void setupFragments(){
		addToolbarFragment();
		addButtonFragment();
		adManager.showAd();
	}
	
	private void addButtonFragment() {
		// An existing ButtonFragment is reused as found; only a new one gets the remembered
		// menuTab.
		Fragment fragment = FragmentHelper.findFragment(getSupportFragmentManager(), ButtonFragment.class.getName());
		
		if(fragment == null){
			fragment = new ButtonFragment();
			((ButtonFragment) fragment).selectTab(menuTab);
		}
		
		FragmentHelper.replaceFragment(getSupportFragmentManager(), fragment, ButtonFragment.class.getName(), R.id.bottom_layout, false);
	}
	
	private void addToolbarFragment(){
		// The toolbar is added only if missing, but its title is reset on every call.
		ToolbarFragment fragment = (ToolbarFragment) FragmentHelper.findFragment(getSupportFragmentManager(), ToolbarFragment.class.getName());
		
		if(fragment == null){
			fragment = new ToolbarFragment();
			FragmentHelper.replaceFragment(getSupportFragmentManager(), fragment, ToolbarFragment.class.getName(), R.id.top_layout, false);
		}
		
		fragment.setTitle(getString(R.string.edit));
	}
	
	private void removeButtonFragment(){
		FragmentHelper.removeFragment(getSupportFragmentManager(), ButtonFragment.class.getName());
	}
	
	private void removeToolbarFragment(){
		FragmentHelper.removeFragment(getSupportFragmentManager(), ToolbarFragment.class.getName());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		Log.d("ImageEditActivity", "Restore state");
		restoreState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("ImageEditActivity", "Save state");
		saveState(outState);
	}

	/**
	 * Back is swallowed while the progress dialog shows, so a running load or save cannot be
	 * interrupted. In emoji, text or colour mode it cancels the panel; otherwise it leaves for the
	 * beauty screen.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				return true;
			}
			ErrorLogger.log("KeyBack");
			// Emoji, text or background color editing is cancelled first.
			if(this.editMode == 3 || this.editMode == 6 || editMode == 2){
				onCancelClicked();
				AnalyticsTracker.trackEvent(this, "ImageEdit", "Key_back", "CancelEdit");
			}else{
				AnalyticsTracker.trackEvent(this, "ImageEdit", "Return", "KeyBack");
				returnToBeautify();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends the current edit state in the extras, tagged with an action the beauty screen can test
	 * for, and finishes this screen.
	 */
	private void returnToBeautify(){
		errorStat.log("Back to beautify");
		ErrorLogger.log("BackBeautify");
		Intent intent=new Intent(this, BeautyCameraActivity.class);
		intent.setAction("com.seltavio.beautycamera.backfromimageedit");
		Bundle data = new Bundle();
		saveState(data);
		intent.putExtras(data);
		startActivity(intent);
		this.finish();
	}
	
	private void createSaveFilePath(boolean createDialogIfNotExist){
		// Names the file "BC" plus a date-time stamp to the second, inside the user's chosen save
		// folder.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timestamp = formatter.format(new Date());
		File destFile = new File(Preferences.getPhotoSavePath(this), "BC" + timestamp + ".jpg");
		mSavedImagePath = destFile.getAbsolutePath();
	}
	
	/**
	 * Skips writing when nothing changed and no rewrite is forced. In that case it reports success
	 * at once with the previous mSavedImagePath and without fromSaveThread.
	 */
	private void saveImage(){
		// Does nothing until the image has loaded and the overlay exists.
		if(mImageItem == null || overlayView == null)return;
		boolean needSave;
		if(mImageItem != null && !mImageItem.isChanged() && !changeAfterSave){
			needSave = false;
		}else{
			createSaveFilePath(false);
			needSave = true;
		}
		
		errorStat.log("Image edit start save image");
        showLoading(getString(R.string.save_text));
        if(!needSave){
        	onSaveFinished(0, false);
        	return;
        }
		
        // Fragments, the ad and the preview are torn down, and the preview bitmap released, to
        // free memory for the full-size render; mDontLoadImage stops the layout callback from
        // reattaching the overlay meanwhile.
        removeButtonFragment();
        removeToolbarFragment();
        adManager.destroy();
        
        mDontLoadImage = true;
		previewLayout.removeView(overlayView);
		mImageItem.release();

		// One background feature is reported per save, with background colour taking precedence
		// over blur, and position mode as the fallback.
		if(mImageItem.getBgColor() != -1){
        	AnalyticsTracker.trackDebugEvent(this, "ImageEditActivity", "SaveFeature", "Background");
        }else if(mImageItem.getBlurLevel() != -1){
        	AnalyticsTracker.trackDebugEvent(this, "ImageEditActivity", "SaveFeature", "BlurBg/" + mImageItem.getBlurLevel());
        }else{
        	AnalyticsTracker.trackDebugEvent(this, "ImageEditActivity", "SaveFeature", "Position/" + mImageItem.getPositionMode());
        }
        
        if(mHasZoomed){
        	AnalyticsTracker.trackDebugEvent(this, "ImageEditActivity", "SaveFeature", "Zoom");
        }
        
        if(ItemHolder.getInstance().stickerItems.size() != 0){
        	AnalyticsTracker.trackDebugEvent(this, "ImageEditActivity", "SaveFeature", "Text");
        }
        
        if(ItemHolder.getInstance().effectItems.size() != 0){
        	AnalyticsTracker.trackDebugEvent(this, "ImageEditActivity", "SaveFeature", "Emoji");
        }
        
        // Encoding and writing run off the main thread; the result code goes back through the
        // handler, so onSaveFinished runs on the main thread.
        new Thread(){
        	@Override
        	public void run() {
				int result = saveWithFallbackSizes();
				
				StorageUtils.updateStorageInfo(ImageEditActivity.this);
				
				if(result != 0){
					// After a failure the released bitmap is reloaded on the worker, so the
					// preview that onSaveFinished reattaches has pixels again.
					mImageItem.reload();
					AnalyticsTracker.trackEvent(ImageEditActivity.this, "ImageEdit", "Save", "Result/Failed");
					errorStat.log("Image edit save image failed.");
				}else{
					AnalyticsTracker.trackEvent(ImageEditActivity.this, "ImageEdit", "Save", "Result/Success");
					errorStat.log("Image edit save image success.");
				}
				
				Message msg = Message.obtain();
	        	msg.what = MSG_SAVE_FINISHED;
	        	msg.arg1 = result;
	        	handler.sendMessage(msg); 
			}
        }.start();
        
	}
	
	/**
	 * fromSaveThread is true only for results posted by the save thread. Those are the only calls that
	 * put the preview and fragments back after a failure. Error codes reach the dialog offset by
	 * 5000, for example 205 becomes 5205.
	 */
	private void onSaveFinished(int resultCode, boolean fromSaveThread){
		// Success moves on to the caller or a follow-up screen. Each failure code maps to a log
		// line and an error dialog, and the default case also marks the image changed so the next
		// save writes again.
		dismissLoadingDialog();
		
        switch(resultCode){
        case 0:
        	// AppState.resumed gates the share and daily-save counters, and is cleared here, so
        	// later saves are not counted until it is set again.
        	if (AppState.resumed) {
				if (!Preferences.isRated(ImageEditActivity.this)) {
					Preferences.incrementShareTimes(this);
				}

				Preferences.incrementDailySaveTimes(this);
				AppState.resumed = false;
			}
        	
        	// When a capture-intent caller shares the task, the image either went straight to the
        	// caller's output uri or a thumbnail rides in mResultIntent. Both paths clear the
        	// capture-related AppState and finish the caller and this screen.
        	if (CaptureImageActivity.isSameTask(this)) {
				Uri outputUri = CaptureImageActivity.instance.getOutputUri();
				AppState.cameraProperties = null;
				AppState.source = AppState.PhotoSource.NONE;
				AppState.cameraType = CameraFacing.UNKNOWN;

				if (outputUri != null) {
					MatrixUtil.notifyFileSaved(this, outputUri);
					CaptureImageActivity.instance.setResult(RESULT_OK);
					CaptureImageActivity.instance.finish();
					this.finish();
				} else {
					MatrixUtil.notifyFileSaved(this, mSavedImagePath);
					CaptureImageActivity.instance.setResult(RESULT_OK,
							mResultIntent);
					CaptureImageActivity.instance.finish();
					this.finish();
				}
				return;
			}else{
        		// The image is in mSavedImagePath. It is announced, then shared to Messenger or
        		// shown on the result page, depending on which caller shares the task.
        		MatrixUtil.notifyFileSaved(this, mSavedImagePath);
				if(isSendMode()){
					errorStat.log("Image edit share to messenger.");
					AnalyticsTracker.trackEvent(ImageEditActivity.this, "SavePurpose", "Messenger", "");
					shareToMessenger(Uri.fromFile(new File(mSavedImagePath)));
				}else{
	        		errorStat.log("Image edit go to result page");
					AnalyticsTracker.trackEvent(this, "SavePurpose", "SaveAndShare", "");
	        		openResultPage(Uri.fromFile(new File(mSavedImagePath)));
				}
        	}
        	// Clearing the changed flag makes a second save with no new edits take saveImage's
        	// skip path.
        	if(mImageItem != null){
				mImageItem.setChanged(false);
			}
        	break;
        case 205:
        	errorStat.log("Out of memory.");
        	errorNotifier.showError(resultCode + 5000, null);
        	AnalyticsTracker.trackEvent(this, "ImageEditActivity", "SaveImage", "OOM");
        	break;
        case 100:
        	errorStat.log("SD card is not mounted");
        	errorNotifier.showError(resultCode + 5000, null);
        	AnalyticsTracker.trackEvent(this, "ImageEditActivity", "SaveResult", "SDCardNotMounted");
			break;
        case 101:
        	errorStat.log("SD card doesn't have sufficient available space");
        	errorNotifier.showError(resultCode + 5000, null);
        	AnalyticsTracker.trackEvent(this, "ImageEditActivity", "SaveResult", "NoEnoughSpace");
			break;
        default:
			errorStat.log("Image save failed with other unknown reason");
			errorNotifier.showError(resultCode + 5000, null);
			AnalyticsTracker.trackEvent(this, "ImageEditActivity", "SaveResult", "FailedForOtherReason");
        	mImageItem.setChanged(true);
			break;
        }
        
        // Only worker results restore the UI, because only that path removed the overlay and
        // fragments; the immediate no-save success never did.
        if(fromSaveThread && resultCode != 0) {
        	mDontLoadImage = false;
        	previewLayout.addView(overlayView);
    		addButtonFragment();
    		addToolbarFragment();
        }
	}
	
	/**
	 * Returns 0 on success, 100 when the SD card is not mounted, 101 when space is short, 200 or
	 * 201 on file errors, 205 when every size ran out of memory, and 206 on any other exception.
	 */
	private int saveWithFallbackSizes(){
		try{
			if (!StorageUtils.isSdCardMounted()) {
				return 100;
			}
			if (!StorageUtils.hasEnoughSpace(10)) {
				return 101;
			} 
			
			List<Integer> sizes = new ArrayList<Integer>();
			// Mode 7 targets the shorter side, and createEditBitmap scales the longer side from
			// it; other modes use the longer side as a square. A 3000x2000 image gives 2000 in
			// mode 7, or 3000 followed by all eight SAVE_SIZES in mode 1.
			int size = mImageItem.getPositionMode() == 7 ? 
					Math.min(mImageItem.getImageWidth(), mImageItem.getImageHeight()) :
					Math.max(mImageItem.getImageWidth(), mImageItem.getImageHeight());
			
			sizes.add(size);
			
			// Only sizes below the target are added as fallbacks: an 800x600 image in mode 1 tries
			// 800, 720, 640, 480, 320.
			for(int s: SAVE_SIZES){
				if(s < size) sizes.add(s);
			}
			
			int i = 0;
			// OutOfMemoryError moves on to the next smaller size; a file error stops at once,
			// because a smaller bitmap would not help.
			while(i < sizes.size()){
				try{
					writeBitmap(sizes.get(i));
					return 0;
				}catch(OutOfMemoryError e){
					i++;
				}catch(FileNotFoundException e){
					errorStat.logException(e, false);
					return 200;
				}catch(IOException e){
					errorStat.logException(e, false);
					return 201;
				}
			}
			
			// Every size ran out of memory.
			if(i == sizes.size()){
				return 205;
			}
			
		}catch(Exception e){
			e.printStackTrace();
			errorStat.logException(e, false);
		}
			
		return 206;
	}
	
	private void writeBitmap(int size) throws IOException{
		// Allocation can throw OutOfMemoryError, which reaches the fallback loop in the caller.
		Bitmap finalBitmap = createEditBitmap(size);
		boolean saveFile = false;
		try{
			// The overlay draws the image and all items onto the new bitmap at its size. The
			// bitmap is recycled before rethrowing, so the next smaller attempt has that memory
			// back.
			overlayView.drawOnBitmap(finalBitmap);
		}catch(OutOfMemoryError e){
			finalBitmap.recycle();
			throw e;
		}
		
		try{
			if(CaptureImageActivity.isSameTask(this)){
				Uri outputUri = CaptureImageActivity.instance.getOutputUri();
				if(outputUri != null){
					// The image is written through the caller's content resolver at JPEG quality
					// 100. Bitmap.compress is the fallback whenever the turbo encoder returns
					// null, and the stream is closed on every path.
					OutputStream outputStream = CaptureImageActivity.instance.getContentResolver().openOutputStream(outputUri);
					
					try{
						byte[] dst = TurboJpegEngine.compressBitmap(finalBitmap, 100, true);
						if(dst != null){
							outputStream.write(dst);
						}else{
							finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						}
						outputStream.flush();
					}finally{
						outputStream.close();
					}
				}else{
					// With no output uri, only a thumbnail whose shorter side is 200 goes back, as
					// the "data" extra of an "inline-data" intent.
					Bitmap thumbnail = BitmapUtil.scaleToMinSide(finalBitmap, 200);
					mResultIntent = new Intent("inline-data");
					mResultIntent.putExtra("data", thumbnail);
				}
			}else{
				// Normal save to mSavedImagePath; saveFile enables the EXIF copy below, which only
				// applies to a real file.
				TurboJpegEngine.compressBitmapToFile(finalBitmap, mSavedImagePath, true);
				saveFile = true;
			}
			
		}catch(FileNotFoundException e){
			e.printStackTrace();
			throw e;
		}catch(IOException e){
			e.printStackTrace();
			throw e;
		}
		
		Log.d("ImageEditActivity", "Image Edit Save image size:" + finalBitmap.getWidth() + "*" + finalBitmap.getHeight());
		errorStat.log("Image Edit Save image size:" + finalBitmap.getWidth() + "*" + finalBitmap.getHeight());
		// The render is freed before the EXIF copy, which only needs the two file paths.
		BitmapUtil.recycleBitmap(finalBitmap);
		
		//Copy the exif information
		if(saveFile && beautyInstanceBundle != null){
			Uri beautyImageUri = beautyInstanceBundle.getParcelable("FilePath");
			if(beautyImageUri != null){
				String srcPath = UriUtils.getRealPath(ImageEditActivity.this, beautyImageUri);
				if(srcPath != null) 
					BitmapUtil.copyExifAttributes(srcPath, mSavedImagePath);
			}
		}
	}
	
	/**
	 * Returns a size x size canvas, except in mode 7, where size is the shorter side and the
	 * aspect ratio is kept. A 4000x3000 image with orientation 90 is treated as 3000x4000; with
	 * size 3000 that gives 3000x4000. A null from createBitmap becomes OutOfMemoryError, so the
	 * caller tries the next size.
	 */
	private Bitmap createEditBitmap(int size){
		if(mImageItem == null)return null;
		int destWidth = size;
		int destHeight = size;
		if(mImageItem.getPositionMode() == 7){
			float width = mImageItem.getImageWidth();
			float height = mImageItem.getImageHeight();
			
			if((mImageItem.getOrientation() + mRotationDegree) % 180 != 0){
				width = mImageItem.getImageHeight();
				height = mImageItem.getImageWidth();
			}
			
			if(width < height){
				destHeight = (int)(size * (height/ width));
			}else{
				destWidth = (int) (size * (width/ height));
			}
		}
		
		Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
		if(bitmap == null) 
			throw new OutOfMemoryError("createbitmap == null");
			
		return bitmap;
	}
	
	private void showBackgroundColorPanel(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentHelper.replaceFragment(fm, new BackgroundColorFragment(), BackgroundColorFragment.class.getName(), R.id.bottom_layout, false);
		// Snapshots are saved before blur or position change, so cancelling the colour panel
		// brings them back.
		saveSnapshots();
		editMode = 2;
		boolean needInvalidate = false;
		if(mImageItem.getBlurLevel() != -1){
			mImageItem.setBlurLevel(-1);
			mImageItem.setChanged(true);
			mImageItem.setBgColor(-1);
			needInvalidate = true;
		}
		
		// A colour background cannot show in mode 7, so the image drops to mode 1.
		if(mImageItem.getPositionMode() == 7){
			setPositionMode(1);
			needInvalidate = true;
		}
		
		if(needInvalidate){
			overlayView.invalidate();
		}
	}
	
	/**
	 * When orientation plus rotation is an odd multiple of 90, the image's axes are swapped on
	 * screen, so the flags trade places. For example, orientation 90 turns a screen-horizontal
	 * flip into a scale on the image's vertical axis. Both scales pivot on the centre of the image
	 * bounds.
	 */
	private void applyMirrorFlip(){
		boolean isVFlip = mIsVFlip;
		boolean isHFlip = mIsHFlip;
		int degree = (mRotationDegree + mImageItem.getOrientation()) / 90;
		if(degree % 2 != 0){
			isVFlip = mIsHFlip;
			isHFlip = mIsVFlip;
		}
		
		RectF rect  = mImageItem.getImageBounds();
		if(isHFlip){
			mImageItem.getMatrix().postScale(-1, 1, rect.left + rect.width() / 2, rect.top + rect.height() / 2);
		}
		if(isVFlip){
			mImageItem.getMatrix().postScale(1, -1, rect.left + rect.width() / 2, rect.top + rect.height() / 2);
		}
	}
	
	/**
	 * Flips are post-multiplied onto the freshly rebuilt matrix, so they must come after
	 * updateMatrix.
	 */
	private void applyRotation(ImageItem item){
		mImageItem.setDegree(mRotationDegree);
		mImageItem.updateMatrix();
		applyMirrorFlip();
	}
	
	// Shifts a position mode (3..6) back by one step for every 90 degrees of rotation.
	private int mapRotatedPositionMode(int positionMode){
		// The step count wraps at 360. With a total of 180 it is 2, so mode 4 goes to 3, then
		// wraps below 3 to 6.
		int step = (mImageItem.getOrientation() + mRotationDegree) / 90 % 4;
		while(step-- > 0){
			if(--positionMode < 3){
				positionMode = 6;
			}
		}
		return positionMode;
	}
	
	@Override
	public void onColorSelected(int color){
		// A colour replaces blur, and leaves mode 7 for mode 1 with rotation reapplied. saveImage
		// treats a colour other than -1 as the background feature.
		if(mImageItem == null || overlayView == null)return;
		
		if(mImageItem.getPositionMode() == 7){
			mImageItem.setPositionMode(1);
			overlayView.setFreezed(false);
			applyRotation(mImageItem);
		}
		
		if(mImageItem.getBlurLevel() != -1){
			mImageItem.setBlurLevel(-1);
		}
		
		mImageItem.setChanged(true);
		mImageItem.setBgColor(color);
		
		overlayView.invalidate();
	}

	/**
	 * Undoes a cancelled panel on the image item and the selected text item. The preview is laid
	 * out again when the restored position mode differs, because its size depends on mode 7.
	 */
	public void restoreSnapshots() {
		if(mImageItem == null || overlayView == null)
			return;
		int positionMode = mImageItem.getPositionMode();
		mImageItem.restoreState();
		if(positionMode != mImageItem.getPositionMode()){
			onLayoutReady();
		}
		
		TextItem selectedItem = ItemHolder.getInstance().getSelectedSticker();
		if (selectedItem != null) {
			selectedItem.restoreState();
		}
	}

	/**
	 * Records only the image item and the currently selected text item, as restoreSnapshots
	 * restores only those.
	 */
	public void saveSnapshots() {
		if(mImageItem == null)
			return;
		mImageItem.saveState();
		
		TextItem selectedItem = ItemHolder.getInstance().getSelectedSticker();
		if (selectedItem != null) {
			selectedItem.saveState();
		}
	}

	public void updateSnapshots() {
		saveSnapshots();
	}

	@Override
	public void onMiddleLayoutSizeChanged() {
		Log.e("ImageEditActivity", "initItemView: " + middleLayoutWidth + ", " + middleLayoutHeight);
		int size = Math.min(middleLayoutWidth, middleLayoutHeight);
		// The preview is a square with even sides that fits the middle layout.
		size = GeometryUtil.roundEven(size);
		
		if(mImageUri == null || overlayView != null || mDontLoadImage){
			Log.e("ImageEditActivity", "initItemView return mDontLoadImage=" + mDontLoadImage);
			return;
		}
		
		if(overlayView == null){
			overlayView = new StickerOverlayView(this);
			overlayView.setItemViewActionChangedListener(this);
			overlayView.setAlignmentListener(new OnLayoutStateListener() {
				@Override
				public void onStateChanged(boolean xFree, boolean yFree) {
					setGuideVisibility(xFree, yFree);
				}
			});
			overlayView.loadHandleBitmaps();
			overlayView.setId(R.id.image_edit_preview);
		}
		
		// An image item already in ItemHolder, for example one that survived a trip to another
		// screen, is reloaded from saved state. Otherwise a new item is built from the uri with
		// the square as its layout size and added to the shared list.
		if(mImageItem == null){
			Log.e("ImageEditActivity", "initItemView mImageItem");
			mImageItem = ItemHolder.getInstance().getImageItem();
			boolean isFromImageItem = mImageItem != null;
			if(!isFromImageItem){
				mImageItem = new ImageItem();
				mImageItem.setContext(getApplicationContext());
				
				mImageItem.setFileUri(mImageUri);
				mImageItem.setLayoutWidth(size);
				mImageItem.setLayoutHeight(size);
				ItemHolder.getInstance().addItem(mImageItem);
			}
			loadImageInBackground(isFromImageItem);
		}
		
		// Mode 7 freezes the overlay, so the image cannot be dragged or scaled.
		if(mImageItem.getPositionMode() == 7){
			overlayView.setFreezed(true);
		}else{
			overlayView.setFreezed(false);
		}
		
		if(previewLayout.findViewById(R.id.image_edit_preview) == null){
			previewLayout.addView(overlayView);
		}
		// Caps zoom so the shorter image side can grow to the preview square: a 1080 square over a
		// 3000x2000 image gives a maximum of 0.54.
		float minSideLength = Math.min(mImageItem.getImageWidth(), mImageItem.getImageHeight()); 
		if(minSideLength > 0){
			overlayView.setMaxScale((float)size / minSideLength);
		}
		
		overlayView.invalidate();
	}
	
	/**
	 * Loads on a worker thread behind a progress dialog and always posts MSG_IMAGE_LOADED,
	 * carrying the outcome.
	 */
	private void loadImageInBackground(final boolean isFromSavedState){
		showLoading(null);
		new Thread(){
			@Override
			public void run() {
				
				boolean useSavedState = isFromSavedState;
				// A saved-state reload is only used when mExtras holds a matrix; otherwise the
				// image is decoded fresh from its uri.
				if(useSavedState && mExtras != null && !mExtras.containsKey("matrix")){
					useSavedState = false;
				}
				boolean ret = false;
				try{
					if(useSavedState){
						ret = mImageItem.reload();
					}else{
						ret = mImageItem.loadFromFileUri();
					}
				}catch(OutOfMemoryError err){
					System.gc();
					System.gc();
					err.printStackTrace();
					// Try once more after a garbage collection.
					if(useSavedState){
						ret = mImageItem.reload();
					}else{
						ret = mImageItem.loadFromFileUri();
					}
				}
				
				// The saved matrix is in place before the UI hears that loading finished.
				if(ret && mExtras != null){
					float[] matrix = mExtras.getFloatArray("matrix");
					if(matrix != null) {
						mImageItem.getMatrix().setValues(matrix);	
					}
				}
				
				Message msg = handler.obtainMessage(MSG_IMAGE_LOADED);
				msg.arg1 = ret?1:0;
				msg.arg2 = AppState.cameraId;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * On failure the user is sent back to the beauty screen. On success the preview is laid out,
	 * because the image size was unknown when the overlay was created.
	 */
	private void onImageLoaded(boolean ret, int cameraId){
		Log.e("ImageEditActivity", "onFinshedLoadingImage=" + ret);
		if(!ret){
			ToastUtils.showErrorToast(this, getString(R.string.open_image_failed_hint), cameraId);
			returnToBeautify();
			if(isFirstLaunch){
				AnalyticsTracker.trackEvent(this, "ImageEditActivity", "FirstLoadImageFailed", Build.MODEL);
			}
			return;
		}
		
		if(isFirstLaunch){
			AnalyticsTracker.trackEvent(this, "ImageEditActivity", "FirstLoadImageSuccess", Build.MODEL);
		}
		
		AnalyticsTracker.trackAction(this, "ImageEdit");
        
        // Funnel tracking: each step fires its debug event once, clears its own flag and arms the
        // next one. The chain runs ImageEditActivity, then ImageEditSave, then
        // ImageEditSaveFinish, then the result page.
        if(AnalyticsPrefs.getBoolean(this, ImageEditActivity.class.getName(), false)){
        	AnalyticsPrefs.setBoolean(this, ImageEditActivity.class.getName(), false);
        	AnalyticsTracker.trackDebugEvent(this, "Flow", "ImageEdit", "");
        	
        	AnalyticsPrefs.setBoolean(this, "ImageEditSave", true);
        }
		
		dismissLoadingDialog();
		if(overlayView != null){
			onLayoutReady();
			overlayView.invalidate();
		}
	}
	
	/**
	 * Writes nothing until an image item exists. The "matrix" key is read back by
	 * loadImageInBackground, and the flags, paths, changed state and beauty bundle by
	 * restoreState.
	 */
	private void saveState(Bundle outState){
		if(mImageItem == null) return;
		float[] matrix = new float[9];
		mImageItem.getMatrix().getValues(matrix);
		outState.putFloatArray("matrix", matrix);
		outState.putInt("positionMode", mImageItem.getPositionMode());
		outState.putInt("borderMode", mImageItem.getClipLevel());
		outState.putBoolean("mIsHFlip", mIsHFlip);
		outState.putBoolean("mIsVFlip", mIsVFlip);
		outState.putInt("degree", mRotationDegree);
		outState.putString("savedImagePath", mSavedImagePath);
		outState.putBoolean("isChanged", mImageItem.isChanged());
		outState.putString("filteredImagePath", filteredImagePath);
		outState.putBundle("BeautyInstance", beautyInstanceBundle);
	}
	
	/**
	 * On first create mImageItem is still null, so the changed flag is applied only when an item
	 * already exists.
	 */
	private void restoreState(Bundle savedInstanceState){
		mIsHFlip = savedInstanceState.getBoolean("mIsHFlip");
		mIsVFlip = savedInstanceState.getBoolean("mIsVFlip");
		mRotationDegree = savedInstanceState.getInt("degree");
		mSavedImagePath = savedInstanceState.getString("savedImagePath");
		filteredImagePath = savedInstanceState.getString("filteredImagePath");
		boolean isChanged = savedInstanceState.getBoolean("isChanged");
		
		if(mImageItem != null){
			mImageItem.setChanged(isChanged);
		}
		beautyInstanceBundle = savedInstanceState.getBundle("BeautyInstance");
	}
	
	/**
	 * Any Throwable from dismiss is ignored, so a dialog whose window is already gone cannot crash
	 * the result path.
	 */
	private void dismissLoadingDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Throwable e) {

			}
		}
	}
	
	/**
	 * A null message is used while loading. The dialog is not shown once the activity is
	 * finishing.
	 */
	private void showLoading(String msg){
		if(mProgressDialog == null){
			createLoadingDialog();
		}
		
		mProgressDialog.setMessage(msg);
		if(!mProgressDialog.isShowing() && !isFinishing()){ 
			try {
				mProgressDialog.show();
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Not cancelable, so a touch outside or the dialog's own back handling cannot close it
	 * mid-operation.
	 */
	private void createLoadingDialog() {
		mProgressDialog = new ProgressDialog2(this);
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Modes 3 to 6 are remapped for the current rotation before being stored. The layout is then
	 * refit, rotation and flips reapplied, and the overlay frozen only for mode 7.
	 */
	public void setPositionMode(final int positionMode){
		int mode = positionMode;
		if (positionMode == 3 || positionMode == 5 
				|| positionMode == 4 || positionMode == 6) {
			mode = mapRotatedPositionMode(positionMode);
		}
		mImageItem.setPositionMode(mode);
		onLayoutReady();
		applyRotation(mImageItem);
		mImageItem.setChanged(true);
		overlayView.setFreezed(7 ==  mode);
		overlayView.invalidate();
	}
	
	@Override
	public void onLayoutReady(){
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
		if(7 != mImageItem.getPositionMode()){
            // Every mode except 7 uses a centred square the size of the middle layout's shorter
            // side.
            int size = Math.min(middleLayoutWidth, middleLayoutHeight);
            Log.d("ImageEditActivity", "Fit Preview size:" + size);
            errorStat.log("Fit mode preview size:" + size);
            
            params.width = size;
            params.height = size;
            params.gravity = Gravity.CENTER;
            previewLayout.setLayoutParams(params);
            mImageItem.setPreviewWidth(size);
            mImageItem.setPreviewHeight(size);
            
            for(BaseItem item: ItemHolder.getInstance().stickerItems){
            	TextItem stickerItem = (TextItem)item;
            	if(size == stickerItem.getPreviewWidth() && size == stickerItem.getPreviewHeight()) continue;
            	stickerItem.setPreviewWidth(size);
            	stickerItem.setPreviewHeight(size);
            	stickerItem.updateMatrix();
            }
            
            for(BaseItem item: ItemHolder.getInstance().effectItems){
            	EmojiItem emoji = (EmojiItem)item;
            	if(size == emoji.getPreviewWidth() && size == emoji.getPreviewHeight()) continue;
            	emoji.setPreviewWidth(size);
            	emoji.setPreviewHeight(size);
            	emoji.updateMatrix();
            }
        }else{
        	Log.d("ImageEditActivity", "Origin Preview size:" + middleLayoutWidth + "," + middleLayoutHeight);
        	// Mode 7 fits the image into the middle layout. With a 1080x1500 layout, 900x600
        	// bounds and a layout width of 1080: rw=1.2, rh=2.5, ratio 1.2, side 1296, frame
        	// 1080x1296.
        	int baseWidth = middleLayoutWidth;
            int baseHeight = middleLayoutHeight;
            
            RectF imageBoundRect = mImageItem.getImageBounds();
            
            float rw = middleLayoutWidth * 1.0f / imageBoundRect.width();
            float rh = middleLayoutHeight * 1.0f / imageBoundRect.height();
            
            // Bounds within 4 pixels of square fall back to the item's layout size as the ratio
            // base.
            if(Math.abs(imageBoundRect.width() - imageBoundRect.height()) < 4){
            	rw = middleLayoutWidth * 1.0f / mImageItem.getLayoutWidth();
            	rh = middleLayoutHeight * 1.0f / mImageItem.getLayoutHeight();
            }
            float ratio = Math.min(rw, rh);
            int imageLayoutSide = (int) (mImageItem.getLayoutWidth() * ratio);
            
            int width = Math.min(baseWidth, imageLayoutSide);
            int height = Math.min(baseHeight, imageLayoutSide);
            
            params.width = width;
            params.height = height;
            params.gravity = Gravity.CENTER;
            previewLayout.setLayoutParams(params);
            mImageItem.setPreviewWidth(width);
            mImageItem.setPreviewHeight(height);
            
            errorStat.log("Origin mode preview size:(" + width + "," + height + ")");
            
            for(BaseItem item: ItemHolder.getInstance().stickerItems){
            	TextItem stickerItem = (TextItem)item;
            	if(width == stickerItem.getPreviewWidth() && height == stickerItem.getPreviewHeight()){
            		continue;
            	}
            	stickerItem.setPreviewWidth(width);
            	stickerItem.setPreviewHeight(height);
            	stickerItem.updateMatrix();
            }
            
            for(BaseItem item: ItemHolder.getInstance().effectItems){
            	EmojiItem emoji = (EmojiItem)item;
            	if(width == emoji.getPreviewWidth() && height == emoji.getPreviewHeight()) continue;
            	emoji.setPreviewWidth(width);
            	emoji.setPreviewHeight(height);
            	emoji.updateMatrix();
            }
        }
		mImageItem.updateMatrix();
		overlayView.invalidate();
	}
	
	@Override
	public void onScaleChanged(float scale){
		if(7 ==  mImageItem.getPositionMode()){
			mImageItem.setPositionMode(1);
		}
		
		applyRotation(mImageItem);
		if (mImageItem.getPositionMode() == 2) {
			mImageItem.setScale(scale / mImageItem.getFillScale());
		} else {
			mImageItem.setScale(scale);
		}
		
		overlayView.invalidate();
		mHasZoomed = true;
	}

	@Override
	public RectF getPreviewBounds() {
		if (mImageItem.getPositionMode() == 7) {
			return mImageItem.getPreviewBounds();
		}
		return null;
	}
	
	@Override
	public void onBackgroundMenuSelected(){
		menuTab = 1;
	}
	
	@Override
	public void onStickerMenuSelected(){
		menuTab = 0;
	}
	
	@Override
	public void onBackgroundTypeSelected(int type){
		if(overlayView == null) return; 
		switch(type){
		case BACKGROUND_TYPE_ORIGINAL:
			ErrorLogger.log("Bg/Origin");
			errorStat.log("Use original background");
			editMode = 0;
			if(mImageItem.getBlurLevel() != -1){
				mImageItem.setBlurLevel(-1);
			}
			setPositionMode(7);
			Preferences.setBackgroundType(this, BACKGROUND_TYPE_ORIGINAL);
			break;
		case BACKGROUND_TYPE_BLUR:
			ErrorLogger.log("Bg/Blur");
			errorStat.log("Use blur background");
			mImageItem.setBlurLevel(2);
			mImageItem.setChanged(true);
			editMode = 5;
			if(7 ==  mImageItem.getPositionMode()){
				setPositionMode(1);
			}
			overlayView.invalidate();
			Preferences.setBackgroundType(this, BACKGROUND_TYPE_BLUR);
			break;
		case BACKGROUND_TYPE_PURE_COLOR:
			errorStat.log("Choose background color");
			ErrorLogger.log("Bg/Color");
			editMode = 2;
			showBackgroundColorPanel();
			break;
		}
	}
	
	@Override
	public void onEmojiClicked(){
		ErrorLogger.log("Emoji");
		editMode = 3;
		saveSnapshots();
		removeToolbarFragment();
		adManager.hideAd();
        textModeLocked = true;
        
        Fragment fragment = new TwitterStickerFragment();
		FragmentHelper.replaceFragment(getSupportFragmentManager(), fragment, TwitterStickerFragment.class.getName(), R.id.bottom_layout, false);
	}
	
	@Override
	public void onTextClicked(){
		ErrorLogger.log("Text");
		editMode = 6;
        saveSnapshots();
        showTextFragment(true);
        
        TextItem stickerItem = new TextItem();
        stickerItem.setText(getResources().getString(R.string.type_something));
        stickerItem.setHighlighted(true);
        stickerItem.setContext(this.getApplicationContext());
        
        stickerItem.setLayoutWidth(mImageItem.getLayoutWidth());
        stickerItem.setLayoutHeight(mImageItem.getLayoutHeight());
        
        stickerItem.setPreviewWidth(mImageItem.getPreviewWidth());
        stickerItem.setPreviewHeight(mImageItem.getPreviewHeight());
        stickerItem.loadFromPreferences();
        
        stickerItem.setTextColor(getResources().getColor(R.color.text_input_default_color));
        ItemHolder.getInstance().addItem(stickerItem);
        ItemHolder.getInstance().selectItem(stickerItem);
		ItemHolder.getInstance().updateSelection();
        
		editText.setText(getResources().getString(R.string.type_something));
		loadTextStyle();
		
		canNew = true;
		placeholderActive = true;
	}
	
	public void addEmoji(String emoji){
		// The emoji gets the image's layout and preview sizes. It is only added when loadEmoji
		// succeeds, and its saved state is its starting position.
		EmojiItem emojiItem = new EmojiItem();
		emojiItem.setLayoutWidth(mImageItem.getLayoutWidth());
		emojiItem.setLayoutHeight(mImageItem.getLayoutHeight());
		emojiItem.setPreviewWidth(mImageItem.getPreviewWidth());
		emojiItem.setPreviewHeight(mImageItem.getPreviewHeight());
		emojiItem.initDefaults();
		if(emojiItem == null || overlayView == null)return;
		boolean ret = emojiItem.loadEmoji(emoji);
		if(!ret)return;
		
		emojiItem.saveState();
		
		ItemHolder.getInstance().addItem(emojiItem);
		// Other items are deselected first, so only the new emoji is selected.
		ItemHolder.getInstance().deselectAll();
		ItemHolder.getInstance().selectItem(emojiItem);
		
		overlayView.invalidate();
		
		AnalyticsTracker.trackEvent(this, "ImageEdit", "SelectedEmoji", emoji);
		errorStat.log("Select emoji " + emoji);
	}
	
	/**
	 * A blank touch while a text item is selected cancels text editing.
	 */
	@Override
	public void onBlankTouch(View v, BaseItem item) {
	    if(item != null && item instanceof TextItem) {
	    	onCancelClicked();
	    }
	}

    public void editSelectedText(){
		// Any other open panel is submitted first. canNew is false, so cancelling keeps the
		// existing text item and restores its snapshot instead.
		if (editMode != -1 && editMode != 6) {
			onSubmitClicked();
		}
		saveSnapshots();

		showTextFragment(false);

		this.loadTextStyle();
		editMode = 6;
		canNew = false;
		placeholderActive = false;
	}
	
	public void openTextEditor(){
		// Reached through MSG_REFRESH_TEXT after a double tap. If text mode is already open, it
		// only re-presses the keyboard button to bring the keyboard back.
		if(editMode != 6){
			saveSnapshots();
			showTextFragment(true);
			loadTextStyle();
			editMode = 6;
			canNew = false;
			placeholderActive = false;
		}else{
			TextFragment textFragment = (TextFragment) FragmentHelper.findFragment(getSupportFragmentManager(), TextFragment.class.getName());
			if(textFragment != null)
				textFragment.clickById(R.id.text_keyboard_btn);
		}
	}
	
	/**
	 * textMode true opens the panel with the keyboard and hides the ad. Style choices go into
	 * textStyle for onSubmitClicked and to the overlay for live preview.
	 */
	public void showTextFragment(boolean textMode){
		if(textMode){
			adManager.hideAd();
		}
		
		TextFragment textFragment = new TextFragment();
		textFragment.setKeyboardMode(textMode);
		textFragment.setListener(new TextFragment.TextListener(){
			@Override
			public void onColorSelected(int color) {
				textStyle.setColor(color);
				overlayView.onColorSelected(color);
			}

			@Override
			public void onBlendModeSelected(PorterDuff.Mode mode) {
				textStyle.setBlendMode(mode);
			}

			@Override
			public void onAlignmentSelected(Layout.Alignment alignment) {
				textStyle.setAlignment(alignment);
				overlayView.onAlignmentSelected(alignment);
			}

			@Override
			public void onFontSelected(String font) {
				if(editText != null){
					editText.setTypeface(Typeface.createFromAsset(getAssets(), font));
				}
				textStyle.setFontName(font);
				overlayView.onFontSelected(font);	
			}
		});
		FragmentHelper.replaceFragment(getSupportFragmentManager(), textFragment, TextFragment.class.getName(), R.id.bottom_layout, false);

		textFragment.setModeListener(this);
		
		overlayView.setEditButtonShown(false);
		overlayView.setIsDragCanvasEnabled(true);
		
	}

	/**
	 * Removes the selected item from the shared list and resets the selection index.
	 */
	protected void deleteSelectedItem() {
		ItemHolder.getInstance().removeItem(ItemHolder.getInstance().getSelectedItem());
		ItemHolder.getInstance().selectedIndex = -1;
		overlayView.invalidate();
	}
	
	@Override
	public void onDeleteClicked(View v, BaseItem item){
		// Emoji are deleted at once; text needs confirmation.
		if(item instanceof EmojiItem){
			ErrorLogger.log("Delete/emoji");
			errorStat.log("Delete emoji");
			deleteSelectedItem();
		}else{
			ErrorLogger.log("Delete/text");
			errorStat.log("Delete text");
			showDeleteConfirmDialog();
		}
	}
	
	@Override
	public void onItemDoubleTapped(View v, BaseItem prev, BaseItem current){
		if(handler != null && current instanceof TextItem){
    		handler.sendEmptyMessage(MSG_REFRESH_TEXT);
    	}
	}
	
	@Override
	public void onItemTapped(View v, BaseItem prev, BaseItem current){
		// Tapping a text item when the previous selection was not text starts editing it.
		if(prev == null || !(prev instanceof TextItem)){
			if(current instanceof TextItem){
				ErrorLogger.log("SingleTap/Text");
				editSelectedText();
			}
	    }
	     
	    // Moving from text to an emoji cancels the text edit, and any change of selection
	    // re-records the snapshots for the new one.
	    if(prev != current){
	    	if(prev instanceof TextItem && current instanceof EmojiItem){
	    		onCancelClicked();
	    	}
	    	
	    	updateSnapshots();
		}
	     
	    // Tapping an emoji marks the image changed, so the next save writes a file.
	    if(current instanceof EmojiItem){
	    	ErrorLogger.log("SingleTap/Emoji");
	    	BaseItem imageItem = ItemHolder.getInstance().getImageItem();
	    	if(imageItem != null){
	    		imageItem.setChanged(true);
	    	}
	    }
	    
	    loadTextStyle();
	}

	/**
	 * Releasing a text item applies its edit; any released item ends up deselected.
	 */
	@Override
	public void onItemReleased(View v, BaseItem item) {
		if(item != null){
			if(item instanceof TextItem){
				onSubmitClicked();
			}
			ItemHolder.getInstance().deselectAll();
		}
	}

	/**
	 * Locks the overlay while the dialog shows; yes, no and cancel all unlock it. Yes deletes the
	 * item and posts a cancel so text mode closes. It always returns true.
	 */
	private boolean showDeleteConfirmDialog() {
		overlayView.setLock(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.delete_confirm_dialog_content));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				overlayView.setLock(false);
				deleteSelectedItem();
				if(handler != null){
					handler.sendEmptyMessage(MSG_CANCEL_TEXT);
				}
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				overlayView.setLock(false);
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				overlayView.setLock(false);
			}
		});
		displayDialog(builder.create());
		return true;
	}
	
	@Override
	public void onModeChanged(int id){
		switch(id){
		case R.id.text_font_btn:
			ErrorLogger.log("TextFragment/Font");
			errorStat.log("choose text panel font");
			editText.setFocusableInTouchMode(false);
			editText.setFocusable(false);
			showSoftInput(false);
			break;
		case R.id.text_fontstyle_btn:
			ErrorLogger.log("TextFragment/Style");
			errorStat.log("choose text panel style");
			editText.setFocusableInTouchMode(false);
			editText.setFocusable(false);
			showSoftInput(false);
			break;
		case R.id.text_keyboard_btn:
			ErrorLogger.log("TextFragment/Keyboard");
			errorStat.log("choose text panel keyboard");
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			
			showSoftInput(true);
			break;
		}
		
		if(id == 0){
            textModeLocked = false;
            overlayView.invalidate();
		}else{
			showTextInputLayout(true);
            textModeLocked = true;
            overlayView.invalidate();
		}
        this.selectedButtonId = id;
	}
	
	@Override
	public void onStickerSelected(String filePath, String name){
		addEmoji(name);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onEditClicked(View v, BaseItem item) {

	}
	
	@Override
	public void onRightClicked() {
		errorStat.log("User click save button");
		ErrorLogger.log("Save");
		AnalyticsTracker.trackAction(this, "ImageEditSave");
		
		if(AnalyticsPrefs.getBoolean(this, "ImageEditSave", false)){
        	AnalyticsPrefs.setBoolean(this, "ImageEditSave", false);
        	AnalyticsTracker.trackDebugEvent(this, "Flow", "ImageEditSave", "");
        	
        	AnalyticsPrefs.setBoolean(this, "ImageEditSaveFinish", true);
        }
		
		saveImage();
	}
	
	@Override
	public boolean isSendMode() {
		return MessengerReplyActivity.isInSameTask(this);
	}
	
	@Override
	public boolean isOkMode() {
		return CaptureImageActivity.isSameTask(this);
	}
	
	@Override
	public void onSendClicked() {
		ErrorLogger.log("Messenger");
		errorStat.log("Use click share with messenger button");
		AnalyticsTracker.trackAction(this, "ImageEditSave");
		if(AnalyticsPrefs.getBoolean(this, "ImageEditSave", false)){
        	AnalyticsPrefs.setBoolean(this, "ImageEditSave", false);
        	AnalyticsTracker.trackDebugEvent(this, "Flow", "ImageEditSave", "");
        	
        	AnalyticsPrefs.setBoolean(this, "ImageEditSaveFinish", true);
        }
		saveImage();
	}
	
	private void shareToMessenger(Uri uri){
		// This screen finishes even when no Messenger reply activity shares the task, so no share
		// is made then.
		if(MessengerReplyActivity.isInSameTask(this)){
			ShareUtils.shareViaMessengerDefault(MessengerReplyActivity.instance, uri, "image/jpeg");
		}
		ImageEditActivity.this.finish();
		
		AnalyticsTracker.trackAction(this, "ShareToMessenger");
		if(AnalyticsPrefs.getBoolean(this, "ImageEditSaveFinish", false)){
        	AnalyticsPrefs.setBoolean(this, "ImageEditSaveFinish", false);
        	AnalyticsTracker.trackDebugEvent(this, "Flow", "ShareToMessenger", "");
        }
	}
	
	private void openResultPage(Uri uri){
		ErrorLogger.log("ResultPage");
		errorStat.log("Go to result page.");
		AnalyticsTracker.trackAction(this, "ImageEditSaveFinish");
        if(AnalyticsPrefs.getBoolean(this, "ImageEditSaveFinish", false)){
        	AnalyticsPrefs.setBoolean(this, "ImageEditSaveFinish", false);
        	AnalyticsTracker.trackDebugEvent(this, "Flow", "ImageEditSaveFinish", "");
        	
        	AnalyticsPrefs.setBoolean(this, ResultPageActivity.class.getName(), true);
        }
        
        // Passes the saved edit state plus "orgFilePath", the same keys the backfromresult branch
        // of onCreate reads.
        Intent intent = new Intent(this, ResultPageActivity.class);
		intent.setData(uri);
		Bundle data = new Bundle();
		saveState(data);
		data.putParcelable("orgFilePath", mImageUri);
		intent.putExtras(data);
		startActivity(intent);
		this.finish();
	}
	
	//=========text view================
	
	@Override
	public void onCancelClicked() {
		// Brings the toolbar and button bar back, undoes the panel through restoreSnapshots, and
		// clears editMode. In text mode a newly added item is removed, and the keyboard and input
		// row are hidden.
		if(mImageItem == null)return;
		setupFragments();

		textModeLocked = false;
		switch(editMode){
		case 6:
			TextItem selectedItem = ItemHolder.getInstance().getSelectedSticker();
			if(canNew) {
				ItemHolder.getInstance().removeItem(selectedItem);
			}
			canNew = false;
			overlayView.setIsDragCanvasEnabled(false);
			if (selectedItem != null) {
				ItemHolder.getInstance().deselectAll();
			}
			AnalyticsTracker.trackEvent(this, "ImageEdit", "Edit", "Text/Cancel");
			ErrorLogger.log("Text/Cancel");
			errorStat.log("Cancel text edit");
			
			showSoftInput(false);
			showTextInputLayout(false);
			break;
		case 2:
			AnalyticsTracker.trackEvent(this, "ImageEdit", "Edit", "BackgroundColor/Cancel");
			ErrorLogger.log("BgColor/Cancel");
			errorStat.log("Cancel background color edit");
			break;
		case 3:
			AnalyticsTracker.trackEvent(this, "ImageEdit", "Edit", "Emoji/Cancel");
			ErrorLogger.log("Emoji/Cancel");
			errorStat.log("Cancel emoji edit");
			break;
		}
		
		restoreSnapshots();
		overlayView.invalidate();
		this.editMode = -1;
	}

	@Override
	public void onSubmitClicked() {
		// Applies the open panel and marks the image changed so the next save writes a file. In
		// text mode the item is removed when the trimmed text is empty, the placeholder is
		// untouched or no sticker is selected; otherwise it takes the full style and its layout is
		// rebuilt.
		if(mImageItem == null)return;
		adManager.showAd();
		setupFragments();

		switch(editMode){
		case 3:
			textModeLocked = false;
			mImageItem.setChanged(true);
			ItemHolder.getInstance().deselectAll();
			ItemHolder.getInstance().setItemsChanged(true);
			AnalyticsTracker.trackEvent(this, "ImageEdit", "Emoji", "Apply/Emoji");
			ErrorLogger.log("Apply/Emoji");
			errorStat.log("Apply emoji");
			break;
		case 2:
			mImageItem.setChanged(true);
			AnalyticsTracker.trackEvent(this, "ImageEdit", "Edit", "Apply/BackgroundColor");
			ErrorLogger.log("Apply/Background");
			errorStat.log("Apply background color");
			break;
		case 6:
			textModeLocked = false;
			overlayView.setIsDragCanvasEnabled(false);
			showTextInputLayout(false);
			String str = textStyle.getText();
			str = str.trim();
			TextItem selectedItem = ItemHolder.getInstance().getSelectedSticker();
			
			if(str.equals("") || placeholderActive || selectedItem == null){
				ItemHolder.getInstance().removeItem(selectedItem);
			}else {
				saveTextStyle();
				selectedItem.setAlignment(textStyle.getAlignment());
				selectedItem.setBlendMode(textStyle.getBlendMode());
				selectedItem.setTypeface(Typeface.createFromAsset(getAssets(), textStyle.getFontName()));
				selectedItem.setFontName(textStyle.getFontName());
				selectedItem.setTextColor(textStyle.getColor());
				selectedItem.setText(str);
				selectedItem.rebuildLayout();
				AnalyticsTracker.trackEvent(this, "ImageEdit", "Text", "Apply/" + selectedItem.getFontName());
				ErrorLogger.log("Apply/Text");
				errorStat.log("Apply text");
			}
			
			showSoftInput(false);
			mImageItem.setChanged(true);
			ItemHolder.getInstance().deselectAll();
			break;
		}
		overlayView.invalidate();
		this.editMode = -1;
	}
	
	@Override
	public void onBackClicked(){
		// The toolbar's back button leaves for the beauty screen, even while a panel is open.
		ErrorLogger.log("SoftBack");
		errorStat.log("User clicked back button");
		returnToBeautify();
	}

}
