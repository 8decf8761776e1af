/*
 * Manages one bottom banner ad inside a layout inflated from R.layout.service, held in the static
 * container that each activity attaches to its own ad slot. createBanner loads an ad only when no
 * AdView is held, the network is connected and the remove-ads flag in the shared preferences is
 * false. The container stays at zero or one pixel height until onAdLoaded grows it to smart-banner
 * height. The pause, resume and destroy methods follow the activity lifecycle: resume creates the
 * banner if it is missing and tears it down once the remove-ads flag is true. Ad requests carry
 * the last known location, which getLocation caches in its own preferences file for later
 * requests.
 */
package com.mivevan.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdViewClass 
{
	String TAG = "AdViewClass";
	LayoutInflater inflater = null;
	/**
	 * Static, so every instance and every activity share one inflated view; each new instance
	 * replaces it in the constructor.
	 */
	static RelativeLayout container;
	Context context;
	private AdView adView;
	
	public AdViewClass(Context context) 
	{
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = (RelativeLayout)inflater.inflate(R.layout.service, null);
				
		// Zero height means no space is reserved before an ad is loaded.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,0);
		container.setLayoutParams(params);
	}

	void logError(String msg)
	{
	}

	public boolean readState(String keyValue, boolean defaultValue) 
	{
        // This is the same preferences file the activities write their favourite flags into; a
        // missing key yields defaultValue.
        SharedPreferences sp = context.getSharedPreferences(context.getResources().getString(R.string.IN_APP_PREF_NAME), Context.MODE_PRIVATE);
        return sp.getBoolean(keyValue,defaultValue);
	}
	
public void createBanner() 
{
	logError("createBanner");

	// If an AdView is already held, neither branch runs; if the remove-ads flag is set while
	// online, the container keeps its current size.
	if ( adView == null && isNetworkAvailable(context) && readState(context.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false) == false)
	{      	
		logError("createBanner 000");

		adView = (AdView)container.findViewById(R.id.ad);
          
    	// A height of 1 keeps the banner present but practically invisible until onAdLoaded gives
    	// it its real height.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		adView.setLayoutParams(params);
		container.setLayoutParams(params);

		AdRequest adRequest = null;
		Location mylocation = getLocation();
		if ( mylocation != null)
		{
			adRequest = new AdRequest.Builder().setLocation(mylocation).tagForChildDirectedTreatment(false).build();
		}
		else
		{
			adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();			
		}
		
		adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() 
        {
           	@Override
            public void onAdLoaded() 
           	{
            	// The smart banner height in pixels depends on the device, so it is computed from
            	// context when the ad arrives.
            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,AdSize.SMART_BANNER.getHeightInPixels(context));
				
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
				adView.setLayoutParams(params);
				container.setLayoutParams(params);

           	}
			@Override
			public void onAdOpened() 
			{
			}
			@Override
			public void onAdClosed() 
			{
			}
			@Override
			public void onAdLeftApplication() 
			{
			}
			@Override
			public void onAdFailedToLoad(int errorCode) 
			{
			  	// Retries at once with a fresh request while online; offline, the banner keeps its
			  	// 1-pixel height and this listener makes no further request.
			  	if ( isNetworkAvailable(context))
			  	{
					AdRequest adRequest = null;
					Location mylocation = getLocation();
					if ( mylocation != null)
					{
						adRequest = new AdRequest.Builder().setLocation(mylocation).tagForChildDirectedTreatment(false).build();
					}
					else
					{
						adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();			
					}
					
			  		adView.loadAd(adRequest);
			  	}
			}
        });

	}
	else if ( adView == null && isNetworkAvailable(context) == false)
	{
		logError("createBanner 111");
		// Offline with no AdView, the container collapses to zero height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,0);
		
		container.setLayoutParams(params);
	}
}

public void AdOnPause() 
{
	logError("AdOnPause 000");
	if ( adView != null) 
	{
		logError("AdOnPause 111");
		adView.pause();
	}
}

public void AdOnResume() 
{
	logError("AdOnResume 555");
	if ( adView != null) 
	{
		logError("AdOnResume 000");
		adView.resume();
	}
	else
	{
		logError("AdOnResume 111");
		// With no AdView held, resuming retries creation, so a banner skipped while offline is
		// built once the network returns.
		createBanner();
	}
	// Checked after creation, so a remove-ads flag set while the activity was paused destroys the
	// banner and collapses the container on this resume.
	if ( readState(context.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false) == true)
	{
		AdOnDestroy();
	}	
}

public void AdOnDestroy() 
{
	logError("AdOnDestroy 000");
	if ( adView != null) 
		adView.destroy();
	// Clearing the field lets a later createBanner look up the view again and issue a new request.
	adView = null;		
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,0);
	container.setLayoutParams(params);
	logError("AdOnDestroy 111");
}

private boolean isNetworkAvailable(Context context) 
{
    // A null context and any exception both give false.
    boolean isNet = false;
    if (context != null) 
    {
	    try
	    {
	        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) 
	        {
	            isNet = true;
	 
	        }
	    }
	    catch (Exception e) 
	    {
	    	
	    }
    }
    return  isNet;
}

private Location getLocation()
{
	Location mLocation = null;	
	LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	
	// Order of preference: the network provider fix, then the GPS fix, then the copy stored by
	// saveLocation. Each fresh fix overwrites that copy, and null is returned only when none of
	// the three exists.
	mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	if ( mLocation != null)
	{
		saveLocation(mLocation);
	}
	else
	{
		mLocation =  locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if ( mLocation != null)
    		saveLocation(mLocation);
	  	else
	  		mLocation = readLocation();
	}
	return mLocation;
}

public void saveLocation(Location l)
{
	String mProvider = l.getProvider();
	long mTime = l.getTime();
	// The elapsed-realtime value is always written as 0, and readLocation never reads it back.
	long mElapsedRealtimeNanos = 0;
	double mLatitude = l.getLatitude();
	double mLongitude= l.getLongitude();
	boolean mHasAltitude = l.hasAltitude();
	double mAltitude = l.getAltitude();
	boolean mHasSpeed = l.hasSpeed();
	float mSpeed = l.getSpeed();
	boolean mHasBearing = l.hasBearing();
	float mBearing = l.getBearing();
	boolean mHasAccuracy = l.hasAccuracy();
	float mAccuracy = l.getAccuracy();

	SharedPreferences sp = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sp.edit();

	editor.putBoolean("SAVED", true); 
	editor.putString("mProvider", mProvider); 
	editor.putLong("mTime", mTime); 
	editor.putLong("mElapsedRealtimeNanos", mElapsedRealtimeNanos); 
	// Doubles are narrowed to float, which keeps about seven significant digits: a latitude of
	// 12.3456789 comes back near 12.345679.
	editor.putFloat("mLatitude", (float)mLatitude); 
	editor.putFloat("mLongitude", (float)mLongitude); 
	editor.putBoolean("mHasAltitude", mHasAltitude); 
	editor.putFloat("mAltitude", (float)mAltitude); 
	editor.putBoolean("mHasSpeed", mHasSpeed); 
	editor.putFloat("mSpeed", mSpeed); 
	editor.putBoolean("mHasBearing", mHasBearing); 
	editor.putFloat("mBearing", mBearing); 
	editor.putBoolean("mHasAccuracy", mHasAccuracy); 
	editor.putFloat("mAccuracy", mAccuracy); 

	// commit writes synchronously, so the stored copy is current before getLocation returns.
	editor.commit(); 				
}

public Location readLocation()
{
	Location bestLastKnownLocation = null;	
	SharedPreferences sp = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
	// If nothing has been saved yet, this returns null, and createBanner then builds its request
	// without a location.
	if ( sp.getBoolean("SAVED", false) == true)
	{
	  	bestLastKnownLocation = new Location(sp.getString("mProvider", null));

		bestLastKnownLocation.setProvider(sp.getString("mProvider", null));
		bestLastKnownLocation.setTime(sp.getLong("mTime", 0));
		bestLastKnownLocation.setLatitude(sp.getFloat("mLatitude", 0));
		bestLastKnownLocation.setLongitude(sp.getFloat("mLongitude", 0));
		// Each has-flag decides between restoring the value and clearing it, so a fix saved
		// without altitude, speed, bearing or accuracy comes back without it rather than with 0.
		if ( sp.getBoolean("mHasAltitude", false) == true)
			bestLastKnownLocation.setAltitude(sp.getFloat("mAltitude", 0));
		else
			bestLastKnownLocation.removeAltitude();
		if ( sp.getBoolean("mHasSpeed", false) == true)
			bestLastKnownLocation.setSpeed(sp.getFloat("mSpeed", 0));
		else 
			bestLastKnownLocation.removeSpeed();
		if ( sp.getBoolean("mHasBearing", false) == true)
			bestLastKnownLocation.setBearing(sp.getFloat("mBearing", 0));
		else
			bestLastKnownLocation.removeBearing();
		if ( sp.getBoolean("mHasAccuracy", false) == true)
			bestLastKnownLocation.setAccuracy(sp.getFloat("mAccuracy", 0));
		else
			bestLastKnownLocation.removeAccuracy();
		bestLastKnownLocation.setExtras(null);
	}
	return bestLastKnownLocation ;
}
}
