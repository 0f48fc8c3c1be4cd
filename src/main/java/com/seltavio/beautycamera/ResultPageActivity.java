/*
 * Shows the edited photo after editing and offers a save notice, a full-size preview and share
 * actions. Each action logs analytics and hands ShareUtils a Uri built by toShareableUri. onCreate
 * needs an Intent carrying data; without it the activity finishes before any view is bound. The
 * image Uri and the incoming extras are kept in fields, so later clicks and returnToEditor reuse
 * them. On each resume a banner is loaded, then either a rating prompt or, failing that, a
 * possible interstitial is shown, both driven by counters in Preferences.
 */
package com.seltavio.beautycamera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seltavio.ads.BannerAdManager;
import com.seltavio.ads.InterstitialAdManager;
import com.seltavio.beautycamera.ads.AdConfig;
import com.seltavio.beautycamera.ads.model.AdInterval;
import com.seltavio.beautycamera.item.ItemHolder;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.AppContext;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.beautycamera.util.BitmapUtils;
import com.seltavio.beautycamera.util.ShareProvider;
import com.seltavio.beautycamera.util.ShareUtils;
import com.seltavio.beautycamera.util.StorageChecker;
import com.seltavio.util.DensityUtil;
import com.seltavio.util.ErrorLogger;
import com.seltavio.util.ErrorReporter;
import com.seltavio.util.UriUtils;
import com.seltavio.util.ErrorReporter2;
import com.seltavio.util.ToastUtils;
import com.seltavio.util.TouchAlphaListener;
import com.seltavio.analytics.AnalyticsPrefs;
import com.seltavio.analytics.AnalyticsTracker;
import com.rateus.lib.RateUsManager;
import com.rateus.lib.listener.RateUsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Share image and save image
 * 
 */
public class ResultPageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Updated in onClick only for actions other than back, save and thumbnail.
	 */
	private long lastClickTime;
	// save image
	private RelativeLayout savedButton;
	// share via messenger.
	private RelativeLayout shareWithMessengerLayout;
	// share via facebook
	private RelativeLayout shareWithFacebookLayout;
	// share via twitter
	private RelativeLayout shareWithTwitterLayout;
	// share via 'Email'
	private RelativeLayout shareWithEmailLayout;
	// share with instagram
	private RelativeLayout shareWithInstagramLayout;
	// share via whatsapp
	private RelativeLayout shareWithWhatsappLayout;
	// share via wechat.
	private RelativeLayout shareWithWechatLayout;
	// share via wechat moments.
	private RelativeLayout shareWithWechatMomentsLayout;

	// share via other.
	private RelativeLayout shareWithOtherLayout;
	/**
	 * Its position on screen is used as the vertical anchor for the save toast.
	 */
	protected View shareWithOtherText;

	/**
	 * Forwarded unchanged to the activity reached by returnToEditor; whether it holds the key
	 * "BeautyInstance" decides which activity that is.
	 */
	private Bundle extras;
	/**
	 * Taken from the launching Intent's data; it is the source for the thumbnail, the preview and
	 * every share action.
	 */
	private Uri imageUri;
	private ImageView thumbnailView;
	protected ImageView previewImage;
	protected View previewLayout;
	private ImageView homeButton;
	private ImageView backButton;
	private ViewGroup nativeAdLayout;

	private final ErrorReporter2 logger = new ErrorReporter2(this);

	/**
	 * Set together with lastClickTime, under the same click filter.
	 */
	private boolean userInteracted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.log("Enter Result page");
		setContentView(R.layout.result_page);
		// When the base activity reports a view error, setup stops here; onResume and onPause
		// check the same flag before doing any work.
		if (viewError) {
			return;
		}
		Intent intent = getIntent();
		// Without an image Uri there is nothing to show or share, so the activity closes at once.
		if (null == intent || intent.getData() == null) {
			finish();
			return;
		}
		imageUri = intent.getData();
		extras = intent.getExtras();
		nativeAdLayout = (ViewGroup) findViewById(R.id.native_ad_layout);
		backButton = (ImageView) findViewById(R.id.results_page_btn_back);
		previewLayout = findViewById(R.id.results_page_preview_layout);
		homeButton = (ImageView) findViewById(R.id.results_page_btn_home);
		thumbnailView = (ImageView) findViewById(R.id.results_page_thumbnail);
		previewImage = (ImageView) findViewById(R.id.results_page_preview);

		// find share other long button.
		shareWithOtherLayout = (RelativeLayout) findViewById(R.id.share_with_other);

		// find save button.
		savedButton = (RelativeLayout) findViewById(R.id.saved_btn);
		shareWithInstagramLayout = (RelativeLayout) findViewById(R.id.share_with_instagram);

		shareWithMessengerLayout = (RelativeLayout) findViewById(R.id.share_with_messenger);
		shareWithWhatsappLayout = (RelativeLayout) findViewById(R.id.share_with_whatsapp);

		shareWithFacebookLayout = (RelativeLayout) findViewById(R.id.share_with_facebook);

		shareWithWechatLayout = (RelativeLayout) findViewById(R.id.share_with_wechat);
		shareWithWechatMomentsLayout = (RelativeLayout) findViewById(R.id.share_with_wechat_moments);

		shareWithTwitterLayout = (RelativeLayout) findViewById(R.id.share_witdh_twitter);

		shareWithEmailLayout = (RelativeLayout) findViewById(R.id.share_with_email);
		shareWithOtherText = findViewById(R.id.text_share_with_other);

		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);

		// One shared touch listener serves every share row and the save row; back, home and the
		// thumbnail get only click listeners.
		TouchAlphaListener mTouchListener = new TouchAlphaListener();

		shareWithOtherLayout.setOnTouchListener(mTouchListener);
		savedButton.setOnTouchListener(mTouchListener);
		shareWithInstagramLayout.setOnTouchListener(mTouchListener);
		shareWithMessengerLayout.setOnTouchListener(mTouchListener);
		shareWithWhatsappLayout.setOnTouchListener(mTouchListener);
		shareWithFacebookLayout.setOnTouchListener(mTouchListener);
		shareWithWechatLayout.setOnTouchListener(mTouchListener);
		shareWithWechatMomentsLayout.setOnTouchListener(mTouchListener);
		shareWithTwitterLayout.setOnTouchListener(mTouchListener);
		shareWithEmailLayout.setOnTouchListener(mTouchListener);

		shareWithOtherLayout.setOnClickListener(this);
		savedButton.setOnClickListener(this);
		shareWithInstagramLayout.setOnClickListener(this);
		shareWithMessengerLayout.setOnClickListener(this);
		shareWithFacebookLayout.setOnClickListener(this);
		shareWithTwitterLayout.setOnClickListener(this);
		shareWithWechatLayout.setOnClickListener(this);
		shareWithWechatMomentsLayout.setOnClickListener(this);
		shareWithEmailLayout.setOnClickListener(this);
		shareWithWhatsappLayout.setOnClickListener(this);
		thumbnailView.setOnClickListener(this);

		List<View> shareViewList = new ArrayList<View>();
		// All nine share rows get the same width, so the order of this array does not change the
		// result.
		RelativeLayout[] shareLayouts = new RelativeLayout[] { shareWithOtherLayout,
				shareWithInstagramLayout, shareWithWhatsappLayout,shareWithMessengerLayout,
				shareWithFacebookLayout, shareWithWechatLayout, shareWithWechatMomentsLayout,
				shareWithTwitterLayout, shareWithEmailLayout };
		shareViewList.addAll(Arrays.asList(shareLayouts));
		equalizeShareWidths(shareViewList);

		// Started only after the views are bound, because the worker thread writes into
		// thumbnailView and previewImage.
		loadThumbnailAsync();
		AnalyticsTracker.trackAction(this, "ResultPage");
		// One-shot flag: it is reset to false before the debug event is sent, so the event fires
		// once for each time the flag is set to true.
		if (AnalyticsPrefs.getBoolean(this, ResultPageActivity.class.getName(), false)) {
			// 保存标记
			AnalyticsPrefs.setBoolean(this, ResultPageActivity.class.getName(), false);
			AnalyticsTracker.trackDebugEvent(this, "Flow", "ResultPage", "");
		}
		showHomeButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (viewError) {
			return;
		}
		// Runs on every resume, so the banner in nativeAdLayout is requested again each time the
		// page returns to the foreground.
		BannerAdManager.getInstance().loadBanner(AppContext.getInstance().getContext(),
				nativeAdLayout);
		// The rating prompt takes priority; when it is shown, the interstitial check is skipped
		// for this resume.
		if (showRatePromptIfNeeded())
			return;
		maybeShowInterstitial();

	}

	private void maybeShowInterstitial() {
		if (!isInterstitialDue()) {
			return;
		}
		showInterstitialAndCount();
	}

	/**
	 * Both counters are updated only when showInterstitial reports that an ad was actually shown.
	 */
	private void showInterstitialAndCount() {
		// try show ad.
		if (InterstitialAdManager.getInstance().showInterstitial(false)) {
			Preferences.incrementDailySaveTimes(this);
			Preferences.setLastInterstitialTime(this, System.currentTimeMillis());
		}
	}

	/**
	 * Due when the daily count has reached the configured start and lies on the interval grid from
	 * there. With start 2 and interval 3, counts 2 and 5 are due, 3 and 4 are not, and 1 gives -1,
	 * which is not due.
	 */
	private boolean isInterstitialDue() {
		int dailySaveTimes = Preferences.getDailySaveTimes(this);
		AdInterval config = AdConfig.getInterstitialConfig(this);
		int saveTimes = dailySaveTimes - config.getStart();
		if (saveTimes >= 0 && saveTimes % config.getInterval() == 0) {
			return true;
		} else
			return false;

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (viewError) {
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes back to the editor or camera instead of simply finishing this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToEditor();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadThumbnailAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Makes at most two attempts, since loading can fail under memory pressure; a
				// successful load breaks out early.
				for (int i = 0; i < 2; i++) {
					// 有可能在内存非常吃紧的情况出现异常
					Bitmap thumbnail = null;
					try {
						// Scales the image to the thumbnail height, passing -1 for the other size
						// argument, then corrects orientation using the Uri's path.
						thumbnail = BitmapUtil.loadScaledBitmap(ResultPageActivity.this, imageUri,
								getResources().getDimensionPixelSize(R.dimen.results_page_thumbnail_height), -1,
								true);
						if (thumbnail != null) {
							thumbnail = BitmapUtils.correctOrientation(thumbnail, imageUri.getPath());
							if (thumbnail != null) {
								final Bitmap scaledBitmap = thumbnail;
								// The bitmap is created on the worker thread, but the views may
								// only be touched on the UI thread.
								ResultPageActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										thumbnailView.setImageBitmap(scaledBitmap);
										previewImage.setImageResource(R.drawable.icon_previewphoto);
									}
								});
								break;
							}
						}
					} catch (Exception e) {
						// On an exception or error, a collection is requested and any partly
						// loaded bitmap is recycled before the next attempt.
						System.gc();
						BitmapUtil.recycleBitmap(thumbnail);
					} catch (Error e) {
						// 因为有可能是内存溢出错误，所以拿到压缩所使用的Bitmap对象，去回收掉
						System.gc();
						BitmapUtil.recycleBitmap(thumbnail);
					}
				}
			}
		}).start();
	}

	/**
	 * Shrinks the share rows only when they would not fit. Example: screen 1080 px, margin 40
	 * gives 1040; with an item width of 200, integer division gives 5, plus 0.5 makes 5.5. Nine
	 * rows is not fewer than 5.5, so each row becomes (int)(1040 / 5.5) = 189 px. Each view's
	 * layout params must be LinearLayout.LayoutParams.
	 */
	private void equalizeShareWidths(List<View> views) {
		int itemWidth = getResources().getDimensionPixelSize(
				R.dimen.reuslts_page_share_with_item_width);
		int margin = getResources().getDimensionPixelSize(R.dimen.results_page_share_view_magrin);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenWidth -= margin;
		int count = views.size();
		float maxCount = screenWidth / itemWidth + 0.5f;
		if (count < maxCount) {
			return;
		}
		int width = (int) (screenWidth / maxCount);
		for (View view : views) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.width = width;
			view.setLayoutParams(lp);
		}
	}

	@Override
	public void onClick(View v) {
		// Back, save and thumbnail clicks do not count as interaction and leave lastClickTime
		// unchanged.
		if (v.getId() != R.id.results_page_btn_back
				&& v.getId() != R.id.saved_btn
				&& v.getId() != R.id.results_page_thumbnail) {
			userInteracted = true;
			lastClickTime = System.currentTimeMillis();
		}

		switch (v.getId()) {
		case R.id.results_page_btn_back:
			// 返回修改
			AnalyticsTracker.trackEvent(this, "ResultPage", "Return", "BtnBack");
			ErrorLogger.log("ResultPage:Back");
			logger.log("Back to image edit");
			returnToEditor();
			break;
		case R.id.saved_btn:
			// 保存图片
			AnalyticsTracker.trackEvent(this, "ResultPage", "Share", "Saved");
			ErrorLogger.log("ResultPage:Share Saved");
			logger.log("save in sdcard");
			// This branch only shows a toast naming the configured save path; no file is written
			// in this method.
			String message = getString(R.string.saved_text, Preferences.getPhotoSavePath(this));
			int[] location = new int[2];
			int offset = DensityUtil.dpToPx(this, 25.0F);
			shareWithOtherText.getLocationOnScreen(location);
			// Places the toast half of 25 dp above the top of the "share with other" text, with 0
			// passed for the horizontal position.
			ToastUtils.showToastAt(this, message, 0, location[1] - offset / 2);

			break;
		case R.id.results_page_thumbnail:
			// 点击预览图片
			AnalyticsTracker.trackEvent(this, "ResultPage", "Thumbnail", "Review");
			ErrorLogger.log("ResultPage:Review");
			logger.log("result preview browser choose");
			openPreviewChooser();
			break;
		case R.id.share_with_instagram:
			// 分享到Instagram
			AnalyticsTracker.trackEvent(this, "ResultPage", "Share", "Instagram");
			ErrorLogger.log("ResultPage:Share Instagram");
			logger.log("Share with instagram");
			// Every share branch first converts the Uri through toShareableUri, so the receiving
			// app gets a provider Uri when the real path can be resolved.
			ShareUtils.shareToApp(this, "com.instagram.android", toShareableUri(imageUri), "image/*");
			break;
		case R.id.share_with_whatsapp:
			AnalyticsTracker.trackEvent(this, "ResultPage", "Share", "Whatsapp");
			ErrorLogger.log("ResultPage:Share Whatsapp");
			logger.log("Share with whatsapp");
			ShareUtils.shareToApp(this, "com.whatsapp", toShareableUri(imageUri), "image/*");
			break;
		case R.id.share_with_messenger:
			// 分享到Messenger
			AnalyticsTracker.trackEvent(this, "ResultPage", "Share", "Messenger");
			ErrorLogger.log("ResultPage:Share Messenger");
			logger.log("Share with messenger");
			ShareUtils.shareToMessenger(this, toShareableUri(imageUri), "image/jpeg");
			break;
		case R.id.share_with_facebook:
			AnalyticsTracker.trackEvent(this, "ResultPage", "Share", "Facebook");
			ErrorLogger.log("ResultPage:Share Facebook");
			logger.log("Share with facebook");
			ShareUtils.shareToApp(this, "com.facebook.katana", toShareableUri(imageUri), "image/*");
			break;
		case R.id.share_with_wechat:
			AnalyticsTracker.trackEvent(this, "ResultPage", "Share", "WeChat");
			ErrorLogger.log("ResultPage:Share WeChat");
			logger.log("Share with wechat");
			ShareUtils.shareToWeChat(this, toShareableUri(imageUri), "image/*");
			break;
		case R.id.share_with_wechat_moments:
			AnalyticsTracker.trackEvent(this, "ResultPage", "Share", "Moments");
			ErrorLogger.log("ResultPage:Share Moments");
			logger.log("Share with wechat moments");
			ShareUtils.shareToWeChatTimeline(this, toShareableUri(imageUri), "image/*");
			break;
		case R.id.share_with_email:
			// 分享到邮箱
			AnalyticsTracker.trackEvent(this, "ResultPage", "Share", "Email");
			ErrorLogger.log("ResultPage:Share Email");
			logger.log("Share with email");
			// Email sharing uses the HTML helper and passes the app name as the extra text
			// argument.
			ShareUtils.shareHtml(this, toShareableUri(imageUri), getString(R.string.app_name));
			break;
		case R.id.share_witdh_twitter:
			// 分享到推特
			AnalyticsTracker.trackEvent(this, "ResultPage", "Share", "Twitter");
			ErrorLogger.log("ResultPage:Share Twitter");
			logger.log("Share with twitter");
			ShareUtils.shareToApp(this, "com.twitter.android", toShareableUri(imageUri), "image/*");
			break;
		case R.id.share_with_other:
			// 分享到其他应用
			AnalyticsTracker.trackEvent(this, "ResultPage", "Share", "Other");
			ErrorLogger.log("ResultPage:Share Other");
			logger.log("Share with other apps");
			ShareUtils.shareGeneric(this, toShareableUri(imageUri), "image/*");
			break;
		case R.id.results_page_btn_home:
			AnalyticsTracker.trackEvent(this, "ResultPage", "Home", "BtnHome");
			ErrorLogger.log("ResultPage:Home");
			logger.log("Back to home");
			goHome();
			break;
		}
	}

	/**
	 * 把Uri转换为FileProvider的Uri
	 */
	private Uri toShareableUri(Uri uri) {
		// Resolves the Uri to a file path and wraps that file in a ShareProvider Uri. If the path
		// is null or the provider throws, the original Uri is returned unchanged.
		String filePath = UriUtils.getRealPath(this, uri);
		if (filePath != null) {
			try {
				return ShareProvider.getUriForFile(this, new File(filePath));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return uri;
	}

	private void showHomeButton() {

		// The null check guards against calls made before onCreate has bound the view.
		if (homeButton != null && homeButton.getVisibility() != View.VISIBLE) {
			homeButton.setVisibility(View.VISIBLE);
		}

	}

	private void openPreviewChooser() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(toShareableUri(imageUri), "image/*");
		// The viewer needs read permission on the provider Uri; the chooser has a null title, and
		// any failure to start it is swallowed.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(Intent.createChooser(intent, null));
		} catch (Throwable e) {
		}
	}

	private void goHome() {
		// Releases the held item state and clears the launched flag before starting EntryActivity
		// and closing this page.
		ItemHolder.getInstance().release();
		AppState.launched = false;
		Intent intent = new Intent(this, EntryActivity.class);
		startActivity(intent);
		finish();
	}

	private void returnToEditor() {
		// The "BeautyInstance" key decides whether to return to ImageEditActivity or
		// BeautyCameraActivity. Both paths forward the same extras and action string, then finish
		// this activity.
		if (extras.containsKey("BeautyInstance")) {
			Intent intent = new Intent(this, ImageEditActivity.class);
			intent.putExtras(extras);
			intent.setAction("com.seltavio.beautycamera.backfromresult");
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, BeautyCameraActivity.class);
			intent.putExtras(extras);
			intent.setAction("com.seltavio.beautycamera.backfromresult");
			startActivity(intent);
			finish();
		}
	}

	private boolean showRatePromptIfNeeded() {

		// Prompts only at share counts 4 and 9 and only while not rated. Because onLater
		// increments the count, choosing "later" at 4 moves it to 5, so the prompt does not
		// reappear until the count reaches 9.
		int totalShareTimes = Preferences.getShareTimes(this);
		if (totalShareTimes < 10 && !Preferences.isRated(this)
				&& (totalShareTimes == 4 || totalShareTimes == 9)) {
			showRateUsDialog();
			return true;
		} else {
			return false;
		}
	}

	private void showRateUsDialog() {
		// Avoids showing a dialog while the activity is closing.
		if (isFinishing()) {
			return;
		}
		RateUsManager rateUsManager = new RateUsManager("UA-XXXXXXXX-X");
		rateUsManager.show(this, new RateUsListener() {
			@Override
			public void onRate() {
				// Rating, disliking and feedback all mark the app as rated, which stops any later
				// prompt; dislike and feedback also open the feedback sender.
				Preferences.setRated(AppContext.getInstance().getContext());
			}

			@Override
			public void onDislike() {
				Context context = AppContext.getInstance().getContext();
				Preferences.setRated(context);
				new ErrorReporter(ResultPageActivity.this).sendFeedback();
			}

			@Override
			public void onFeedback() {
				Context context = AppContext.getInstance().getContext();
				new ErrorReporter(ResultPageActivity.this).sendFeedback();
				Preferences.setRated(context);
			}

			@Override
			public void onLater() {
				Preferences.incrementShareTimes(AppContext.getInstance().getContext());
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when request code 4 comes back cancelled. StorageChecker must pass and the
		// fixed package must lack the read-external-storage permission; only then is the need
		// logged and the dialog shown.
		if (requestCode == 4 && resultCode == RESULT_CANCELED) {
			if (StorageChecker.check()
					&& getPackageManager().checkPermission(
							"android.permission.READ_EXTERNAL_STORAGE", "com.instagram.android") != PackageManager.PERMISSION_GRANTED) {
				AnalyticsTracker.trackEvent(this, "NeedPermission", "Instagram",
						"Storage");
				showInstagramPermissionDialog();
			}
		}
	}

	private void showInstagramPermissionDialog() {
		// The negative button has an empty handler, so it only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.instagram_permission_tip));
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					Intent intent = new Intent();
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					// Opens the system app-details settings for that package so the user can grant
					// the permission; any failure to start it is caught and printed.
					intent.setData(Uri.fromParts("package", "com.instagram.android", null));
					startActivity(intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		// Shows the dialog through the base activity's displayDialog rather than calling show
		// directly.
		ResultPageActivity.this.displayDialog(builder.create());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
