/*
 * Hosts the main menu as a local HTML page in a WebView and routes each tapped link to another
 * activity, a purchase flow or a message dialog, while managing a banner and an interstitial ad
 * around those navigations. Which menu page loads depends on a remove-ads flag in shared
 * preferences. Once that flag is set, both the purchase result handler and a window-focus check
 * switch to the ad-free page and tear the ads down. Each navigation raises the static adCounter,
 * and every onResume passes it to showAd, which preloads an interstitial at zero and shows it from
 * three on. The ad objects are static, so they outlive one activity instance until AdOnDestroy or
 * onDestroy clears them.
 */
package com.mivevan.statistics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

public class MainmenuActivity extends Activity {


	RelativeLayout rel;
	/**
	 * Shared across instances. It is incremented by each navigation out of the menu and reset to 0
	 * only inside showAd's branch for three or more.
	 */
	public static int adCounter = 0; // to restrict more ad pop-ups
	WebView webview;
	/**
	 * Static and created only when null, so a recreated activity reuses the existing banner until
	 * onDestroy clears it.
	 */
	static AdViewClass banner;
	Context context;
	/**
	 * Static so that a loading ad survives activity recreation; showAd replaces it whenever it
	 * finds the ad unusable.
	 */
	public static Interstitials interstitial = null;
	inapppurchase purchase;   
	final String Failed_title="Message";
	final String Failed_msg="Unable to process the request, please check WIFI or GPRS settings and try again later.";
    boolean exitFlag;
    /**
     * Set when a purchase starts; onWindowFocusChanged acts only while it is true.
     */
    boolean purchaseClicked = false;

	
	/**
	 * Codes returned by screenType for each size and density pair; only the large and extra-large
	 * codes change the WebView's initial scale.
	 */
	public static final int SMALL_LDPI_SCREEN = 1;
	public static final int SMALL_HDPI_SCREEN = 2;
	public static final int NORMAL_LDPI_SCREEN = 3;
	public static final int NORMAL_MDPI_SCREEN = 4;
	public static final int NORMAL_HDPI_SCREEN = 5;
	public static final int NORMAL_XHDPI_SCREEN = 6;
	public static final int LARGE_LDPI_SCREEN = 7;
	public static final int LARGE_MDPI_SCREEN = 8;
	public static final int LARGE_HDPI_SCREEN = 9;
	public static final int EX_LARGE_MDPI_SCREEN = 10;
	public static final int EX_LARGE_HDPI_SCREEN = 11;
	public static final int DEFAULT_SCREEN = 12;
	
    @SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
    	

        super.onCreate(savedInstanceState);
                
		// Window features must be requested before setContentView, so both requests come ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitFlag=false;
		
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.webpage);
        setProgressBarVisibility(true);

        final ProgressBar pbar = (ProgressBar) findViewById(R.id.progress_small_title);
        final MainmenuActivity activity=this;

        webview= (WebView)findViewById(R.id.webview);
        webview.setBackgroundColor(Color.parseColor("#000000"));
        
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
          public void onProgressChanged(WebView view, int progress) {
            // WebView reports 0 to 100 while Activity.setProgress expects 0 to 10000, hence the
            // factor of 100; for example, 45 becomes 4500.
            activity.setProgress(progress * 100);
            if (progress == 100) 
            {
              pbar.setVisibility(View.INVISIBLE);
            }
            else
            {
              pbar.setVisibility(View.VISIBLE);
            }
          }
        });
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
        // This client intercepts every link so that pages never navigate inside this WebView.
        webview.setWebViewClient(new HelloWebViewClient());
        
        createBanner();

        webview.getSettings().setBuiltInZoomControls(true); 


       // Combinations not listed, including all small and normal screens, keep the WebView's
       // default scale.
       switch(screenType())
       {
       case LARGE_LDPI_SCREEN:
       case LARGE_MDPI_SCREEN:
        	webview.setInitialScale(120);
        	break;
	   case LARGE_HDPI_SCREEN:
	   case EX_LARGE_MDPI_SCREEN:
	    	webview.setInitialScale(150);
	    	break;
	    case EX_LARGE_HDPI_SCREEN:
	    	webview.setInitialScale(240);
	    	break;
        }
       
       // Runs last because it loads the page into the fully configured webview.
       inappOnCreate ();
       
    }
    
    void inappOnCreate ()
    {
        purchaseClicked = false;
    	// Unpurchased users get index1.html and a purchase helper. If the helper's constructor
    	// throws, purchase stays null and addListenerOnRemoveAds does nothing.
    	if( !readState (getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false) ) {
	    	try
	    	{
	    		purchase = new inapppurchase(this);
	    	}
	    	catch(Exception e)
	    	{}
	    	webview.loadUrl ("file:///android_asset/www/index1.html");
    	}
    	else
    	{
			webview.loadUrl ("file:///android_asset/www/index.html");
    	}
    }
    
    /**
     * Uses the same preference file as Interstitials, so a flag saved here also stops
     * interstitials at their next show.
     */
    public boolean readState (String keyValue, boolean defaultValue) {
        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.IN_APP_PREF_NAME), Context.MODE_PRIVATE);
        return sp.getBoolean (keyValue, defaultValue);
    }

    public void saveState (String keyValue, boolean value) {
    	SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.IN_APP_PREF_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean (keyValue, value);
        // commit writes synchronously, so a readState that follows sees the new value.
        editor.commit();
    }
	
    public boolean isNetworkAvailable(Context context)
	{
		boolean netStat=false;
		// The parameter is only null-checked; the connectivity service comes from this activity.
		// Any exception leaves the result false.
		if (context != null)
		{
			try
			{
				ConnectivityManager
						connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// A null active network means no connection; otherwise the network must be both
				// connected and available.
				NetworkInfo i = connMgr.getActiveNetworkInfo();
				if (i == null)
					netStat=false;
				else if (!i.isConnected())
					netStat=false;
				else if (!i.isAvailable())
					netStat=false;
				else netStat=true;
			}
			catch(Exception e)
			{ }
		}
		return netStat;
	}

    public void showMsg (String title,String msg)
	{
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		dlgAlert.setTitle(title);
		dlgAlert.setMessage(msg);
		dlgAlert.setCancelable(true);	
		// Returning false passes every key to the dialog's default handling, so Back still cancels
		// it.
		dlgAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				return false;
			}
		});
		 
		dlgAlert.setPositiveButton("Ok",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {

		            }
		      });
		dlgAlert.create().show();
		
	}
    
    public void addListenerOnRemoveAds() {
    	try
    	{
			// Without a network the purchase is not started, and the failure message is shown
			// instead.
			if(isNetworkAvailable(this))
			{
				if(purchase!=null)
				{
					// Set before the purchase flow opens so that, when this window regains focus,
					// onWindowFocusChanged re-checks the stored purchase flag.
					purchaseClicked = true;
					purchase.onBuyButtonClicked(100);
				}
			}				
			else
			{
				showMsg(Failed_title,Failed_msg);	
			}	
    	}
    	catch(Exception e)
    	{}
	}
    
    void logError (String msg) {
	}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Switches to the ad-free page after a purchase even when onActivityResult did not.
        // purchaseClicked stays true until the stored flag is found set.
        if(hasFocus && purchaseClicked)
        {
        	if( readState (getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false) ) {
        	    purchaseClicked = false;
        		webview.loadUrl ("file:///android_asset/www/index.html");
        		// Pausing first removes the banner from its layout before it is destroyed, and the
        		// interstitial is released as well.
        		AdOnPause();
        		AdOnDestroy();
        	}
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(purchase!=null)
		{
			logError ("MenuOption onActivityResult 1");
			purchase.onActivityResult(requestCode, resultCode, data);
			if (data != null)
			{
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				logError ("responseCode :: " + responseCode + " , requestCode  =" + requestCode);
				if (requestCode == inapppurchase.RC_REQUEST) {
					// A response code of 7 writes the remove-ads flag here. For any code the flag
					// is then re-read, so a value the helper stored also triggers the switch.
					if (responseCode == 7)
					{
						saveState (getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), true);
					}
					
					if (readState(getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false)) 
					{
						webview.loadUrl ("file:///android_asset/www/index.html");
						AdOnPause();
						AdOnDestroy();
					}
				}
			}
		}
	}

    
    @Override
    protected void onPause() {
        super.onPause();
        // Removes the banner view from its container; AdOnResume adds it back.
        AdOnPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        AdOnResume();
        // Each return to the menu runs the interstitial logic with the current counter, after the
        // banner has been re-attached.
        showAd(adCounter);
        webview.resumeTimers();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdOnDestroy();
        // Clearing the static banner lets the next activity instance build a new one in
        // createBanner.
        banner = null;
    }
    
    private void createBanner() 
	{
		// context is assigned here and later passed to every Interstitials constructor, so
		// createBanner must run before showAd.
		context = this;
		if (banner == null)
			banner = new AdViewClass(this);
	}
    
    
   public void AdOnPause()
    {
    	try
    	{
	    	if(banner != null)
	    	{
	    		banner.AdOnPause();
	    		// rel is only set in AdOnResume; any failure here, including a null rel, is
	    		// swallowed.
	    		rel.removeAllViews();
	    	}
    	}
    	catch(Exception e)
    	{}
    }
   
   public void AdOnResume()
    {  
    	try
    	{
       	if(banner != null)
       	{
       	   // The layout is looked up on each resume and the shared container is added to it.
       	   // AdOnPause's removeAllViews must run between resumes, because a View can have only one
       	   // parent.
       	   rel = (RelativeLayout) findViewById(R.id.ad);
	       rel.addView(AdViewClass.container);
      	   banner.AdOnResume();
       	}
    	}
    	catch(Exception e)
    	{}
    }
   
   public void AdOnDestroy()
   {
		// Destroys the banner but leaves the static field set; only onDestroy clears it.
		if (banner != null) {
			banner.AdOnDestroy();
		}
		if (interstitial != null) {
			interstitial.nullAllListeners();
			interstitial = null;
		}
   }

    
   public void showAd (int menucounter){
	   
	 try
	{
       // A counter of 0 means preload. A missing ad is created, and one that is not created,
       // failed or already shown is replaced. An ad that is still loading or already loaded is
       // kept.
       if(menucounter==0)
   		 {
           	if(interstitial==null)
          	{
           		interstitial = new Interstitials (context);
          	}
   			else if(interstitial.getAdState() == Interstitials.AD_NOT_CREATED|| interstitial.getAdState()  == Interstitials.AD_FAILED || interstitial.getAdState()  == Interstitials.AD_SHOWN)
   			{

				interstitial.nullAllListeners();
				interstitial = null;
   				interstitial = new Interstitials (context);
   			}
   		}
       else if (menucounter==1 || menucounter==2)
       {
       	}
       else 
		{
   			// Counts of 1 and 2 do nothing. From 3 on, a loaded ad is shown and the counter reset,
   			// so counter 3 with AD_LOADED shows the ad and goes to 0. A failed ad is replaced and
   			// the counter reset. A still-loading ad leaves the counter unchanged, so the next
   			// resume tries again with a higher count.
   			if(interstitial == null)
   				interstitial = new Interstitials (context);
   			if(interstitial.getAdState()  == Interstitials.AD_LOADED)
   			{

				adCounter = 0;
				interstitial.showFullScreenAd ();
   			}
   			else if(interstitial.getAdState()  == Interstitials.AD_FAILED)
	   		{
   				adCounter = 0;
   				interstitial.nullAllListeners();
  				interstitial =null;
  		   		interstitial = new Interstitials (context);
	   		}
   		}
    }
    catch(Exception e)
    {}
   } 

    
    public void myexit()
	{
		// Shown by the Back key. Only Exit releases the ads and finishes, Cancel just dismisses,
		// and Rate us opens the store page for this package.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				MainmenuActivity.this);
		
		alertDialog.setTitle("Confirm Exit...");
		
		alertDialog.setIcon(R.drawable.icon);
		
		alertDialog.setPositiveButton("Exit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AdOnDestroy();
						finish();
					}
				});
		
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		alertDialog.setNeutralButton("Rate us",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openURL("market://details?id="+getPackageName());
						
					}
				});

		alertDialog.show();
	 }
    
    public void openURL(String url) 
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
    
    public int countSearchResults(String tag)
	{
    	int count = 0;
		try 
		{
			// Counts lines in the bundled search page that contain both links1 and tag, each at an
			// index above 0, so a match at the very start of a line is not counted. On a read
			// error the count reached so far is returned.
			InputStream fileIn=getAssets().open("www/search.html");
			InputStreamReader InputRead= new InputStreamReader(fileIn);
			BufferedReader buffreader = new BufferedReader(InputRead);
			String line = buffreader.readLine();
			while(line!=null)
			{
				if((line.indexOf("links1")>0))
				{
					if(line.indexOf(tag)>0)
					{
						count++;
					}
				}
				line = buffreader.readLine();
			}
			InputRead.close();
			return count;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
		}
		return count;
    }
    
    public int countFavourites()
	{
		String line="",tag="";
		int h,count=0;
		try 
		{
			InputStream fileIn=getAssets().open("www/favourite.html");
			InputStreamReader InputRead= new InputStreamReader(fileIn);
			BufferedReader buffreader = new BufferedReader(InputRead);
			line = buffreader.readLine();
			while(line!=null)
			{
				if((line.indexOf("links1")>0))
				{
					h = line.indexOf(".html");
					// The key is the text from fixed offset 29 up to .html. A line where .html is
					// missing or comes earlier makes substring throw, and the catch then returns
					// the count reached so far.
					tag = line.substring(29,h);	
					// Only keys stored as true in the in-app preference file are counted.
					if(readState(tag,false))
					{
						count++;
					}
				}
				line = buffreader.readLine();
			}
			InputRead.close();
			return count;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
		}
		return count;
    }
    
    
	/**
	 * Intercepts every link the menu page follows and always returns true, so the WebView never
	 * loads the URL itself.
	 */
	private class HelloWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	if(url.equalsIgnoreCase("file:///android_asset/www/inapp.html"))
	    	{
	    		addListenerOnRemoveAds ();
	    	}
	    	else if(url.equalsIgnoreCase("file:///android_asset/www/favourite.html"))
	    	{
	    		// Favourites opens only if at least one stored entry is true; each launched
	    		// activity raises adCounter for the next showAd.
	    		if(countFavourites()>0)
	    		{
		    		adCounter++;
		    		Intent intent = new Intent(MainmenuActivity.this, FavouriteActivity.class);
		    		startActivity(intent);
	    		}
	    		else
	    		{
		    		showMsg("Statistics Calculator","You have nothing in Favourites.");
	    		}
	    	}
	    	else if(url.indexOf(".DBTSTSPL")>0)
	    	{
	    		// The search term is the URL text from fixed offset 26 up to the .DBTSTSPL marker,
	    		// and it is passed on as the url extra.
	    		int h = url.indexOf(".DBTSTSPL");
	    		String tag = url.substring(26,h);
	    		if(countSearchResults(tag)>0)
	    		{
		    		adCounter++;
		    		Intent intent = new Intent(MainmenuActivity.this, SearchActivity.class);
		    		intent.putExtra("url", tag);
		    		startActivity(intent);
	    		}
	    		else
	    		{
		    		showMsg("Statistics Calculator","Sorry! There is no such calculator.");
	    		}
	    	}
	    	else
	    	{
		        // Any other link is handed whole to CalculationActivity.
		        adCounter++;
		        Intent intent = new Intent(MainmenuActivity.this, CalculationActivity.class);
		        intent.putExtra("url", url);
		        startActivity(intent);
	    	}
	        return true;
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    }
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try
		{
			// Exceptions here, including those from a webview that was never assigned, are
			// ignored.
			webview.destroy();
		}
		catch(Exception e)
		{}
	}
	
	@Override
	public void finish() {
		super.finish();
		try
		{
			// super.finish only marks the activity as finishing, so the webview can still be used
			// here.
			webview.stopLoading();
			webview.clearHistory();
		}
		catch(Exception e)
		{}
	}
	
	 @Override
	    public boolean onKeyDown(int keycode, KeyEvent event) {
	        switch(keycode) {
	        // Back is consumed after the exit dialog is shown; if showing it throws, the key falls
	        // through to default handling.
	        case KeyEvent.KEYCODE_BACK:
	        	try
	        	{
	        		myexit();
	        		return true;
	        	}
	        	catch(Exception e)
	        	{}
	        }

	        return super.onKeyDown(keycode, event);
	    }
  
	 
	 
	private int screenType()
	 {
			DisplayMetrics metrics=new DisplayMetrics();  
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		    int sScreen = getResources().getConfiguration().screenLayout;
		    // Masking keeps only the size bits of screenLayout, so they can be compared with the
		    // size constants.
		    sScreen &= Configuration.SCREENLAYOUT_SIZE_MASK;
		    // Any size and density pair not matched below, such as xlarge with xhigh density,
		    // stays DEFAULT_SCREEN.
		    int ifound = DEFAULT_SCREEN;
		    if((sScreen == Configuration.SCREENLAYOUT_SIZE_SMALL) && (metrics.densityDpi == DisplayMetrics.DENSITY_LOW))
		    	ifound = SMALL_LDPI_SCREEN;
		        
		    else if((sScreen == Configuration.SCREENLAYOUT_SIZE_SMALL) && (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH))
		    	ifound = SMALL_HDPI_SCREEN;
		        
		    else if((sScreen == Configuration.SCREENLAYOUT_SIZE_NORMAL) && (metrics.densityDpi == DisplayMetrics.DENSITY_LOW))
		    	ifound = NORMAL_LDPI_SCREEN;
		        	        
		    else if((sScreen == Configuration.SCREENLAYOUT_SIZE_NORMAL) && (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM))
		    	ifound = NORMAL_MDPI_SCREEN;
		    
		    else if((sScreen == Configuration.SCREENLAYOUT_SIZE_NORMAL) && (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH))
		    	ifound = NORMAL_HDPI_SCREEN;
		    
		    else if((sScreen == Configuration.SCREENLAYOUT_SIZE_NORMAL) && (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH))
		    	ifound = NORMAL_XHDPI_SCREEN;
		    
		    else if((sScreen == Configuration.SCREENLAYOUT_SIZE_LARGE) && (metrics.densityDpi == DisplayMetrics.DENSITY_LOW))
		    	ifound = LARGE_LDPI_SCREEN;
		    
		    else if((sScreen == Configuration.SCREENLAYOUT_SIZE_LARGE) && (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM))
		    	ifound = LARGE_MDPI_SCREEN;
		    
		    else if((sScreen == Configuration.SCREENLAYOUT_SIZE_LARGE) && (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH))
		    	ifound = LARGE_HDPI_SCREEN;
		    
		    else if((sScreen == Configuration.SCREENLAYOUT_SIZE_XLARGE) && (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM))
		    	ifound = EX_LARGE_MDPI_SCREEN;
		    
		    else if((sScreen == Configuration.SCREENLAYOUT_SIZE_XLARGE) && (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH))
		    	ifound = EX_LARGE_HDPI_SCREEN;
			return ifound;
	 }

}
