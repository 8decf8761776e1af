/*
 * Shows a filtered copy of a bundled HTML page in a WebView. onCreate takes a "url" extra as a
 * filter tag and sets up the WebView with JavaScript, a progress spinner, zoom and a scale chosen
 * from screen size and density. It then calls loadSearchResults, which keeps only the "links1"
 * lines that contain that tag. Tapped links do not load in place; HelloWebViewClient passes each
 * URL to CalculationActivity. One banner, held in a static field on MainmenuActivity, is shared:
 * onResume adds its container to the "ad" layout and onPause removes it again, with rel carrying
 * that layout between the two calls.
 */
package com.mivevan.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SearchActivity extends Activity {

	WebView webview;
	/**
	 * Set false in onCreate; progress callbacks update the bar and spinner only while it is false.
	 */
	boolean exitFlag;
	String tag;
	Context context;
	/**
	 * Found in AdOnResume and cleared in AdOnPause.
	 */
	RelativeLayout rel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before setContentView, so both window features are
		// requested first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		exitFlag = false;
		// The launching intent must carry a "url" extra; it becomes the filter that
		// loadSearchResults uses to pick which "links1" lines to keep.
		tag = getIntent().getExtras().getString("url");

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.webpage);
		setProgressBarVisibility(true);
		final ProgressBar pbar = (ProgressBar) findViewById(R.id.progress_small_title);

		webview = (WebView) findViewById(R.id.webview);
		final Activity activity = this;
		webview.setBackgroundColor(Color.parseColor("#000000"));
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (exitFlag == false) {
					// setProgress uses a 0 to 10000 scale and WebView reports 0 to 100, so 45
					// percent becomes 4500.
					activity.setProgress(progress * 100);
					if (progress == 100) {
						pbar.setVisibility(View.INVISIBLE);
					} else {
						pbar.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setWebViewClient(new HelloWebViewClient());

		// Makes sure the shared banner exists before onResume tries to attach its container.
		createBanner();

		// Enable the zoom.
		webview.getSettings().setBuiltInZoomControls(true);
		// Screen types with no case here keep the WebView's default scale; a normal hdpi phone,
		// for example, matches none of them.
		switch (screenType()) {
		
			case MainmenuActivity.LARGE_LDPI_SCREEN:
			case MainmenuActivity.LARGE_MDPI_SCREEN:
				webview.setInitialScale(120);
				break;
	
			case MainmenuActivity.LARGE_HDPI_SCREEN:
			case MainmenuActivity.EX_LARGE_MDPI_SCREEN:
				webview.setInitialScale(150);
				break;
	
			case MainmenuActivity.EX_LARGE_HDPI_SCREEN:
				webview.setInitialScale(240);
				break;
			}

		loadSearchResults();
	}

	
	/**
	 * Get current device screen size and dpi.
	 * 
     * @return Device type code for the screen size and dpi.
     */
	private int screenType() {

		// Returned when no size and density pair matches, such as small mdpi or xlarge ldpi.
		int screenType = MainmenuActivity.DEFAULT_SCREEN;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// screenLayout packs other flags too, so the mask keeps only the size bits for the
		// comparisons below.
		int screenlayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenlayout == Configuration.SCREENLAYOUT_SIZE_SMALL && metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			screenType = MainmenuActivity.SMALL_LDPI_SCREEN;
		} else if (screenlayout == Configuration.SCREENLAYOUT_SIZE_SMALL && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			screenType = MainmenuActivity.SMALL_HDPI_SCREEN;
		} else if (screenlayout == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			screenType = MainmenuActivity.NORMAL_LDPI_SCREEN;
		} else if (screenlayout == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			screenType = MainmenuActivity.NORMAL_MDPI_SCREEN;
		} else if (screenlayout == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			screenType = MainmenuActivity.NORMAL_HDPI_SCREEN;
		} else if (screenlayout == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH){
			screenType = MainmenuActivity.NORMAL_XHDPI_SCREEN;
		} else if (screenlayout == Configuration.SCREENLAYOUT_SIZE_LARGE && metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			screenType = MainmenuActivity.LARGE_LDPI_SCREEN;
		} else if (screenlayout == Configuration.SCREENLAYOUT_SIZE_LARGE && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			screenType = MainmenuActivity.LARGE_MDPI_SCREEN;
		} else if (screenlayout == Configuration.SCREENLAYOUT_SIZE_LARGE && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			screenType = MainmenuActivity.LARGE_HDPI_SCREEN;
		} else if (screenlayout == Configuration.SCREENLAYOUT_SIZE_XLARGE && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			screenType = MainmenuActivity.EX_LARGE_MDPI_SCREEN;
		} else if (screenlayout == Configuration.SCREENLAYOUT_SIZE_XLARGE && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			screenType = MainmenuActivity.EX_LARGE_HDPI_SCREEN;
		}
		return screenType;
	}

	
	/**
	 * Load the search category from html file.
	 * 
     */
	public void loadSearchResults() {
		try {
			InputStream fileIn = getAssets().open("www/search.html");
			InputStreamReader InputRead = new InputStreamReader(fileIn);
			BufferedReader buffreader = new BufferedReader(InputRead);
			StringBuffer sBuffer = new StringBuffer();

			String line = buffreader.readLine();
			while (line != null) {
				// A "links1" line is kept only if it also contains tag; every other line is kept.
				// Both tests use > 0, so a match at index 0 counts as absent. With tag "mean", a
				// links1 line holding "mean.html" is kept and one holding only "median.html" is
				// dropped.
				if (line.indexOf("links1") > 0) {
					if (line.indexOf(tag) > 0) {
						// readLine strips line endings, so the kept lines are joined with no
						// newlines between them.
						sBuffer.append(line);
					}
				} else {
					sBuffer.append(line);
				}
				line = buffreader.readLine();
			}
			String html = sBuffer.toString();
			// With this base URL, relative links and resources in the page resolve against the www
			// asset folder.
			webview.loadDataWithBaseURL("file:///android_asset/www/", html, "text/html", "utf-8", null);
			webview.getSettings().setAllowFileAccess(true);
			InputRead.close();
		} catch (Exception e) {
			// On any read failure the trace is printed and nothing is loaded into the WebView.
			e.printStackTrace();
		}
	}

	
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent i = new Intent(SearchActivity.this, CalculationActivity.class);
			i.putExtra("url", url);
			startActivity(i);
			return true;
		}
	}

	
	/**
	 * Pauses the banner ad.
	 * 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AdOnPause();
	}


	/**
	 * Resumes the banner ad.
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AdOnResume();
	}

	
	/**
	 * Destroys the web view.
	 * 
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// Exceptions from destroy are ignored.
			webview.destroy();
		} catch (Exception e) {
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * To exit the web view activity.
	 * 
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			// Runs after super.finish, so loading is stopped and history cleared as the activity
			// closes.
			webview.stopLoading();
			webview.clearHistory();
		} catch (Exception e) {
		}
	}
	
	private void createBanner()
	{
			context = this;

			// The banner lives in a static field, so it is built once and reused by later
			// instances.
			if (MainmenuActivity.banner == null)
			{
				MainmenuActivity.banner = new AdViewClass(this);
			}
	}

	
	public void AdOnPause()
	{
		try
		{
			if (MainmenuActivity.banner != null)
			{
				MainmenuActivity.banner.AdOnPause();
				// A view can have only one parent, so the container is removed here so that the
				// next AdOnResume can add it again.
				rel.removeAllViews();
			}
		}
		catch (Exception e)
		{
		}
	}

	
 	public void AdOnResume()
 	{
		try
		{
			if (MainmenuActivity.banner != null)
			{
				rel = (RelativeLayout)this.findViewById(R.id.ad);
				// Any exception here, including from addView, is swallowed and the banner simply
				// does not show.
				rel.addView(AdViewClass.container);
				MainmenuActivity.banner.AdOnResume();
			}
		}
		catch (Exception e)
		{
		}
	}
	

	 @Override
		public boolean onKeyDown(int keycode,KeyEvent e) {
			switch (keycode) {
				// Back calls finish, which also stops the WebView, and reports the key as handled.
				case KeyEvent.KEYCODE_BACK:
					try{
					finish();
					return true;
					}catch(Exception d){}
				}

				return super.onKeyDown(keycode, e);
		}
}
