/*
 * Wraps one full-screen interstitial ad and tracks its progress in an integer state that the
 * owning activity polls through getAdState. The constructor checks the remove-ads flag in the
 * in-app preference file. Only when that flag is unset does it build the ad, request it (with a
 * location when one can be found) and start loading. The listener callbacks then move the state to
 * loaded or failed. showFullScreenAd displays a loaded ad, nullAllListeners detaches and drops it,
 * and location lookup prefers live provider fixes over a copy persisted in a separate preference
 * file.
 */
package com.mivevan.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Interstitials extends AdListener {
	
	String TAG = "Interstitials";
	/**
	 * State codes for adState. The constructor overwrites the initial AD_NOT_CREATED at once, so a
	 * constructed object starts at either AD_FAILED or AD_CREATED.
	 */
	public static final int 	AD_NOT_CREATED = 0;
	public static final int 	AD_CREATED = 1;		
	public static final int 	AD_LOADED = 2;
	public static final int 	AD_OPENED = 3;
	public static final int 	AD_FAILED = 4;
	public static final int 	AD_SHOWN = 5;
	int 						adState = AD_NOT_CREATED;
	
	Context 	context;
	private 	InterstitialAd interstitialAd;
	
	
	/**
	 * Reads from the preference file named by the IN_APP_PREF_NAME resource, the same file
	 * MainmenuActivity writes the purchase flag to; a missing key yields defaultValue.
	 */
	public boolean readState (String keyValue, boolean defaultValue) {
	    SharedPreferences sp = context.getSharedPreferences(context.getResources().getString(R.string.IN_APP_PREF_NAME), Context.MODE_PRIVATE);
	    return sp.getBoolean (keyValue, defaultValue);
	}

	public Interstitials (Context mContext)
	{
		logError("Interstitials");
		context = mContext;
		// Starting at AD_FAILED means that when the remove-ads flag is already set, no ad is
		// built, interstitialAd stays null and the owner sees a failed state.
		adState = AD_FAILED;
		
		if( !readState (context.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false) ) {
			
			logError("Interstitials created");
			
			interstitialAd = new InterstitialAd (context);
		    
		    interstitialAd.setAdUnitId(context.getResources().getString(R.string.fullscreen_app_id));

		    // Null when no provider or saved copy has a fix; the request is then built without a
		    // location.
		    Location loc = getLocation();
		    
		    // Create ad request.
		    AdRequest adRequest;
		    
		    if (loc != null)
		    {
		    	adRequest = new AdRequest.Builder().setLocation(loc).tagForChildDirectedTreatment(false).build();
		    }
		    else {
		    	adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();
		    }

		    // Begin loading your interstitial.
		    interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener (this);
			// AD_CREATED marks a pending load that the callbacks below replace with AD_LOADED or
			// AD_FAILED.
			adState = AD_CREATED;
		}
	}



	void logError (String msg) {
	}
	
	/**
     * Called when an ad is loaded.
     */
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    	adState = AD_LOADED;
    	logError("Interstitials onAdLoaded");
    }


    /**
     * Called when ad fails to load.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    	// A failed state makes MainmenuActivity.showAd discard this object and construct a new one
    	// on a later resume.
    	adState = AD_FAILED;
    	logError("Interstitials onAdFailedToLoad");
    }


    /**
     * Called when an ad is clicked and about to return to the application.
     */
	@Override
    public void onAdClosed() {
        // adState is left unchanged here, so after a show it stays AD_SHOWN, which the owner
        // treats as a cue to build a fresh ad.
        super.onAdClosed();
    	logError("Interstitials onAdClosed");
    }

    
    /**
     * Called when an ad opens an overlay that covers the screen.
     */
	@Override
    public void onAdOpened() {
        super.onAdOpened();
    	logError("Interstitials onAdOpened");
    }

    
    /**
     * Called when an ad leaves the application (e.g., to go to the browser).
     */
	@Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
    	logError("Interstitials onAdLeftApplication");
    }

	public void nullAllListeners ()
	{
		logError("Interstitials nullAllListeners");
		// A second call only resets adState, because interstitialAd is already null by then.
		adState = AD_FAILED;
		if (null != interstitialAd) {
			interstitialAd.setAdListener (null);
			interstitialAd = null;
		}
	}
	
	public void showFullScreenAd ()
	{
		logError("showFullScreenAd 00000");
		// The purchase flag is re-read at show time, so a purchase made after construction tears
		// the ad down through nullAllListeners instead of showing it.
		if (!readState (context.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false)) {
			if (null != interstitialAd) {
				// An ad that has not finished loading is neither shown nor changes adState.
				if (interstitialAd.isLoaded()) {
					logError("showFullScreenAd 11111");
					adState = AD_SHOWN;
					interstitialAd.show();
				}
			}
		}
		else // if user purchased remove ad, then close the ad
		{
			nullAllListeners ();
		}
	}
	
	public int getAdState ()
	{
		return adState;
	}
	
	public void saveLocation (Location l)
	{
		String 		mProvider;
		long 		mTime;
		long 		mElapsedRealtimeNanos;
		double 		mLatitude;
		double 		mLongitude;
		boolean 	mHasAltitude;
		double 		mAltitude;
		boolean 	mHasSpeed;
		float 		mSpeed;
		boolean 	mHasBearing;
		float 		mBearing;
		boolean 	mHasAccuracy;
		float 		mAccuracy;
		
		mProvider = l.getProvider();
		mTime = l.getTime ();
		// Elapsed realtime is always written as 0, and readLocation does not restore it.
		mElapsedRealtimeNanos = 0;
		mLatitude = l.getLatitude ();
		mLongitude = l.getLongitude ();
		mHasAltitude = l.hasAltitude ();
		mAltitude = l.getAltitude ();
		mHasSpeed = l.hasSpeed ();
		mSpeed = l.getSpeed ();
		mHasBearing = l.hasBearing ();
		mBearing = l.getBearing ();
		mHasAccuracy = l.hasAccuracy ();
		mAccuracy = l.getAccuracy ();

		SharedPreferences sp = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("SAVED", true);
		editor.putString("mProvider", mProvider);
		editor.putLong("mTime", mTime);
		editor.putLong("mElapsedRealtimeNanos", mElapsedRealtimeNanos);
		// Coordinates and altitude are narrowed from double to float for storage, so a restored
		// location has only float precision.
		editor.putFloat("mLatitude", (float) mLatitude);
		editor.putFloat("mLongitude", (float) mLongitude);
		editor.putBoolean("mHasAltitude", mHasAltitude);
		editor.putFloat("mAltitude", (float) mAltitude);
		editor.putBoolean("mHasSpeed", mHasSpeed);
		editor.putFloat("mSpeed", mSpeed);
		editor.putBoolean("mHasBearing", mHasBearing);
		editor.putFloat("mBearing", mBearing);
		editor.putBoolean("mHasAccuracy", mHasAccuracy);
		editor.putFloat("mAccuracy", mAccuracy);
		editor.commit();
	}
	
	public Location readLocation ()
	{
		Location 	l = null;

		SharedPreferences sp = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
		// Returns null when nothing was ever saved. Each has-flag decides whether its optional
		// field is set or removed, mirroring what the source Location reported.
		if (sp.getBoolean("SAVED", false)) {
			l = new Location (sp.getString("mProvider", null));
			
			l.setProvider (sp.getString("mProvider", null));
			l.setTime (sp.getLong("mTime", 0));

			l.setLatitude (sp.getFloat("mLatitude", 0));
			l.setLongitude (sp.getFloat("mLongitude", 0));
			
			if (sp.getBoolean("mHasAltitude", false)) {
				l.setAltitude (sp.getFloat("mAltitude", 0));
			}
			else {
				l.removeAltitude ();
			}			
			
			if (sp.getBoolean("mHasSpeed", false)) {
				l.setSpeed (sp.getFloat("mSpeed", 0));
			}
			else {
				l.removeSpeed ();
			}
			
			if (sp.getBoolean("mHasBearing", false)) {
				l.setBearing (sp.getFloat("mBearing", 0));
			}
			else {
				l.removeBearing ();
			}

			if (sp.getBoolean("mHasAccuracy", false)) {
				l.setAccuracy (sp.getFloat("mAccuracy", 0));
			}
			else {
				l.removeAccuracy ();
			}
			
			l.setExtras (null);
		}
		return l;
	}
	
	public Location getLocation ()
	{
		LocationManager 	locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Tries the network provider's last fix first, then GPS, and only then the persisted copy;
		// each live fix found is also saved so that a later call can fall back to it.
		Location location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
	    if(location != null) {
	    	saveLocation (location);
	    }
	    else {
		    location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    
		    if(location != null) {
		    	saveLocation (location);
		    }
		    else {
		    	location = readLocation ();
		    }
	    }
	    return location;
	}

}
