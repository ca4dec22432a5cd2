/*
 * Lets the user pick one of three graffiti and then opens CameraActivity once the camera
 * permission is granted, with ads placed in front of those transitions. State is shared through
 * static fields on MainActivity: InterstitialCounter is raised by each tap and each back press,
 * and an ad is shown only once it exceeds 1. SolritiaAdsShown decides which ad network
 * onBackPressed tries first. onResume rebuilds the interstitial that the graffiti handlers and
 * onBackPressed read, and it also decides whether the rating window appears. Locked graffiti open
 * an ads question panel that offers a Unity Ads video.
 */
package ru.solritia.projectiongraffitisimulator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solritia.appacheads.AdsDialog;
import com.solritia.appacheads.SolriTiaAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;

/**
 * Its onClick handles only the rating window's views. The graffiti and ads-question handlers are
 * separate public methods that take a View.
 */
public class SelectActivity extends AppCompatActivity implements View.OnClickListener{
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
	 * recognise the camera request.
	 */
	final int MY_PERMISSIONS_REQUEST_CAMERA = 0;
	PercentRelativeLayout dialogLayout;
	PercentRelativeLayout Rate;
	EditText edit;
	TextView textViewDialog;
	/**
	 * Set to true only by onBackPressed just before it shows the interstitial, so that the ad's
	 * onAdClosed finishes the screen instead of opening the camera.
	 */
	boolean GoBack;
	/**
	 * Replaced with a new instance in every onResume, so it is null until the first onResume has
	 * run.
	 */
	InterstitialAd mInterstitialAd;
	ImageButton btn_back;
	ImageButton btn_send;
	ImageButton btn_star1;
	ImageButton btn_star2;
	ImageButton btn_star3;
	ImageButton btn_star4;
	ImageButton btn_star5;
	AdsDialog adsDialog = new AdsDialog();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//Fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);


		super.onCreate(savedInstanceState);
setContentView(R.layout.activity_select);

edit = (EditText) findViewById(R.id.Edit_text);
dialogLayout = (PercentRelativeLayout) findViewById(R.id.Rate_wnd);
dialogLayout.setOnClickListener(this);
textViewDialog = (TextView)  findViewById(R.id.textViewDialog);
textViewDialog.setTypeface(MainActivity.UI_Font);
btn_back = (ImageButton)  findViewById(R.id.btn_back);
btn_star1 = (ImageButton)   findViewById(R.id.btn_star1);
btn_star2 = (ImageButton)  findViewById(R.id.btn_star2);
btn_star3  = (ImageButton) findViewById(R.id.btn_star3);
btn_star4  = (ImageButton) findViewById(R.id.btn_star4);
btn_star5 = (ImageButton)  findViewById(R.id.btn_star5);
btn_send = (ImageButton)  findViewById(R.id.btn_send);
btn_back.setOnClickListener(this);
btn_send.setOnClickListener(this);
btn_star1.setOnClickListener(this);
btn_star2.setOnClickListener(this);
btn_star3.setOnClickListener(this);
btn_star4.setOnClickListener(this);
btn_star5.setOnClickListener(this);
	AdView adView = (AdView)findViewById(R.id.AdCustomView);
	AdRequest adRequest = new AdRequest.Builder().build();
	adView.loadAd(adRequest);
	
TextView TextViewAdsQuestion = (TextView)findViewById(R.id.textView_ads_question);
TextViewAdsQuestion.setTypeface(MainActivity.UI_Font);
Button ButtonNO = (Button)findViewById(R.id.button_no);
ButtonNO.setTypeface(MainActivity.UI_Font);
Button ButtonOK = (Button)findViewById(R.id.button_ok);
ButtonOK.setTypeface(MainActivity.UI_Font);

LinearLayout LinearLayoutAds = (LinearLayout) findViewById(R.id.LinearLayout_ads);

// Swallow touches so views behind the ads question are not clickable
LinearLayoutAds.setOnTouchListener(new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
});

		//ads
		adsDialog.setListener(new SolriTiaAdsListener() {
			// invoked when ads loaded
			@Override
			public void onAdLoaded() {
				
			}
			// invoked when Dialog closed
			@Override
			public void onAdClosed() {
				// Closing the house ad dialog resets the shared counter and sets SolritiaAdsShown,
				// so the next back press tries the AdMob interstitial first.
				MainActivity.InterstitialCounter = 0;
				MainActivity.SolritiaAdsShown = true;
				finish();
			}
			// invoked when Ads not loaded
			@Override
			public void onFailed() {
				
			}

		});
		
		adsDialog.LoadAd("YOUR_SOLRITIA_ADS_ID", getApplicationContext());
		
	}
	


@Override
protected void onResume() {
	super.onResume();
	// Shows the rating window and restarts the count. For example, Rate_count 6 with Rate true
	// shows it and resets the count to 0, while a count of 5 leaves it hidden. In this file Rate
	// is set to false only by the rating window's back button.
	if (  (MainActivity.Rate_count > 5) & (MainActivity.Rate)){
		PercentRelativeLayout Rate_wnd = (PercentRelativeLayout) findViewById(R.id.Rate_wnd);
	    Rate_wnd.setVisibility(View.VISIBLE);
	    MainActivity.Rate_count = 0;
    }
	
	AdRequest adRequest = new AdRequest.Builder().build();
	// A fresh interstitial is requested on every resume. Its isLoaded stays false until the
	// request completes, so taps made right after resuming go straight to the camera or finish.
	mInterstitialAd = new InterstitialAd(this);
	mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	mInterstitialAd.loadAd(adRequest);
	mInterstitialAd.setAdListener(new AdListener() {
	    @Override
	    public void onAdLoaded() {}
	    @Override
	    public void onAdClosed() {
	    	MainActivity.InterstitialCounter = 0;
	    	// GoBack is false when a graffiti handler showed the ad, so closing it continues to
	    	// the camera check.
	    	if (!GoBack) {
	    	CheckPermissionsAndStart();
	    	}
	    	else {
	    		// Clearing SolritiaAdsShown makes the next back press try the house ad dialog
	    		// first, so the two networks alternate.
	    		MainActivity.SolritiaAdsShown = false;
	    		finish();
	    	}
	    	    
	    }
	});
	
	LinearLayout LinearLayoutAds = (LinearLayout) findViewById(R.id.LinearLayout_ads);
	// The ads question panel is hidden whenever the screen resumes, including on return from a
	// Unity video.
	LinearLayoutAds.setVisibility(View.GONE);
	
	// Unlocked graffiti get their unlocked button images. Locked ones keep the layout's images.
	if (MainActivity.Graffiti2Unlocked) {
		ImageButton ImageButtonGraffiti2 = (ImageButton)findViewById(R.id.imageButton_graffiti2);
		ImageButtonGraffiti2.setImageResource(R.drawable.btn_graf_2); }
		
		if (MainActivity.Graffiti3Unlocked) {
			ImageButton ImageButtonGraffiti3 = (ImageButton)findViewById(R.id.imageButton_graffiti3);
			ImageButtonGraffiti3.setImageResource(R.drawable.btn_graf_3); }

}
 




@Override
public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
    switch (requestCode) {
        // On denial nothing happens and the user stays on this screen. Only a grant at index 0
        // opens the camera.
        case MY_PERMISSIONS_REQUEST_CAMERA: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			Intent cameraIntent = new Intent(this, CameraActivity.class);
			startActivity(cameraIntent);

            }
            return;
        }
    }
}

@Override
public void onBackPressed() {
	
	// The counter goes up before the checks and is shared with the tap handlers. Starting from 0,
	// one back press makes it 1 and finishes with no ad. Starting from 1, a back press makes it 2
	// and an ad is shown if one is loaded.
	MainActivity.InterstitialCounter = MainActivity.InterstitialCounter + 1;
    PercentRelativeLayout rateWindow = (PercentRelativeLayout) findViewById(R.id.Rate_wnd);
    
    // While the rating window is open, back only hides it, although the counter still went up.
    if (rateWindow.getVisibility() == View.VISIBLE) { rateWindow.setVisibility(View.INVISIBLE); }
    else {
    	// If the house ad dialog was not shown last, it is tried first. Otherwise the interstitial
    	// gets the first try, and either one falls back to the other.
    	if (!MainActivity.SolritiaAdsShown) {
    		if ((adsDialog.isLoaded()) & (MainActivity.InterstitialCounter > 1)) {
    			// The dialog's onAdClosed finishes the screen, so finishing is deferred until the
    			// dialog is closed.
    			adsDialog.show(getSupportFragmentManager(), "tag");
    			MainActivity.InterstitialCounter = 0;
    		}
    		else if ((mInterstitialAd.isLoaded()) & (MainActivity.InterstitialCounter > 1)) {
        			// The counter is not reset here. The interstitial's onAdClosed resets it.
        			GoBack = true;
        			mInterstitialAd.show();
        		}
    		else { finish(); }
    	}
    	else { 
    		if ((mInterstitialAd.isLoaded()) & (MainActivity.InterstitialCounter > 1)) {
    			GoBack = true;
    			mInterstitialAd.show();
    		}
    		else if ((adsDialog.isLoaded()) & (MainActivity.InterstitialCounter > 1)) {
    			adsDialog.show(getSupportFragmentManager(), "tag");
    			MainActivity.InterstitialCounter = 0;
    		}
    		else { finish(); }
    		
        }
    }
}

/**
 * When the permission is missing, the request is asynchronous and the camera is started later from
 * onRequestPermissionsResult. When it is held, the camera starts immediately.
 */
public void CheckPermissionsAndStart(){
	
	int permissionCheck = ContextCompat.checkSelfPermission(SelectActivity.this,
		        Manifest.permission.CAMERA);
	if (permissionCheck != PackageManager.PERMISSION_GRANTED)
	{
		ActivityCompat.requestPermissions(SelectActivity.this,
	                    new String[]{Manifest.permission.CAMERA},
	                    MY_PERMISSIONS_REQUEST_CAMERA);
	}
	else
	{
Intent cameraIntent = new Intent(this, CameraActivity.class);
startActivity(cameraIntent);
}
}

/**
 * Graffiti 1 has no lock check. When an interstitial is shown, the camera is opened later by that
 * ad's onAdClosed instead of here.
 */
public void Graffiti1(View Graffiti1)
{	
MainActivity.InterstitialCounter = MainActivity.InterstitialCounter + 1;
MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
// The three Chosen flags are written together, so exactly one of them is true after each handler.
MainActivity.Graffiti1Chosen = true;
MainActivity.Graffiti2Chosen = false;
MainActivity.Graffiti3Chosen = false;

if ((mInterstitialAd.isLoaded()) & (MainActivity.InterstitialCounter > 1)) {
	mInterstitialAd.show();
}
else { CheckPermissionsAndStart();				}
}

public void Graffiti2(View Graffiti2)
{
MainActivity.InterstitialCounter = MainActivity.InterstitialCounter + 1;
MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
MainActivity.Graffiti1Chosen = false;
MainActivity.Graffiti2Chosen = true;
MainActivity.Graffiti3Chosen = false;

// A locked graffiti never reaches the camera and opens the ads question panel instead.
if (MainActivity.Graffiti2Unlocked) {
	
	if ((mInterstitialAd.isLoaded()) & (MainActivity.InterstitialCounter > 1)) {
		mInterstitialAd.show();
	}
	else { CheckPermissionsAndStart(); }
	
	}
	
	else {
		LinearLayout LinearLayoutAds = (LinearLayout) findViewById(R.id.LinearLayout_ads);
		LinearLayoutAds.setVisibility(View.VISIBLE); }
	}

public void Graffiti3(View Graffiti3)	{
MainActivity.InterstitialCounter = MainActivity.InterstitialCounter + 1;
MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
MainActivity.Graffiti1Chosen = false;
MainActivity.Graffiti2Chosen = false;
MainActivity.Graffiti3Chosen = true;

if (MainActivity.Graffiti3Unlocked) {
	
	if ((mInterstitialAd.isLoaded()) & (MainActivity.InterstitialCounter > 1)) {
		mInterstitialAd.show();
	}
	else { CheckPermissionsAndStart(); }
	}

	else {
		LinearLayout LinearLayoutAds = (LinearLayout) findViewById(R.id.LinearLayout_ads);
		LinearLayoutAds.setVisibility(View.VISIBLE); }
	}

/**
 * Declining only hides the panel, but the tap still counts toward the next ad.
 */
public void AdsNO(View AdsNO)	{
MainActivity.InterstitialCounter = MainActivity.InterstitialCounter + 1;
MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
	LinearLayout LinearLayoutAds = (LinearLayout) findViewById(R.id.LinearLayout_ads);
	LinearLayoutAds.setVisibility(View.GONE);
}

public void AdsOK(View AdsOK)	{
	
MainActivity.InterstitialCounter = MainActivity.InterstitialCounter + 1;
MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
MainActivity.UnlockingSlider = false;

// Both conditions must hold for the video to play. Otherwise a short error toast appears and the
// panel stays open.
if (UnityAds.isInitialized() & UnityAds.isReady()) {
	UnityAds.show(this);
}
	else {
		Toast.makeText(this, getString(R.string.video_ads_error), Toast.LENGTH_SHORT).show();
	}
}


@Override
public void onClick(View v) {
	// Built for every click, but only the star 4 and star 5 cases use it.
	Intent intent = new Intent(Intent.ACTION_VIEW); 	
	switch (v.getId()) {
    // Stars 1 to 3 fill the stars up to the one pressed and reveal the feedback field and send
    // button. No store page is opened.
    case R.id.btn_star1: 
    	btn_star1.setBackgroundResource(R.drawable.star1);
    	dialogLayout.setBackgroundResource(R.drawable.screen2);
    	btn_send.setVisibility(View.VISIBLE);
    	edit.setVisibility(View.VISIBLE);
        break;
    case R.id.btn_star2: 
    	btn_star1.setBackgroundResource(R.drawable.star1);
    	btn_star2.setBackgroundResource(R.drawable.star1);
    	dialogLayout.setBackgroundResource(R.drawable.screen2);
    	btn_send.setVisibility(View.VISIBLE);
    	edit.setVisibility(View.VISIBLE);
        break;
    case R.id.btn_star3: 
    	btn_star1.setBackgroundResource(R.drawable.star1);
    	btn_star2.setBackgroundResource(R.drawable.star1);
    	btn_star3.setBackgroundResource(R.drawable.star1);
    	dialogLayout.setBackgroundResource(R.drawable.screen2);
    	btn_send.setVisibility(View.VISIBLE);
    	edit.setVisibility(View.VISIBLE);
        break;
    case R.id.btn_star4: 
    	btn_star1.setBackgroundResource(R.drawable.star1);
    	btn_star2.setBackgroundResource(R.drawable.star1);
    	btn_star3.setBackgroundResource(R.drawable.star1);
    	btn_star4.setBackgroundResource(R.drawable.star1);
    	MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
    	// The store page is built from getPackageName, so it follows the app's own package ID.
    	intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())); 	startActivity(intent); 	
    	PercentRelativeLayout rateWindow = (PercentRelativeLayout) findViewById(R.id.Rate_wnd);
    	rateWindow.setVisibility(View.INVISIBLE);
        break;
    case R.id.btn_star5: 
    	btn_star1.setBackgroundResource(R.drawable.star1);
    	btn_star2.setBackgroundResource(R.drawable.star1);
    	btn_star3.setBackgroundResource(R.drawable.star1);
    	btn_star4.setBackgroundResource(R.drawable.star1);
    	btn_star5.setBackgroundResource(R.drawable.star1);
    	MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
    	intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())); 	startActivity(intent); 	
    	// rateWindow was declared in the star 4 case. It stays in scope in later cases of the same
    	// switch but must be assigned again before use here.
    	rateWindow = (PercentRelativeLayout) findViewById(R.id.Rate_wnd);
    	rateWindow.setVisibility(View.INVISIBLE);
        break;
    case R.id.btn_back: 
    	MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
    	// Once Rate is false, onResume no longer shows the rating window.
    	MainActivity.Rate = false;
    	rateWindow = (PercentRelativeLayout) findViewById(R.id.Rate_wnd);
    	rateWindow.setVisibility(View.INVISIBLE);
        break;
    // Sending closes the window, resets all stars to the star2 image and hides the field and
    // button. The text typed in edit is not read anywhere in this code.
    case R.id.btn_send: 
    	MainActivity.SP.play(MainActivity.SendSoundID, 1, 1, 0, 0, 1);
    	
    	rateWindow = (PercentRelativeLayout) findViewById(R.id.Rate_wnd);
    	rateWindow.setVisibility(View.INVISIBLE);
    	btn_send.setBackgroundResource(R.drawable.send2);
    	btn_star1.setBackgroundResource(R.drawable.star2);
    	btn_star2.setBackgroundResource(R.drawable.star2);
    	btn_star3.setBackgroundResource(R.drawable.star2);
    	btn_star4.setBackgroundResource(R.drawable.star2);
    	btn_star5.setBackgroundResource(R.drawable.star2);
    	btn_send.setVisibility(View.INVISIBLE);
    	edit.setVisibility(View.INVISIBLE);
    	
    	Toast.makeText(SelectActivity.this, getString(R.string.send), Toast.LENGTH_SHORT).show();
    	
        break;
}
}
}
