/*
 * Shows the legal page inside a WebView and hides the progress bar once loading reaches 100. Link
 * taps stay inside the same WebView. Saving passwords and form data is turned off. A static flag
 * can also make onCreate open the same URL in an external browser, after which the flag is
 * cleared. The back key starts SettingActivity and finishes this screen.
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

public class LegalActivity extends BaseActivity {

	private ProgressBar progressBar;
	private WebView webView;
	/**
	 * Because the flag is static, it is shared across instances; onCreate reads it once and then
	 * resets it, so a later creation does not reopen the browser.
	 */
	private static boolean openInBrowser = false;
	
	/** Called when the activity is first created. */
	@SuppressLint({ "JavascriptInterface", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		if (viewError)
			return;

		progressBar = (ProgressBar) findViewById(R.id.More_pb);
		webView = (WebView) findViewById(R.id.More_webView);

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Progress is reported from 0 to 100, and the bar is hidden only at 100, so a page
				// that stalls keeps the bar visible.
				if (progress == 100)
					progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	 // Loading the URL here and returning true keeps every navigation inside this
		    	 // WebView instead of handing it to another app.
		    	 view.loadUrl(url);
		       return true;
		    }
		});

		WebSettings setting = webView.getSettings();
		setting.setSavePassword(false);
		setting.setSaveFormData(false);
		// Set webview url
		String url = "https://app-site.example/website/PhotoApp/" + "legal.html";
		webView.loadUrl(url);
		
		if (openInBrowser) openUrlInBrowser(url);
		openInBrowser = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			returnToSettings();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void returnToSettings(){
		
		startActivity(new Intent(this, SettingActivity.class));
		finish();
		
	}
	
	public void openUrlInBrowser(String url) {
    	Uri uri = Uri.parse(url);  
		Intent intent  = new  Intent(Intent.ACTION_VIEW,uri);
		// The new-task flag starts the browser in its own task, separate from this activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		startActivity(intent);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// A screen view is logged on each start, including returns from the background.
		AnalyticsTracker.trackScreenAll(this, "Legal");
	}
}
