/*
 * Shows a two-row developer console: row 0 reports the last GPU render test time stored in
 * preferences under "TestTime", and row 1 shows the strategy held in adStrategy. onCreate loads
 * adStrategy and wires the back view and the list clicks to listener classes in this package.
 * Tapping row 0 calls runRenderTest, which shows a progress dialog and starts RenderTestTask on a
 * new thread. That task stores the time and posts RefreshTask to the UI thread, which calls
 * dismissProgress and then refreshAdapter. ItemClickListener writes adStrategy directly, which
 * needs its package-level access.
 */
package com.seltavio.beautycamera.developer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavio.beautycamera.BaseActivity;
import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.SettingActivity;
import com.seltavio.beautycamera.settings.Preferences;

/**
 * Developer Console Activity
 */
public class DeveloperConsoleActivity extends BaseActivity {

    private ListView settingList;
    private ProgressDialog progressDialog;
    /**
     * Strategy shown in row 1: ConsoleAdapter maps 0 to "Banner Ad" and 1 to "Interstitial Ad",
     * and any other value leaves the detail text empty; ItemClickListener flips it between 0 and
     * 1.
     */
    int adStrategy = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);
        // viewError is inherited from BaseActivity; when it is set, the rest of setup is skipped
        // and settingList stays null, while refreshAdapter needs the list set below.
        if (viewError) {
            return;
        }

        adStrategy = Preferences.getInterstitialStrategy(this);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(BackClickListener.create(this));

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Developer Console");

        settingList = (ListView) findViewById(R.id.setting_list);
        ConsoleAdapter adapter = new ConsoleAdapter(this);
        // The adapter has no data list: this count fixes the number of rows and getView fills each
        // row by its position, so adding a row means raising the count and adding a case there.
        adapter.setCount(2);
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(com.seltavio.beautycamera.developer.ItemClickListener.create(this));
    }

    /**
     * Called from BackClickListener; it does the same steps as returnToSettings, opening
     * SettingActivity and finishing this activity.
     */
    final void onBackButtonClick() {
        startActivity(new Intent(this, SettingActivity.class));
        finish();
    }


    /**
     * List adapter for the console entries.
     */
    private class ConsoleAdapter extends BaseAdapter {

        private Context context;
        private int count;

        public ConsoleAdapter(Context context) {
            this.context = context;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        private class ViewHolder {
            TextView titleView;
            TextView detailView;
        }

        /**
         * Rows are identified only by position, here and in ItemClickListener, so getItem and
         * getItemId return fixed values.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            // A new ViewHolder is inflated and cached in the tag only for a fresh row; a recycled
            // convertView reuses its holder, and its image view is already hidden.
            if (convertView == null) {

                holder = new ViewHolder();
                // Inflated with a null parent, so the root layout parameters of the item layout
                // are not resolved against the ListView.
                view = LayoutInflater.from(context).inflate(R.layout.list_item_subtitle, null);

                TextView title = (TextView) view.findViewById(R.id.title_text);
                holder.titleView = title;

                TextView detail = (TextView) view.findViewById(R.id.detail_text);
                holder.detailView = detail;

                ImageView imageView = (ImageView) view.findViewById(R.id.list_item_image);
                imageView.setVisibility(View.GONE);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            switch (position) {

                case 0:
                    holder.titleView.setText("Run GPU render test");
                    // Reads the value RenderTestTask stored; before any test the default 0 shows
                    // as "Render Time:0ms".
                    long time = Preferences.getLong(DeveloperConsoleActivity.this, "TestTime", 0L);
                    holder.detailView.setText("Render Time:" + time + "ms");
                    break;
                case 1:
                    holder.titleView.setText("Strategy");
                    StringBuilder builder = new StringBuilder();
                    switch (adStrategy) {
                        case 0:
                            builder.append("Banner Ad");
                            break;
                        case 1:
                            builder.append("Interstitial Ad");
                            break;
                    }
                    holder.detailView.setText(builder.toString());
                    break;
            }
            return view;
        }
    }

    /**
     * notifyDataSetChanged makes getView re-read adStrategy and "TestTime"; it must run on the UI
     * thread, which is why RenderTestTask posts RefreshTask with runOnUiThread.
     */
    final void refreshAdapter() {
        ((ConsoleAdapter) settingList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * The dialog is shown first, then the benchmark runs off the UI thread; RefreshTask later
     * dismisses the dialog.
     */
    final void runRenderTest() {
        showProgress("Running....");
        new Thread(RenderTestTask.create(this)).start();
    }

    /**
     * Not cancelable, so back presses and outside taps cannot close it while the test runs; it
     * closes only through dismissProgress.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
    }

    /**
     * The dialog is created lazily and reused; it is shown only when not already showing and the
     * activity is not finishing, and any exception from show is printed, not raised.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            createProgressDialog();
        }

        progressDialog.setMessage(message);
        if (!progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the dialog was never created or is hidden, and exceptions from dismiss are
     * dropped; both RefreshTask and onPause call it.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the dialog on leaving; the test thread keeps running, and its RefreshTask still
        // refreshes the list afterwards.
        dismissProgress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the home option both go through returnToSettings, which starts
        // SettingActivity explicitly instead of using the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToSettings();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnToSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void returnToSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        finish();
    }
}
