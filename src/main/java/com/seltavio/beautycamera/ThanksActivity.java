/*
 * Shows a fixed thank-you web page inside a WebView, hiding the progress bar once loading reports
 * 100 and keeping followed links inside the same WebView. Back returns to LanguageSettingActivity
 * instead of the previous screen. openUrl hands a URL to an external viewer in a new task.
 */
package com.seltavio.beautycamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.seltavio.analytics.AnalyticsTracker;

public class ThanksActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    private static boolean openInBrowserPending = false;

    @SuppressLint("JavascriptInterface")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        if (viewError) return;

        progressBar = findViewById(R.id.More_pb);
        webView = findViewById(R.id.More_webView);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only exactly 100 hides the bar, and nothing shows it again, so later page loads
                // in this WebView run without a visible progress indicator.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link in this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webView.loadUrl("https://apps.example/website/app/language/thanks_bc.html");

        if(openInBrowserPending){
            openUrl("https://apps.example/website/app/language/thanks_bc.html");
            openInBrowserPending = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Starting LanguageSettingActivity and then calling finish means this screen is not
            // left on the back stack.
            goToLanguageSettings();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToLanguageSettings() {
        Intent intent = new Intent(this, LanguageSettingActivity.class);
        startActivity(intent);
        finish();
    }

    public void openUrl(final String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK opens the viewer in its own task rather than on top of this
        // activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenAll(this, "Thanks");
    }
}
