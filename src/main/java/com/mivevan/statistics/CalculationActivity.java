/*
 * Shows one local HTML page in a WebView, opened with an intent extra "url" and keyed by the page
 * name cut from that URL. Links to add.html and remove.html do not navigate; instead they store a
 * true or false favourite flag under that name in the shared preferences file. After each page
 * load, the page's setText script shows the label that matches the current flag. The shared banner
 * from MainmenuActivity is attached to this screen's ad slot on resume and detached on pause, and
 * the initial zoom depends on the screen size and density class.
 */
package com.mivevan.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class CalculationActivity extends Activity 
{
	/**
	 * Key for the favourite flag used by the WebView callbacks; it is set from the URL before
	 * loadUrl so the first onPageFinished already sees it.
	 */
	String htmlName = "dummy";

    WebView  webview;
    boolean  exitFlag;
    RelativeLayout rel;
    Context context;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which is why both requests come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        exitFlag = false;
        
        // The caller must supply this extra; FavouriteActivity passes the URL of the tapped link.
        final String myUrl = this.getIntent().getExtras().getString("url");
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.webpage);
        setProgressBarVisibility(true);

        final ProgressBar pbar = (ProgressBar)findViewById(R.id.progress_small_title);

        webview             = (WebView)findViewById(R.id.webview);
        webview.setBackgroundColor(Color.parseColor("#000000"));

        webview.getSettings().setJavaScriptEnabled(true);
        
        webview.requestFocus(View.FOCUS_DOWN);
        webview.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                // Down and up events pull focus to the WebView; returning false leaves the touch
                // itself to the WebView's own handling.
                switch (event.getAction()) 
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) 
                        {
                            v.requestFocus();
                        }
                        break;
                } 
                return false;
            }
        });
                
        final Activity activity = this;
        webview.setWebChromeClient(new WebChromeClient() 
        {
            @Override
            public void onProgressChanged(WebView view, int progress) 
            {
            	// With progress 45, the activity bar gets 4500 on its 0–10000 scale, and the small
            	// spinner stays visible until the page reports 100.
            	if ( exitFlag == false)
            	{
	                // Activities and WebViews measure progress with different scales.
	                // The progress bar is hidden once we reach 100%
	                activity.setProgress(progress * 100);
					if ( progress == 100 ) 
						pbar.setVisibility(View.INVISIBLE);
					else 
						pbar.setVisibility(View.VISIBLE);
            	}
            }
        });

        // page name between "file:///android_asset/www/" and ".html"
        int h = myUrl.indexOf(".html");
        htmlName = myUrl.substring(26, h);
        webview.setWebViewClient(new WebViewClient() 
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            {
            	// Every link is consumed because true is returned for all URLs; only add.html and
            	// remove.html change state, and other links leave the page where it is.
            	if ( url.equalsIgnoreCase("file:///android_asset/www/add.html") == true )
            		saveState(htmlName, true);      	            	
            	else if ( url.equalsIgnoreCase("file:///android_asset/www/remove.html") == true )
            		saveState(htmlName, false);      	            	
            	return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
               super.onPageFinished(view, url);
               // A page that was never marked reads as not favourite; the loaded page must define
               // a setText function for the label to appear.
               if ( readState(htmlName, false) == true )            	   
            	   webview.loadUrl("javascript:setText(\"Remove From Favourites\")");
               else            	   
            	   webview.loadUrl("javascript:setText(\"Add To Favourites\")");
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
            {	        
            }
        });
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.loadUrl(myUrl);   
        
        // Create an ad.        
        createBanner();

        webview.getSettings().setBuiltInZoomControls(true);
        // The initial zoom is chosen from the screen class given by screenType(): 7–8 → 110%, 9–10 →
        // 140%, 11 → 220%. Any other value keeps the WebView default.
        switch ( screenType() )
        {
            case MainmenuActivity.LARGE_LDPI_SCREEN:
            case MainmenuActivity.LARGE_MDPI_SCREEN:
                webview.setInitialScale(110);
                break;
            case MainmenuActivity.LARGE_HDPI_SCREEN:
            case MainmenuActivity.EX_LARGE_MDPI_SCREEN:
                webview.setInitialScale(140);
                break;
            case MainmenuActivity.EX_LARGE_HDPI_SCREEN:
                webview.setInitialScale(220);
                break;
            default:
                break;
        }            	
    }
    
    /**
     * Reads the same preferences file that AdViewClass reads its remove-ads flag from; absent keys
     * give defaultValue.
     */
    public boolean readState(String keyValue, boolean defaultValue) 
    {
        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.IN_APP_PREF_NAME), MODE_PRIVATE);
        return sp.getBoolean(keyValue,defaultValue);
	}
    
      public void saveState(String keyValue, boolean value) 
      {
          // commit writes synchronously, so the next page load and FavouriteActivity see the new
          // flag.
          SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.IN_APP_PREF_NAME),MODE_PRIVATE);
          SharedPreferences.Editor editor = sp.edit();
          editor.putBoolean(keyValue, value); 
          editor.commit(); 
      }
        
    private int screenType()
    {
    	int p = MainmenuActivity.DEFAULT_SCREEN;

    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);	
    	// The mask keeps only the size bits of screenLayout. A large screen at high density maps
    	// to LARGE_HDPI_SCREEN and a 140 scale; pairs not listed, such as small at medium density,
    	// leave DEFAULT_SCREEN.
    	int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL && metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
            p = MainmenuActivity.SMALL_LDPI_SCREEN;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
            p = MainmenuActivity.SMALL_HDPI_SCREEN;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
            p = MainmenuActivity.NORMAL_LDPI_SCREEN;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
            p = MainmenuActivity.NORMAL_MDPI_SCREEN;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
            p = MainmenuActivity.NORMAL_HDPI_SCREEN;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
            p = MainmenuActivity.NORMAL_XHDPI_SCREEN;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE && metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
            p = MainmenuActivity.LARGE_LDPI_SCREEN;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
            p = MainmenuActivity.LARGE_MDPI_SCREEN;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
            p = MainmenuActivity.LARGE_HDPI_SCREEN;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
            p = MainmenuActivity.EX_LARGE_MDPI_SCREEN;
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
            p = MainmenuActivity.EX_LARGE_HDPI_SCREEN;
    	return p;
    }

    /**
     * All activities share one AdViewClass held in MainmenuActivity.banner, and only the first
     * caller creates it.
     */
    private void createBanner() 
    {
        context = this;
        if ( MainmenuActivity.banner == null)
        	MainmenuActivity.banner = new AdViewClass(this);        	

    }
    
    public void AdOnPause() 
    {
    	try
    	{
    		if ( MainmenuActivity.banner != null)
    		{
    			MainmenuActivity.banner.AdOnPause();
    			// The shared container must be detached here because a view can have only one
    			// parent; otherwise addView in the next activity's AdOnResume would throw.
    			rel.removeAllViews();
    		}
    	}
    	catch( Exception e )    	
    	{
    		
    	}
    }
    
    public void AdOnResume() 
    {
      	try
      	{
        	if ( MainmenuActivity.banner != null)
        	{
		        // The slot is looked up on each resume, and the container is added before the
		        // banner resumes or is created, so the ad view is attached when it loads. Any
		        // exception, including a container that still has a parent, is swallowed and
		        // leaves this screen without the banner.
		        rel = (RelativeLayout) this.findViewById(R.id.ad);
		        rel.addView(AdViewClass.container);
				MainmenuActivity.banner.AdOnResume();  
        	}
      	}
    	catch( Exception e )    	
    	{
    		
    	}
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        AdOnPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // super first, then the shared banner is reattached to this screen.
        AdOnResume();
    }
    
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        try 
        {
        	// The WebView is destroyed when the activity's window goes away; failures are ignored.
        	webview.destroy();
        } 
        catch (Exception ex) 
        {
        }
    }
    
    @Override 
    protected void onDestroy() 
    {
    	super.onDestroy();
    }
    
    @Override 
    public void finish() 
    {
        super.finish();        
        try 
        {
        	webview.stopLoading(); 
        	webview.clearHistory();
        } 
        catch (Exception ex) 
        {
        }
    }
    
        
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) 
    {
        // Back finishes the screen instead of walking WebView history; links here never navigate,
        // so there is no history to walk.
        if (keycode == KeyEvent.KEYCODE_BACK)
        {
            try 
            {
            	finish(); 
                return true;
            } 
	        catch (Exception ex) 
	        {
	        }        
        }
        return super.onKeyDown(keycode, event);
    }
}
