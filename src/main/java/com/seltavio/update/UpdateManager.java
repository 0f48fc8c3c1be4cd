/*
 * Offers an update dialog based on JSON from PromoteHelper, throttled by a counter stored under
 * "ULC". A counter of 0 or 6 allows a check. Choosing later or cancelling sets it to 1, and each
 * call to incrementUpdateCounter moves it up until it reaches 6. Accepting resets it to 0 and
 * stores the offered version under "VCOL", so that version is not offered again.
 */
package com.seltavio.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.cc.promote.config.PromoteHelper;
import com.seltavio.beautycamera.R;
import com.seltavio.util.AppHelper;
import com.seltavio.util.UrlHelper;
import com.seltavio.analytics.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	public boolean checkForUpdate(final Context context){
			
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int counter = prefs.getInt("ULC", 0);
		// Example: a counter of 3 skips the check; it goes ahead only at 0 or 6.
		if(counter != 0 && counter != 6)
			return false;
		String json = PromoteHelper.getUpdateInfo(context);	
		if(json != null && !json.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(json);
				// No dialog when the package named in the JSON is already installed.
				if(AppHelper.isPackageInstalled(context, jsonObject.getString("package")))
							return false;
						int type = jsonObject.getInt("type"); 
                        // Only update types 1 and 3 are offered.
                        if (type != 1 && type != 3) {
                            return false;
                        }
						final int updateVer = jsonObject.getInt("update_ver");
						// With no version stored, the installed version code is the baseline, so
						// the update version must be newer than the app itself.
						int lastVer = prefs.getInt("VCOL", AppHelper.getVersionCode(context));
						
						// Example: baseline 40 and update_ver 42 show the dialog and return true;
						// update_ver 40 returns false.
						if(updateVer > lastVer){
							showUpdateDialog(context, jsonObject.getString("url_market"), jsonObject.getString("info"), updateVer);
							return true;
                        }
			} catch (JSONException e) {
				// Malformed or incomplete JSON is reported to analytics and the method returns
				// false.
				AnalyticsTracker.trackException(context, "UpdateManager--1", e, false);
				e.printStackTrace();
			} catch (Exception e){
				AnalyticsTracker.trackException(context, "UpdateManager--2", e, false);
				e.printStackTrace();	
			}			
		}
		return false; 
	}

	private void showUpdateDialog(final Context context, final String marketUrl, final String info, final int updateVer) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle(R.string.tip);		
		builder.setMessage(info);
		builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				// commit writes synchronously, so the new version and the reset counter are stored
				// before the store URL opens.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("VCOL", updateVer);
				editor.putInt("ULC", 0);
                editor.commit();
				UrlHelper.openUrl(context, marketUrl);
			}
		});
		builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Setting 1 starts the countdown that incrementUpdateCounter advances.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("ULC", 1);
                editor.commit();
				dialog.dismiss();
			}			
		});
		// Dismissing the dialog without a button counts the same as choosing later.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("ULC", 1);
                editor.commit();
			}		
		});
		
		builder.show();
	}

	public void incrementUpdateCounter(Context context){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int counter = prefs.getInt("ULC", 0);
		
		// Counts 1 through 5 up by one and leaves 0 and 6 unchanged; for example, 5 becomes 6, and
		// 6 then allows a check on every call until a button resets it.
		if(counter > 0 && counter < 6){
			counter = counter + 1;
			prefs.edit().putInt("ULC", counter).commit();
		}
	}
}
