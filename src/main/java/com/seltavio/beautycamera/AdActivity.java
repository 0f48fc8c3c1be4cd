/*
 * First activity at launch: it records itself in AppState and resets the daily gift box flag on
 * the first open of each calendar day. It then routes by OpenGL ES 2 support. On supported devices
 * it hands itself to the interstitial ad manager and either opens EntryActivity or, when started
 * through restart, finishes at once. On devices without support it shows a dialog that closes the
 * app.
 */
package com.seltavio.beautycamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.seltavio.ads.InterstitialAdManager;
import com.seltavio.beautycamera.settings.AppState;
import com.seltavio.util.AppHelper;
import com.seltavio.analytics.AnalyticsPrefs;
import cc.promote.mobvista.MobvistaHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AdActivity extends Activity {

    /**
     * Relaunches this activity with the restart extra, so the routing hands it to the ad manager
     * again and then finishes instead of opening EntryActivity.
     */
    public static void restart(Context context) {
        Intent in = new Intent();
        in.putExtra("restart", true);
        in.setComponent(new ComponentName(context.getApplicationContext(),
                AdActivity.class));
        context.startActivity(in);
    }

    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.activity = this;
        startBackgroundTask();
        recordOpenDate();
        checkAndRoute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobvistaHelper.onActivityResume();
    }

    /**
     * Dates are formatted in the device's local time zone as yyyy-MM-dd; a missing stored date
     * counts as a new day.
     */
    private void recordOpenDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(cal.getTime());
        // The flag is set to true only when the day changes, so a false stored earlier on the same
        // day is kept.
        if (!today.equals(AnalyticsPrefs.getString(this, "ABDate", null))) {
            AnalyticsPrefs.setString(this, "ABDate", today);
            AnalyticsPrefs.setShowGiftBox(this, true);
        }
    }

    private void checkAndRoute(){
        if(AppHelper.isOpenGlEs2Supported(this)){
            InterstitialAdManager.getInstance().setActivity(this);
            if(getIntent() != null && getIntent().getBooleanExtra("restart", false)){
                finish();
            }else{
                openEntryActivity();
            }
        }else{
            showNoOpenGlDialog();
        }
    }

    private void openEntryActivity(){

        // Stores a true flag under the entry activity's class name before it starts.
        AnalyticsPrefs.setBoolean(this, EntryActivity.class.getName(), true);
        startActivity(new Intent(this, EntryActivity.class));
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets checkAndRoute see the restart extra from the new launch, not
        // the original one.
        setIntent(intent);
        checkAndRoute();
    }

    private void startBackgroundTask(){
        try{
            new AsyncTask<Void,Void,Void>(){
                @Override
                protected Void doInBackground(Void... voids) {
                    return null;
                }
            }.execute();
        }catch(Exception e){

        }



    }

    private void showNoOpenGlDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.no_opengl20);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closes the activity together with the dialog, since the editor cannot run
                // without OpenGL ES 2.
                finish();
            }
        });
        AlertDialog msgDialog = builder.create();
        msgDialog.show();
    }
}
