/*
 * Process-wide holder for one Context. init stores it only on the first call and ignores later
 * ones. getInstance throws IllegalStateException until init has run, so init must come before any
 * use, such as OrientationManager's construction.
 */
package com.seltavio.beautycamera.util;

import android.content.Context;

public class AppContext {

	private static AppContext instance;

	private final Context context;

	private AppContext(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new AppContext(context);
		}
	}

	public static AppContext getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Android context was not initialized.");
		}

		return instance;
	}

	public Context getContext() {
		return context;
	}

}
