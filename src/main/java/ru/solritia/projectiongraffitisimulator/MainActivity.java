/*
 * Runs the app's main menu screen. onCreate builds the screen: a full-screen window, a rate button
 * that pulses, an in-layout rating dialog, a SoundPool for click, spray and send sounds, a banner
 * ad, Unity Ads callbacks that set unlock flags, and an ad icon whose image is checked every 500
 * ms until it appears. onResume loads a new interstitial each time. Start shows that interstitial
 * from the second counted tap, and the ad's close callback then opens SelectActivity. The static
 * fields outlive any one instance of this activity, so a new instance can release the SoundPool
 * left by an earlier one.
 */
package ru.solritia.projectiongraffitisimulator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritia.appacheads.AdsIcon;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * One instance serves as both listeners: onTouch handles the ad icon, and onClick handles the
 * rating dialog's buttons and background.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

    static boolean SolritiaAdsShown;
    static boolean SliderUnlocked;
    /**
     * Start, MoreGames and the rate button's release each add one. The counter goes back to 0 only
     * when an interstitial closes, and Start checks it before showing an ad.
     */
    static int InterstitialCounter;

    static boolean Graffiti1Chosen;
    static boolean Graffiti2Chosen;
    static boolean Graffiti3Chosen;
    /**
     * Graffiti2Unlocked and Graffiti3Unlocked are set here only in onUnityAdsFinish, and only when
     * the matching Chosen flag is true at that moment.
     */
    static boolean Graffiti2Unlocked;
    static boolean Graffiti3Unlocked;
    TextView textViewDialog;
    /**
     * Set once the first non-null icon bitmap is shown, so later polls leave the image alone.
     */
    boolean bitmapSet;
    static int ClickSoundID;
    static int SpraySoundID;
    /**
     * SP is static, so it survives recreation of the activity; onCreate releases the old pool
     * before it builds a new one.
     */
    static SoundPool SP;
    static UnityAds mUnityAds;
    /**
     * When this is true, a finished Unity ad unlocks the slider and does not touch the graffiti
     * flags.
     */
    static boolean UnlockingSlider;
    /**
     * Holds the current pulse phase: true means the button is drawn at 90%.
     */
    boolean rateButtonShrunk;
    static int Rate_count=0;

    InterstitialAd mInterstitialAd;

    static Typeface UI_Font;
    static boolean Rate=true;

    Runnable rateButtonPulse ;
    Handler rateButtonHandler;

    ImageButton btn_star1, btn_star2, btn_star3, btn_star4, btn_star5, btn_send, btn_back; // кнопки в диалоговом окне
    PercentRelativeLayout dialogLayout;            // диалоговое окно
    EditText edit;

    static int SendSoundID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // already fullscreen when the content is laid out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adsIconImage = (ImageView)findViewById(R.id.imageViewIcon);
        // Touches on the icon go to this class's onTouch, which opens the loaded ad.
        adsIconImage.setOnTouchListener(this);

        solritiaIcon = new AdsIcon();
        rateButtonHandler=new Handler();


        // Pulses the rate button between 90% and 100% scale every 300 ms, a full cycle of 600 ms.
        // It reposts itself until onDestroy removes rateButtonPulse.
        rateButtonHandler.post(rateButtonPulse=new Runnable() {
            @Override
            public void run() {
                if (!rateButtonShrunk)
                {
                    findViewById(R.id.button_rate).setScaleX(0.9f);
                    findViewById(R.id.button_rate).setScaleY(0.9f);
                    rateButtonShrunk=true;
                }
                else
                {
                    findViewById(R.id.button_rate).setScaleX(1.0f);
                    findViewById(R.id.button_rate).setScaleY(1.0f);
                    rateButtonShrunk=false;
                }
                // This runnable only keeps running because it posts itself again. onDestroy
                // removes it through the rateButtonPulse field, so that field must always hold
                // this same instance.
                rateButtonHandler.postDelayed(this, 300);
            }
        });
        edit = (EditText) findViewById(R.id.Edit_text);

        dialogLayout = (PercentRelativeLayout)findViewById(R.id.Rate_wnd);
        // A click listener makes the dialog background clickable, so taps on it stop there instead
        // of reaching the menu underneath. onClick has no case for this id, so such taps do
        // nothing else.
        dialogLayout.setOnClickListener(this);

        UI_Font = Typeface.createFromAsset(getAssets(), "fonts/sprite_graffiti_shadow.otf");
        textViewDialog = (TextView) findViewById(R.id.textViewDialog);
        textViewDialog.setTypeface(UI_Font);

        btn_back=(ImageButton)findViewById(R.id.btn_back);
        btn_star1=(ImageButton)findViewById(R.id.btn_star1);
        btn_star2=(ImageButton)findViewById(R.id.btn_star2);
        btn_star3=(ImageButton)findViewById(R.id.btn_star3);
        btn_star4=(ImageButton)findViewById(R.id.btn_star4);
        btn_star5=(ImageButton)findViewById(R.id.btn_star5);
        btn_send=(ImageButton)findViewById(R.id.btn_send);
        btn_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_star1.setOnClickListener(this);
        btn_star2.setOnClickListener(this);
        btn_star3.setOnClickListener(this);
        btn_star4.setOnClickListener(this);
        btn_star5.setOnClickListener(this);


        // The load starts first, and iconInitialize's poll then waits for isLoaded before it reads
        // the image.
        requestNewSolritiaIcon();
        iconInitialize();

        mUnityAds = new UnityAds();
        IUnityAdsListener UnityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String zoneId) {

            }

            @Override
            public void onUnityAdsStart(String zoneId) {

            }

            @Override
            public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
                // The finish state is not read. Whatever is pending at the time (the slider, or
                // graffiti 2 or 3) is unlocked on every finish callback.
                if (!UnlockingSlider) {
                    if (Graffiti2Chosen) {
                        Graffiti2Unlocked = true;
                    }
                    if (Graffiti3Chosen) {
                        Graffiti3Unlocked = true;
                    }
                } else {
                    SliderUnlocked = true;
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

            }
        };
        // Initialization only runs on devices that Unity Ads reports as supported; otherwise no
        // finish callback can set the unlock flags.
        if (mUnityAds.isSupported()) {
            mUnityAds.initialize(this, "UNITY_GAME_ID", UnityAdsListener);
        }

        AdView adView = (AdView) findViewById(R.id.AdCustomView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        ImageButton ButtonRate = (ImageButton) findViewById(R.id.button_rate);
        ButtonRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN plays the click sound, and ACTION_UP counts the tap and opens the
                // rating dialog.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        SP.play(ClickSoundID, 1, 1, 0, 0, 1f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        InterstitialCounter++;
                        dialogLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                // Returning false lets the button's own touch handling run as well, so its pressed
                // state still shows.
                return false;
            }
        });
        // This frees the pool created by an earlier instance before SP is replaced, along with the
        // sounds loaded into it.
        if (SP != null) SP.release();
        // The check is a strict >, so API 21 itself uses the older constructor. Both branches
        // allow a single stream, so a new sound can cut off one that is still playing.
        if (Build.VERSION.SDK_INT >Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder SPBuilder = new SoundPool.Builder();
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SPBuilder.setAudioAttributes(attributes);
            SPBuilder.setMaxStreams(1);
            SP = SPBuilder.build();
        } else {
            SP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // load returns an ID at once and decodes in the background. A play call made before
        // decoding ends may make no sound.
        ClickSoundID = SP.load(this, R.raw.click, 1);
        SpraySoundID = SP.load(this, R.raw.spray, 1);
        SendSoundID = SP.load(this, R.raw.send, 1);


        Button ButtonStart = (Button) findViewById(R.id.button_start);
        ButtonStart.setTypeface(UI_Font);
        Button ButtonMoreGames = (Button) findViewById(R.id.button_more_games);
        ButtonMoreGames.setTypeface(UI_Font);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AdRequest adRequest = new AdRequest.Builder().build();
        // A new interstitial is built on every resume. After returning from SelectActivity, a new
        // ad is requested with a fresh listener.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            // Closing the ad finishes the navigation that Start put off. It also resets the
            // counter, so the next Start tap goes straight through.
            public void onAdClosed() {
                InterstitialCounter = 0;
                    Intent selectIntent = new Intent(MainActivity.this, SelectActivity.class);
                    startActivity(selectIntent);
            }
        });
    }

    public void Start(View v) {
        Intent selectIntent;
        InterstitialCounter++;
        SP.play(ClickSoundID, 1, 1, 0, 0, 1f);
        // Example: the counter starts at 0. The first Start tap makes it 1 and opens
        // SelectActivity directly. The next tap makes it 2 and shows the ad if it has loaded;
        // otherwise it navigates at once.
        if (mInterstitialAd.isLoaded() && InterstitialCounter > 1) {
            mInterstitialAd.show();
        } else {
            selectIntent = new Intent(this, SelectActivity.class);
            startActivity(selectIntent);
        }
    }

    public void MoreGames(View v) {
        // This tap counts toward the interstitial threshold but never shows one itself.
        InterstitialCounter++;
        SP.play(ClickSoundID, 1, 1, 0, 0, 1f);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
            // ACTION_MASK removes the pointer-index bits, so a primary touch down matches
            // ACTION_DOWN.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    switch (view.getId()) {
                        case R.id.imageViewIcon: {
                            // If the icon ad has not loaded, the touch is ignored and nothing is
                            // queued for later.
                            if (solritiaIcon.isLoaded()) {
                                solritiaIcon.show(getSupportFragmentManager(), "tag");
                            }
                        }
                    }
                    break;
            }
        // Returning false does not consume the touch, so other handling of the ImageView can still
        // see it.
        return false;
    }
    AdsIcon solritiaIcon;
    ImageView adsIconImage;
    Bitmap iconImage;
    private void requestNewSolritiaIcon()
    {
        solritiaIcon.LoadAd("SOLRITIA_ADS_ID", getApplicationContext());
    }

    Handler iconHandler;
    Runnable iconPoll;
    private void iconInitialize() {

        // The callback returns false, so messages fall back to the Handler's default handling.
        // Only posted runnables are used here.
        iconHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

        iconHandler.post(iconPoll = new Runnable() {
                   @Override
                   public void run() {
                       // bitmapSet is checked again after getImage, and a null image leaves it
                       // false, so the next poll tries again.
                       if (solritiaIcon.isLoaded() && !bitmapSet)
                       {
                           iconImage = solritiaIcon.getImage();
                           if ((iconImage!=null)&&(!bitmapSet))
                           {
                               adsIconImage.setImageBitmap(iconImage);
                               bitmapSet=true;
                           }
                       }
                       // The poll posts itself again every 500 ms even after the bitmap is set,
                       // until onDestroy removes iconPoll.
                       iconHandler.postDelayed(this, 500);
                   }
               }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

            // Removing both self-posting runnables stops them from touching views after the
            // activity is destroyed.
            if (iconHandler != null) {
                iconHandler.removeCallbacks(iconPoll);
            }
            if (rateButtonHandler != null) {
                rateButtonHandler.removeCallbacks(rateButtonPulse);
            }
        }

    @Override
    public void onClick(View v) {
        // The intent is created on every click, but only the star 4 and star 5 cases fill it in
        // and start it.
        Intent intent= new Intent(Intent.ACTION_VIEW);

        switch (v.getId()) {
            // A rating of n stars gives the first n stars the star1 background. Ratings of one to
            // three switch the dialog to the screen2 background and show the feedback field and
            // send button.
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
            // A rating of four or five plays the click, opens this app's Play Store page by
            // package name, and hides the dialog.
            case R.id.btn_star4:
                btn_star1.setBackgroundResource(R.drawable.star1);
                btn_star2.setBackgroundResource(R.drawable.star1);
                btn_star3.setBackgroundResource(R.drawable.star1);
                btn_star4.setBackgroundResource(R.drawable.star1);
                SP.play(ClickSoundID, 1, 1, 0, 0, 1f);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                // Later cases reuse this declaration through switch scope, but each must assign it
                // before use.
                PercentRelativeLayout rateWindow = (PercentRelativeLayout)findViewById(R.id.Rate_wnd);
                rateWindow.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_star5:
                btn_star1.setBackgroundResource(R.drawable.star1);
                btn_star2.setBackgroundResource(R.drawable.star1);
                btn_star3.setBackgroundResource(R.drawable.star1);
                btn_star4.setBackgroundResource(R.drawable.star1);
                btn_star5.setBackgroundResource(R.drawable.star1);

                SP.play(ClickSoundID, 1, 1, 0, 0, 1f);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                rateWindow = (PercentRelativeLayout)findViewById(R.id.Rate_wnd);
                rateWindow.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_back:
                SP.play(ClickSoundID, 1, 1, 0, 0, 1f);
                rateWindow = (PercentRelativeLayout)findViewById(R.id.Rate_wnd);
                rateWindow.setVisibility(View.INVISIBLE);
                break;
            // Send hides the dialog and puts every star back to star2. It also hides the field and
            // button again, so the dialog reopens in its unrated state.
            case R.id.btn_send:
                SP.play(SendSoundID, 1, 1, 0, 0, 1f);

                rateWindow = (PercentRelativeLayout)findViewById(R.id.Rate_wnd);
                rateWindow.setVisibility(View.INVISIBLE);
                btn_send.setBackgroundResource(R.drawable.send2);
                btn_star1.setBackgroundResource(R.drawable.star2);
                btn_star2.setBackgroundResource(R.drawable.star2);
                btn_star3.setBackgroundResource(R.drawable.star2);
                btn_star4.setBackgroundResource(R.drawable.star2);
                btn_star5.setBackgroundResource(R.drawable.star2);
                btn_send.setVisibility(View.INVISIBLE);
                edit.setVisibility(View.INVISIBLE);

                // The text in the field is not read here; the user only sees this confirmation
                // toast.
                Toast.makeText(this, getString(R.string.send), Toast.LENGTH_SHORT).show();
                break;


        }
    }

    @Override
    public void onBackPressed() {
        PercentRelativeLayout rateWindow = (PercentRelativeLayout)findViewById(R.id.Rate_wnd);
        if (rateWindow.getVisibility()==View.VISIBLE)
        {
            rateWindow.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.finish();
        }
    }
}
