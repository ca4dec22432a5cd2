/*
 * Splash screen that shows an interstitial if one loads in time, or otherwise opens MainActivity
 * after five seconds. The Started flag is shared by the ad listener, the delayed runnable and
 * onDestroy, so only the first of them acts. When the ad wins, MainActivity opens after the ad is
 * closed.
 */
package ru.solritia.projectiongraffitisimulator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {
	
	InterstitialAd mInterstitialAd;
	/**
	 * First-wins flag. Whichever of ad load or timer sees it false sets it and takes over.
	 */
	boolean Started;
	Handler DelayedStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){

		//Fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		//ads
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// If the timer already opened the main screen, an ad that loads later is not
				// shown.
				if (!Started) {
				Started = true;
				mInterstitialAd.show();
				}
			}
			@Override
			public void onAdClosed() {
				Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(mainIntent); finish();
			}
		});
		
		//start the main screen after a delay if the ad has not been shown
		DelayedStart = new Handler();
		Runnable r = new Runnable() {
		public void run() {
			if (!Started) {
			Started = true;
			Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(mainIntent); finish();
			}
		}
		};
		// A delay of 5000 ms, which is five seconds for the ad to load before the main screen
		// opens without it.
		DelayedStart.postDelayed(r, 5000);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Backed out or recreated: neither the timer nor a late ad opens the main screen from here.
		Started = true;
		// Drops the pending runnable so that it cannot run after the activity is gone.
		DelayedStart.removeCallbacksAndMessages(null);
	}
}
