/*
 * Application entry point that stores itself in a static field and then, in order, initializes
 * AppContext, installs a crash handler, starts Crashlytics, records first-run preferences and
 * configures the Mobvista ad helper. MultiDex is installed in attachBaseContext, which the
 * platform runs before onCreate, so classes in secondary dex files can be loaded by the time these
 * initializers run.
 */
package com.seltavio.beautycamera;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.AppContext;
import com.seltavio.util.AppHelper;
import com.seltavio.util.CrashHandler;

import cc.promote.mobvista.MobvistaConfig;
import cc.promote.mobvista.MobvistaHelper;
import io.fabric.sdk.android.Fabric;

public class BeautyCameraApplication extends Application {

    /**
     * Assigned in onCreate; getInstance returns null until the application object has been
     * created.
     */
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        installExceptionHandler();
        initCrashlytics();
        setupFirstRun();
        initMobvista();
    }

    private void initMobvista() {
        // The anonymous config supplies the ad library's identifiers and theming; the color
        // getters return resource IDs, while the last two return hex strings.
        MobvistaConfig mConfig = new MobvistaConfig() {
            @Override
            public String getPackageName() {
                return BeautyCameraApplication.this.getPackageName();
            }

            @Override
            public String getAppId() {
                return "YOUR_MOBVISTA_APP_ID";
            }

            @Override
            public String getAppKey() {
                return "YOUR_MOBVISTA_APP_KEY";
            }

            @Override
            public String getPlacementId() {
                return "YOUR_MOBVISTA_PLACEMENT_ID";
            }

            @Override
            public int getTitleColor() {
                return android.R.color.white;
            }

            @Override
            public int getTitleTextColor() {
                return android.R.color.white;
            }

            @Override
            public int getToolbarColor() {
                return R.color.colorPrimaryDark;
            }

            @Override
            public int getBackColor() {
                return android.R.color.white;
            }

            @Override
            public int getIconColor() {
                return android.R.color.white;
            }

            @Override
            public String getBackgroundColorHex() {
                return "#272727";
            }

            @Override
            public String getTransparentBackgroundColorHex() {
                return "#B2272727";
            }

        };
        // init receives the config before load is first called; BaseActivity.onResume calls load
        // again on every resume.
        MobvistaHelper.init(this, mConfig);
        MobvistaHelper.load();
    }

    private void setupFirstRun() {
        // NewUser defaults to true, so on a fresh install this branch runs once and writes false,
        // and every later launch skips it.
        AppState.newUser = Preferences.getBoolean(this, "NewUser", true);
        if (AppState.newUser) {
            // The version code at first launch is stored as the start version, and two feature
            // flags are set to false at the same time.
            Preferences.setStartVersion(this, AppHelper.getVersionCode(this));
            Preferences.putBoolean(this, "NewUser", false);
            Preferences.putBoolean(this, "ShowBlurBg", false);
            Preferences.putBoolean(this, "New_emoji", false);
        }
    }

    private void initCrashlytics() {
        // Fabric.with runs only if Fabric has not already been initialized.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
    }

    private void installExceptionHandler() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is replaced only when it is not already a CrashHandler, so a second
        // call does not install another one; any other existing handler is replaced as the
        // default.
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
