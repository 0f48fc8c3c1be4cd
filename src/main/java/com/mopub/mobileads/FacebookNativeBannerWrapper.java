/*
 * Adapts a Facebook native banner ad into a MoPub custom banner. loadBanner stores the context and
 * listener, applies layout and size overrides from local extras, checks the placement id and
 * whether the Facebook client is installed, then starts a load. The load uses the bid markup when
 * one is present. The Facebook SDK then calls back on this object: onAdLoaded builds the view and
 * reports it or a failure, and onError reports a failure. The context, layoutId, adWidth and
 * adHeight are set in loadBanner and read later by buildAdView. onInvalidate detaches the built
 * layout and destroys the ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.R;
import com.cc.promote.facebook.FacebookUtils;
import com.cc.promote.utils.DisplayUtils;
import com.cc.promote.utils.MapUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookNativeBannerWrapper extends CustomEventBanner implements NativeAdListener {
    private Context context;
    private NativeAdLayout adLayout;

    private NativeBannerAd nativeBannerAd;
    private CustomEventBanner.CustomEventBannerListener bannerListener;

    /**
     * -1 equals MATCH_PARENT in Android layout params; adHeight is replaced in loadBanner, so only
     * adWidth keeps this default unless an extra overrides it.
     */
    private int adWidth = -1;
    private int adHeight = -1;

    /**
     * Default layout, replaced when local extras supply "facebookLayoutId" or "LayoutId".
     */
    private int layoutId = R.layout.native_admob_banner;

    /**
     * An empty result makes loadBanner fail with ADAPTER_CONFIGURATION_ERROR before any request is
     * made.
     */
    private String getPlacementId(Map<String, String> serverExtras) {
        return MapUtils.getString(serverExtras, "placement_id", "");
    }

    /**
     * An empty markup selects a plain loadAd; otherwise the ad is loaded from this bid markup.
     */
    private String getAdMarkup(Map<String, String> serverExtras) {
        return MapUtils.getString(serverExtras, "adm", "");
    }

    /**
     * Unregisters any earlier view, then builds a fresh NativeAdLayout on each call. It returns
     * null when inflation fails or any step throws, and onAdLoaded turns that null into
     * INTERNAL_ERROR.
     */
    private View buildAdView() {
        nativeBannerAd.unregisterView();

        adLayout = new NativeAdLayout(context);
        // adLayout must exist before this call because the inflater uses it as the parent for
        // layout params.
        View view = inflateAdLayout();
        if (view == null) {
            return null;
        }

        try {
            View admob_native_btn = view.findViewById(R.id.admob_native_btn);
            TextView admob_native_desc = (TextView) view.findViewById(R.id.admob_native_desc);
            TextView admob_native_title = (TextView) view.findViewById(R.id.admob_native_title);
            ImageView admob_native_ad_sign = (ImageView) view.findViewById(R.id.admob_native_ad_sign);
            FrameLayout ad_choices_container = (FrameLayout) view.findViewById(R.id.ad_choices_container);

            // Throws when the layout has no icon container; the catch below turns that into a null
            // result.
            MediaView iconMediaView = createIconMediaView(view);
            if (admob_native_ad_sign != null) {
                admob_native_ad_sign.setVisibility(View.VISIBLE);
            }
            if (admob_native_title != null) {
                admob_native_title.setText(nativeBannerAd.getAdvertiserName());
            }
            if (admob_native_desc != null) {
                admob_native_desc.setText(nativeBannerAd.getAdBodyText());
            }
            // instanceof is false for null, so a missing button is skipped, and a non-text button
            // keeps its own content.
            if (admob_native_btn instanceof TextView) {
                ((TextView) admob_native_btn).setText(nativeBannerAd.getAdCallToAction());
            }

            // Add the AdChoices icon
            if (ad_choices_container != null) {
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adLayout);
                ad_choices_container.addView(adOptionsView);
            }

            // With the defaults, width -1 fills the parent and height is 50dp converted to pixels.
            adLayout.addView(view, new FrameLayout.LayoutParams(adWidth, adHeight));

            // Only the call-to-action view ends up clickable; the other views passed here are
            // ignored.
            List<View> clickableViews = collectClickableViews(
                    admob_native_title, admob_native_desc, iconMediaView, admob_native_btn);

            nativeBannerAd.registerViewForInteraction(
                    view,
                    iconMediaView,
                    clickableViews);

            return adLayout;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inflates without attaching to adLayout and returns null on any Throwable, including a bad
     * layoutId.
     */
    private View inflateAdLayout() {
        try {
            return LayoutInflater.from(context).inflate(layoutId, adLayout, false);
        } catch (Throwable e1) {
            e1.printStackTrace();
            return null;
        }
    }

    @Override
    protected void loadBanner(Context context,
                     CustomEventBanner.CustomEventBannerListener customEventBannerListener,
                     Map<String, Object> localExtras,
                     Map<String, String> serverExtras) {
        this.context = context;
        this.bannerListener = customEventBannerListener;
        // Set before applyLocalExtras so an "adHeight" extra can override it; 50dp on a density of
        // 2.0 gives 100 px, assuming dpToPx scales dp by density.
        this.adHeight = DisplayUtils.dpToPx(context, 50.0F);

        applyLocalExtras(localExtras);

        String placementId = getPlacementId(serverExtras);
        // isEmpty also covers a null placement id.
        if (TextUtils.isEmpty(placementId)) {
            Log.e("FacebookNativeBannerWrapper", "Placement ID is null or empty.");
            this.bannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Without the Facebook client, the load fails at once and no ad object is created.
        if (!FacebookUtils.isFacebookInstalled(context)) {
            Log.d("FacebookNativeBannerWrapper", "Facebook client not install.");
            this.bannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        try {
            String adm = getAdMarkup(serverExtras);

            // The ad is given the application context, while the stored context is used to build
            // the views.
            nativeBannerAd = new NativeBannerAd(context.getApplicationContext(), placementId);
            // Routes load, error and click callbacks to this wrapper.
            nativeBannerAd.setAdListener(FacebookNativeBannerWrapper.this);

            // Request an ad, from the bid markup if one was given
            if (TextUtils.isEmpty(adm)) {
                nativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            } else {
                nativeBannerAd.loadAdFromBid(adm, NativeAdBase.MediaCacheFlag.ALL);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any throwable from creating or loading the ad is reported as NETWORK_NO_FILL.
            bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }

    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d("FacebookNativeBannerWrapper", "Ad clicked");
        bannerListener.onBannerClicked();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.e("FacebookNativeBannerWrapper", "Ad loaded");

        // The view can be built only here, because the advertiser name, body text and
        // call-to-action come from the loaded ad.
        View view = buildAdView();
        if (view != null) {
            bannerListener.onBannerLoaded(view);
        } else {
            bannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.e("FacebookNativeBannerWrapper",
                "Ad failed to load: " + error.getErrorMessage());
        bannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d("FacebookNativeBannerWrapper", "Ad impression");
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        Log.d("FacebookNativeBannerWrapper", "Media downloaded");
    }

    @Override
    protected void onInvalidate() {
        // Clearing adLayout lets a later buildAdView create a new one.
        if (adLayout != null) {
            Views.removeFromParent(adLayout);
            adLayout = null;
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd.destroy();
        }
    }

    /**
     * "facebookLayoutId" wins over "LayoutId". Each value is cast to Integer, so a value of
     * another type throws. A null map leaves every default in place.
     */
    private void applyLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("facebookLayoutId")) {
                this.layoutId = (Integer) localExtras.get("facebookLayoutId");
            } else if (localExtras.containsKey("LayoutId")) {
                this.layoutId = (Integer) localExtras.get("LayoutId");
            }

            if (localExtras.containsKey("adWidth")) {
                this.adWidth = (Integer) localExtras.get("adWidth");
            }

            if (localExtras.containsKey("adHeight")) {
                this.adHeight = (Integer) localExtras.get("adHeight");
            }
        }
    }

    /**
     * Returns a list holding only actionView when it is non-null, and an empty list otherwise.
     */
    private List<View> collectClickableViews(TextView title,
                                             TextView description,
                                             MediaView icon,
                                             View actionView) {
        List<View> clickableViews = new ArrayList<>();
        if (actionView != null) {
            clickableViews.add(actionView);
        }
        return clickableViews;
    }

    /**
     * Creates the icon media view and adds it to the icon container.
     *
     * @return media view.
     */
    private MediaView createIconMediaView(View layout) {
        // The layout must define ad_icon_container, or this throws.
        FrameLayout media_view_container = layout.findViewById(R.id.ad_icon_container);
        if (media_view_container == null) {
            throw new NullPointerException("Please define icon MediaView container");
        }
        MediaView mediaView = new MediaView(context);
        media_view_container.addView(mediaView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mediaView.setVisibility(View.VISIBLE);

        // The container is shown explicitly, in case the layout hides it by default.
        media_view_container.setVisibility(View.VISIBLE);
        return mediaView;
    }

}
