// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): the crash reporting kit, which
// here collects and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
