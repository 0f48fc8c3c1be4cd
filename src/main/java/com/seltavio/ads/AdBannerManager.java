/*
 * Manages the banner slot in the given activity, whose container has id "ad". scheduleAdCheck
 * finds the container and, unless AdConfig reports HIDE, queues message 0 so that ManagerHandler
 * calls checkAd 100 ms later. checkAd loads a banner into that container through BannerAdLoader.
 * When AppState.activity is null it restarts AdActivity and retries through AdLoadTask 200 ms
 * later. Both listeners it uses make the container visible and, for FAN_NATIVE ads, later call
 * adjustButtonMargin, and destroy removes queued check messages, clears the container and destroys
 * the loader.
 */
package com.seltavio.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cc.promote.BannerAdLoader;
import com.cc.promote.banner.BannerAdCache;
import com.cc.promote.util.ScreenUtil;
import com.mopub.mobileads.MoPubView;
import com.seltavio.beautycamera.AdActivity;
import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.ads.AdConfig;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.util.AppContext;
import com.seltavio.util.DensityUtil;
import com.seltavio.analytics.AnalyticsTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AdBannerManager {
    /**
     * Handler() binds to the constructing thread's looper, so the manager must be built on a
     * looper thread. The handler holds the manager only weakly, so queued messages do not keep it
     * alive.
     */
    final ManagerHandler handler = new ManagerHandler(this);
    BannerAdLoader adLoader;
    Activity activity;
    /**
     * Null until scheduleAdCheck runs findAdContainer, so hideAd and showAd do nothing before
     * then.
     */
    ViewGroup adContainer;

    public AdBannerManager(Activity activity) {
        this.activity = activity;
        this.adLoader = new BannerAdLoader();
    }

    private ViewGroup findAdContainer() {
        adContainer = (ViewGroup) activity.findViewById(R.id.ad);
        return adContainer;
    }

    public void destroy() {
        handler.removeMessages(0);
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        adLoader.destroy();
    }

    public void hideAd() {
        if (adContainer == null) return;
        adContainer.setVisibility(View.GONE);
    }

    public void showAd() {
        if (adContainer == null) return;
        // A HIDE state keeps the container hidden even when showAd is called.
        if (AdConfig.getBannerState(activity) == AdConfig.BannerState.HIDE)
            return;
        adContainer.setVisibility(View.VISIBLE);
    }

    public void scheduleAdCheck() {
        ViewGroup adContainer = findAdContainer();
        if (adContainer == null) return;
        if (AdConfig.getBannerState(activity) == AdConfig.BannerState.HIDE)
            hideAd();
        else
            handler.sendEmptyMessageDelayed(0, 100);
    }

    public void checkAd() {
        // Loading is skipped when BannerAdCache holds this same container instance, including when
        // both are null.
        if (adContainer == BannerAdCache.getInstance().getContainer()) return;
        Log.d("checkAd", "checkAd");
        Map<String, Object> localExtras = new HashMap<String, Object>();
        // These extras go to the banner adapter; RecommendNativeBanner, for example, reads
        // adHeight, LayoutId and adMopubId.
        localExtras.put("adHeight", ScreenUtil.dpToPx(activity, 50));
        localExtras.put("LayoutId", com.cc.promote.adlib.R.layout.native_ad);
        localExtras.put("adChoicePosition", 0);
        localExtras.put("adMopubId", "YOUR_MOPUB_BANNER_AD_UNIT_ID");
        if (AppState.activity == null) {
            AdActivity.restart(activity);
            // Retry once the host activity has been brought back.
            handler.postDelayed(AdLoadTask.create(this, localExtras), 200);
        } else {
            // This loads with AppState.activity rather than the manager's own activity.
            adLoader.load(AppState.activity, "YOUR_MOPUB_BANNER_AD_UNIT_ID", localExtras, adContainer, new ReloadAdListener(this));
        }
    }

    /**
     * Sets a 20 dp left margin on the call button's parent inside the cached MoPubView. A missing
     * view ends the method without change. A parent without FrameLayout params, or with null
     * params, throws an exception that is caught and printed.
     */
    final void adjustButtonMargin(Context context) {
        MoPubView moPubView = BannerAdCache.getInstance().getMoPubView();
        if (moPubView == null) return;
        View callButton = moPubView.findViewById(com.cc.promote.adlib.R.id.admob_native_btn);
        if (callButton == null) return;
        {
            try {
                ViewGroup parent = (ViewGroup) callButton.getParent();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
                params.leftMargin = DensityUtil.dpToPx(context, 20);
                parent.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class ManagerHandler extends Handler {
        WeakReference<AdBannerManager> managerRef;

        public ManagerHandler(AdBannerManager manager) {
            managerRef = new WeakReference<AdBannerManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdBannerManager manager = managerRef.get();
            // The manager was collected while a message was queued, so the event is logged instead
            // of loading.
            if (manager == null) {
                AnalyticsTracker.trackEvent(AppContext.getInstance().getContext(), "Error", "LoadAd", "ManagerDestroyed");
                return;
            }
            manager.checkAd();
        }
    }

}
