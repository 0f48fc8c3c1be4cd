/*
 * Handles launches that come from a messenger: it logs analytics, sets an AnalyticsPrefs boolean
 * keyed by the EntryActivity class name, and starts EntryActivity. The most recent instance is
 * kept in a static field, so other activities can ask isInSameTask whether they run in the same
 * task. onDestroy clears that field only when it still refers to the instance being destroyed.
 */
package com.seltavio.beautycamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltavio.analytics.AnalyticsPrefs;
import com.seltavio.analytics.AnalyticsTracker;

import cc.promote.mobvista.MobvistaHelper;

public class MessengerReplyActivity extends Activity {

	/**
	 * Holds the most recently created instance until it is destroyed; isInSameTask compares against
	 * it.
	 */
	public static MessengerReplyActivity instance;
	
	/**
	 * Returns true only when a live, non-finishing instance exists and the given activity has the
	 * same task id; a null activity gives false.
	 */
	public static boolean isInSameTask(Activity activity) {
		if (instance == null || instance.isFinishing())
			return false;
		if (activity == null)
			return false;
		if (activity.getTaskId() == instance.getTaskId())
			return true;
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		AnalyticsTracker.trackEvent(this, "FromMessenger", "", "");
		AnalyticsTracker.trackAction(this, "FromMessenger");
		AnalyticsTracker.trackDebugEvent(this, "Flow", "FromMessenger", "");
				
		// The flag is stored under EntryActivity's class name before that activity is started.
		AnalyticsPrefs.setBoolean(this, EntryActivity.class.getName(), true);
		startActivity(new Intent(this, EntryActivity.class));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobvistaHelper.onActivityResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check stops an older instance's destruction from clearing a newer instance's
		// reference.
		if (instance == this)
			instance = null;
	}
}
