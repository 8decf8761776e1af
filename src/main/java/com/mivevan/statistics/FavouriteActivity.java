/*
 * Shows a favourites page built from assets/www/favourite.html, keeping each link line only when
 * the favourite flag that CalculationActivity stores for that page is true. Any link tapped in the
 * page opens CalculationActivity with the link URL instead of navigating here. The shared banner
 * in MainmenuActivity is attached to this screen's ad slot on resume and detached on pause, the
 * same way as in CalculationActivity. The initial zoom depends on screenType, with larger scales
 * than in CalculationActivity.
 */
package com.mivevan.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class FavouriteActivity extends Activity
{
	WebView webview;
    boolean  exitFlag;
	RelativeLayout rel;
	Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		exitFlag = false;
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.webpage);
        setProgressBarVisibility(true);
        	    	   
        final ProgressBar pbar = (ProgressBar)findViewById(R.id.progress_small_title);

        webview             = (WebView)findViewById(R.id.webview);
        webview.setBackgroundColor(Color.parseColor("#000000"));

        webview.getSettings().setJavaScriptEnabled(true);
        
        final Activity activity = this;
        webview.setWebChromeClient(new WebChromeClient() 
        {
            @Override
            public void onProgressChanged(WebView view, int progress) 
            {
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
        
	        
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebViewClient(new HelloWebViewClient());

        createBanner();
        
        webview.getSettings().setBuiltInZoomControls(true);
        // The same screen classes as in CalculationActivity map to higher scales here: 120, 150
        // and 240 instead of 110, 140 and 220. Any other class keeps the default.
        switch ( screenType() )
        {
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
            default:
                break;
        }            	
        // loadFavourites runs only from onCreate, so flags changed in a CalculationActivity opened
        // from here appear only after this activity is created again.
        loadFavourites();
	}
	
	// Builds the favourites page, keeping only the link lines whose page is marked as favourite
	public void loadFavourites()
	{
        try 
        {
	        InputStream fileIn=getAssets().open("www/favourite.html");
	        InputStreamReader InputRead= new InputStreamReader(fileIn);
	        BufferedReader buffreader= new BufferedReader(InputRead);
	        String line;
	        StringBuffer sBuffer = new StringBuffer();

	        // readLine strips line terminators and the lines are appended without them, so the
	        // whole page is joined into one line.
	        line = buffreader.readLine();
	        while ( line != null )
	        {
	            // Only lines that contain links1 after index 0 are filtered; a line that starts
	            // with it, and every other line, is kept unchanged.
	            if ( line.indexOf("links1") > 0)	            
	            {
		            int h = line.indexOf(".html");
	        		// The tag is the text from index 29 up to the first ".html" and must equal the
	        		// htmlName key that CalculationActivity saved. A line with no ".html", or one
	        		// where ".html" comes before index 29, throws; the catch then prints the stack
	        		// trace and nothing is loaded.
	        		String tag = line.substring(29, h);
		            if (readState(tag, false) == true)
		            	sBuffer.append(line);
	            }
	            else
	            	sBuffer.append(line);
	            line = buffreader.readLine();
	        }
	        webview.loadDataWithBaseURL("file:///android_asset/www/", sBuffer.toString(), "text/html", "utf-8", null);
	        webview.getSettings().setAllowFileAccess(true);
	        InputRead.close();
	}
	catch (Exception e) 
	{
		e.printStackTrace();
	}
}

	public boolean readState(String keyValue, boolean defaultValue) 
    {
        // Reads the flags written by CalculationActivity.saveState; a page never marked defaults
        // to false and is left out.
        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.IN_APP_PREF_NAME), MODE_PRIVATE);
        return sp.getBoolean(keyValue,defaultValue);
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
        AdOnResume();
    }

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
    			// Detaching is required because a view can have only one parent, and the next
    			// screen adds the same static container.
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
		        // The lookup and addView happen on each resume; any exception, including a
		        // container that still has a parent, is swallowed and leaves this screen without
		        // the banner.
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
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        try 
        {
        	// Destroyed when the window detaches; errors are ignored.
        	webview.destroy();
        } 
        catch (Exception ex) 
        {
        }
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
        // Back finishes this screen directly; links never navigate inside this WebView, so there
        // is no page history to walk.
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
    
	private class HelloWebViewClient extends WebViewClient
	{
	     @Override
	      public boolean shouldOverrideUrlLoading(WebView view, String url)
	      {
	    	  // Every URL, whatever its target, opens a new CalculationActivity; returning true
	    	  // keeps the favourites page loaded here.
	    	  Intent intent = new Intent(FavouriteActivity.this, CalculationActivity.class);
		      intent.putExtra("url", url);	        
			  startActivity(intent);
	          return true;
	      }

	     @Override
	     public void onPageStarted(WebView view, String url, Bitmap favicon) 
	     {
	     }
	 }
	
    private int screenType()
    {
    	int p = MainmenuActivity.DEFAULT_SCREEN;

    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);	
    	// Same mapping as CalculationActivity.screenType; size and density pairs not listed return
    	// DEFAULT_SCREEN.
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


}
