/*
 * Serves as a custom banner that builds a native-style view from the recommend-ads JSON that
 * PromoteHelper stores. loadBanner reads layout, size, cover and listener options from the local
 * extras. loadRecommend then picks an offer, and loadView inflates and fills the layout before the
 * result is reported to the banner listener. Icon and cover files are decoded on worker threads
 * and applied through uiHandler on the main looper. A click opens the offer's market URL and
 * reports the click, and onInvalidate detaches the view and drops the offer.
 */
package com.mopub.mobileads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cc.promote.ad.AdType;
import com.cc.promote.ad.AdTypeRegistry;
import com.cc.promote.ad.CoverSizeChangeListener;
import com.cc.promote.adbase.R;
import com.cc.promote.config.PromoteHelper;
import com.cc.promote.model.RecommendAd;
import com.cc.promote.util.BitmapUtil;
import com.cc.promote.util.PackageUtil;
import com.cc.promote.util.ScreenUtil;
import com.mopub.common.util.Views;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner that shows a random self-promotion offer taken from the configured recommend list.
 */
public class RecommendNativeBanner extends CustomEventBanner {
    /**
     * Set by each loadBanner call; it receives the failed, loaded and clicked callbacks.
     */
    private CustomEventBannerListener mBannerListener;
    /**
     * Wrapper returned as the banner view; the inflated layout is added to it with explicit width
     * and height.
     */
    private FrameLayout nativeAdView;
    /**
     * Comes from the "coverSizeListener" extra; it gets the cover view and the decoded bitmap's
     * width and height before the image is set.
     */
    private CoverSizeChangeListener coverSizeChangeListener;
    /**
     * Stays false unless the "adLoadCover" extra sets it, and while false no cover is decoded.
     */
    private boolean loadCover;
    /**
     * Static, so every banner instance in the process shares one pool. Each fetch removes the
     * offer it picks, so successive banners show different offers until the pool is drained and
     * rebuilt.
     */
    private static ArrayList<RecommendAd> randomList = new ArrayList<>();
    private RecommendAd selfAd;
    private Context context;
    private int width = RelativeLayout.LayoutParams.MATCH_PARENT;
    /**
     * Public, and replaced by the "LayoutId" extra when that key is present.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    /**
     * Placeholder until loadBanner sets it to 50 dp or to the "adHeight" extra.
     */
    private int height = -1;
    /**
     * Bound to the main looper so decoded bitmaps are set on the UI thread; it stays null if
     * loadBanner got a null context.
     */
    private Handler uiHandler;
    /**
     * When set through "adMopubId", a successfully built banner is registered under this id in
     * AdTypeRegistry.
     */
    private String mopubAdId = null;

    // Fills the pool from the JSON list when it is empty (skipping installed or excluded packages
    // and offers without a cover), then takes a random offer out of it.
    private RecommendAd fetchRecommend(String json) {
        // Install and exclusion checks rerun only on a refill. For example, with three offers that
        // have covers, three loads show each once and the fourth rebuilds the pool from the JSON.
        if (randomList.isEmpty()) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String link = obj.optString("package", "");
                    if (PackageUtil.getInstance().isInstalled(context, link) || PromoteHelper.isExcluded(context, link, 1)) {
                        continue;
                    }
                    RecommendAd offer = new RecommendAd();
                    offer.packageName = link;
                    offer.marketUrl = obj.optString("market_url", "");
                    offer.name = obj.optString("app_name", "");
                    offer.description = obj.optString("app_des", "");
                    offer.icon = obj.optString("app_icon", "");
                    offer.action = obj.optString("action", "");
                    offer.cover = obj.optString("app_cover", "");
                    if (!offer.cover.equals("")) {
                        randomList.add(offer);
                    }
                }
            } catch (JSONException e) {
                // A malformed array or a non-object entry stops parsing, and offers added before
                // the failing entry stay in the pool.
                e.printStackTrace();
            }
        }
        if (randomList.size() > 0) {
            // nextInt(size) yields 0 to size-1, so each pooled offer is equally likely; a size of
            // 4 gives an index from 0 to 3.
            selfAd = randomList.get(new Random().nextInt(randomList.size()));
            randomList.remove(selfAd);
        }
        // With an empty pool the current selfAd comes back unchanged. That is null for a fresh
        // banner or after onInvalidate, and loadRecommend then reports NETWORK_NO_FILL.
        return selfAd;
    }

    /**
     * Fails with ADAPTER_CONFIGURATION_ERROR when no recommend JSON is stored; otherwise it passes
     * the JSON to loadRecommend, which reports the outcome.
     */
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        this.context = context;
        // The 50 dp default is set before checkLocalExtras so that an "adHeight" extra overrides
        // it.
        height = ScreenUtil.dpToPx(context, 50);
        checkLocalExtras(localExtras);
        String content = PromoteHelper.getRecommendAdsJson(context);
        if (TextUtils.isEmpty(content)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        if (context != null) {
            // The worker threads in loadView post through this handler, so it must exist before
            // loadRecommend runs.
            uiHandler = new Handler(context.getMainLooper());
        }
        loadRecommend(content);

    }

    /**
     * Reports NETWORK_NO_FILL when no offer is available and INTERNAL_ERROR when loadView returns
     * null; otherwise it passes the view to onBannerLoaded.
     */
    private void loadRecommend(String content) {
        this.selfAd = fetchRecommend(content);
        if (this.selfAd == null) {
            this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        View adView = loadView();
        if (adView != null) {
            if (mopubAdId != null) {
                // Registration comes before onBannerLoaded, so the type is already recorded when
                // the listener receives the view.
                AdTypeRegistry.getInstance().register(mopubAdId, AdType.MOBVISTA_NATIVE);
            }
            if (this.mBannerListener != null) {
                this.mBannerListener.onBannerLoaded(adView);
            }
        } else if (this.mBannerListener != null) {
            this.mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Returns the wrapper with the filled layout, or null if inflation or filling throws. Images
     * arrive later from worker threads, so the view first appears without them.
     */
    private View loadView() {
        nativeAdView = new FrameLayout(context);
        View adView = null;
        try {
            // Inflating with a null root drops the layout root's own layout params, which is why
            // explicit params are applied when it is added to the wrapper.
            adView = LayoutInflater.from(this.context).inflate(AD_LAYOUT_ID, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adView == null) {
            return null;
        }
        try {
            // Each view is looked up by id and skipped when absent, so a layout supplied through
            // "LayoutId" may omit any of them.
            final TextView title = (TextView) adView.findViewById(R.id.admob_native_title);
            TextView desc = (TextView) adView.findViewById(R.id.admob_native_desc);
            View callButton = adView.findViewById(R.id.admob_native_btn);
            final ImageView iconImageView = (ImageView) adView.findViewById(R.id.admob_native_icon);
            final ImageView coverImageView = (ImageView) adView.findViewById(R.id.admob_native_cover);

            // The name goes through Html.fromHtml, so markup in it is rendered; the description is
            // set as plain text.
            if (title != null) {
                // A missing title frees its space.
                if (TextUtils.isEmpty(this.selfAd.name)) title.setVisibility(View.GONE);
                else title.setText(Html.fromHtml(this.selfAd.name));
            }
            if (desc != null) {
                if (TextUtils.isEmpty(this.selfAd.description)) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setText(this.selfAd.description);
                }
            }
            if (callButton != null) {
                // Only TextView subclasses such as Button get the action text, and other view
                // types keep what the layout gives them.
                if (callButton instanceof TextView) {
                    ((TextView) callButton).setText(this.selfAd.action);
                }
            }
            if (iconImageView != null) {
                // The icon string is used as a local file path. A missing file leaves the layout's
                // default image, and a file that decodes to null hides the view with GONE.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If onInvalidate has cleared selfAd before this runs, the resulting
                            // exception is caught below and the icon stays unset.
                            File imgFile = new File(RecommendNativeBanner.this.selfAd.icon);
                            if (imgFile.exists()) {
                                final Bitmap app_icon_bitmap = BitmapFactory.decodeFile(RecommendNativeBanner.this.selfAd.icon);

                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (iconImageView == null) return;
                                        try {
                                            if (app_icon_bitmap == null || app_icon_bitmap.isRecycled()) {
                                                iconImageView.setVisibility(View.GONE);
                                            } else {
                                                if (iconImageView != null) {
                                                    iconImageView.setImageBitmap(app_icon_bitmap);
                                                }
                                                if (iconImageView.getVisibility() != View.VISIBLE)
                                                    iconImageView.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            // Errors such as OutOfMemoryError while decoding are caught too, so
                            // they do not escape the worker thread.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            if (coverImageView != null) {
                if (loadCover) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File imgFile = new File(RecommendNativeBanner.this.selfAd.cover);
                                if (imgFile.exists()) {
                                    // The screen width in pixels is passed for both requested
                                    // sizes, e.g. 1080 and 1080 on a 1080-pixel-wide display;
                                    // RGB_565 stores 2 bytes per pixel without alpha.
                                    final Bitmap coverBitmap = BitmapUtil.decodeSampledBitmap(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().widthPixels, RecommendNativeBanner.this.selfAd.cover, Bitmap.Config.RGB_565);
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (coverImageView == null) return;
                                            try {
                                                if (coverBitmap == null || coverBitmap.isRecycled()) {
                                                    // Unlike the icon, a failed cover uses INVISIBLE, so
                                                    // its space in the layout is kept.
                                                    coverImageView.setVisibility(View.INVISIBLE);
                                                } else {
                                                    if (coverImageView != null) {
                                                        if (coverSizeChangeListener != null) {
                                                            coverSizeChangeListener.onCoverSizeChanged(coverImageView, coverBitmap.getWidth(), coverBitmap.getHeight());
                                                        }
                                                        coverImageView.setImageBitmap(coverBitmap);
                                                    }
                                                    if (coverImageView.getVisibility() != View.VISIBLE)
                                                        coverImageView.setVisibility(View.VISIBLE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
            // The defaults are MATCH_PARENT by 50 dp unless the "adWidth" or "adHeight" extras
            // changed them.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            nativeAdView.addView(adView, params);
            // The listener sits on the whole inflated layout, so a tap anywhere on it counts as a
            // click.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selfAd != null) {
                        try {
                            // The first attempt pins the URL to the com.android.vending package.
                            // FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an
                            // Activity.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(selfAd.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.vending");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the pinned attempt throws, the same URL is offered to any app
                            // that can view it.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(selfAd.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException notFound) {
                                // Nothing on the device opens the URL.
                                notFound.printStackTrace();
                            }
                        }
                        // The click is reported after the intents have been tried.
                        if (mBannerListener != null) {
                            mBannerListener.onBannerClicked();
                        }
                    }
                }
            });
            return nativeAdView;
        } catch (Exception e) {
            // Any exception while filling views or attaching the click handler makes loadView
            // return null, which loadRecommend reports as INTERNAL_ERROR.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null map or a missing key keeps the defaults, and keys not read here, such as
     * "adChoicePosition", are ignored. Values are cast unchecked, so a wrong type throws
     * ClassCastException out of loadBanner. A null value for an Integer or Boolean key throws on
     * unboxing.
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
            }
            if (localExtras.containsKey("adWidth")) {
                width = (Integer) localExtras.get("adWidth");
            }
            if (localExtras.containsKey("adHeight")) {
                height = (Integer) localExtras.get("adHeight");
            }
            if (localExtras.containsKey("adLoadCover")) {
                loadCover = (Boolean) localExtras.get("adLoadCover");
            }
            if (localExtras.containsKey("adMopubId")) {
                mopubAdId = (String) localExtras.get("adMopubId");
            }
            if (localExtras.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (CoverSizeChangeListener) localExtras.get("coverSizeListener");
            }
        }
    }

    /**
     * The shown offer is not returned to the shared pool, so it comes back only after the pool is
     * rebuilt from the JSON.
     */
    @Override
    protected void onInvalidate() {
        if (this.nativeAdView != null) {
            Views.removeFromParent(this.nativeAdView);
            this.nativeAdView = null;
        }
        this.selfAd = null;
    }
}
