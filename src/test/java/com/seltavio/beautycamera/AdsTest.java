/*
 * Robolectric tests of the app's ad paths, driven through real screens. The remote configuration
 * saved with GlobalConfigManager decides whether the banner space shows and what interstitial
 * schedule AdConfig returns. A screen opened without a launcher starts AdActivity again with a
 * "restart" extra, and the launcher sets a once-per-day app wall flag. MoPub custom banners,
 * created and loaded by reflection as MoPub itself would, report to a recording listener. Each
 * test builds its app with Start.device() and opens screens with Start.open, and tearDown runs
 * HomeJobsTest.endProcess after every test.
 */
package com.seltavio.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.cc.promote.config.GlobalConfigManager;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.seltavio.analytics.AnalyticsPrefs;
import com.seltavio.beautycamera.ads.AdConfig;
import com.seltavio.beautycamera.ads.model.AdInterval;
import com.seltavio.beautycamera.settings.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Ads through the stand-ins, which fill none: banners, the app wall button and MoPub's custom banners. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Goes in through the package manager's launch intent, the same entry the home screen uses, so
     * the first screen is AdActivity. The second argument only names the screen.
     */
    private static Activity launch(Application app) throws Exception {
        return Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "ads-launcher");
    }

    @After
    public void tearDown() throws InterruptedException {
        HomeJobsTest.endProcess();
    }

    @Test
    public void bannerSpaceOfAScreenFollowsTheRemoteSettingAndBringsBackTheLauncher() throws Exception {
        Application app = Start.device();
        GlobalConfigManager.saveGlobalConfig(app, "{\"banner\":\"0\"}");
        // The launcher's own start of the home screen is taken off its queue and dropped, because
        // the home screen is opened directly on the next line.
        shadowOf(launch(app)).getNextStartedActivity();
        // With "banner" set to "0" the ad container is GONE, not just empty.
        Activity home = Start.open(new Intent(app, EntryActivity.class), "ads-home-hidden");
        assertEquals(View.GONE, home.findViewById(R.id.ad).getVisibility());

        // A screen restored without the launcher (a new process) brings it back to host the ads; it
        // opens nothing else.
        AppState.activity = null;
        GlobalConfigManager.saveGlobalConfig(app, "{\"banner\":\"1\"}");
        home = Start.open(new Intent(app, EntryActivity.class), "ads-home-shown");
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad).getVisibility());
        // Asked by the screen and again by its banner's load.
        Intent restart = shadowOf(home).getNextStartedActivity();
        // Drains every start the home screen queued. The comment above expects two, and each must
        // target AdActivity with restart=true.
        for (Intent again = restart; again != null; again = shadowOf(home).getNextStartedActivity()) {
            assertEquals(AdActivity.class.getName(), again.getComponent().getClassName());
            assertTrue(again.getBooleanExtra("restart", false));
        }
        // Opening the restart intent gives the activity that AppState.activity now points to. It
        // finishes at once and starts nothing, so the home screen stays on top.
        Activity launcher = Start.open(restart, "ads-restart");
        assertSame(launcher, AppState.activity);
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // No banner fills: the space stays empty.
        Start.settle();
        assertEquals(0, ((android.view.ViewGroup) home.findViewById(R.id.ad)).getChildCount());
    }

    @Test
    public void restartDeliveredToARunningLauncherOpensNothing() throws Exception {
        Application app = Start.device();
        // setup() runs the launcher through its whole start, which queues the home screen checked
        // just below.
        ActivityController<AdActivity> launcher = Robolectric.buildActivity(AdActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertEquals(EntryActivity.class.getName(),
                shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
        // AdActivity.restart queues a restart intent on the launcher's shadow. The next line hands
        // it to the running launcher as a new intent, not a new activity.
        AdActivity.restart(launcher.get());
        launcher.newIntent(shadowOf(launcher.get()).getNextStartedActivity());
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }

    @Test
    public void launcherShowsTheAppWallButtonOnTheCameraOncePerDay() throws Exception {
        // Starts from a fresh process, so the launcher runs its first-start work again.
        HomeJobsTest.freshProcess();
        Application app = Start.device();
        // A camera must exist for the camera screen to open; CameraAsDefault then sends the home
        // screen straight on to it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CameraAsDefault", true).commit();
        // A stored day in the past makes this launch count as a new day. The gift box flag starts
        // false so the test can see it change.
        AnalyticsPrefs.setString(app, "ABDate", "2001-01-01");
        AnalyticsPrefs.setShowGiftBox(app, false);
        Intent next = shadowOf(launch(app)).getNextStartedActivity();
        next = shadowOf(Start.open(next, "ads-home")).getNextStartedActivity();
        Activity camera = Start.open(next, "ads-camera");
        // The launcher rewrote ABDate to today in the same yyyy-MM-dd form, which makes the second
        // launch below a same-day launch.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), AnalyticsPrefs.getString(app, "ABDate", null));
        View appWall = camera.findViewById(R.id.appwall);
        assertEquals(View.VISIBLE, appWall.getVisibility());
        appWall.performClick();

        // Later the same day the launcher leaves the flag as it is.
        AnalyticsPrefs.setShowGiftBox(app, false);
        launch(app);
        assertFalse(AnalyticsPrefs.isShowGiftBox(app));
    }

    @Test
    public void adScheduleAndBannerStateComeFromTheRemoteConfiguration() throws Exception {
        Application app = Start.device();
        // With nothing saved, the schedule is start 3, step 3.
        AdInterval interval = AdConfig.getInterstitialConfig(app);
        assertEquals(3, interval.getStart());
        assertEquals(3, interval.getInterval());
        // The "interstitial" value is itself a JSON string inside the outer JSON, hence the double
        // escaping. The JSON it holds is {"start":2,"step":5}.
        GlobalConfigManager.saveGlobalConfig(app, "{\"interstitial\":\"{\\\"start\\\":2,\\\"step\\\":5}\"}");
        interval = AdConfig.getInterstitialConfig(app);
        assertEquals(2, interval.getStart());
        assertEquals(5, interval.getInterval());
        // A missing "start" falls back to 3 while "step" is still read, giving start 3 and step 4.
        GlobalConfigManager.saveGlobalConfig(app, "{\"interstitial\":\"{\\\"step\\\":4}\"}");
        assertEquals(3, AdConfig.getInterstitialConfig(app).getStart());
        assertEquals(4, AdConfig.getInterstitialConfig(app).getInterval());
        // An unparsable "interstitial" string gives the default step of 3 again.
        GlobalConfigManager.saveGlobalConfig(app, "{\"interstitial\":\"not json\"}");
        assertEquals(3, AdConfig.getInterstitialConfig(app).getInterval());

        // Banner cases checked: no key and "0" hide the banner; "1" and "2" show it.
        assertEquals(AdConfig.BannerState.HIDE, AdConfig.getBannerState(app));
        GlobalConfigManager.saveGlobalConfig(app, "{\"banner\":\"0\"}");
        assertEquals(AdConfig.BannerState.HIDE, AdConfig.getBannerState(app));
        GlobalConfigManager.saveGlobalConfig(app, "{\"banner\":\"1\"}");
        assertEquals(AdConfig.BannerState.SHOW, AdConfig.getBannerState(app));
        GlobalConfigManager.saveGlobalConfig(app, "{\"banner\":\"2\"}");
        assertEquals(AdConfig.BannerState.SHOW, AdConfig.getBannerState(app));
    }

    /** Records what a custom banner reports to MoPub. */
    static class Listener implements CustomEventBanner.CustomEventBannerListener {
        /**
         * Keeps every report in call order: a View for a load, a MoPubErrorCode for a failure and
         * the string "clicked" for a click. The toString of the list can then be compared whole,
         * e.g. "[NO_FILL]".
         */
        final List<Object> reports = new ArrayList<>();

        @Override
        public void onBannerLoaded(View bannerView) {
            reports.add(bannerView);
        }

        @Override
        public void onBannerFailed(MoPubErrorCode errorCode) {
            reports.add(errorCode);
        }

        @Override
        public void onBannerClicked() {
            reports.add("clicked");
        }
    }

    /** As MoPub runs a custom banner: created by its class name, loadBanner with the app's local extras. */
    private static List<Object> load(Context context, String name, Map<String, String> serverExtras) throws Exception {
        // The class is found by simple name inside com.mopub.mobileads. newInstance needs a public
        // no-argument constructor.
        CustomEventBanner banner = (CustomEventBanner) Class.forName("com.mopub.mobileads." + name).newInstance();
        Map<String, Object> localExtras = new HashMap<>();
        // A 50dp height in pixels: at density 1.0 this is 50, at 3.0 it is 150. Math.round of a
        // float gives an int, which is stored boxed.
        localExtras.put("adHeight", Math.round(50 * context.getResources().getDisplayMetrics().density));
        localExtras.put("LayoutId", com.cc.promote.adlib.R.layout.native_ad);
        localExtras.put("adChoicePosition", 0);
        localExtras.put("adMopubId", "YOUR_MOPUB_BANNER_AD_UNIT_ID");
        // loadBanner is looked up on CustomEventBanner and made accessible so this package can
        // call it. invoke still runs the subclass's override.
        Method loadBanner = CustomEventBanner.class.getDeclaredMethod("loadBanner", Context.class,
                CustomEventBanner.CustomEventBannerListener.class, Map.class, Map.class);
        loadBanner.setAccessible(true);
        Listener listener = new Listener();
        loadBanner.invoke(banner, context, listener, localExtras, serverExtras);
        // Runs the callbacks the banner posted to the main thread, so their reports are in the
        // list before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return listener.reports;
    }

    @Test
    public void moPubCustomBannersReportTheirFailureWhenNoAdFills() throws Exception {
        Application app = Start.device();
        Activity home = Start.open(new Intent(app, EntryActivity.class), "ads-mopub");
        Map<String, String> server = new HashMap<>();
        server.put("banner", "1");
        // The configuration banner keeps its server extras as the remote configuration.
        assertEquals("[NO_FILL]", load(home, "GlobalConfigBanner", server).toString());
        assertEquals(AdConfig.BannerState.SHOW, AdConfig.getBannerState(app));

        // The house banner: no offers configured, then only offers of installed apps.
        assertEquals("[ADAPTER_CONFIGURATION_ERROR]", load(home, "RecommendNativeBanner", server).toString());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.seltavio.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        JSONArray offers = new JSONArray().put(new JSONObject().put("package", "com.seltavio.installed")
                .put("app_name", "Installed").put("app_cover", "/covers/installed.png"));
        // The only offer is for the package installed just above, so no offer is left to show and
        // the result is NETWORK_NO_FILL.
        GlobalConfigManager.saveGlobalConfig(app, new JSONObject().put("self_ads", offers.toString()).toString());
        assertEquals("[NETWORK_NO_FILL]", load(home, "RecommendNativeBanner", server).toString());

        // Facebook's banner: no placement, then no Facebook app.
        assertEquals("[ADAPTER_CONFIGURATION_ERROR]", load(home, "FacebookNativeBannerWrapper", server).toString());
        server.put("placement_id", "123_456");
        // With a placement_id present the wrapper gets past its configuration check and fails
        // later with INTERNAL_ERROR.
        assertEquals("[INTERNAL_ERROR]", load(home, "FacebookNativeBannerWrapper", server).toString());
    }

    @Test
    public void houseBannerShowsAnOfferOfAnAppNotInstalled() throws Exception {
        Application app = Start.device();
        Activity home = Start.open(new Intent(app, EntryActivity.class), "ads-house");
        JSONArray offers = new JSONArray().put(new JSONObject().put("package", "com.seltavio.collage")
                .put("app_name", "Collage Maker").put("app_des", "Grids and frames").put("action", "Install")
                .put("market_url", "market://details?id=com.seltavio.collage").put("app_cover", "/covers/collage.png"));
        GlobalConfigManager.saveGlobalConfig(app, new JSONObject().put("self_ads", offers.toString()).toString());
        // Empty server extras are enough here; the offer comes from the saved configuration.
        List<Object> reports = load(home, "RecommendNativeBanner", new HashMap<>());
        // The first report is the view passed to onBannerLoaded, so the load succeeded with this
        // offer.
        View banner = (View) reports.get(0);
        assertEquals("Collage Maker", ((TextView) banner.findViewById(R.id.admob_native_title)).getText().toString());
        assertEquals("Install", ((TextView) banner.findViewById(R.id.admob_native_btn)).getText().toString());
        ((android.view.ViewGroup) banner).getChildAt(0).performClick();
        assertEquals("[" + banner + ", clicked]", reports.toString());
        // The click starts an activity whose data is the offer's market_url.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.seltavio.collage", market.getDataString());

        // A device with no store and nothing else that opens the link: the click opens nothing.
        shadowOf(app).clearNextStartedActivities();
        // checkActivities(true) makes Robolectric refuse to start an activity nothing resolves.
        // The banner still reports the click, but no activity is recorded.
        shadowOf(app).checkActivities(true);
        ((android.view.ViewGroup) banner).getChildAt(0).performClick();
        assertEquals("[" + banner + ", clicked, clicked]", reports.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
