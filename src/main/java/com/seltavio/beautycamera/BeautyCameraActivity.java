/*
 * Runs the photo beautify editor. It loads one source image from saved state, from the launching
 * intent, or from a stream copied by a worker thread, and keeps every edit in one BeautifySettings
 * object. Menu, seek-bar, crop and toolbar fragments are swapped into fixed containers; their
 * listeners change the settings, set per-edit flags and call refreshPreview, which restarts a
 * BeautifyTask that renders through renderBitmap. Seek-bar moves are posted to ActivityHandler so
 * only the newest value is applied on the UI thread. Scaled and cropped source images are cached
 * as files in the work dir, which is cleared when the source, crop or orientation changes. Saving
 * runs SaveImageTask, writes through writeResultBitmap and then leaves for the result page, the
 * image edit page or the capture caller, passing the edit state on in a Bundle.
 */
package com.seltavio.beautycamera;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.seltavio.ads.InterstitialAdManager;
import com.seltavio.beautycamera.ads.AdConfig;
import com.seltavio.beautycamera.ads.model.AdInterval;
import com.seltavio.beautycamera.beautify.entity.BeautifySettings;
import com.seltavio.beautycamera.beautify.entity.BlurProperties;
import com.seltavio.beautycamera.beautify.entity.ColorAdjustProperties;
import com.seltavio.beautycamera.beautify.entity.ContrastProperties;
import com.seltavio.beautycamera.beautify.entity.CropProperties;
import com.seltavio.beautycamera.beautify.entity.DarkCornerProperties;
import com.seltavio.beautycamera.beautify.entity.FlareProperties;
import com.seltavio.beautycamera.beautify.entity.RotateFlipProperties;
import com.seltavio.beautycamera.beautify.entity.SoftenProperties;
import com.seltavio.beautycamera.beautify.fragments.BeautifyFragment;
import com.seltavio.beautycamera.beautify.fragments.ColorAdjustFragment;
import com.seltavio.beautycamera.beautify.fragments.CropAndRotateFragment;
import com.seltavio.beautycamera.beautify.fragments.CropFragment;
import com.seltavio.beautycamera.beautify.fragments.CropPreviewFragment;
import com.seltavio.beautycamera.beautify.fragments.EffectFiltersFragment;
import com.seltavio.beautycamera.beautify.fragments.FlareFiltersFragment;
import com.seltavio.beautycamera.beautify.fragments.MenuFragment;
import com.seltavio.beautycamera.beautify.fragments.NormalPreviewFragment;
import com.seltavio.beautycamera.beautify.fragments.SeekBarFragment;
import com.seltavio.beautycamera.beautify.fragments.ToolBarFragment;
import com.seltavio.beautycamera.beautify.task.ActivityTask;
import com.seltavio.beautycamera.beautify.task.BeautifyTask;
import com.seltavio.beautycamera.beautify.task.PreviewTask;
import com.seltavio.beautycamera.beautify.task.SaveImageTask;
import com.seltavio.beautycamera.beautify.task.TaskListener;
import com.seltavio.beautycamera.camera.CameraFacing;
import com.seltavio.beautycamera.camera.entity.CameraProperties;
import com.seltavio.beautycamera.developer.DeviceInfo;
import com.seltavio.beautycamera.dialog.ErrorDialogHelper;
import com.seltavio.beautycamera.dialog.ProgressDialog2;
import com.seltavio.beautycamera.errors.CodedException;
import com.seltavio.beautycamera.filter.FilterChainFactory;
import com.seltavio.beautycamera.filter2.AdjustFilterGroup;
import com.seltavio.beautycamera.filter2.FlareGpuFilter;
import com.seltavio.beautycamera.filter2.MaskBlendFilterGroup;
import com.seltavio.beautycamera.filter2.MaskFilterGroup;
import com.seltavio.beautycamera.fragments.FragmentHelper;
import com.seltavio.beautycamera.fragments.ToolbarFragment;
import com.seltavio.beautycamera.item.ItemHolder;
import com.seltavio.beautycamera.listener.SoftInputListener;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.ui.AnimCircleView;
import com.seltavio.beautycamera.ui.BeautyIndicatorDialog;
import com.seltavio.beautycamera.ui.SeekBarWithTextView;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.beautycamera.util.BitmapUtils;
import com.seltavio.beautycamera.util.GpuBenchmark;
import com.seltavio.beautycamera.util.MatrixUtil;
import com.seltavio.beautycamera.util.ShareUtils;
import com.seltavio.beautycamera.util.Size;
import com.seltavio.beautycamera.util.ViewUtils;
import com.seltavio.util.BackgroundTask;
import com.seltavio.util.BitmapCache;
import com.seltavio.util.DensityUtil;
import com.seltavio.util.ErrorLogger;
import com.seltavio.util.ErrorReporter2;
import com.seltavio.util.FileUtils;
import com.seltavio.util.ToastUtils;
import com.seltavio.util.UriUtils;
import com.seltavio.analytics.AnalyticsPrefs;
import com.seltavio.analytics.AnalyticsTracker;

import inshot.photoeditor.turbojpeg.TurboJpegEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The editor screen. It also receives the toolbar's back, next, save and send clicks. The source
 * uri, the two display bitmaps and the three task fields are shared between UI callbacks and the
 * worker threads that render.
 */
public class BeautyCameraActivity extends BaseActivity implements ToolBarFragment.ToolBarListener {
    public final String logTag = "BeautyCameraActivity";
    /**
     * Source image. It is set from the "FilePath" key of saved state, from handleImageIntent, or
     * by ShareStreamLoader once a stream copy finishes. onDestroy clears it, and the async
     * thumbnail and blend paths check for null before they use it.
     */
    private Uri imageUri = null;
    /**
     * Absolute path of the last export. saveImage reuses that file instead of rendering again when
     * nothing changed and the file still exists.
     */
    private String savedPath = null;
    /**
     * Set by handleImageIntent from the intent action. With backFromImageEdit, initEditor restores
     * the edit state from the nested "BeautyInstance" bundle and openImageEdit sends the same
     * extras back.
     */
    private boolean backFromResult;
    private boolean backFromImageEdit;
    /**
     * True for save and send, false for next. It chooses between the ".BC" work file and a gallery
     * file in writeResultBitmap, and between the result page and the image edit page once the save
     * finishes.
     */
    private boolean saveToExternal;
    /**
     * Assigned only when the capture caller gave no output uri. It carries a 200 px thumbnail
     * under "data" and becomes the caller's result.
     */
    private Intent resultIntent;

    /**
     * Extras of a back-from-image-edit intent, kept whole so openImageEdit can send them back with
     * a refreshed "BeautyInstance". Rotating and confirming a crop remove its "matrix" key.
     */
    private Bundle intentExtras;
    /**
     * Pulse ring that startSaveAnimation centres over the save button while the discard dialog is
     * up. It is looked up lazily.
     */
    protected AnimCircleView saveCircleView;

    /**
     * Unedited, scaled and oriented copy of the source, shown while the user presses the preview.
     * renderBitmap and the PreviewTask replace it and recycle the old one. The save task and
     * onDestroy free it.
     */
    private Bitmap previewBitmap;
    /**
     * Holds the filter and blend thumbnails that the menu fragments build. It is cleared whenever
     * the orientation changes and before crop or save, because the thumbnails depend on both.
     */
    private BitmapCache bitmapCache;

    /**
     * Each BackgroundTask instance is run once. The getters build a new one when the field is null
     * or FINISHED, and each listener nulls its field when it ends.
     */
    private BeautifyTask beautifyTask;
    private PreviewTask previewTask;
    private SaveImageTask saveTask;

    private FrameLayout imageWrap;
    private RelativeLayout filterAlphaLayout;
    private SeekBar filterAlphaSeekBar;
    private TextView filterAlphaText;
    /**
     * Last finished render. showProcessedPreview shows it again without rendering while the bitmap
     * is still alive.
     */
    private Bitmap beautifiedBitmap;

    private BeautyIndicatorDialog beautyIndicator;
    private ProgressDialog2 progressDialog;

    /**
     * All edit values. The field stays null until initBeautifySettings runs, so saveBeautifyState
     * and restoreBeautifyState return early while the first-launch benchmark is still running.
     */
    private BeautifySettings beautifyParams;
    private ErrorDialogHelper errorDialogHelper;
    private ErrorReporter2 eventLogger = new ErrorReporter2(this);

    /**
     * Which value the shared seek bar edits. It selects the branch in applyAdjustValue,
     * confirmAdjust, cancelAdjust and the text formatter. It starts at smooth, the mode of the
     * beautify menu's own bar.
     */
    private int adjustMode = ADJUST_SMOOTH;
    /**
     * Whether the press-to-compare view currently shows the unedited image. Every new render sets
     * it back to false.
     */
    private boolean showingOriginal;
    /**
     * The changed flags below feed only hasEdits and the export analytics. Rendering reads
     * beautifyParams instead.
     */
    private boolean smoothChanged;
    private boolean brightnessChanged;
    private boolean saturationChanged;
    private boolean contrastChanged;
    private boolean effectFilterChanged;
    private boolean filterAlphaChanged;
    private boolean flareAlphaChanged;
    private boolean rotateChanged;
    private boolean flipChanged;
    private boolean flareFilterChanged;
    private boolean flareRotateChanged;
    private boolean darkCornerChanged;
    /**
     * One instance is reused for brightness, contrast, saturation and dark corner.
     * showAdjustControls rebinds its listeners and formatter, and the click handler then sets the
     * title, range and value for each use.
     */
    private SeekBarFragment seekBarFragment;

    /**
     * Starts true so the first save always renders. A finished save sets it to false and every
     * edit sets it back to true. It is also carried through the saved and passed bundles as
     * "ChangeAfterSave".
     */
    private boolean changedSinceSave = true;
    /**
     * True until the first preview is shown, or false at once when onCreate gets saved state.
     * resumeRunningTask uses it to choose between re-rendering and re-showing a progress dialog.
     */
    private boolean freshStart = true;
    /**
     * previewPending is set while the first render runs with an empty preview, and savePending
     * while a save runs. After onPause has dismissed the dialogs, onResume uses both to show the
     * right one again.
     */
    private boolean previewPending = false;
    private boolean savePending = false;
    private String toolbarTitle;
    /**
     * Re-applied to every MenuFragment, because showMenuFragment always builds a new one.
     */
    private int selectedMenuId;

    /**
     * The "what" codes that ActivityHandler dispatches. They are kept distinct from one another;
     * the ADJUST_ values are a separate range used only for adjustMode.
     */
    private static final int SET_PROGRESS = 100;
    private static final int DISMISS_PROGRESS = 107;
    private static final int SET_SAVE_PROGRESS = 106;
    private static final int SET_BEAUTY_INDICATOR = 110;
    private static final int DISMISS_BEAUTY_INDICATOR = 111;
    private static final int DISMISS_BEAUTY_INDICATOR2 = 108;

    /**
     * Values of adjustMode. The two color bars range 0 to 50 with the neutral point at 25, dark
     * corner ranges 0 to 100, and smooth ranges 0 to 10.
     */
    private static final int ADJUST_BRIGHTNESS = 0;
    private static final int ADJUST_SMOOTH = 1;
    private static final int ADJUST_CONTRAST = 2;
    private static final int ADJUST_SATURATION = 3;
    private static final int ADJUST_DARK_CORNER = 4;
    /**
     * Seek-bar message codes. Before each send the pending message of the same code is removed, so
     * a fast drag applies only the newest value.
     */
    private static final int UPDATE_SEEKBAR = 105;
    private static final int UPDATE_ALPHA_SEEKBAR = 109;
    private static final int UPDATE_FLARE_ALPHA_SEEKBAR = 112;

    /**
     * Exposed through lockRender and unlockRender for callers that render. unlockRender releases
     * only when the lock is held.
     */
    private final ReentrantLock renderLock = new ReentrantLock();
    private FilterChainFactory filterFactory;

    /**
     * Turns the 0 to 10 alpha bar into a percentage. For example progress 5 gives 5 / 10 * 100 =
     * 50 and shows "50%".
     */
    private void setAlphaPercentText (int progress) {
        int maxProgress = 10;
        filterAlphaText.setText(((int)(progress * 1.0f / maxProgress  * 100)) + "%");
    }

    /**
     * Time of the last back press that showed the discard toast. handleBackPress exits on a second
     * press within 3000 ms.
     */
    protected long lastBackPressTime = 0;

    /**
     * True when any edit flag is set or a crop rectangle exists. It decides whether back warns
     * before leaving, and it is passed as "ChangeAfterSave" to the next page.
     */
    private boolean hasEdits() {
        return smoothChanged || brightnessChanged || saturationChanged || contrastChanged ||
                effectFilterChanged || filterAlphaChanged || flareAlphaChanged
                || rotateChanged || flipChanged || flareFilterChanged || flareRotateChanged || darkCornerChanged ||
                this.beautifyParams.getCrop().hasCropRect();
    }

    public Uri getImageUri () {
        return imageUri;
    }

    /**
     * There are three early exits. A view error in BaseActivity stops here. The first launch, with
     * "RunTest" defaulting to true, runs the GPU benchmark and defers initEditor to
     * finishRenderTest. Saved state marks this as a restart rather than a fresh start. Any
     * exception during setup shows a toast and returns to the entry screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.eventLogger.log("Enter Beautify edit page");
        try {
            setContentView(R.layout.beauty);
            if (viewError) {
                return;
            } else if (Preferences.getBoolean(this, "RunTest", true)) {
                // The bundle is kept so that finishRenderTest can restore from it after the
                // benchmark thread ends.
                this.pendingBundle = savedInstanceState;
                runRenderTest();
                return;
            } else if (savedInstanceState != null) {
                this.freshStart = false;
            }

            this.initEditor(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            showOpenFailedAndExit();
         }
     }

    /**
     * Shared failure exit: it shows the open-failed toast and returns to the entry screen.
     */
    private void showOpenFailedAndExit () {
        ToastUtils.showToastResource(this, R.string.open_image_failed_hint);
        this.exitToEntry();
        System.gc();
    }

    /**
     * Waits 100 ms before trying the interstitial.
     */
    private void scheduleDelayedLoad () {
        handler.postDelayed(() -> showInterstitialAd(), 100);
    }

    /**
     * Runs only while the app is resumed and not inside the capture or reply flows. If the ad
     * manager has no host activity, it restarts AdActivity before asking for a load.
     */
    final void showInterstitialAd () {
        if (AppState.resumed && !CaptureImageActivity.isSameTask(this)
                && !MessengerReplyActivity.isInSameTask(this)) {
            if (!InterstitialAdManager.getInstance().hasActivity()) {
                AdActivity.restart(this);
            }
            InterstitialAdManager.getInstance().loadAd();
        }
    }

    /**
     * Counts today's saves, including the coming one, from the configured start and shows an ad
     * every interval. With start 3 and interval 2, daily counts 1, 2, 3 and 4 give -1, 0, 1 and 2,
     * so only counts 2 and 4 return true.
     */
    private boolean shouldShowAd() {
        int saveTimes = Preferences.getDailySaveTimes(this);
        AdInterval interval = AdConfig.getInterstitialConfig(this);
        saveTimes = saveTimes + 1 - interval.getStart();
        return saveTimes >= 0 && saveTimes % interval.getInterval() == 0;
    }

    /**
     * Gives the ad manager a host activity. When AppState has none, it restarts AdActivity and
     * hands over the activity 100 ms later, reading AppState.activity again at that time.
     */
    private void showAdIfNeeded() {
        if (AppState.activity == null) {
            AdActivity.restart(this);
            handler.postDelayed(() -> InterstitialAdManager.getInstance().setActivity(AppState.activity), 100);
        } else {
            InterstitialAdManager.getInstance().setActivity(AppState.activity);
        }
        scheduleAdCheck();
    }

    /**
     * The delayed load is scheduled only when shouldShowAd allows it for this save count.
     */
    private void scheduleAdCheck() {
        if (!shouldShowAd()) {
            return;
        }
        scheduleDelayedLoad();
    }

    /**
     * The order matters. The uri is resolved first, then the helpers, the cache and the default
     * settings are built. Restore then overrides those defaults from the bundle that matches how
     * the page was reached, and only after that are views and the preview built. A false loaded
     * means a stream copy is still running: ShareStreamLoader sets the uri and starts the render,
     * so the preview fragment is added without a render of its own.
     */
    private void initEditor(Bundle savedInstanceState) {
        boolean loaded;
        if (savedInstanceState != null && savedInstanceState.containsKey("FilePath")) {
            imageUri = savedInstanceState.getParcelable("FilePath");
            loaded = true;
        } else {
            loaded = handleImageIntent();
        }
        // Only a load that claims to be complete is checked here. A pending stream copy has no uri
        // yet by design.
        if (loaded && (imageUri == null || "".equals(imageUri))) {
            Log.e("BeautyCameraActivity", "can not get file path!");
            showOpenFailedAndExit();
            return;
        }
        this.filterFactory = new FilterChainFactory(this);
        this.errorDialogHelper = new ErrorDialogHelper(this);
        this.initBitmapCache();
        this.initBeautifySettings();
        // Back from image edit restores from its nested bundle, back from the result page from the
        // intent extras, and otherwise from saved state, which may be null and then leaves the
        // defaults.
        if (backFromImageEdit) {
            restoreBeautifyState(intentExtras.getBundle("BeautyInstance"));
        } else if (backFromResult) {
            restoreBeautifyState(getIntent().getExtras());
        } else {
            restoreBeautifyState(savedInstanceState);
        }
        this.initViews();
        this.showPreviewFragment(loaded);
        this.showAdIfNeeded();
    }

    /**
     * Shows a blocking progress dialog and benchmarks on a worker thread so the UI thread stays
     * free.
     */
    private void runRenderTest() {

        showProgressDialog(null);
        Thread thread = new Thread(() -> measureRenderTime());
        thread.start();
    }

    /**
     * Reports the benchmark in three buckets. For 2345 ms it sends "3000" (rounded up to the next
     * 1000), "2400" (rounded up to the next 200) and "2300" (rounded down to 100). Over 3000 ms
     * the device model is also reported. The stored "TestTime" is what isSlowDevice (over 1400)
     * and isVerySlowDevice (over 3000) read later.
     */
    private void measureRenderTime() {
        long renderTime = GpuBenchmark.measureFilterTime(this);
        AnalyticsTracker.trackEvent(this, "" + (renderTime / 1000L + 1L) * 1000L,
                "" + (renderTime / 200L + 1L) * 200L, "" + renderTime / 100L * 100L);
        if (renderTime > 3000L) {
            AnalyticsTracker.trackEvent(this, "SlowDevices", DeviceInfo.getDeviceName(), "" + Build.VERSION.SDK_INT);
        }
        Preferences.putLong(this, "TestTime", renderTime);
        Log.e("BC", "TEST RENDER TIME:" + renderTime);
        runOnUiThread(() -> finishRenderTest());
    }

    /**
     * Runs on the UI thread after the benchmark. Clearing "RunTest" lets onResume and onPause do
     * their work from now on. initEditor and resumeRunningTask run here because onResume already
     * passed while the test ran. Any failure finishes the activity.
     */
    final void finishRenderTest () {
        this.dismissProgressDialog();
        Preferences.putBoolean(this, "RunTest", false);
        try {
            this.initEditor(this.pendingBundle);
            this.resumeRunningTask();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            System.gc();
        }
    }

    /**
     * Sizes the cache from the app's heap class in megabytes divided by 24, with at least 1. For
     * example 192 gives 8 and 16 gives 0, which is raised to 1. It is built only once per
     * activity.
     */
    private void initBitmapCache () {
        if (bitmapCache == null) {
            int heapSize = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            heapSize /= 24;
            if (heapSize <= 0) {
                heapSize = 1;
            }
            bitmapCache = new BitmapCache(heapSize);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The edit state is written before the superclass so that it is part of the bundle that
        // onCreate receives on restart.
        saveBeautifyState(outState);
        super.onSaveInstanceState(outState);

    }

    /**
     * Left empty, so the superclass restore does not run here. Edit state comes back through the
     * onCreate bundle in initEditor instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Several keys do not match their fields ("Brightness" holds the contrast properties). The
     * result page and image edit send these keys back, so save and restore must use the same names.
     */
    private void saveBeautifyState(Bundle outState) {
        // Nothing to save before initBeautifySettings has run, for example during the first-launch
        // benchmark.
        if (beautifyParams == null) {
            return;
        }
        if (outState == null) {
            return;
        }

        // Soften carries the effect filter and its 0 to 10 alpha, and flare carries the texture
        // index, its rotation in degrees and its opacity.
        outState.putInt("FilterType", beautifyParams.getSoften().getFilterIndex());
        outState.putInt("FilterAlpha", beautifyParams.getSoften().getFilterAlpha());
        outState.putInt("FlareFilterType", beautifyParams.getFlare().getFlareIndex());
        outState.putInt("FlareRotateDegree", beautifyParams.getFlare().getRotation());
        outState.putInt("FlareFilterAlpha", beautifyParams.getFlare().getOpacity());
        outState.putInt("Smooth", beautifyParams.getBlur().getRadius());
        outState.putInt("Brightness", beautifyParams.getContrast().getValue());
        outState.putInt("Contrast", beautifyParams.getColorAdjust().getContrast());
        outState.putInt("Saturation", beautifyParams.getColorAdjust().getSaturation());
        outState.putInt("DarkCorner", beautifyParams.getDarkCorner().getLevel());

        outState.putInt("Rotate", beautifyParams.getRotateFlip().getRotation());
        outState.putBoolean("FlipHorizontal", beautifyParams.getRotateFlip().isHorizontalFlip());
        outState.putBoolean("FlipVertical", beautifyParams.getRotateFlip().isVerticalFlip());

        // initEditor checks for this key to skip intent handling on restart.
        outState.putParcelable("FilePath", imageUri);
        if (savedPath != null) {
            outState.putString("SavedPath", savedPath);
        }
        outState.putBoolean("ChangeAfterSave", changedSinceSave);
        // The crop is stored as a parcelable. restoreBeautifyState copies its fields into the
        // existing object.
        outState.putParcelable("Crop", beautifyParams.getCrop());
    }

    /**
     * Every key is optional, so a bundle changes only what it carries. A null bundle changes
     * nothing. It must run after initBeautifySettings, or it returns without effect.
     */
    private void restoreBeautifyState(Bundle inState) {

        if (inState != null) {
            if (beautifyParams == null) {
                return;
            }
            if (inState.containsKey("FilterType")) {
                beautifyParams.getSoften().setFilterIndex(inState.getInt("FilterType"));
            }
            if (inState.containsKey("FilterAlpha")) {
                beautifyParams.getSoften().setFilterAlpha(inState.getInt("FilterAlpha"));
            }
            if (inState.containsKey("FlareFilterAlpha")) {
                beautifyParams.getFlare().setOpacity(inState.getInt("FlareFilterAlpha"));
            }
            if (inState.containsKey("FlareFilterType")) {
                beautifyParams.getFlare().setFlareIndex(inState.getInt("FlareFilterType"));
            }

            if (inState.containsKey("FlareRotateDegree")) {
                beautifyParams.getFlare().setRotation(inState.getInt("FlareRotateDegree"));
            }

            if (inState.containsKey("Smooth")) {
                beautifyParams.getBlur().setRadius(inState.getInt("Smooth"));
            }

            if (inState.containsKey("Brightness")) {
                beautifyParams.getContrast().setValue(inState.getInt("Brightness"));
            }

            if (inState.containsKey("DarkCorner")) {
                beautifyParams.getDarkCorner().setLevel(inState.getInt("DarkCorner"));
            }

            if (inState.containsKey("Contrast")) {
                beautifyParams.getColorAdjust().setContrast(inState.getInt("Contrast"));
            }

            if (inState.containsKey("Saturation")) {
                beautifyParams.getColorAdjust().setSaturation(inState.getInt("Saturation"));
            }

            if (inState.containsKey("Rotate")) {
                beautifyParams.getRotateFlip().setRotation(inState.getInt("Rotate"));
            }

            if (inState.containsKey("FlipHorizontal")) {
                beautifyParams.getRotateFlip().setHorizontalFlip(inState.getBoolean("FlipHorizontal"));
            }

            if (inState.containsKey("FlipVertical")) {
                beautifyParams.getRotateFlip().setVerticalFlip(inState.getBoolean("FlipVertical"));
            }

            if (inState.containsKey("SavedPath")) {
                savedPath = inState.getString("SavedPath");
            }

            if (inState.containsKey("ChangeAfterSave")) {
                changedSinceSave = inState.getBoolean("ChangeAfterSave");
            }

            if (inState.containsKey("Crop")) {
                // The values are copied field by field into the existing CropProperties, so every
                // holder of beautifyParams sees the restored crop.
                CropProperties cropSource = inState.getParcelable("Crop");
                beautifyParams.getCrop().setCropX(cropSource.getCropX());
                beautifyParams.getCrop().setCropY(cropSource.getCropY());
                beautifyParams.getCrop().setCropRect(cropSource.getCropRect());
            }
        }
    }

    /**
     * Guarded by imageWrap, so the second call from ShareStreamLoader after a stream copy does not
     * add the fragments again.
     */
    private void initViews() {
        if (imageWrap != null) {
            return;
        }
        imageWrap = (FrameLayout) findViewById(R.id.image_wrap);
        this.initToolbar();
        this.initFilterAlphaViews();
        this.showMenuFragment();
        this.createSeekBarFragment();
    }

    private void initFilterAlphaViews () {
        this.filterAlphaLayout = (RelativeLayout) this.findViewById(R.id.filter_alpha_layout);
        this.filterAlphaSeekBar = (SeekBar) this.filterAlphaLayout.findViewById(R.id.filter_alpha_seekbar);
        this.filterAlphaText = (TextView) this.filterAlphaLayout.findViewById(R.id.filter_alpha_textview);
        // A 2 dp shadow at half-opacity black keeps the percentage readable over the image.
        this.filterAlphaText.setShadowLayer(DensityUtil.dpToPx(this.filterAlphaText.getContext(), 2.0f), 0.0f, 0.0f, Color.parseColor("#7F000000"));
    }

    private void createSeekBarFragment () {
        this.seekBarFragment = new SeekBarFragment();
    }
    /**
     * If a preview fragment already exists, as after a restart, only its press listener is
     * re-attached and no render starts. Otherwise a new fragment is placed in image_wrap, and a
     * render is queued when performClick is true. Pressing shows the original and releasing shows
     * the edited image.
     */
    private void showPreviewFragment(boolean performClick) {
        NormalPreviewFragment previewFragment = (NormalPreviewFragment) FragmentHelper.findFragment(getSupportFragmentManager(), NormalPreviewFragment.class.getName());
        if (previewFragment != null) {
            previewFragment.setTouchListener(new NormalPreviewFragment.PreviewTouchListener() {
                @Override
                public void onPressed() {
                    showOriginalPreview();
                }

                @Override
                public void onReleased() {
                    showProcessedPreview();
                }
            });
            return;
        }
        previewFragment = new NormalPreviewFragment();
        previewFragment.setTouchListener(new NormalPreviewFragment.PreviewTouchListener() {
            @Override
            public void onPressed() {
                showOriginalPreview();
            }

            @Override
            public void onReleased() {
                showProcessedPreview();
            }
        });
        FragmentHelper.replaceFragment(this.getSupportFragmentManager(), previewFragment, NormalPreviewFragment.class.getName(), R.id.image_wrap, false);
        if (performClick) {
            // Posted rather than called, so the render starts in a later main-thread message after
            // the one that queued the fragment replacement.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshPreview();
                }
            });
        }
    }

    public NormalPreviewFragment getPreviewFragment () {
        return (NormalPreviewFragment)FragmentHelper.findFragment(getSupportFragmentManager(), NormalPreviewFragment.class.getName());
    }

    /**
     * A running task cannot be restarted, so it is cancelled and replaced, and the new one renders
     * the current settings. After a cancel, the cancelled task's onCancel nulls the field.
     */
    private void refreshPreview() {
        BeautifyTask task = getBeautifyTask();
        if (task.getStatus() == BackgroundTask.Status.RUNNING) {
            task.cancel(true);
            createBeautifyTask();
        }
        getBeautifyTask().execute(this.beautifyParams);
    }

    private void initToolbar() {
        this.toolbarTitle = this.getString(R.string.beauty);
        this.showToolbarFragment();
    }

    /**
     * Always builds a new toolbar fragment with the current title. The tag is the ToolbarFragment
     * class name, and setToolbarTitle and removeToolbarFragment look it up by the same tag.
     */
    private void showToolbarFragment () {
        ToolBarFragment toolbarFragment = new ToolBarFragment();
        toolbarFragment.setTitle(this.toolbarTitle);

        FragmentHelper.replaceFragment(this.getSupportFragmentManager(), toolbarFragment, ToolbarFragment.class.getName(), R.id.top_layout, false);
    }

    /**
     * Does nothing when the title is unchanged. It updates the live fragment only if it is
     * present.
     */
    private void setToolbarTitle(String newTitle) {
        if (!this.toolbarTitle.equals(newTitle)) {
            this.toolbarTitle = newTitle;
            ToolBarFragment toolbarFragment = (ToolBarFragment) FragmentHelper.findFragment(this.getSupportFragmentManager(), ToolbarFragment.class.getName());
            if (toolbarFragment != null) {
                toolbarFragment.setTitle(newTitle);
            }

        }
    }

    private void removeToolbarFragment () {
        FragmentHelper.removeFragment(this.getSupportFragmentManager(), ToolbarFragment.class.getName());
    }

    /**
     * Builds a fresh menu each time and wires every sub-panel back to this activity: the five menu
     * choices, the smooth bar, effect and flare lists, color adjustments and crop and rotate.
     */
    private MenuFragment createMenuFragment () {
        MenuFragment fragment = new MenuFragment();
        fragment.setListener(new MenuFragment.MenuListener() {
            @Override
            public void onSmoothSelected(View selected) {
                selectedMenuId = R.id.menu_smooth;


                eventLogger.log("Select Beautify");
                ErrorLogger.log("Beautify");


                AnalyticsTracker.trackEvent(BeautyCameraActivity.this, "ImageBeautify", "Beautify", "Click");
                setToolbarTitle(getString(R.string.beauty));
                // Posted so showSmoothAdjust runs in a later message, once the menu's beautify
                // panel may exist. It returns quietly if the panel is not there yet.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSmoothAdjust();
                    }
                });
                hideFilterAlphaBar();
            }

            @Override
            public void onFilterSelected(View selected) {
                selectedMenuId = R.id.menu_filter;

                ErrorLogger.log("Filter");


                eventLogger.log("Select effect filter");
                AnalyticsTracker.trackEvent(BeautyCameraActivity.this, "ImageBeautify", "Filter", "Click");

                setToolbarTitle(getString(R.string.filter));
                // Mode values index getCacheFileNames for deleteCacheFiles. Mode 5 makes it delete
                // "blend", "rotate" and "flare" and keep the earlier files.
                beautifyParams.setBeautifyMode(5);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyEffectFilterAsync();
                    }
                });
                // The shared alpha bar shows for the effect filter only when a filter other than
                // index 0 is chosen.
                updateFilterAlphaBar();
            }

            @Override
            public void onFlareSelected(View selected) {
                selectedMenuId = R.id.menu_flare;

                ErrorLogger.log("FlareFilter");
                eventLogger.log("Select flare filter");

                AnalyticsTracker.trackEvent(BeautyCameraActivity.this, "ImageBeautify", "FlareFilter", "Click");

                setToolbarTitle(getString(R.string.blend_filter));
                // Mode 7 leaves only "flare" for deleteCacheFiles to delete.
                beautifyParams.setBeautifyMode(7);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyFlareBlend();
                    }
                });
                updateFlareAlphaBar();
            }

            @Override
            public void onColorSelected(View selected) {
                selectedMenuId = R.id.menu_color;

                ErrorLogger.log("ColorAdjust");


                eventLogger.log("Select color adjust");
                AnalyticsTracker.trackEvent(BeautyCameraActivity.this, "ImageBeautify", "ColorAdjust", "Click");

                // Mode 3 makes deleteCacheFiles remove "color" and every later stage, and keep
                // "origin", "crop" and "preview".
                beautifyParams.setBeautifyMode(3);
                setToolbarTitle(getString(R.string.adjust));
                hideFilterAlphaBar();
            }

            @Override
            public void onRotateSelected(View selected) {
                selectedMenuId = R.id.menu_rotate;

                ErrorLogger.log("Rotation");

                eventLogger.log("Select crop and rotate");
                AnalyticsTracker.trackEvent(BeautyCameraActivity.this, "ImageBeautify", "Rotation", "Click");


                setToolbarTitle(getString(R.string.orientation));
                hideFilterAlphaBar();
            }
        });

        // The beautify panel's smooth bar shares adjustSeekBarListener. showSmoothAdjust sets
        // adjustMode to smooth so its values go to the blur radius.
        fragment.setSeekBarListener(adjustSeekBarListener);
        fragment.setEffectListener(new EffectFiltersFragment.EffectFiltersListener() {
            @Override
            public void onFilterChanged (int position) {
                selectEffectFilter(position);
                updateFilterAlphaBar();
            }

            @Override
            public void onSelectedAgain() {
                updateFilterAlphaBar();
            }

            // The filter list refuses new picks while a render or preview task is running.
            @Override
            public boolean isLocked() {
                return BeautyCameraActivity.this.isProcessing();
            }
        });
        fragment.setFlareListener(new FlareFiltersFragment.FlareFiltersListener() {
            @Override
            public void onFilterChanged(int flarePosition) {
                setFlarePosition(flarePosition);
                updateFlareAlphaBar();
            }

            @Override
            public void onSelectedAgain() {
                // Tapping the selected flare again turns it another 90 degrees and wraps at 360,
                // so 270 becomes 0.
                FlareProperties flareProperties = beautifyParams.getFlare();
                flareProperties.setRotation((flareProperties.getRotation() + 90) % 360);
                refreshPreviewState();

                changedSinceSave = true;
                flareRotateChanged = true;
            }

            @Override
            public boolean isLocked() {
                return BeautyCameraActivity.this.isProcessing();
            }
        });
        fragment.setColorAdjustListener(new ColorAdjustFragment.ColorAdjustListener() {
            @Override
            public void onBrightnessClick(View view) {
                ErrorLogger.log("Brightness");


                showAdjustControls();
                seekBarFragment.setTitle(getString(R.string.bright_text));
                ContrastProperties contrastProperties = beautifyParams.getContrast();
                seekBarFragment.setSeekBarMax(50);
                seekBarFragment.setSeekBarCurrent(contrastProperties.getValue());
                contrastProperties.setInitialValue(contrastProperties.getValue());
                adjustMode = ADJUST_BRIGHTNESS;
            }

            @Override
            public void onContrastClick(View view) {

                ErrorLogger.log("Contrast");


                showAdjustControls();
                seekBarFragment.setTitle(getString(R.string.contrast_text));
                ColorAdjustProperties colorProperties = beautifyParams.getColorAdjust();
                seekBarFragment.setSeekBarMax(50);
                seekBarFragment.setSeekBarCurrent(colorProperties.getContrast());
                colorProperties.setInitialContrast(colorProperties.getContrast());
                adjustMode = ADJUST_CONTRAST;
            }

            @Override
            public void onSaturationClick(View view) {
                ErrorLogger.log("Saturation");
                showAdjustControls();
                seekBarFragment.setTitle(getString(R.string.saturation));
                ColorAdjustProperties colorProperties = beautifyParams.getColorAdjust();
                seekBarFragment.setSeekBarMax(50);
                seekBarFragment.setSeekBarCurrent(colorProperties.getSaturation());
                colorProperties.setInitialSaturation(colorProperties.getSaturation());
                adjustMode = ADJUST_SATURATION;
            }

            @Override
            public void onDarkCornerClick(View view) {
                ErrorLogger.log("DarkCorner");
                showAdjustControls();
                seekBarFragment.setTitle(getString(R.string.dark_corner));
                DarkCornerProperties darkCornerProperties = beautifyParams.getDarkCorner();
                // Dark corner uses a 0 to 100 bar, shown unshifted by seekBarTextFormatter.
                seekBarFragment.setSeekBarMax(100);
                seekBarFragment.setSeekBarCurrent(darkCornerProperties.getLevel());
                darkCornerProperties.setInitialLevel(darkCornerProperties.getLevel());
                adjustMode = ADJUST_DARK_CORNER;
            }
        });
        fragment.setCropListener(new CropAndRotateFragment.CropAndRotateListener() {
            @Override
            public void onCropClick(View view) {
                showCropFragment();
            }

            @Override
            public void onRotateClick(View view) {
                ErrorLogger.log("RotateRight");

                rotateImage90();

            }

            @Override
            public void onFlipClick(View view) {
                ErrorLogger.log("FlipHorizontal");

                flipImage();
            }
        });
        return fragment;
    }

    /**
     * True while a render or a press-to-compare preview is running. The filter lists use it as
     * their lock.
     */
    private boolean isProcessing() {
        return getBeautifyTask().getStatus() == BackgroundTask.Status.RUNNING ||
                getPreviewTask().getStatus() == BackgroundTask.Status.RUNNING;
    }

    /**
     * Choosing the current flare again is ignored here, because the list reports that through
     * onSelectedAgain. A new flare starts unrotated at opacity 10, the top of the 0 to 10 bar.
     */
    private void setFlarePosition(int flarePosition) {
        if (flarePosition == this.beautifyParams.getFlare().getFlareIndex()) {
            return;
        }

        this.eventLogger.log("Select flare at position " + flarePosition);

        this.beautifyParams.getFlare().setFlareIndex(flarePosition);
        this.beautifyParams.getFlare().setRotation(0);
        this.beautifyParams.getFlare().setOpacity(10);
        this.refreshPreviewState();
        changedSinceSave = true;
        flareFilterChanged = true;
    }

    /**
     * Index 0 means no flare and returns null. Indexes 1 to 11 map to texture drawables out of
     * numeric order: 5 loads texture_08 and 6 to 8 load texture_05 to texture_07. Both size
     * arguments come from the longer side, so a 1200x800 photo passes 1200 and 1440000.
     */
    public Bitmap loadTextureBitmap(int flareIndex, int width, int height) {
        if (flareIndex == 0) {
            return null;
        }
        int id;
        switch(flareIndex) {
            case 1:
                id = R.drawable.texture_01;
                break;
            case 2:
                id = R.drawable.texture_02;
                break;
            case 3:
                id = R.drawable.texture_03;
                break;
            case 4:
                id = R.drawable.texture_04;
                break;
            case 5:
                id = R.drawable.texture_08;
                break;
            case 6:
                id = R.drawable.texture_05;
                break;
            case 7:
                id = R.drawable.texture_06;
                break;
            case 8:
                id = R.drawable.texture_07;
                break;
            case 9:
                id = R.drawable.texture_09;
                break;
            case 10:
                id = R.drawable.texture_10;
                break;
            case 11:
                id = R.drawable.texture_11;
                break;
            default:
                id = 0;
        }
        int longerSide = Math.max(width, height);
        return BitmapUtil.decodeRawResource(this, id, longerSide, longerSide * longerSide);
    }

    /**
     * Swaps the menu for CropFragment and the preview for CropPreviewFragment, and removes the
     * toolbar. The panel listener's onShown acts as cancel and onHidden as confirm. Back also
     * calls onShown through onKeyDown.
     */
    private void showCropFragment() {
        CropFragment cropFragment = new CropFragment();
        cropFragment.setPanelListener(new SoftInputListener() {
            @Override
            public void onShown() {
                // Cancel rebuilds the normal screen and renders again with the crop left as it
                // was.
                showToolbarFragment();
                showMenuFragment();
                showPreviewFragment(true);
            }

            @Override
            public void onHidden() {
                // Every cached work file depends on the crop, so the whole work dir is cleared
                // before the new crop is stored.
                FileUtils.deleteFile(FileUtils.getWorkDir(BeautyCameraActivity.this));
                CropProperties properties = getCropPreviewFragment().getCropProperties();

                beautifyParams.getCrop().setCropX(properties.getCropX());
                beautifyParams.getCrop().setCropY(properties.getCropY());
                RectF cropRect = new RectF();
                RotateFlipProperties rotateProperties = beautifyParams.getRotateFlip();
                // The crop rect is in 0 to 1 units, which is why rotation pivots on 0.5 and a flip
                // translates by 1. With rotation 90 and no flip, a point maps from (x, y) to (y, 1
                // - x), so the left half (0, 0, 0.5, 1) of the rotated view becomes the bottom
                // half (0, 0.5, 1, 1) of the source. A horizontal flip then maps x to 1 - x.
                if (rotateProperties.hasTransform()) {
                    // map the crop rect from the rotated/flipped view back onto the source image
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-rotateProperties.getRotation(), 0.5f, 0.5f);
                    int scaleX = 1, translateX = 0;
                    int scaleY = 1, translateY = 0;
                    if (rotateProperties.isHorizontalFlip()) {
                        scaleX = -1;
                        translateX = 1;
                    }
                    if (rotateProperties.isVerticalFlip()) {
                        scaleY = -1;
                        translateY = 1;
                    }
                    matrix.postScale(scaleX, scaleY);
                    matrix.postTranslate(translateX, translateY);
                    matrix.mapRect(cropRect, properties.getCropRect());
                } else {
                    cropRect = properties.getCropRect();
                }

                beautifyParams.getCrop().setCropRect(cropRect);
                // Mode 2 makes deleteCacheFiles start at "preview", because that file holds the
                // cropped image.
                beautifyParams.setBeautifyMode(2);
                if (intentExtras != null) {
                    intentExtras.remove("matrix");
                }
                showToolbarFragment();
                showMenuFragment();
                showPreviewFragment(true);
            }
        });
        cropFragment.setCropListener(new CropFragment.CropListener() {
            @Override
            public void onSizeChanged(int sizePosition, boolean isLandscape) {
                setCropRatio(sizePosition, isLandscape);
            }

            @Override
            public void onSelectedAgain() {
                swapCropRatio();
            }

            @Override
            public boolean isLocked() {
                return false;
            }
        });
        cropFragment.setTitle(this.getString(R.string.crop));
        FragmentHelper.replaceFragment(this.getSupportFragmentManager(), cropFragment, CropFragment.class.getName(), R.id.bottom_menu, false);
        // Posted so setupList runs after the crop fragment's transaction has been queued and had a
        // chance to commit.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                initCropFragment();
            }
        });
        showCropPreview();
        removeToolbarFragment();
    }

    /**
     * Tapping the chosen ratio again swaps its sides, so 4:3 becomes 3:4, and sends the shared
     * ratio to the preview.
     */
    private void swapCropRatio() {
        int temp = this.cropRatio.getCropX();
        this.cropRatio.setCropX(this.cropRatio.getCropY());
        this.cropRatio.setCropY(temp);
        this.getCropPreviewFragment().setCropProperties(this.cropRatio);
    }

    /**
     * The load runs off the UI thread. The cached preview file may be used only when no crop
     * exists, because that file is already cropped. Otherwise the full source is scaled to two
     * thirds of the space above the 167 dp panel. A 1080x1920 screen at density 3 gives 720 by 2 *
     * (1920 - 501) / 3 = 946.
     */
    private void showCropPreview() {
        CropPreviewFragment cropPreviewFragment = new CropPreviewFragment();
        FragmentHelper.replaceFragment(this.getSupportFragmentManager(), cropPreviewFragment, CropPreviewFragment.class.getName(), R.id.image_wrap, false);
        // The cache is cleared and renders are cancelled first so they do not compete with this
        // load for memory.
        this.bitmapCache.clear();
        this.cancelRunningTasks();
        this.handler.sendEmptyMessage(SET_PROGRESS);
        new Thread (new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!beautifyParams.getCrop().hasCropRect()) {
                    bitmap = loadPreviewFile();
                }
                if (bitmap == null) {
                    bitmap = loadOriginBitmap(true);
                    if (bitmap != null) {
                        int targetWidth = 2 * DensityUtil.getScreenWidth(BeautyCameraActivity.this) / 3;
                        int targetHeight = 2 * (DensityUtil.getScreenHeight(BeautyCameraActivity.this) - DensityUtil.dpToPx(BeautyCameraActivity.this, 167.0f)) / 3;
                        Bitmap scaled = BitmapUtil.scaleToFit(bitmap, targetWidth, targetHeight);
                        if (scaled != null && scaled != bitmap) {
                            BitmapUtil.recycleBitmap(bitmap);
                            bitmap = scaled;
                        }
                    }
                }

                // The crop view shows the image as the user sees it, so any rotation or flip is
                // applied before display.
                final Bitmap result = (bitmap == null || !beautifyParams.getRotateFlip().hasTransform()) ? bitmap : applyOrientation(bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {

                            // decodeOriginBitmap leaves its failure code in AppState.cameraId: 205
                            // for out of memory, 500 otherwise. showTimedError offsets it by 3000.
                            showTimedError(new CodedException(AppState.cameraId));


                        } else {
                            // A landscape image starts with the landscape ratios.
                            if (result.getWidth() > result.getHeight()) {
                                CropFragment cropFragment = getCropFragment();
                                if (cropFragment == null) {
                                    return;
                                }
                                cropFragment.setLandscape(true);
                            }
                            handler.sendEmptyMessage(DISMISS_PROGRESS);
                            getCropPreviewFragment().setBitmap(result);
                            getCropPreviewFragment().applyCropBounds(0, 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike the getters, this never creates a task. It only cancels the ones that are running.
     */
    private void cancelRunningTasks() {
        if (this.beautifyTask != null && this.beautifyTask.getStatus() == BackgroundTask.Status.RUNNING) {
            this.beautifyTask.cancel(true);
        }
        if (this.previewTask != null && this.previewTask.getStatus() == BackgroundTask.Status.RUNNING) {
            this.previewTask.cancel(true);
        }
    }

    /**
     * Adds 3000 to the code so crop-load errors show apart from others, for example 205 becomes
     * 3205. Both buttons return to the normal editor.
     */
    private void showTimedError (CodedException exception) {

        int code = exception.getCode();
        exception.setCode(code + 3000);
        this.eventLogger.logException(exception, false);
        this.errorDialogHelper.showError(exception.getCode(), new ErrorDialogHelper.ErrorCallback() {
            @Override
            public void onRetry() {
                showMenuFragment();
                showPreviewFragment(true);
            }

            @Override
            public void onCancel() {
                showMenuFragment();
                showPreviewFragment(true);
            }
        });
    }

    /**
     * Index 0 is a free crop stored as 0:0. Indexes 1 to 5 are 1:1, 5:4, 4:3, 3:2 and 16:9 for
     * landscape, and the swapped forms for portrait, so index 3 is 4:3 or 3:4. Other indexes keep
     * the previous ratio. Nothing is sent if the crop preview has gone.
     */
    private void setCropRatio(int id, boolean isLandscape) {
        if (id == 0) {
            this.cropRatio.setCropX(0);
            this.cropRatio.setCropY(0);
        }
        if (isLandscape) {
            switch (id) {
                case 1:
                    this.cropRatio.setCropX(1);
                    this.cropRatio.setCropY(1);
                    break;
                case 2:
                    this.cropRatio.setCropX(5);
                    this.cropRatio.setCropY(4);
                    break;
                case 3:
                    this.cropRatio.setCropX(4);
                    this.cropRatio.setCropY(3);
                    break;
                case 4:
                    this.cropRatio.setCropX(3);
                    this.cropRatio.setCropY(2);
                    break;
                case 5:
                    this.cropRatio.setCropX(16);
                    this.cropRatio.setCropY(9);
                    break;
                default:
                    break;
            }
        } else {
            switch (id) {
                case 1:
                    this.cropRatio.setCropX(1);
                    this.cropRatio.setCropY(1);
                    break;
                case 2:
                    this.cropRatio.setCropX(4);
                    this.cropRatio.setCropY(5);
                    break;
                case 3:
                    this.cropRatio.setCropX(3);
                    this.cropRatio.setCropY(4);
                    break;
                case 4:
                    this.cropRatio.setCropX(2);
                    this.cropRatio.setCropY(3);
                    break;
                case 5:
                    this.cropRatio.setCropX(9);
                    this.cropRatio.setCropY(16);
                    break;
                default:
                    break;
            }
        }
        if (this.getCropPreviewFragment() == null) {
            return;
        }

        this.getCropPreviewFragment().setCropProperties(this.cropRatio);

        this.eventLogger.log("Do crop " + this.cropRatio.getCropX() + ":" + this.cropRatio.getCropY());
    }

    /**
     * One ratio object shared by setCropRatio and swapCropRatio and handed to the crop preview
     * each time. It starts at -1:-1.
     */
    private CropProperties cropRatio = new CropProperties(-1, -1);

    private void initCropFragment() {
        CropFragment cropFragment = (CropFragment) FragmentHelper.findFragment(this.getSupportFragmentManager(), CropFragment.class.getName());
        cropFragment.setupList();
    }

    /**
     * The color bars run 0 to 50 with 25 as neutral, so progress 30 shows "5" and 0 shows "-25".
     * Dark corner shows the raw 0 to 100.
     */
    private final SeekBarWithTextView.TextFormatter seekBarTextFormatter = new SeekBarWithTextView.TextFormatter() {
        @Override
        public String formatText(int progress) {
            if (adjustMode == ADJUST_DARK_CORNER) {
                return String.valueOf(progress);
            }
            return String.valueOf(progress - 25);
        }

    };

    private SeekBarWithTextView.TextFormatter plainTextFormatter = new SeekBarWithTextView.TextFormatter() {
        @Override
        public String formatText(int progress) {
            return String.valueOf(progress);
        }
    };

    /**
     * Cancel and confirm buttons of the seek-bar panel. onShown is cancel, which back also
     * triggers through onKeyDown, and onHidden is confirm.
     */
    private SoftInputListener adjustActionListener = new SoftInputListener() {
        @Override
        public void onShown() {
            cancelAdjust();
        }

        @Override
        public void onHidden() {
            confirmAdjust();
        }
    };

    /**
     * Values were already applied live while dragging, so confirming only restores the menu, marks
     * the image changed and logs the final value.
     */
    private void confirmAdjust() {

        if (this.isFinishing()) {
            return;
        }
        showMenuFragment();

        changedSinceSave = true;

        ColorAdjustProperties colorProperties = this.beautifyParams.getColorAdjust();
        switch (adjustMode) {
            case ADJUST_BRIGHTNESS:
                this.eventLogger.log("Use bright value " + this.beautifyParams.getContrast().getValue());
                break;
            case ADJUST_CONTRAST:
                this.eventLogger.log("Use contrast value " + colorProperties.getContrast());
                break;
            case ADJUST_SATURATION:
                this.eventLogger.log("Use saturation value " + colorProperties.getSaturation());
                break;
            default:
                break;
        }

    }

    /**
     * Re-applies the value captured when the adjustment opened, which re-renders the image. Dark
     * corner is also covered, though confirmAdjust logs nothing for it.
     */
    protected void cancelAdjust() {
        if (this.isFinishing()) {
            return;
        }
        showMenuFragment();

        switch (adjustMode) {
            case ADJUST_BRIGHTNESS:

                this.eventLogger.log("User cancel brightness adjust");
                applyAdjustValue(this.beautifyParams.getContrast().getInitialValue());
                break;
            case ADJUST_CONTRAST:

                this.eventLogger.log("User cancel contrast adjust");
                applyAdjustValue(this.beautifyParams.getColorAdjust().getInitialContrast());
                break;
            case ADJUST_SATURATION:

                this.eventLogger.log("User cancel saturation adjust");
                applyAdjustValue(this.beautifyParams.getColorAdjust().getInitialSaturation());
                break;
            case ADJUST_DARK_CORNER:

                this.eventLogger.log("User cancel dark corner adjust");
                applyAdjustValue(this.beautifyParams.getDarkCorner().getInitialLevel());
                break;
            default:
                break;
        }

    }

    private SoftInputListener filterActionListener = new SoftInputListener() {
        @Override
        public void onShown() {
            cancelEffectFilter();
        }

        @Override
        public void onHidden() {
            confirmAdjust();
        }
    };

    /**
     * Restores the alpha the soften properties recorded as initial and re-renders.
     */
    private void cancelEffectFilter () {
        if (this.isFinishing()) {
            return;
        }
        showMenuFragment();

        this.eventLogger.log("User cancel effect filter adjust");
        this.beautifyParams.getSoften().setFilterAlpha(this.beautifyParams.getSoften().getInitialFilterAlpha());
        this.refreshPreviewState();
    }

    /**
     * A new menu is built on every call, so all its listeners point at this activity and the last
     * chosen item is selected again.
     */
    private void showMenuFragment() {
        MenuFragment menuFragment = this.createMenuFragment();
        menuFragment.setSelectedId(this.selectedMenuId);
        FragmentHelper.replaceFragment(this.getSupportFragmentManager(), menuFragment, MenuFragment.class.getName(), R.id.bottom_menu, false);
    }

    private void removeMenuFragment () {
        FragmentHelper.removeFragment(this.getSupportFragmentManager(), MenuFragment.class.getName());
    }

    private void showSeekBarFragment() {
        FragmentHelper.replaceFragment(this.getSupportFragmentManager(), this.seekBarFragment, SeekBarFragment.class.getName(), R.id.bottom_menu, false);
    }

    /**
     * Binds cancel and confirm, the value listener and the shifted text before the bar is shown.
     * Callers then set its title, range and current value.
     */
    private void showAdjustControls () {
        this.seekBarFragment.setPanelListener(this.adjustActionListener);
        this.seekBarFragment.setSeekBarChangeListener(this.adjustSeekBarListener);
        this.seekBarFragment.setTextFormatter(this.seekBarTextFormatter);
        this.showSeekBarFragment();
    }



    /**
     * Index 0 means no effect filter. The bar is then made INVISIBLE, which keeps its layout
     * space. Otherwise the bar is shown on a 0 to 10 range and bound to the effect listener,
     * because the same bar also serves the flare alpha.
     */
    private void updateFilterAlphaBar() {
        boolean visible = this.beautifyParams.getSoften().getFilterIndex() != 0;
        if (!visible) {
            if (filterAlphaLayout.isShown()) {
                filterAlphaLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!filterAlphaLayout.isShown()) {
                filterAlphaLayout.setVisibility(View.VISIBLE);
            }
            SoftenProperties softenProperties = this.beautifyParams.getSoften();

            filterAlphaSeekBar.setOnSeekBarChangeListener(filterAlphaSeekListener);
            filterAlphaSeekBar.setMax(10);
            filterAlphaSeekBar.setProgress(softenProperties.getFilterAlpha());
            setAlphaPercentText(softenProperties.getFilterAlpha());
        }
    }

    /**
     * Uses GONE, unlike the INVISIBLE used in the update methods, so the bar stops taking space
     * when another menu item is chosen.
     */
    private void hideFilterAlphaBar(){
        if(filterAlphaLayout!= null && filterAlphaLayout.isShown()){
            filterAlphaLayout.setVisibility(View.GONE);
        }
    }

    private void updateFlareAlphaBar() {
        boolean visible = this.beautifyParams.getFlare().getFlareIndex() != 0;
        if (!visible) {
            if (filterAlphaLayout.isShown()) {
                filterAlphaLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!filterAlphaLayout.isShown()) {
                filterAlphaLayout.setVisibility(View.VISIBLE);
            }
            FlareProperties properties = this.beautifyParams.getFlare();

            filterAlphaSeekBar.setOnSeekBarChangeListener(flareAlphaSeekListener);
            filterAlphaSeekBar.setMax(10);
            filterAlphaSeekBar.setProgress(properties.getOpacity());
            setAlphaPercentText(properties.getOpacity());
        }
    }

    public CropPreviewFragment getCropPreviewFragment() {
        return (CropPreviewFragment) FragmentHelper.findFragment(this.getSupportFragmentManager(), CropPreviewFragment.class.getName());
    }

    public CropFragment getCropFragment() {
        return (CropFragment) FragmentHelper.findFragment(this.getSupportFragmentManager(), CropFragment.class.getName());
    }

    /**
     * During a drag on a slow device, where the benchmark took over 1400 ms, only the flag is set
     * and the value is applied when the finger lifts. Otherwise each move replaces any queued
     * alpha message, so a fast drag renders only the latest value.
     */
    private SeekBar.OnSeekBarChangeListener filterAlphaSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (fromUser) {
                filterAlphaChanged = true;
                if (isSlowDevice()) {
                    return;
                }
                Message msg = Message.obtain();
                msg.arg1 = seekBar.getProgress();
                msg.what = UPDATE_ALPHA_SEEKBAR;
                handler.removeMessages(UPDATE_ALPHA_SEEKBAR);
                handler.sendMessage(msg);

                changedSinceSave = true;
                setAlphaPercentText(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Always sends the final value, which covers slow devices that skipped the live updates.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Message msg = Message.obtain();
            msg.arg1 = seekBar.getProgress();
            msg.what = UPDATE_ALPHA_SEEKBAR;
            handler.removeMessages(UPDATE_ALPHA_SEEKBAR);
            handler.sendMessage(msg);

            changedSinceSave = true;
            setAlphaPercentText(seekBar.getProgress());
        }
    };
    /**
     * The flare version of the alpha listener, with the same slow-device and coalescing rules.
     * setFlareAlpha also sets flareAlphaChanged.
     */
    private SeekBar.OnSeekBarChangeListener flareAlphaSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (fromUser) {
                flareAlphaChanged = true;
                if (isSlowDevice()) {
                    return;
                }
                Message msg = Message.obtain();
                msg.arg1 = seekBar.getProgress();
                msg.what = UPDATE_FLARE_ALPHA_SEEKBAR;
                handler.removeMessages(UPDATE_FLARE_ALPHA_SEEKBAR);
                handler.sendMessage(msg);
                changedSinceSave = true;
                setAlphaPercentText(seekBar.getProgress());
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Message msg = Message.obtain();
            msg.arg1 = seekBar.getProgress();
            msg.what = UPDATE_FLARE_ALPHA_SEEKBAR;
            handler.removeMessages(UPDATE_FLARE_ALPHA_SEEKBAR);
            handler.sendMessage(msg);
            changedSinceSave = true;

            setAlphaPercentText(seekBar.getProgress());
        }
    };
    /**
     * Shared by the smooth bar and the color bar. The flag for the active mode is set even on slow
     * devices, where the value waits for the finger to lift. Changes not made by the user only
     * log.
     */
    private SeekBar.OnSeekBarChangeListener adjustSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                switch (adjustMode) {
                    case ADJUST_BRIGHTNESS:
                        brightnessChanged = true;
                        break;
                    case ADJUST_SMOOTH:
                        smoothChanged = true;
                        break;
                    case ADJUST_CONTRAST:
                        contrastChanged = true;
                        break;
                    case ADJUST_SATURATION:
                        saturationChanged = true;
                        break;
                    case ADJUST_DARK_CORNER:
                        darkCornerChanged = true;
                        break;
                    default:
                        break;
                }
                if (isSlowDevice()) {
                    return;
                }
                // All five modes send a value. Any other adjustMode sends nothing.
                if (adjustMode == ADJUST_BRIGHTNESS ||
                        adjustMode == ADJUST_CONTRAST || adjustMode == ADJUST_SMOOTH || adjustMode == ADJUST_SATURATION || adjustMode == ADJUST_DARK_CORNER) {
                    Message msg = Message.obtain();
                    msg.arg1 = progress;
                    msg.what = UPDATE_SEEKBAR;
                    handler.removeMessages(UPDATE_SEEKBAR);
                    handler.sendMessage(msg);
                }
            } else {
                Log.d("BeautyCameraActivity", "progress not change from user, return");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The lifted value is always applied and marks the image changed.
            Message msg = Message.obtain();
            msg.arg1 = seekBar.getProgress();
            msg.what = UPDATE_SEEKBAR;
            handler.removeMessages(UPDATE_SEEKBAR);
            handler.sendMessage(msg);

            changedSinceSave = true;
        }

    };

    /**
     * Picking the current filter again is ignored. A new filter starts at full alpha 10. The name
     * for the logs is read from filter_names, so position must be a valid index into that array.
     */
    protected void selectEffectFilter (int position) {
        SoftenProperties softenProperties = this.beautifyParams.getSoften();
        int originPosition = softenProperties.getFilterIndex();
        if (originPosition == position) {
            return;
        }

        effectFilterChanged = true;
        changedSinceSave = true;
        softenProperties.setFilterIndex(position);

        softenProperties.setFilterAlpha(10);

         String filterName = this.getResources().getStringArray(R.array.filter_names)[position];

         ErrorLogger.log("CustomFilter(" + filterName + ")");
        this.eventLogger.log("Choose effect " + filterName);
        refreshPreviewState();
    }

    /**
     * Gives the flare list a cache key prefix made from the uri path (or the whole uri) plus
     * "_blend_", so flare thumbnails do not mix with the effect ones. It returns quietly when the
     * menu or its flare panel is not shown.
     */
    protected void applyFlareBlend () {
        if(this.imageUri == null) {
            return;
        }
        String path = this.imageUri.getEncodedPath();
        if (path == null) {
            path = this.imageUri.toString();
        }
        path += "_blend_";
        MenuFragment menuFragment = this.getMenuFragment();
        if (menuFragment == null) {
            return;
        }
        FlareFiltersFragment flareFiltersFragment = menuFragment.getFlareFiltersFragment();
        if (flareFiltersFragment == null) {
            return;
        }
        flareFiltersFragment.setupFilters(this.beautifyParams.getFlare().getFlareIndex(), this.bitmapCache, path);

    }

    /**
     * The 82 dp thumbnail is built on a worker thread, then handed to the effect list under the
     * key prefix "<path>_". imageUri is checked again on the UI thread because onDestroy may have
     * cleared it meanwhile. The thumbnail is recycled if the list is not there.
     */
    protected void applyEffectFilterAsync() {

        if(this.imageUri == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
               final Bitmap bitmap = createThumbBitmap();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(BeautyCameraActivity.this.imageUri == null) {
                            return;
                        }
                        String path = BeautyCameraActivity.this.imageUri.getEncodedPath();
                        if (path == null) {
                            path = BeautyCameraActivity.this.imageUri.toString();
                        }
                        path += "_";
                        MenuFragment menuFragment = getMenuFragment();
                        if (menuFragment == null) {
                            return;
                        }
                        EffectFiltersFragment effectFiltersFragment = menuFragment.getEffectFiltersFragment();
                        if (effectFiltersFragment == null) {
                            BitmapUtil.recycleBitmap(bitmap);
                            return;
                        }
                        effectFiltersFragment.setupFilters(beautifyParams.getSoften().getFilterIndex(), bitmap, bitmapCache, path);
                    }

                });
            }

        });

        thread.start();

    }




    /**
     * Returns true when the source uri is known now, or when nothing more will arrive. It returns
     * false when a ShareStreamLoader thread was started and will set imageUri later. A stream that
     * cannot be opened returns true with no uri, which initEditor treats as a failure. For share,
     * view, edit and plain starts, a readable local path is used directly; otherwise the content
     * is copied through a stream.
     */
    private boolean handleImageIntent() {

        Intent intent = this.getIntent();
        if (intent != null) {
            if ("com.seltavio.beautycamera.backfromimageedit".equals(intent.getAction())) {
                ErrorLogger.log("Intent/ImageEdit");

                Bundle bundle = intent.getExtras();
                intentExtras = intent.getExtras();
                backFromImageEdit = true;
                // The image edit page nests the editor's own state under "BeautyInstance",
                // including the source uri.
                bundle = bundle.getBundle("BeautyInstance");
                if (bundle != null && bundle.containsKey("FilePath")) {
                    imageUri = bundle.getParcelable("FilePath");
                }
            } else if ("com.seltavio.beautycamera.backfromresult".equals(intent.getAction())) {
                ErrorLogger.log("Intent/ResultPage");

                Bundle bundle = intent.getExtras();
                backFromResult = true;
                if (bundle != null && bundle.containsKey("FilePath")) {
                    imageUri = bundle.getParcelable("FilePath");

                }
            } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                ErrorLogger.log("Intent/Share");
                AnalyticsTracker.trackEvent(this, "Intent", "Action", "Share");
                Bundle extras = intent.getExtras();
                // A shared image is a new source, so the work files of the previous one are
                // deleted.
                FileUtils.deleteFile(FileUtils.getWorkDir(this));
                if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                    Uri inputUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    // A uri with a blank path is ignored, which leaves imageUri null, and
                    // initEditor then exits.
                    if (inputUri != null && !inputUri.getPath().trim().equals("")) {
                        ErrorLogger.log("Share/path");

                        String path = UriUtils.getRealPath(this, inputUri);
                        if (path == null) {

                            ErrorLogger.log("Share/stream");
                            AnalyticsTracker.trackEvent(this, "Intent", "Share", "stream");


                            try {
                                InputStream inputStream = this.getContentResolver().openInputStream(inputUri);
                                Thread loadingThread = new Thread(new ShareStreamLoader(this, inputStream));
                                loadingThread.start();
                                return false;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return true;
                            }
                        } else {
                            File file = new File(path);
                            // A path that resolves to no file, such as a remote document, is still
                            // read through the content resolver.
                            if (!file.exists()) {

                                ErrorLogger.log("Share/stream");
                                AnalyticsTracker.trackEvent(this, "Intent", "Share", "CloudFile");


                                try {
                                    InputStream inputStream = this.getContentResolver().openInputStream(inputUri);
                                    Thread loadingThread = new Thread(new ShareStreamLoader(this, inputStream));
                                    loadingThread.start();
                                    return false;
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    return true;
                                }

                            } else {
                                AnalyticsTracker.trackEvent(this, "Intent", "Share", "LocalFile");
                                imageUri = Uri.fromFile(file);
                            }
                        }
                    }
                }
            } else if (Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_EDIT.equals(intent.getAction())) {
                ErrorLogger.log("Intent/View");
                AnalyticsTracker.trackEvent(this, "Intent", "Action", "View");
                // View and edit follow the same rules as share, but take the uri from the intent
                // data instead of EXTRA_STREAM.
                FileUtils.deleteFile(FileUtils.getWorkDir(this));
                Uri inputUri = intent.getData();
                if (inputUri != null && !inputUri.getPath().trim().equals("")) {

                    ErrorLogger.log("View/path");

                    String path = UriUtils.getRealPath(this, inputUri);
                    if (path == null) {

                        ErrorLogger.log("View/stream");
                        AnalyticsTracker.trackEvent(this, "Intent", "View", "stream");


                        try {
                            InputStream inputStream = this.getContentResolver().openInputStream(inputUri);
                            Thread loadingThread = new Thread(new ShareStreamLoader(this, inputStream));
                            loadingThread.start();
                            return false;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return true;
                        }

                    } else {
                        File file = new File(path);
                        if (!file.exists()) {

                            ErrorLogger.log("View/stream");
                            AnalyticsTracker.trackEvent(this, "Intent", "View", "CloudFile");



                            try {
                                InputStream inputStream = this.getContentResolver().openInputStream(inputUri);
                                Thread loadingThread = new Thread(new ShareStreamLoader(this, inputStream));
                                loadingThread.start();
                                return false;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return true;
                            }
                        } else {
                            AnalyticsTracker.trackEvent(this, "Intent", "View", "LocalFile");
                            imageUri = Uri.fromFile(file);
                        }
                    }
                }

            } else {
                ErrorLogger.log("Intent/Noraml");
                AnalyticsTracker.trackEvent(this, "Intent", "Action", "Normal");
                // A new photo from the app's own screens: the work files of the last one go too.
                FileUtils.deleteFile(FileUtils.getWorkDir(this));
                // A plain start takes the photo from the "uri" extra.
                Uri inputUri = getIntent().getParcelableExtra("uri");
                if (inputUri != null && !inputUri.getPath().trim().equals("")) {
                    String path = UriUtils.getRealPath(this, inputUri);
                    Log.e("Photo URI", inputUri.toString());
                    if (path == null) {
                        ErrorLogger.log("CloudFile");


                        try {
                            InputStream inputStream = this.getContentResolver().openInputStream(inputUri);
                            Thread loadingThread = new Thread(new ShareStreamLoader(this, inputStream));
                            loadingThread.start();
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    } else {

                        Log.e("Photo URI path", path);
                        File file = new File(path);
                        if (!file.exists()) {
                            ErrorLogger.log("CloudFile");

                            try {
                                InputStream inputStream = this.getContentResolver().openInputStream(inputUri);
                                Thread loadingThread = new Thread(new ShareStreamLoader(this, inputStream));
                                loadingThread.start();
                                return false;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return true;
                            }
                        } else {
                            ErrorLogger.log("LocalFile");
                            imageUri = Uri.fromFile(file);
                        }

                    }
                }
            }
        }

        // No intent, or none of the uri sources matched. The caller then decides by whether
        // imageUri is set.
        return true;
    }

    /**
     * Before the benchmark has stored "TestTime", the default 0 counts as a fast device.
     */
    private boolean isSlowDevice() {
        return Preferences.getLong(this, "TestTime", 0) > 1400;
    }

    private boolean isVerySlowDevice() {
        return Preferences.getLong(this, "TestTime", 0) > 3000;
    }

    /**
     * The new render shows the edited image, so the compare state is cleared.
     */
    private void refreshPreviewState() {

        refreshPreview();
        this.showingOriginal = false;
    }

    private void createProgressDialog () {
        this.progressDialog = new ProgressDialog2(this);
        this.progressDialog.setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenAll(this, "ImageBeautify");
    }

    /**
     * Skipped during the first-launch benchmark because the editor is not built yet;
     * finishRenderTest calls resumeRunningTask itself. The AsyncTask class is loaded by name
     * before the event logger is activated, and any exception there is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        ErrorLogger.log("BCA/onResume");
        if (this.viewError) {
            return;
        } else if (Preferences.getBoolean(this, "RunTest", true)) {
            return;
        }
        this.resumeRunningTask();
        try {

            Class.forName("android.os.AsyncTask");


            AppEventsLogger.activateApp(this.getApplicationContext());
        } catch (Exception ex) {

        }
    }

    /**
     * A restarted or already shown editor re-renders. A fresh one that is still waiting for its
     * first render or a save shows the matching progress dialog again, because onPause dismissed
     * it.
     */
    private void resumeRunningTask() {
        if (!this.freshStart) {
            if (this.getPreviewFragment() != null) {
                this.refreshPreview();
            }
        } else if (this.previewPending) {
            this.handler.sendEmptyMessage(SET_PROGRESS);
        } else if (this.savePending) {
            this.handler.sendEmptyMessage(SET_SAVE_PROGRESS);
        }
    }


    /**
     * Dialogs are dismissed here and resumeRunningTask shows them again. Nothing runs while the
     * benchmark is pending or after a view error.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ErrorLogger.log("BCA/onPause");

        if (this.viewError) {
            return;
        }
        else if (Preferences.getBoolean(this, "RunTest", true)) {
            return;
        }

        dismissBeautyIndicator();
        dismissProgressDialog();

        try {

            Class.forName("android.os.AsyncTask");


            AppEventsLogger.deactivateApp(this.getApplicationContext());
        } catch (Exception ex) {

        }

        Log.d("main", "BeautyCameraActivity is paused");
    }

    /**
     * Back first cancels an open seek-bar panel, then an open crop panel, and otherwise goes to
     * the discard logic. The key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (this.seekBarFragment != null && this.seekBarFragment.isVisible()) {
                if (this.seekBarFragment.getPanelListener() != null) {
                    this.seekBarFragment.getPanelListener().onShown();
                }
                return true;
            }
            CropFragment cropFragment = this.getCropFragment();
            if (cropFragment != null && cropFragment.isVisible() && cropFragment.getPanelListener() != null) {
                cropFragment.getPanelListener().onShown();
                return true;
            }

            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Points the shared listener at the blur radius and loads the 0 to 10 smooth bar with the
     * current radius. It returns quietly if the beautify panel is not built yet.
     */
    private void showSmoothAdjust () {
        this.adjustMode = ADJUST_SMOOTH;
        MenuFragment menuFragment = this.getMenuFragment();
        if (menuFragment == null) {
            return;
        }
        BeautifyFragment beautifyFragment = menuFragment.getBeautifyFragment();
        if (beautifyFragment == null) {
            return;
        }
        beautifyFragment.setSeekBarCurrent(this.beautifyParams.getBlur().getRadius());
        beautifyFragment.setSeekBarMax(10);
    }

    /**
     * Turns the image a further 90 degrees clockwise, wrapping 270 to 0. Cached work files and
     * thumbnails hold the old orientation, so both are cleared, and the "matrix" extra from image
     * edit is dropped.
     */
    private void rotateImage90() {
        int originDegree = this.beautifyParams.getRotateFlip().getRotation();
        int degree = (originDegree + 90) % 360;
        this.eventLogger.log("Image rotate degree change from " + originDegree + " to " + degree);
        beautifyParams.setBeautifyMode(6);
        this.beautifyParams.getRotateFlip().setRotation(degree);
        if (intentExtras != null) {
            intentExtras.remove("matrix");
        }
        FileUtils.deleteFile(FileUtils.getWorkDir(this));
        this.refreshPreviewState();
        this.bitmapCache.clear();
        this.changedSinceSave = true;
        this.rotateChanged = true;
    }

    /**
     * At 90 or 270 degrees the image on screen is turned on its side. Because applyOrientation
     * flips before it rotates, the flip the user sees as horizontal is stored as a vertical flip
     * of the source. At 0 or 180 degrees the horizontal flip is toggled.
     */
    private void flipImage() {
        RotateFlipProperties rotateProperties = this.beautifyParams.getRotateFlip();
        if (rotateProperties.getRotation() == 90 || rotateProperties.getRotation() == 270) {
            boolean isVertical = rotateProperties.isVerticalFlip();
            rotateProperties.setVerticalFlip(!rotateProperties.isVerticalFlip());
            this.eventLogger.log("Change vertical flip from " + isVertical + " to " + rotateProperties.isVerticalFlip());
        } else {
            boolean isHorizontal = rotateProperties.isHorizontalFlip();
		 rotateProperties.setHorizontalFlip(!rotateProperties.isHorizontalFlip());
            this.eventLogger.log("Change horizontal flip from " + isHorizontal + " to " + rotateProperties.isHorizontalFlip());
        }
        beautifyParams.setBeautifyMode(6);

        FileUtils.deleteFile(FileUtils.getWorkDir(this));
        this.refreshPreviewState();
        this.bitmapCache.clear();
        this.changedSinceSave = true;
        this.flipChanged = true;
    }

    /**
     * Stops the edited render and shows the stored unedited preview. When none exists yet, a
     * PreviewTask builds it unless one is already running, and its result sets showingOriginal.
     */
    private void showOriginalPreview () {
        this.eventLogger.log("Show source image");
        AnalyticsTracker.trackDebugEvent(this, "ImageBeautify", "Compare", "ShowBefore");
        BeautifyTask task = this.getBeautifyTask();
        if (task.getStatus() == BackgroundTask.Status.RUNNING) {
            task.cancel(true);
        }
        if (previewBitmap != null) {
            getPreviewFragment().setBitmap(previewBitmap);
            showingOriginal = true;
            return;
        }
        PreviewTask previewTask = this.getPreviewTask();
        if (previewTask.getStatus() != BackgroundTask.Status.RUNNING) {
            previewTask.execute(this.beautifyParams);
        }
    }



    /**
     * Stops any compare load and shows the last render if that bitmap is still alive. Otherwise it
     * starts a new render.
     */
    private void showProcessedPreview () {
        this.eventLogger.log("Show processed image.");
        AnalyticsTracker.trackDebugEvent(this, "ImageBeautify", "Compare", "ShowAfter");
        PreviewTask previewTask = this.getPreviewTask();
        if (previewTask.getStatus() == BackgroundTask.Status.RUNNING) {
            previewTask.cancel(true);
        }
        if (BitmapUtil.isBitmapAlive(this.beautifiedBitmap)) {
            if (this.getPreviewFragment() != null) {
                this.getPreviewFragment().setBitmap(this.beautifiedBitmap);
            }
            showingOriginal = false;
        } else {
            this.refreshPreviewState();
        }
    }

    /**
     * The radius is stored so initBeautifySettings opens the next photo with the same smoothing.
     */
    private void saveSmoothLevel() {
        Preferences.putInt(this, "Smooth", this.beautifyParams.getBlur().getRadius());
    }

    private void saveAndExport() {
        saveSmoothLevel();
        saveImage();
    }

    /**
     * Releases the shared item holder, marks the app as launched and opens the entry screen before
     * this page finishes.
     */
    private void exitToEntry () {
        ItemHolder.getInstance().release();
        AppState.launched = true;
        startActivity(new Intent(this, EntryActivity.class));
        finish();
    }


    /**
     * Three cases. Until save has ever been clicked, a discard dialog opens while the save button
     * pulses. After that, with edits, the first press only toasts and a second press within 3000
     * ms exits: a press at 0 toasts, at 2000 exits, and at 5000 toasts again. Without edits, back
     * exits at once.
     */
    private void handleBackPress() {
        ErrorLogger.log("DiscardDialog");
        if (!Preferences.isClickSave(BeautyCameraActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exit_before_save_dlg_title);
            builder.setMessage(R.string.exit_before_save_dlg_content);
            builder.setNegativeButton(R.string.exit_before_save_dlg_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopSaveAnimation();
                    exitToEntry();
                }
            });
            builder.setPositiveButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopSaveAnimation();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    stopSaveAnimation();
                }
            });

            this.displayDialog(builder.create());
            this.startSaveAnimation();
        } else if (this.hasEdits() && System.currentTimeMillis() - this.lastBackPressTime >= 3000) {
            this.lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this.getApplicationContext(), R.string.exit_app_discard_edit_warn, Toast.LENGTH_SHORT).show();
        } else {
            this.exitToEntry();
        }
    }

    /**
     * Centres the ring on the save button in window coordinates. A button at x 900 with width 120
     * and a ring 200 wide gives 900 + 60 - 100 = 860. Nothing is placed when the layout has no
     * save button.
     */
    private void startSaveAnimation() {

        View saveButton = findViewById(R.id.save);
        if (saveCircleView == null) {
            saveCircleView = (AnimCircleView) findViewById(R.id.circle_view);
        }
        if (saveButton != null) {
            saveCircleView.setVisibility(View.VISIBLE);

            int[] location = new int[2] ;
            saveButton.getLocationInWindow(location);

            int leftMargin = location[0] + saveButton.getWidth() / 2
                    - getResources().getDimensionPixelSize(R.dimen.circle_anim_view_widht) / 2;
            int topMargin = location[1] + saveButton.getHeight() / 2
                    - getResources().getDimensionPixelSize(R.dimen.circle_anim_view_height) / 2;
            Log.e("BeautyCameraActivity", "AnimView:" + leftMargin + ", " + topMargin);
            ViewUtils.setViewMargins(saveCircleView, saveCircleView.getLayoutParams(), leftMargin, topMargin);
            saveCircleView.startPulse();
        }
    }

    private void stopSaveAnimation() {
        if (saveCircleView != null && saveCircleView.getVisibility() == View.VISIBLE) {
            saveCircleView.stopPulse();
            saveCircleView.setVisibility(View.GONE);
        }
    }

    /**
     * The cached "origin" file is preferred. If it is missing or fails to decode, the source uri
     * is decoded again.
     */
    private Bitmap loadOriginBitmap(boolean isPreview) {

        File dir = FileUtils.getWorkDir(this);
        File file = new File(dir, "origin");
        Log.d("BeautyCameraActivity", "Check origin file:" + file.getAbsolutePath());
        eventLogger.log("Check origin file:" + file.getAbsolutePath());
        Bitmap bitmap = null;
        if (file.exists()) {
            Log.d("BeautyCameraActivity", "Find file:" + file.getAbsolutePath());
            eventLogger.log("Find file:" + file.getAbsolutePath());
            bitmap = BitmapUtil.decodeUri(this, Uri.fromFile(file), null);
        }
        if (bitmap == null) {
            bitmap = this.decodeOriginBitmap(isPreview);
        }

        return bitmap;
    }

    /**
     * Tries the sizes from getExportSizes in order, largest first, and stops at the first that
     * decodes and passes the memory probe. Each failure leaves a code in AppState.cameraId: 205
     * for out of memory, then the next smaller size is tried, or 500 for any other exception. An
     * export decode is also written to the "origin" file so later loads skip decoding.
     */
    private Bitmap decodeOriginBitmap(boolean isPreview) {
        Bitmap bitmap = null;
        ErrorLogger.log("LoadOrigin");
        System.gc();

        Log.d("main", "width * height = " + DensityUtil.getScreenWidth(this) + " * " + DensityUtil.getScreenHeight(this));
        List<Integer> sizes = getExportSizes(imageUri, isPreview);
        for (int i = 0; i <sizes.size(); i++) {

            Bitmap probeBitmap = null;


            try {

                // The probe allocates an RGB_565 bitmap 1.2 times the size in each dimension and
                // frees it at once; a 1000x750 image probes 1200x900. An OutOfMemoryError here
                // drops this size.
                bitmap = decodeBitmapAt(sizes.get(i));
                // probe for enough free memory to process the decoded bitmap
                probeBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() * 1.2 ), (int) (bitmap.getHeight() * 1.2), Bitmap.Config.RGB_565);
                BitmapUtil.recycleBitmap(probeBitmap);
                if (!isPreview) {

                    saveOriginFile(bitmap);
                }
                eventLogger.log("Load bitmap(" + bitmap.getWidth() + " * " + bitmap.getHeight() + "), with min length:" + sizes.get(i));
                Log.d("main", "min lenght = " + sizes.get(i) + ", width * height = " + bitmap.getWidth() + " * " + bitmap.getHeight());
                break;

            } catch(OutOfMemoryError e){
                e.printStackTrace();
                AppState.cameraId = 205;
                BitmapUtil.recycleBitmap(bitmap);
                BitmapUtil.recycleBitmap(probeBitmap);
                probeBitmap = null;
                System.gc();
                bitmap = null;
            } catch (Exception e) {

                e.printStackTrace();
                AppState.cameraId = 500;

            } finally {

                BitmapUtil.recycleBitmap(probeBitmap);
                System.gc();
            }
        }
        return bitmap;
    }

    /**
     * Decodes to the given shorter side, then corrects the orientation stored in the file. Photos
     * from the in-app front camera are also mirrored with the same horizontal flip that
     * applyOrientation uses. Each replaced bitmap is recycled.
     */
    public Bitmap decodeBitmapAt (int minLength) {
        Bitmap result = BitmapUtil.loadScaledBitmap(this, this.imageUri, minLength, -1, false);
        if (result == null) {
            return null;
        }

        result = BitmapUtils.correctOrientation(result, this.imageUri.getPath());

        if (AppState.source == AppState.PhotoSource.CAMERA && AppState.cameraType == CameraFacing.FRONT_CAMERA) {
            Bitmap flipped = BitmapUtil.flipBitmap(result, 0);
            if (flipped != null && flipped != result) {
                result.recycle();
                result = flipped;
            }
        }

        return result;
    }

    /**
     * A failed write is only logged. loadOriginBitmap then just decodes the source again.
     */
    private void saveOriginFile(Bitmap bitmap) {
        try {

            File dir = FileUtils.getWorkDir(this);
            File file = new File(dir, "origin");
            if (!file.exists()) {
                file.createNewFile();
            }
            Uri uri = BitmapUtil.saveBitmapToFile(bitmap, file);
            if (uri != null) {
                this.eventLogger.log("save origin file to:" + uri.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.eventLogger.logException(e, false);
        }
    }

    /**
     * Builds the list thumbnail from the cached preview, else from the source, scaled to an 82 dp
     * shorter side. Cached files are stored unrotated, so the current orientation is applied last.
     */
    private Bitmap createThumbBitmap() {
        Bitmap bitmap = this.loadPreviewFile();
        if (bitmap == null) {
            bitmap = this.loadOriginBitmap(true);
        }
        if (bitmap == null) {
            return null;
        }
        eventLogger.log("generate thumb bitmap from origin file");
        bitmap = BitmapUtil.scaleToMinSide(bitmap, DensityUtil.dpToPx(this, 82.0f));
        if (this.beautifyParams.getRotateFlip().hasTransform()) {
            bitmap = this.applyOrientation(bitmap);
        }
        return bitmap;
    }

    private Bitmap loadPreviewFile () {
        File dir = FileUtils.getWorkDir(this);
        File file = new File(dir, "preview");
        if (file.exists()) {
            return BitmapUtil.decodeUri(this, Uri.fromFile(file), null);
        }
        return null;
    }

    /**
     * Targets two thirds of image_wrap, falling back to the screen width and the screen height
     * minus 223 dp before layout, and never upscales. A 1080x1500 wrap gives 720x1000, so a
     * 3000x4000 bitmap scales by min(0.24, 0.25) = 0.24 to 720x960. The input is recycled when a
     * scaled copy is made.
     */
    public Bitmap scaleForPreview(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ErrorLogger.log("displayScale");
        int screenWidth;
        int screenHeight = DensityUtil.getScreenHeight(this) - DensityUtil.dpToPx(this, 223.0f);
        if (this.imageWrap.getWidth() == 0) {
            screenWidth = DensityUtil.getScreenWidth(this);
        } else {
            screenWidth = this.imageWrap.getWidth();
        }
        if (this.imageWrap.getHeight() != 0) {
            screenHeight = this.imageWrap.getHeight();
        }
        Log.d("BeautyCameraActivity", "screen size for preview:" + screenWidth + "," + screenHeight);

        // lower resolution
        screenWidth = (screenWidth * 2 / 3);
        screenHeight = (screenHeight * 2 / 3);

        // A rate above 1 means the bitmap already fits and is returned unchanged.
        float rate;
        rate = Math.min(1.0f * screenWidth / bitmap.getWidth(), 1.0f * screenHeight / bitmap.getHeight());
        if (rate > 1.0f) {
            return bitmap;
        }
        Bitmap scaled = BitmapUtil.scaleBitmapUniform(bitmap, rate);
        if (scaled != null) {
            BitmapUtil.recycleBitmap(bitmap);
            bitmap = scaled;
        }
        Log.d("BeautyCameraActivity", "preview size:" + bitmap.getWidth() + "," + bitmap.getHeight());

        return bitmap;
    }

    /**
     * Builds the decode sizes as shorter-side lengths. The image is first halved until its longer
     * side fits the device limit of 2048, or 1024 on slow and 800 on very slow devices: a
     * 4000x3000 image becomes 2000x1500, so its shorter side is 1500. An export starts with that
     * length; a preview caps it at the screen's shorter side. Every export_resolution entry below
     * it follows. If the list would be empty it holds the length alone. An unreadable size starts
     * from the first export resolution.
     */
    public List<Integer> getExportSizes(Uri uri, boolean isPreview) {
        List<Integer> sizes = new ArrayList<Integer>();
        int[] resolutions = getResources().getIntArray(R.array.export_resolution);
        int imageMinLength = resolutions[0];
        Size size = BitmapUtil.decodeImageSize(this, uri);
        if (size != null) {
            float maxLength = 2048.0f;
            if (isVerySlowDevice()) {
                maxLength = 800.0f;
            } else if (isSlowDevice()) {
                maxLength = 1024.0f;
            }
            int max = Math.max(size.getWidth(), size.getHeight());
            if (max > maxLength) {
                // halve the size until the longer side fits the device limit
                int sampleSize = 1;
                // Each pass halves the longer side and doubles the divisor: 4000 goes to 2000 and
                // the divisor becomes 2.
                for (; max > maxLength; max /= 2) {
                    sampleSize *= 2;
                }
                size.setWidth(size.getWidth() / sampleSize);
                size.setHeight(size.getHeight() / sampleSize);
            }
            imageMinLength = Math.min(size.getWidth(), size.getHeight());
        }
        int minLength;
        if (isPreview) {
            minLength = Math.min(DensityUtil.getScreenHeight(this), DensityUtil.getScreenWidth(this));
            if (imageMinLength <= minLength) {
                minLength = imageMinLength;
            }
        } else {
            minLength = imageMinLength;
        }
        if (!isPreview) {
            sizes.add(minLength);
        }
        for (int i = 0; i < resolutions.length; i++) {
            if (minLength > resolutions[i]) {
                sizes.add(resolutions[i]);
            }
        }
        if (sizes.size() == 0) {
            sizes.add(minLength);
        }
        return sizes;
    }

    /**
     * Loads the best cached source for a render: the preview file, then the origin file, then a
     * preview-sized decode of the source.
     */
    public Bitmap loadSourceBitmap() {
        File dir = FileUtils.getWorkDir(this);
        File previewFile = new File(dir, "preview");
        Bitmap bitmap = null;
        if (previewFile.exists()) {
            Log.d("BeautyCameraActivity", "Find file:" + previewFile.getAbsolutePath());
            bitmap = BitmapUtil.decodeUri(this, Uri.fromFile(previewFile), null);
        }
        if (bitmap == null) {
            File originFile = new File(dir, "origin");
            if (originFile.exists()) {
                Log.d("BeautyCameraActivity", "Find file:" + originFile.getAbsolutePath());
                bitmap = BitmapUtil.decodeUri(this, Uri.fromFile(originFile), null);
            }
        }
        if (bitmap == null) {
            bitmap = this.decodeOriginBitmap(true);
        }
        return bitmap;
    }

    /**
     * Shows the unedited preview and, on the first one, ends the fresh-start state so
     * resumeRunningTask re-renders from then on.
     */
    private void updatePreview(Bitmap bitmap) {
        NormalPreviewFragment previewFragment = this.getPreviewFragment();
        if (previewFragment == null) {
            return;
        }
        previewFragment.setBitmap(bitmap);
        this.previewPending = false;
        if (this.freshStart) {
            this.freshStart = false;
        }
    }

    /**
     * Deletes the work files from the current beautify mode's index to the end of
     * getCacheFileNames. Mode 3 removes "color" through "flare" and keeps "origin", "crop" and
     * "preview".
     */
    public void deleteCacheFiles() {
        final List<String> fileNames = this.getCacheFileNames();
        final File dir = FileUtils.getWorkDir(this);
        for (int i = this.beautifyParams.getBeautifyMode(); i < fileNames.size(); ++i) {
            File file = new File(dir, fileNames.get(i));
            if (file.exists()) {
                Log.d("BeautyCameraActivity", "delete file " + file.getAbsolutePath());
                this.eventLogger.log("delete file " + file.getAbsolutePath());
                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * The order is significant. deleteCacheFiles treats beautify modes as indexes into this list,
     * from "origin" at 0 to "flare" at 7.
     */
    public List<String> getCacheFileNames() {
        List<String> resultList = new ArrayList<String>();
        resultList.add("origin");
        resultList.add("crop");
        resultList.add("preview");
        resultList.add("color");
        resultList.add("beauty");
        resultList.add("blend");
        resultList.add("rotate");
        resultList.add("flare");
        return resultList;
    }

    /**
     * Runs the edit pipeline on a worker task. For a preview without a saved preview file, it
     * crops, scales for the screen, keeps an unedited copy as previewBitmap and writes the preview
     * file; with that file present, origin is used as it is. An export only crops. Then come
     * color, smoothing, orientation, and the effect and flare passes. Between steps a cancelled
     * task recycles the partial result and returns null. Step errors become codes 301 to 306,
     * which callers offset, so 303 shows as 1303 from the render task.
     */
    public Bitmap renderBitmap(Bitmap origin, boolean preview, ActivityTask task) throws CodedException {
        long startTime = System.currentTimeMillis();
        Bitmap result = origin;
        if (preview) {
            File dir = FileUtils.getWorkDir(this);
            File file = new File(dir, "preview");
            if (!file.exists()) {
                if (this.beautifyParams.getCrop().hasCropRect()) {
                    try {
                        Log.d("BeautyCameraActivity", "Do crop");
                        this.eventLogger.log("Do crop");
                        result = this.applyCrop(origin);
                        long now = System.currentTimeMillis();
                        long duration = now - startTime;
                        Log.d("BeautyCameraActivity", "do crop used:" + duration + "ms");
                        this.eventLogger.log("do crop used:" + duration + "ms");
                        startTime = now;
                    } catch (Exception e) {
                        BitmapUtil.recycleBitmap(result);
                        CodedException exception = new CodedException(301, e);
                        this.eventLogger.logException(exception, false);
                        throw exception;
                    }
                }
                if (task.isCancelled()) {
                    BitmapUtil.recycleBitmap(result);
                    return null;
                }
                Bitmap scaled = result;
                try {
                    Log.d("BeautyCameraActivity", "Do scale to preview");
                    this.eventLogger.log("Do scale to preview");
                    scaled = this.scaleForPreview(result);
                    long now = System.currentTimeMillis();
                    long duration = now - startTime;
                    Log.d("BeautyCameraActivity", "Do scale to preview used:" + duration + "ms");
                    this.eventLogger.log("Do scale to preview used:" + duration + "ms");
                    startTime = now;
                    result = scaled;
                } catch (Exception e) {
                    BitmapUtil.recycleBitmap(scaled);
                    CodedException exception = new CodedException(301, e);
                    this.eventLogger.logException(exception, false);
                    throw exception;
                }
                if (task.isCancelled()) {
                    BitmapUtil.recycleBitmap(result);
                    return null;
                }
                // The unedited copy is taken before any filter. It is oriented on its own here,
                // because the edited image is only oriented later in the pipeline.
                BitmapUtil.recycleBitmap(this.previewBitmap);
                this.previewBitmap = scaled.copy(scaled.getConfig(), false);

                if (this.beautifyParams.getRotateFlip().hasTransform()) {
                    try {
                        Log.d("BeautyCameraActivity", "Do orientation");
                        this.eventLogger.log("Do orientation");
                        this.previewBitmap = this.applyOrientation(this.previewBitmap);
                        long now = System.currentTimeMillis();
                        long duration = now - startTime;
                        Log.d("BeautyCameraActivity", "Do orientation used:" + duration + "ms");
                        this.eventLogger.log("Do orientation used:" + duration + "ms");
                        startTime = now;
                    } catch (Exception e) {

                        BitmapUtil.recycleBitmap(result);
                        CodedException exception = new CodedException(301, e);
                        this.eventLogger.logException(exception, false);
                        throw exception;


                    }
                }
                // On the very first render the unedited preview is shown at once, so the user sees
                // the photo while the filters still run. When a crop exists the fragment is not
                // filled here.
                if (this.getPreviewFragment().isBitmapEmpty() && !this.beautifyParams.getCrop().hasCropRect()) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePreview(previewBitmap);
                        }
                    });
                }
                if (task.isCancelled()) {
                    BitmapUtil.recycleBitmap(result);
                    return null;
                }
                if (result != null) {
                    BlurProperties blurProperties = this.beautifyParams.getBlur();
                    // The preview's width and height are stored in the blur settings. They are written
                    // only when they differ.
                    if (blurProperties.getPreviewWidth() != result.getWidth()) {
                        // Kept in the blur settings, which renderBitmap passes along with the
                        // other edit values.
                        blurProperties.setPreviewWidth(result.getWidth());
                    }
                    if (blurProperties.getPreviewHeight() != result.getHeight()) {
                        blurProperties.setPreviewHeight(result.getHeight());
                    }
                }
                // The preview file holds the cropped and scaled image without filters or
                // orientation. Later previews start from it, which is why crop changes must delete
                // it.
                BitmapUtil.saveBitmapToFile(result, file);
                long now = System.currentTimeMillis();
                long duration = now - startTime;
                Log.d("BeautyCameraActivity", "save scale file used:" + duration + "ms");
                this.eventLogger.log("save scale file used:" + duration + "ms");
                startTime = now;
            }
        } else {
            if (this.beautifyParams.getCrop().hasCropRect()) {
                Log.d("BeautyCameraActivity", "Do crop");
                this.eventLogger.log("Do crop");
                try {
                    result = this.applyCrop(origin);
                    long now = System.currentTimeMillis();
                    long duration = now - startTime;
                    Log.d("BeautyCameraActivity", "do crop used:" + duration + "ms");
                    this.eventLogger.log("do crop used:" + duration + "ms");
                    startTime = now;
                } catch (Exception e) {

                    BitmapUtil.recycleBitmap(result);
                    CodedException exception = new CodedException(301, e);
                    this.eventLogger.logException(exception, false);
                    throw exception;

                }
            }
        }

        if (task.isCancelled()) {
            BitmapUtil.recycleBitmap(result);
            return null;
        }

        if (this.beautifyParams.getColorAdjust().isAdjusted()) {
            Log.d("BeautyCameraActivity", "Do color filter");
            this.eventLogger.log("Do color filter");
            try {
                result = this.applyColorFilter(result);
                long now = System.currentTimeMillis();
                long duration = now - startTime;
                Log.d("BeautyCameraActivity", "color filter used:" + duration + "ms");
                this.eventLogger.log("color filter used:" + duration + "ms");
                startTime = now;
            } catch (Exception e) {
                e.printStackTrace();
                BitmapUtil.recycleBitmap(result);
                this.eventLogger.logException(e, false);
                throw new CodedException(302, e);
            }
        }

        if (task.isCancelled()) {
            BitmapUtil.recycleBitmap(result);
            return null;
        }

        // The smoothing pass also carries brightness and dark corner, so any one of the three
        // triggers the combined filter.
        boolean contrastChanged = this.beautifyParams.getContrast().isChanged();
        boolean darkCorner = this.beautifyParams.getDarkCorner().isEnabled();
        boolean smooth =this.beautifyParams.getBlur().isEnabled();
        if (contrastChanged || darkCorner || smooth) {
            Log.d("BeautyCameraActivity", "Do face smooth filter");
            this.eventLogger.log("Do face smooth filter");
            try {
                result = this.applySkinSmooth(result);
                long now = System.currentTimeMillis();
                long duration = now - startTime;
                Log.d("BeautyCameraActivity", "do face smooth used:" + duration + "ms");
                this.eventLogger.log("do face smooth used:" + duration + "ms");
                startTime = now;
            } catch (Exception e) {
                e.printStackTrace();
                BitmapUtil.recycleBitmap(result);
                this.eventLogger.logException(e, false);
                throw new CodedException(303, e);
            }
        }
        if (task.isCancelled()) {
            BitmapUtil.recycleBitmap(result);
            return null;
        }

        // Orientation is applied after color and smoothing and before the effect and flare passes,
        // so the flare texture is laid over the final frame as seen.
        if (this.beautifyParams.getRotateFlip().hasTransform()) {
            try {
                Log.d("BeautyCameraActivity", "Do orientation");
                this.eventLogger.log("Do orientation");
                result = this.applyOrientation(result);
                long now = System.currentTimeMillis();
                long duration = now - startTime;
                Log.d("BeautyCameraActivity", "Do orientation used:" + duration + "ms");
                this.eventLogger.log("Do orientation used:" + duration + "ms");
                startTime = now;
            } catch (Exception e) {

                BitmapUtil.recycleBitmap(result);
                CodedException exception = new CodedException(301, e);
                this.eventLogger.logException(exception, false);
                throw exception;

            }

        }
        if (task.isCancelled()) {
            BitmapUtil.recycleBitmap(result);
            return null;
        }
        boolean beautify = this.beautifyParams.getSoften().isEnabled();
        boolean flare = this.beautifyParams.getFlare().isActive();
        // With both filters active they share one GPU pass through MaskFilterGroup instead of two
        // separate previewWidth.
        if (beautify && flare) {
            // Failures in the combined pass are reported as 306, apart from 304 and 305 for the
            // separate passes.
            Log.d("BeautyCameraActivity", "Do effect and flare filter");
            this.eventLogger.log("Do effect and flare filter");
            try {
                result = this.applyEffectAndFlare(result);
                long duration = System.currentTimeMillis() - startTime;
                Log.d("BeautyCameraActivity", "do effect and flare filter used:" + duration + "ms");
                this.eventLogger.log("do effect and flare filter used:" + duration + "ms");
            } catch (Exception e) {
                e.printStackTrace();
                BitmapUtil.recycleBitmap(result);
                this.eventLogger.logException(e, false);
                throw new CodedException(306, e);
            }
        } else {
            if (beautify) {
                Log.d("BeautyCameraActivity", "Do blend filter");
                this.eventLogger.log("Do blend filter");
                try {
                    result = this.applyEffectFilterGpu(result);
                    long now = System.currentTimeMillis();
                    long duration = now - startTime;
                    Log.d("BeautyCameraActivity", "do blend filter used:" + duration + "ms");
                    this.eventLogger.log("do blend filter used:" + duration + "ms");
                    startTime = now;
                } catch (Exception e) {
                    e.printStackTrace();
                    BitmapUtil.recycleBitmap(result);
                    this.eventLogger.logException(e, false);
                    throw new CodedException(304, e);
                }
            }
            if (task.isCancelled()) {
                BitmapUtil.recycleBitmap(result);
                return null;
            }
            if (flare) {
                Log.d("BeautyCameraActivity", "Do flare filter");
                this.eventLogger.log("Do flare filter");
                try {
                    result = this.applyFlareFilter(result);
                    long duration = System.currentTimeMillis() - startTime;
                    Log.d("BeautyCameraActivity", "do flare filter used:" + duration + "ms");
                    this.eventLogger.log("do flare filter used:" + duration + "ms");
                } catch (Exception e) {
                    e.printStackTrace();
                    BitmapUtil.recycleBitmap(result);
                    this.eventLogger.logException(e, false);
                    throw new CodedException(305, e);
                }
            }
        }

        if (task.isCancelled()) {
            BitmapUtil.recycleBitmap(result);
            return null;
        }

        return result;
    }

    public Bitmap applyCrop (Bitmap bitmap) {
        return BitmapUtil.cropRect(bitmap, this.beautifyParams.getCrop().getCropRect());
    }

    /**
     * Flips horizontally, then vertically, then rotates, recycling each replaced bitmap. flipImage
     * depends on this order. The caller's bitmap is recycled whenever a transform applies.
     */
    public Bitmap applyOrientation(Bitmap bitmap) {
        Bitmap last;
        RotateFlipProperties rotateFlip = this.beautifyParams.getRotateFlip();
        if (rotateFlip.isHorizontalFlip()) {
            last = bitmap;
            bitmap = BitmapUtil.flipBitmap(bitmap, 0);
            BitmapUtil.recycleBitmap(last);
        }
        if (rotateFlip.isVerticalFlip()) {
            last = bitmap;
            bitmap = BitmapUtil.flipBitmap(bitmap, 1);
            BitmapUtil.recycleBitmap(last);
        }
        if (rotateFlip.getRotation() != 0) {
            last = bitmap;
            bitmap = BitmapUtil.rotateBitmap(bitmap, rotateFlip.getRotation());
            BitmapUtil.recycleBitmap(last);
        }
        return bitmap;
    }

    /**
     * Renders the flare texture over the photo with GPUImage at the photo's own size.
     */
    private Bitmap applyFlareFilter (Bitmap photo) throws jp.co.cyberagent.android.gpuimage.GPUImageException {
        int width = photo.getWidth();
        int height = photo.getHeight();
        jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
        FlareProperties properties = this.beautifyParams.getFlare();
        FlareGpuFilter flareFilter = new FlareGpuFilter();
        flareFilter.setFlareBitmap(buildFlareBitmap(width, height, properties));
        gpuImage.setFilter(flareFilter);
        gpuImage.setImage(photo, true);
        return gpuImage.getBitmapWithFilterApplied(width, height);
    }

    /**
     * Loads the texture, turns it by the flare rotation, then centre-crops it to the photo's
     * aspect. With a 1200x1200 texture, an 800x1200 photo gives rate min(1.5, 1) = 1 and an
     * 800x1200 crop. Square photos skip the crop. Finally the opacity is applied, and each
     * replaced bitmap is recycled.
     */
    private Bitmap buildFlareBitmap(int width, int height, FlareProperties properties) {
        Bitmap result = this.loadTextureBitmap(properties.getFlareIndex(), width, height);
        if (properties.getRotation() != 0) {
            Bitmap last = result;
            result = BitmapUtil.rotateBitmap(result, properties.getRotation());
            BitmapUtil.recycleBitmap(last);
        }
        if (width != height) {
            float rate = 1.0f * result.getWidth() / width;
            rate = Math.min(rate, 1.0f * result.getHeight() / height);
            Bitmap last = result;
            result = BitmapUtil.cropCenter(result, (int)(width * rate), (int)(height * rate));
            BitmapUtil.recycleBitmap(last);
        }
        Log.e("BeautyCameraActivity", "Flare alpha:" + properties.getOpacityAlpha());
        Bitmap last = result;
        result = BitmapUtil.applyAlpha(result, properties.getOpacityAlpha());
        BitmapUtil.recycleBitmap(last);
        return result;
    }

    /**
     * Builds the effect filter for the current index, sized by the photo's shorter side, and
     * blends it at the filter's intensity in one GPU pass.
     */
    private Bitmap applyEffectFilterGpu (Bitmap photo) throws jp.co.cyberagent.android.gpuimage.GPUImageException {
        int width = photo.getWidth();
        int height = photo.getHeight();
        jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
        SoftenProperties softenProperties = this.beautifyParams.getSoften();
        MaskBlendFilterGroup blend = new MaskBlendFilterGroup();
        blend.setMaskFilter(this.filterFactory.createFilterByType((byte) softenProperties.getFilterIndex(), Math.min(photo.getWidth(), photo.getHeight())));
        blend.setBlendIntensity(softenProperties.getBlendIntensity());
        gpuImage.setFilter(blend);
        gpuImage.setImage(photo, true);
        return gpuImage.getBitmapWithFilterApplied(width, height);
    }

    /**
     * Applies contrast and saturation factors from the color settings in one GPU pass.
     */
    private Bitmap applyColorFilter (Bitmap photo) throws jp.co.cyberagent.android.gpuimage.GPUImageException {
        int width = photo.getWidth();
        int height = photo.getHeight();
        jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
        ColorAdjustProperties properties = this.beautifyParams.getColorAdjust();
        AdjustFilterGroup filters = new AdjustFilterGroup();
        filters.setContrast(properties.getContrastFactor());
        filters.setSaturation(properties.getSaturationFactor());
        gpuImage.setFilter(filters);
        gpuImage.setImage(photo, true);
        return gpuImage.getBitmapWithFilterApplied(width, height);
    }

    /**
     * One filter carries dark corner level, blur radius and brightness factor, sized to the photo.
     */
    private Bitmap applySkinSmooth(Bitmap photo) throws jp.co.cyberagent.android.gpuimage.GPUImageException {
        int width = photo.getWidth();
        int height = photo.getHeight();
        jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
        gpuImage.setFilter(this.filterFactory.buildPartialFilter(width, height,
                this.beautifyParams.getDarkCorner().getLevelFactor(),
                this.beautifyParams.getBlur().getRadius(),
                this.beautifyParams.getContrast().getValueFactor()));
        gpuImage.setImage(photo, true);
        return gpuImage.getBitmapWithFilterApplied(width, height);
    }

    /**
     * Effect mask, blend intensity and flare texture go into one filter group and one render.
     */
    private Bitmap applyEffectAndFlare(Bitmap photo) throws jp.co.cyberagent.android.gpuimage.GPUImageException {
        int width = photo.getWidth();
        int height = photo.getHeight();
        jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
        SoftenProperties softenProperties = this.beautifyParams.getSoften();
        MaskFilterGroup filterGroup = new MaskFilterGroup();
        filterGroup.setMaskFilter(this.filterFactory.createFilterByType((byte) softenProperties.getFilterIndex(), Math.min(photo.getWidth(), photo.getHeight())));
        filterGroup.setBlendIntensity(softenProperties.getBlendIntensity());
        filterGroup.setFlareBitmap(buildFlareBitmap(width, height, this.beautifyParams.getFlare()));
        gpuImage.setFilter(filterGroup);
        gpuImage.setImage(photo, true);
        return gpuImage.getBitmapWithFilterApplied(width, height);
    }

    /**
     * Copies a content stream into ".share" in the work dir on a worker thread. On success it
     * makes that file the source and starts views and the render on the UI thread; on failure it
     * finishes the activity. The activity is held weakly and checked again after the copy, because
     * it may be destroyed while the stream is read.
     */
    private class ShareStreamLoader implements  Runnable {
        private InputStream inputStream;
        private WeakReference<BeautyCameraActivity> activityRef;
        public ShareStreamLoader (BeautyCameraActivity activity, InputStream input) {
            this.inputStream = input;
            this.activityRef = new WeakReference<BeautyCameraActivity>(activity);
        }

        public void run () {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            File file = null;
            boolean success = false;
            BeautyCameraActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            File dir = FileUtils.getWorkDir(BeautyCameraActivity.this);
            file = new File(dir, ".share");
            try {

                bis = new BufferedInputStream(this.inputStream);
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);

                // The stream is copied in 4096-byte chunks until read returns -1.
                byte[] data = new byte[4096];
                int read;
                while ((read = bis.read(data)) != -1) {

                    bos.write(data, 0, read);
                }
                bos.flush();
                success = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed on its own, so a failed close does not skip the others.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }




            }
            // The copy can take long, so the activity is fetched again before it is used.
            activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            if (success) {
                activity.imageUri = Uri.fromFile(file);
                activity.runOnUiThread(new Runnable(){

                    public void run() {
                        BeautyCameraActivity activity = activityRef.get();
                        if (activity == null) return;
                        activity.initViews();
                        // A quick copy can come before the preview fragment's queued commit, and
                        // the render draws into that fragment.
                        activity.getSupportFragmentManager().executePendingTransactions();
                        // Renders the copied image now, since initEditor skipped the render while
                        // the copy was pending.
                        activity.refreshPreview();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable(){

                    public void run() {

                        BeautyCameraActivity activity = activityRef.get();
                        if (activity == null) return;
                        activity.finish();
                    }
                });
            }
        }
    }

    /**
     * Cancels all three tasks and frees both display bitmaps. Clearing imageUri makes pending
     * thumbnail callbacks stop.
     */
    @Override
    public void onDestroy () {
        ErrorLogger.log("BCA/destroy");
        Log.e("BCA", "destroy");
        this.imageUri = null;
        if (this.previewTask != null) {
            this.previewTask.cancel(true);
            this.previewTask = null;
        }
        if (this.beautifyTask != null) {
            this.beautifyTask.cancel(true);
            this.beautifyTask = null;
        }
        if (this.saveTask != null) {
            this.saveTask.cancel(true);
            this.saveTask = null;
        }
        BitmapUtil.recycleBitmap(this.previewBitmap);
        BitmapUtil.recycleBitmap(this.beautifiedBitmap);
        System.gc();
        super.onDestroy();
    }

    /**
     * The toolbar back leaves at once, without the discard dialog or the toast.
     */
    @Override
    public void onBackClicked() {
        ErrorLogger.log("BackHome");
        this.eventLogger.log("Go back to home");
        this.exitToEntry();
    }

    /**
     * Marks that save has been used, which ends the discard dialog for later back presses. Next
     * exports to the ".BC" work file and opens the image edit page.
     */
    @Override
    public void onNextClicked() {
        if (isFinishing()) {
            return;
        }

        ErrorLogger.log("Next");


        Preferences.setClickSave(this, true);
        this.eventLogger.log("User click next");
        AnalyticsTracker.trackEvent(this, "ImageBeautify", "Button", "Next");
        this.saveToExternal = false;
        saveAndExport();
    }

    /**
     * Save exports to a timestamped gallery file and goes to the result page, or to the capture
     * caller when in the capture flow.
     */
    @Override
    public void onSaveClicked() {
        if (isFinishing()) {
            return;
        }


        ErrorLogger.log("Save");


        Preferences.setClickSave(this, true);
        this.eventLogger.log("User click save");
        AnalyticsTracker.trackEvent(this, "ImageBeautify", "Button", "Save");
        this.saveToExternal = true;
        saveAndExport();
    }

    @Override
    public boolean isSendMode () {
        return MessengerReplyActivity.isInSameTask(this);
    }

    /**
     * Send exports like save. onResult then shares the file when the page runs in the reply task.
     */
    @Override
    public void onSendClicked() {
        if (isFinishing()) {
            return;
        }

        ErrorLogger.log("Click Beautify message button");

        Preferences.setClickSave(this, true);
        this.eventLogger.log("User click beautify message button");
        AnalyticsTracker.trackEvent(this, "ImageBeautify", "Button", "Messenger");
        this.saveToExternal = true;
        saveAndExport();
    }

    @Override
    public boolean shouldShowOkIcon () {
        return CaptureImageActivity.isSameTask(this);
    }

    /**
     * Returns the current preview task, or a new one when none exists or the last has finished.
     */
    public PreviewTask getPreviewTask () {
        if (this.previewTask == null || this.previewTask.getStatus() == BackgroundTask.Status.FINISHED) {
            this.createPreviewTask();
        }
        return this.previewTask;
    }

    private void createPreviewTask() {
        this.previewTask = new PreviewTask(this, new TaskListener<Bitmap>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Bitmap result) {
                // With no preview fragment the result is not shown or stored.
                if (getPreviewFragment() == null) {
                    Log.e("BeautyCameraActivity", "NormalPreview is null, return");
                    return;
                }
                // The result becomes the stored unedited preview and replaces the old one.
                getPreviewFragment().setBitmap(result);
                BitmapUtil.recycleBitmap(previewBitmap);
                previewBitmap = result;
                showingOriginal = true;
                previewTask = null;
            }

            @Override
            public void onCancel() {
                previewTask = null;

            }

            @Override
            public void onError(Exception e) {
                showPreviewError((CodedException) e);
                previewTask = null;
            }
        });
    }

    /**
     * Adds 4000 to preview errors, so 301 shows as 4301. Both buttons just try the render again.
     */
    private void showPreviewError(CodedException exception) {

        int errorId = 4000 + exception.getCode();
        exception.setCode(errorId);
        eventLogger.logException(exception, false);


        errorDialogHelper.showError(exception.getCode(), new ErrorDialogHelper.ErrorCallback() {
            @Override
            public void onRetry() {
                refreshPreview();
            }

            @Override
            public void onCancel() {
                refreshPreview();
            }
        });

    }

    /**
     * Returns the current render task, or a new one when none exists or the last has finished.
     */
    private BeautifyTask getBeautifyTask () {
        if (this.beautifyTask == null ||
                this.beautifyTask.getStatus() == BackgroundTask.Status.FINISHED) {
            this.createBeautifyTask();
        }
        return this.beautifyTask;
    }

    private void createBeautifyTask() {
        this.beautifyTask = new BeautifyTask(BeautyCameraActivity.this, new TaskListener<Bitmap>() {
            @Override
            public void onStart() {
                // The blocking indicator appears only when nothing is on screen yet. Later renders
                // replace the image quietly.
                if (getPreviewFragment() == null || getPreviewFragment().isBitmapEmpty()) {
                    handler.sendEmptyMessage(SET_BEAUTY_INDICATOR);
                    previewPending = true;
                }
            }

            @Override
            public void onResult(Bitmap result) {

                handler.sendEmptyMessage(DISMISS_BEAUTY_INDICATOR);
                handler.sendEmptyMessage(DISMISS_PROGRESS);

                AnalyticsTracker.trackAction(BeautyCameraActivity.this, "BeautifyEditor");
                // A flow flag keyed by this class name, when set, is cleared and turned into
                // "BeautifySave". saveImage consumes that flag and arms "BeautifySaveFinish",
                // which openImageEdit consumes in turn.
                if (AnalyticsPrefs.getBoolean(BeautyCameraActivity.this, BeautyCameraActivity.class.getName(), false)) {
                    AnalyticsPrefs.setBoolean(BeautyCameraActivity.this, BeautyCameraActivity.class.getName(), false);
                    AnalyticsTracker.trackDebugEvent(BeautyCameraActivity.this, "Flow", "BeautifyEditor", "");
                    AnalyticsPrefs.setBoolean(BeautyCameraActivity.this, "BeautifySave", true);
                }

                // The result becomes the kept render and the old one is recycled. Without a
                // preview fragment the result is recycled instead.
                if (getPreviewFragment() != null) {
                    BeautyCameraActivity.this.getPreviewFragment().setBitmap(result);
                    BitmapUtil.recycleBitmap(BeautyCameraActivity.this.beautifiedBitmap);
                    BeautyCameraActivity.this.beautifiedBitmap = result;
                } else {
                    BitmapUtil.recycleBitmap(result);
                }
                previewPending = false;

                showingOriginal = false;
                beautifyTask = null;
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(DISMISS_BEAUTY_INDICATOR);
                handler.sendEmptyMessage(DISMISS_PROGRESS);
                previewPending = false;
                beautifyTask = null;
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(DISMISS_BEAUTY_INDICATOR);
                // A render failure ends the page through the error dialog.
                showErrorAndExit((CodedException) e);
                previewPending = false;
                handler.sendEmptyMessage(DISMISS_PROGRESS);
                beautifyTask = null;
            }
        });
    }

    /**
     * Adds 1000 to render codes, so 303 shows as 1303. Both buttons return to the entry screen.
     * Nothing is shown while finishing, and a failure to show the dialog is only printed.
     */
    private void showErrorAndExit(CodedException exception) {
        int errorId = 1000 + exception.getCode();
        exception.setCode(errorId);
        eventLogger.logException(exception, false);
        try {
            if (this.isFinishing()) return;
            errorDialogHelper.showError(exception.getCode(), new ErrorDialogHelper.ErrorCallback() {
                @Override
                public void onRetry() {
                    exitToEntry();
                    System.gc();
                }

                @Override
                public void onCancel() {
                    exitToEntry();
                    System.gc();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors from dismiss are swallowed, since the dialog's window may already be gone.
     */
    private void dismissProgressDialog () {
        if (this.progressDialog != null) {
            if (!this.progressDialog.isShowing()) {
                return;
            }
            try {
                this.progressDialog.dismiss();
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Created lazily. The message is replaced on every call, and the dialog is not shown on a
     * finishing activity.
     */
    private void showProgressDialog (String message) {
        if (this.progressDialog == null) {
            this.createProgressDialog();
        }
        this.progressDialog.setMessage(message);
        if (!this.progressDialog.isShowing() && !this.isFinishing()) {
            try {
                this.progressDialog.show();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Only one indicator is made. While the field is set, further calls do nothing.
     */
    private void showBeautyIndicator () {
        if (this.beautyIndicator == null) {
            try {

                ErrorLogger.log("showBeautyIndicator");


                this.beautyIndicator = new BeautyIndicatorDialog(BeautyCameraActivity.this);
                this.beautyIndicator.show();
            } catch (Throwable t) {

            }
        }
    }

    /**
     * The field is cleared after a dismiss, so the next render that starts on an empty preview
     * creates a new indicator.
     */
    private void dismissBeautyIndicator () {
        if (this.beautyIndicator != null) {
            if (!this.beautyIndicator.isShowing()) {
                return;
            }
            try {
                this.beautyIndicator.dismiss();
                this.beautyIndicator = null;
            } catch (Throwable t) {

            }
        }
    }

    /**
     * With no change since the last save and that file present, external saves of a ".jpg" go
     * straight to the result page and the next button reopens image edit with the same file. A
     * ".BC" file from Next does not count as an external save, so it is rendered again: Next
     * followed by Save writes a gallery copy. A missing file also forces a new save. A running
     * save task is not started twice.
     */
    private void saveImage() {
        if (!this.changedSinceSave) {
            if (FileUtils.exists(this.savedPath)) {
                this.eventLogger.log("No change after last save.");
                Uri imageUri = Uri.parse("file://" + this.savedPath);
                if (this.saveToExternal) {
                    if (this.savedPath.endsWith("jpg")) {
                        this.openResultPage(imageUri);
                    } else {
                        this.changedSinceSave = true;
                    }
                } else {
                    this.openImageEdit(imageUri);
                }
            } else {
                this.changedSinceSave = true;
            }
        }
        if (this.changedSinceSave) {
            AnalyticsTracker.trackEvent(this, "ImageBeautify", "Save", "Click");
            AnalyticsTracker.trackAction(BeautyCameraActivity.this, "BeautifySave");
            if (AnalyticsPrefs.getBoolean(BeautyCameraActivity.this, "BeautifySave", false)) {
                AnalyticsTracker.trackDebugEvent(BeautyCameraActivity.this, "Flow", "BeautifySave", "");
                AnalyticsPrefs.setBoolean(BeautyCameraActivity.this, "BeautifySave", false);
                AnalyticsPrefs.setBoolean(BeautyCameraActivity.this, "BeautifySaveFinish", true);
            }
            this.logExportParams();
            this.eventLogger.log("start save task.");
            SaveImageTask task = getSaveTask();
            if (task.getStatus() != BackgroundTask.Status.RUNNING) {
                task.execute();
            }
        }
    }

    /**
     * Sends the final values and which edits were touched. Crop counts when a rectangle exists.
     */
    private void logExportParams() {
        AnalyticsTracker.trackDebugEvent(this, "Export", "Smooth", "" + this.beautifyParams.getBlur().getRadiusFactor());
        AnalyticsTracker.trackDebugEvent(this, "Export", "Brightness", "" + this.beautifyParams.getColorAdjust().getBrightnessDelta());
        AnalyticsTracker.trackDebugEvent(this, "Export", "Saturation", "" + this.beautifyParams.getColorAdjust().getSaturationFactor());
        AnalyticsTracker.trackDebugEvent(this, "Export", "Contrast", "" + this.beautifyParams.getColorAdjust().getContrastFactor());
        // The name comes from filter_names by index, so the index must be within that array.
        AnalyticsTracker.trackDebugEvent(this, "Export", "Filter", this.getResources().getStringArray(R.array.filter_names)[this.beautifyParams.getSoften().getFilterIndex()]);
        AnalyticsTracker.trackDebugEvent(this, "Export", "FilterAlpha", "" + this.beautifyParams.getSoften().getFilterAlpha());
        AnalyticsTracker.trackDebugEvent(this, "Export", "FlareFilter", "" + this.beautifyParams.getFlare().getFlareIndex());

        if (this.smoothChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "Smooth", "");
        }
        if (this.brightnessChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "Brightness", "");
        }
        if (this.saturationChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "Saturation", "");
        }
        if (this.contrastChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "Contrast", "");
        }
        if (this.effectFilterChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "Filter", "");
        }
        if (this.filterAlphaChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "FilterAlpha", "");
        }

        if (this.rotateChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "Rotate", "");
        }
        if (this.flipChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "Flip", "");
        }
        if (this.flareFilterChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "FlareFilter", "");
        }
        if (this.flareRotateChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "FlareRotate", "");
        }
        if (this.darkCornerChanged) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "DarkCorner", "");
        }

        if (this.beautifyParams.getCrop().hasCropRect()) {
            AnalyticsTracker.trackDebugEvent(this, "ExportActions", "Crop", "");
        }

    }

    /**
     * Writes the export. In a capture flow it goes to the caller's output uri. With no output uri,
     * a 200 px thumbnail goes into resultIntent and a ".fake" uri is returned without writing any
     * file; a failed write to the output uri throws. Otherwise the export is written to ".BC" in
     * the work dir, or to a timestamped "BC…jpg" file for external saves.
     */
    public Uri writeResultBitmap (Bitmap photo) throws CodedException {
        if (this.shouldShowOkIcon()) {
            Uri uri = CaptureImageActivity.instance.getOutputUri();

            if (uri == null) {
                Bitmap bitmap = BitmapUtil.scaleToMinSide(photo, 200);
                this.resultIntent = new Intent("inline-data");
                this.resultIntent.putExtra("data", bitmap);
                return Uri.fromFile(new File(FileUtils.getWorkDir(this), ".fake"));
            }
            try {
                OutputStream outputStream = CaptureImageActivity.instance.getContentResolver().openOutputStream(uri);
                try {
                    // The JPEG is encoded at quality 100. When the fast encoder returns null, the
                    // platform encoder writes into the same stream.
                    byte[] buf = TurboJpegEngine.compressBitmap(photo, 100, true);
                    if (buf != null) {
                        outputStream.write(buf);
                    } else {
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    }
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                return uri;
            } catch (Exception e) {
                e.printStackTrace();
                throw new CodedException(500, e);
            }
        }
        File file = new File(FileUtils.getWorkDir(this), ".BC");
        if (this.saveToExternal) {
            // External saves are named BC plus a yyyyMMdd_HHmmss timestamp and ".jpg" in the
            // configured photo folder.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timestamp = dateFormat.format(new Date());
            file = new File(Preferences.getPhotoSavePath(this), "BC" + timestamp + ".jpg");
        }
        Uri uri = BitmapUtil.saveBitmapToFile(photo, file);
        Log.d("ExportImage", "write to file succeed");
        // The path is kept so an unchanged second save can reuse the file.
        this.savedPath = file.getAbsolutePath();
        this.eventLogger.log("Save result bitmap to file:" + file.getAbsolutePath());

        return uri;
    }

    /**
     * Returns the current save task, or a new one when none exists or the last has finished. Its
     * listener tears down the editor before export and routes the result afterwards.
     */
    public SaveImageTask getSaveTask () {
        if (this.saveTask == null || this.saveTask.getStatus() == BackgroundTask.Status.FINISHED) {
            this.saveTask = new SaveImageTask(this, new TaskListener<Uri>() {
                @Override
                public void onStart() {
                    // Renders are cancelled first and every display bitmap and thumbnail is freed,
                    // so the full-size export has the memory to itself.
                    cancelRunningTasks();
                    getPreviewFragment().setBitmap((Bitmap) null);
                    FragmentHelper.removeFragment(getSupportFragmentManager(), NormalPreviewFragment.class.getName());
                    removeMenuFragment();
                    hideFilterAlphaBar();
                    removeToolbarFragment();
                    adManager.hideAd();
                    showProgressDialog(BeautyCameraActivity.this.getString(R.string.processing_progress_title));
                    bitmapCache.clear();
                    BitmapUtil.recycleBitmap(previewBitmap);
                    BitmapUtil.recycleBitmap(beautifiedBitmap);
                    previewBitmap = null;
                    beautifiedBitmap = null;
                    System.gc();

                    // Lets onResume show the save dialog again if the page was paused mid-save.
                    savePending = true;
                }

                @Override
                public void onResult(Uri result) {
                    dismissProgressDialog();
                    changedSinceSave = false;
                    savePending = false;
                    if (saveToExternal) {
                        if (shouldShowOkIcon()) {
                            Uri uri = CaptureImageActivity.instance.getOutputUri();

                            // Clears the in-app camera state so the next photo does not inherit
                            // its filter and exposure in initBeautifySettings.
                            AppState.cameraProperties = null;
                            AppState.source = AppState.PhotoSource.NONE;
                            AppState.cameraType = CameraFacing.UNKNOWN;
                            if (uri != null) {
                                MatrixUtil.notifyFileSaved(BeautyCameraActivity.this, uri);
                                CaptureImageActivity.instance.setResult(RESULT_OK);
                                CaptureImageActivity.instance.finish();
                                finish();
                            } else {
                                MatrixUtil.notifyFileSaved(BeautyCameraActivity.this, result);
                                CaptureImageActivity.instance.setResult(RESULT_OK, resultIntent);
                                CaptureImageActivity.instance.finish();
                                finish();
                            }
                        } else if (isSendMode()) {
                            eventLogger.log("Beautify share to messenger.");
                            shareToMessenger(result);
                        } else {
                            openResultPage(result);
                        }
                    } else {
                        openImageEdit(result);
                    }
                    saveTask = null;
                }

                // A cancelled save rebuilds the editor that onStart removed.
                @Override
                public void onCancel() {
                    dismissProgressDialog();
                    onSaveCancelled();
                    savePending = false;
                    saveTask = null;
                }

                @Override
                public void onError(Exception e) {
                    dismissProgressDialog();
                    showSaveError((CodedException) e);
                    savePending = false;
                    saveTask = null;
                }
            });
        }
        return this.saveTask;
    }

    /**
     * Shares through the reply activity only when it is in the same task. The page finishes in
     * either case.
     */
    private void shareToMessenger(Uri uri) {
        if (MessengerReplyActivity.isInSameTask(this)) {
            ShareUtils.shareViaMessengerDefault(MessengerReplyActivity.instance, uri, "image/jpeg");
        }
        this.finish();

        AnalyticsTracker.trackAction(this, "ShareToMessenger");
        if (AnalyticsPrefs.getBoolean(this, "ImageBeautifyFinish", false)) {
            AnalyticsPrefs.setBoolean(this, "ImageBeautifyFinish", false);
            AnalyticsTracker.trackDebugEvent(this, "Flow", "ShareToMessenger", "");
        }
    }

    /**
     * Only the first save after the app resumes raises the share count (for unrated users) and the
     * daily save count. Clearing AppState.resumed also keeps showInterstitialAd from running until
     * the next resume. The edit state is passed on so returning restores it.
     */
    private void openResultPage (Uri uri) {
        this.eventLogger.log("Go result page");

        ErrorLogger.log("Go result page");

        MatrixUtil.notifyFileSaved(this, uri);

        if (AppState.resumed) {
            if (!Preferences.isRated(this)) {
                Preferences.incrementShareTimes(this);
            }
            Preferences.incrementDailySaveTimes(this);
            AppState.resumed = false;
        }
        Intent intent = new Intent(this, ResultPageActivity.class);
        intent.setData(uri);
        Bundle bundle = new Bundle();
        this.saveBeautifyState(bundle);
        // Overrides the "ChangeAfterSave" that saveBeautifyState wrote, with whether any edit
        // exists.
        bundle.putBoolean("ChangeAfterSave", this.hasEdits());
        intent.putExtras(bundle);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Restores the ad, toolbar, menu and preview, and renders again.
     */
    private void onSaveCancelled () {
        this.adManager.showAd();
        this.showToolbarFragment();
        this.showMenuFragment();
        this.showPreviewFragment(true);
    }

    /**
     * Adds 2000 to save codes, so 500 shows as 2500. Both buttons return to the editor.
     */
    private void showSaveError (CodedException exception) {
        int errorId = 2000 + exception.getCode();
        exception.setCode(errorId);
        eventLogger.logException(exception, false);
        errorDialogHelper.showError(exception.getCode(), new ErrorDialogHelper.ErrorCallback() {
            @Override
            public void onRetry() {
                onSaveCancelled();
            }

            @Override
            public void onCancel() {
                onSaveCancelled();
            }
        });
    }

    /**
     * Unlike the other flow flags this one defaults to true, so it fires when no earlier step
     * armed it. When the page came from image edit, its extras go back with a refreshed
     * "BeautyInstance" so its own keys survive the round trip; otherwise a fresh bundle is sent.
     */
    private void openImageEdit (Uri uri) {
        AnalyticsTracker.trackAction(BeautyCameraActivity.this, "BeautifySaveFinish");
        if (AnalyticsPrefs.getBoolean(BeautyCameraActivity.this, "BeautifySaveFinish", true)) {
            AnalyticsTracker.trackDebugEvent(BeautyCameraActivity.this, "Flow", "BeautifySaveFinish", "");
            AnalyticsPrefs.setBoolean(BeautyCameraActivity.this, "BeautifySaveFinish", false);
            AnalyticsPrefs.setBoolean(BeautyCameraActivity.this, ImageEditActivity.class.getName(), true);
        }
        this.eventLogger.log("Go image edit page");
        Intent intent = new Intent(BeautyCameraActivity.this, ImageEditActivity.class);
        intent.setData(uri);
        Bundle bundle = new Bundle();
        this.saveBeautifyState(bundle);
        if (backFromImageEdit) {
            intentExtras.putBundle("BeautyInstance", bundle);
            intentExtras.putBoolean("ChangeAfterSave", this.hasEdits());
	        intent.putExtras(intentExtras);
        } else {
            bundle.putBoolean("ChangeAfterSave", this.hasEdits());
            intent.putExtras(bundle);
        }

        BeautyCameraActivity.this.startActivity(intent);
        BeautyCameraActivity.this.finish();


        ErrorLogger.log("ImageEdit");

    }

    /**
     * Writes the effect alpha and re-renders. The changed flag was already set by the seek
     * listener.
     */
    private void setEffectAlpha (int alpha) {
        this.eventLogger.log("Change effect filter alpha to " + alpha);
        this.beautifyParams.getSoften().setFilterAlpha(alpha);
        this.refreshPreviewState();
    }

    private void setFlareAlpha (int alpha) {
        this.flareAlphaChanged = true;
        this.eventLogger.log("Change flare filter alpha to " + alpha);
        this.beautifyParams.getFlare().setOpacity(alpha);
        this.refreshPreviewState();
    }

    /**
     * Saved state held across the first-launch benchmark until finishRenderTest uses it.
     */
    private Bundle pendingBundle;
    /**
     * Defaults: beautify mode 4, and the stored smooth radius with 5 when none is stored. Camera
     * settings, when present, then set the filter, alpha, brightness and dark corner;
     * restoreBeautifyState may override all of them afterwards.
     */
    private void initBeautifySettings() {
        this.beautifyParams = new BeautifySettings();
        this.beautifyParams.setBeautifyMode(4);
        int smooth = 5;
        int savedSmooth = Preferences.getInt(this, "Smooth", smooth);
        beautifyParams.getBlur().setRadius(savedSmooth);

        // The in-app camera's settings apply only where it has run in this process; a photo from
        // the system camera has none.
        if (AppState.source == AppState.PhotoSource.CAMERA && AppState.cameraProperties != null) {
            // Exposure maps onto the 0 to 50 brightness bar around 25: 0.5 gives 25 + 25 = 50 and
            // -0.5 gives 0. Dark corner is either 50 or 0.
            CameraProperties cameraProperties = AppState.cameraProperties;

            beautifyParams.getSoften().setFilterIndex(cameraProperties.getFilterIndex());
            beautifyParams.getSoften().setFilterAlpha(cameraProperties.getFilterAlpha());
            beautifyParams.getContrast().setValue((int) (cameraProperties.getExposure() * 50) + 25);

            int darkCornerValue = cameraProperties.isDarkCorner() ? 50 : 0;
            beautifyParams.getDarkCorner().setLevel(darkCornerValue);
            // A saved smooth of 0 is replaced with 5 or 0, depending on isSmooth().
            if (savedSmooth == 0) {
                // A non-zero saved radius is kept as it is.
                beautifyParams.getBlur().setRadius(cameraProperties.isSmooth() ? smooth : 0);
            }
        }
    }

    /**
     * Writes the bar value into the field chosen by adjustMode and re-renders. Both live seek-bar
     * messages and cancelAdjust come through here.
     */
    private void applyAdjustValue(int value) {
        switch (adjustMode) {
            case ADJUST_BRIGHTNESS:
                Log.d("main", "bright");
                this.beautifyParams.getContrast().setValue(value);
                break;
            case ADJUST_SMOOTH:
                Log.d("main", "smooth");
                this.beautifyParams.getBlur().setRadius(value);
                break;
            case ADJUST_CONTRAST:
                Log.d("main", "tonal");
                this.beautifyParams.getColorAdjust().setContrast(value);
                break;
            case ADJUST_SATURATION:
                this.beautifyParams.getColorAdjust().setSaturation(value);
                break;
            case ADJUST_DARK_CORNER:
                this.beautifyParams.getDarkCorner().setLevel(value);
                break;
            default:
                break;
        }
        this.refreshPreviewState();
    }

    public MenuFragment getMenuFragment () {
        return (MenuFragment) FragmentHelper.findFragment(this.getSupportFragmentManager(), MenuFragment.class.getName());
    }

    /**
     * Static handler with a weak reference, so queued seek-bar and dialog messages do not keep a
     * destroyed activity alive.
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * Blocks until the render lock is free.
     */
    public void lockRender() {
        this.renderLock.lock();
    }

    public void unlockRender() {
        if (this.renderLock.isLocked()) {
            this.renderLock.unlock();
        }
    }

    private static class ActivityHandler extends Handler  {

        private WeakReference<BeautyCameraActivity> activityRef;

        public ActivityHandler(BeautyCameraActivity activity) {
            super();
            this.activityRef = new WeakReference<BeautyCameraActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped.
            BeautyCameraActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case SET_PROGRESS:
                    activity.showProgressDialog(null);
                    break;
                case SET_SAVE_PROGRESS:
                    activity.showProgressDialog(activity.getResources().getString(R.string.save_text));
                    break;
                case DISMISS_PROGRESS:
                    activity.dismissProgressDialog();
                    break;
                case SET_BEAUTY_INDICATOR:
                    activity.showBeautyIndicator();
                    break;
                case DISMISS_BEAUTY_INDICATOR:
                    activity.dismissBeautyIndicator();
                    break;
                case UPDATE_SEEKBAR:
                    // A value is applied only while external storage is mounted. Otherwise a toast
                    // shows and the value is dropped.
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(activity, R.string.sdcard_unmonut,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    activity.applyAdjustValue(msg.arg1);
                    break;
                case UPDATE_ALPHA_SEEKBAR:
                    activity.setEffectAlpha(msg.arg1);
                    break;
                case UPDATE_FLARE_ALPHA_SEEKBAR:
                    activity.setFlareAlpha(msg.arg1);
                    break;
                // Handled exactly like DISMISS_BEAUTY_INDICATOR.
                case DISMISS_BEAUTY_INDICATOR2:
                    activity.dismissBeautyIndicator();
                    break;
                default:
                    break;
            }
        }
    }
}
