/*
 * Shows a logo and then a splash image before opening MainmenuActivity. onCreate first runs
 * inappOnCreate, which reads a saved no-ads flag, may create a purchase helper and sets mRun. It
 * then starts a thread that sends two empty messages three seconds apart to threadHandler on the
 * main thread. The first message swaps the logo for the splash image. The second opens the menu if
 * mRun is set and either there is no helper or the helper reports proceed. Back interrupts the
 * thread and closes the screen.
 */
package com.mivevan.statistics;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Splash extends Activity {
	Thread t;
	boolean logoFlag=true;
	ImageView logoImg;
	ImageView splashImg;
	inapppurchase purchase=null;
	boolean mRun=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		logoImg = (ImageView) findViewById(R.id.logo);
		splashImg = (ImageView) findViewById(R.id.splash);
			
		inappOnCreate();
		t = new Thread(new Runnable() {
	    
	        public void run() {
	            try {
	            	Thread.sleep(3000);
	                // The first message swaps the images and the second, three seconds later, is
	                // the last one the thread sends.
	                threadHandler.sendEmptyMessage(0);
	                Thread.sleep(3000);
	                threadHandler.sendEmptyMessage(0);
	                
	            } catch (InterruptedException e) {}
	        }
	    });
		
	    t.start();
	}
	
	private Handler threadHandler = new Handler() {
	
	    public void handleMessage(Message msg) {
	    	
	         if(logoFlag){
	        	logoImg.setVisibility(View.GONE);
	         	splashImg.setVisibility(View.VISIBLE);
	            logoFlag=false;
	        }else if(mRun){
	        	// With no purchase helper, the app proceeds at once. Otherwise it waits for
	        	// purchase.proceed.
	        	if(purchase==null){
	        		changeActivity();
	        	}
	        	else if(purchase.proceed && mRun){
	        		changeActivity();
	        	}
	        	
	        }
	    }
	};
	
	void inappOnCreate() {
		boolean bNoAds;
		// no-ads
		bNoAds = readState(getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false);
		// If ads were already removed, or the helper's constructor throws, purchase stays null.
		if(!bNoAds)	{
			//to check ads
			try
			{
				purchase = new inapppurchase(this);
			}
			catch
			(Exception ex) {
				logError(ex.getMessage());
			}
		}
		mRun=true;
	}
	
	void logError(String msg) {
	}
	
	public boolean readState(String keyValue, boolean b) {
		// Reads from the preferences file named by a string resource and returns b when the key is
		// absent.
		SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.IN_APP_PREF_NAME), MODE_PRIVATE);
		return sp.getBoolean(keyValue, b);
	}

	private void changeActivity() {
		// Cleared so that no later message can start the menu a second time.
		mRun=false;
		MainmenuActivity.adCounter=0;
		Intent i = new Intent(this, MainmenuActivity.class);
		startActivity(i);
	    finish();
	    logoImg = null;
		splashImg = null;
		System.gc();
	}
	
	
	@Override
	public boolean onKeyDown(int keycode,KeyEvent e) {
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				try
				{
					if(t!=null)
					{
						// The thread is copied to a local and the field cleared before
						// interrupting it; the interrupt wakes the sleep and run ends without
						// sending more messages.
						Thread moribund = t;
					    t = null;
					    moribund.interrupt();
					}
					threadHandler = null;
				}
				catch (Exception ex)
				{}
				finish();
			}
			// Every key is reported as handled, not only Back.
			return true;
	}
}
