/*
 * Drives the app's screens end to end under Robolectric and checks navigation, ad gating, rating
 * windows and the camera overlay. App state lives in MainActivity's static fields, so resetState
 * restores them before each test. The helpers reach each screen the way the app does, by building
 * the activity from the intent its predecessor recorded. They then idle the main looper so that
 * work posted during setup has run, such as the stub SDKs' ad loads. Several assertions depend on
 * the stubs' timing: a stub video plays inside show(), and the next one becomes ready only when
 * the looper runs again.
 */
package ru.solritia.projectiongraffitisimulator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solritia.appacheads.AdsDialog;
import com.solritia.appacheads.AdsIcon;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Used both to grant the permission and to compare against what SelectActivity requested.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * These statics outlive any single activity, so each test starts from the same counters,
     * unlocks and rating flags.
     */
    @Before
    public void resetState() {
        MainActivity.InterstitialCounter = 0;
        MainActivity.SolritiaAdsShown = false;
        MainActivity.Rate = true;
        MainActivity.Rate_count = 0;
        MainActivity.Graffiti2Unlocked = false;
        MainActivity.Graffiti3Unlocked = false;
        MainActivity.SliderUnlocked = false;
    }

    private static Intent assertStarted(Activity from, Class<? extends Activity> type) {
        // Pops the next recorded intent, so each call consumes one start; later calls see only
        // starts made after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Passing the recorded intent delivers any extras it carries, and setup() runs the
        // activity through to resumed.
        ActivityController<T> controller = Robolectric.buildActivity(type, assertStarted(from, type)).setup();
        // Runs work posted during setup, such as the stub ad loads, before the caller inspects the
        // screen.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The select screen as the first Start tap opens it; the counter is then 1. */
    private static ActivityController<SelectActivity> select() {
        // The resetState counter is 0 here, so the Start tap leaves it at 1.
        MainActivity main = main();
        main.findViewById(R.id.button_start).performClick();
        return follow(main, SelectActivity.class);
    }

    private static CameraActivity camera() {
        SelectActivity select = select().get();
        // Granting first makes the graffiti tap start the camera directly instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        select.findViewById(R.id.imageButton_graffiti1).performClick();
        return follow(select, CameraActivity.class).get();
    }

    private static void touch(View view, int action, float x) {
        // obtain(downTime, eventTime, action, x, y, metaState): y is always the view's mid-height,
        // so only x varies; dispatchTouchEvent passes the event to any OnTouchListener first.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    private static int resId(Drawable drawable) {
        // The shadow records which resource a drawable was made from, so the tests compare images
        // by resource id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int background(Activity activity, int id) {
        return resId(activity.findViewById(id).getBackground());
    }

    /** Stars 1 to 3 ask for feedback, which btn_send sends; star 5 opens the store page. */
    private static void assertRatingWindowWorks(Activity activity, Runnable open) {
        View window = activity.findViewById(R.id.Rate_wnd);
        assertEquals(View.VISIBLE, window.getVisibility());
        activity.findViewById(R.id.btn_star3).performClick();
        // After star 3 is tapped, it and star 4 show different images, star1 and star2.
        assertEquals(R.drawable.star1, background(activity, R.id.btn_star3));
        assertEquals(R.drawable.star2, background(activity, R.id.btn_star4));
        assertEquals(R.drawable.screen2, resId(window.getBackground()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Edit_text).getVisibility());
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(View.INVISIBLE, window.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_send).getVisibility());
        // Star 1 shows star2 again after sending, the image the unpicked star 4 had.
        assertEquals(R.drawable.star2, background(activity, R.id.btn_star1));
        assertEquals(R.drawable.send2, background(activity, R.id.btn_send));
        assertEquals(activity.getString(R.string.send), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(MainActivity.SP).wasResourcePlayed(R.raw.send));

        // Sending closed the window, so each caller's own way of opening it runs again before star
        // 5 is tried.
        open.run();
        activity.findViewById(R.id.btn_star5).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.INVISIBLE, window.getVisibility());
    }

    /**
     * The launcher intent must resolve to the splash screen. With its ad listener in place, idling
     * lets the stub interstitial's posted load run; the stub's show() counts as closed at once, so
     * MainActivity has already been started when follow looks.
     */
    @Test
    public void launchShowsTheAdAndOnlyThenOpensMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(getMainLooper()).idle();
        MainActivity main = follow(splash, MainActivity.class).get();
        assertNotNull(main.findViewById(R.id.AdCustomView));
        assertTrue(splash.isFinishing());
        // Idling past the five-second fallback shows that the ad path leaves no second start of
        // MainActivity behind.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * create() without resume, and a null listener, leave the stub ad's load with no one to
     * notify, so only the timer can open main. 4999 ms then 1 ms pins its delay at exactly 5000
     * ms.
     */
    @Test
    public void launchOpensMainAfterFiveSecondsWithoutAnAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.mInterstitialAd.setAdListener(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    /**
     * Destroying before the delay runs out must leave the pending start unfired.
     */
    @Test
    public void backingOutOfTheSplashOpensNothingLater() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        controller.destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void theRatingTextHasTheAppFontOnTheFirstStart() {
        // Nulling the shared font makes MainActivity load it as on a first start; assertSame then
        // shows the text view holds that same object.
        MainActivity.UI_Font = null;
        MainActivity main = main();
        assertNotNull(MainActivity.UI_Font);
        assertSame(MainActivity.UI_Font, ((TextView) main.findViewById(R.id.textViewDialog)).getTypeface());
    }

    /**
     * The first tap raises the counter from 0 to 1; the second resets it to 0, where the ad is
     * shown, and still opens SelectActivity afterwards.
     */
    @Test
    public void startOpensSelectAndShowsTheAdOnlyPastTheFirstCountedTap() {
        MainActivity main = main();
        main.findViewById(R.id.button_start).performClick();
        assertStarted(main, SelectActivity.class);
        assertEquals(1, MainActivity.InterstitialCounter);

        main.findViewById(R.id.button_start).performClick();
        assertEquals(0, MainActivity.InterstitialCounter);
        assertStarted(main, SelectActivity.class);
    }

    @Test
    public void moreGamesOpensTheDeveloperPage() {
        MainActivity main = main();
        main.findViewById(R.id.button_more_games).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the prefix is checked, so the developer id is not pinned.
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void mainRatingWindowOpensFromTheRateButtonAndClosesOnBack() {
        MainActivity main = main();
        View window = main.findViewById(R.id.Rate_wnd);
        View rate = main.findViewById(R.id.button_rate);
        Runnable open = () -> {
            touch(rate, MotionEvent.ACTION_DOWN, 0);
            touch(rate, MotionEvent.ACTION_UP, 0);
        };
        open.run();
        assertRatingWindowWorks(main, open);

        open.run();
        main.findViewById(R.id.btn_back).performClick();
        assertEquals(View.INVISIBLE, window.getVisibility());
        open.run();
        main.onBackPressed();
        assertEquals(View.INVISIBLE, window.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void houseAdIconShowsItsImageAndOpensOnTouch() {
        MainActivity main = main();
        ImageView icon = main.findViewById(R.id.imageViewIcon);
        assertNotNull(icon.getDrawable());
        touch(icon, MotionEvent.ACTION_DOWN, 0);
        // DialogFragment.show commits a fragment transaction, which runs only when the looper
        // idles.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag") instanceof AdsIcon);
    }

    @Test
    public void graffiti1OpensTheCameraOnlyWithThePermission() {
        SelectActivity select = select().get();
        // Zeroed so that the final check shows that graffiti 1, both with and without the
        // permission, leaves the counter at 0.
        MainActivity.InterstitialCounter = 0;
        select.findViewById(R.id.imageButton_graffiti1).performClick();
        assertEquals(CAMERA[0], shadowOf(select).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(select).getNextStartedActivity(); // the permission request
        // A denial starts nothing; the later grant with the same request starts the camera.
        select.onRequestPermissionsResult(0, CAMERA, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(select).getNextStartedActivity());
        select.onRequestPermissionsResult(0, CAMERA, new int[] {PackageManager.PERMISSION_GRANTED});
        assertStarted(select, CameraActivity.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        select.findViewById(R.id.imageButton_graffiti1).performClick();
        assertEquals(0, MainActivity.InterstitialCounter);
        assertStarted(select, CameraActivity.class);
    }

    @Test
    public void aVideoUnlocksGraffiti2() {
        ActivityController<SelectActivity> controller = select();
        SelectActivity select = controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        View question = select.findViewById(R.id.LinearLayout_ads);
        select.findViewById(R.id.imageButton_graffiti2).performClick();
        assertEquals(View.VISIBLE, question.getVisibility());
        select.findViewById(R.id.button_no).performClick();
        assertEquals(View.GONE, question.getVisibility());
        assertNull(shadowOf(select).getNextStartedActivity());

        select.findViewById(R.id.imageButton_graffiti2).performClick();
        select.findViewById(R.id.button_ok).performClick();
        assertTrue(MainActivity.Graffiti2Unlocked);
        assertFalse(MainActivity.Graffiti3Unlocked);
        // The next video is not ready until the main looper runs.
        select.findViewById(R.id.button_ok).performClick();
        assertEquals(select.getString(R.string.video_ads_error), ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the screen show graffiti 2 as unlocked; with the permission
        // granted, a tap then goes straight to the camera.
        controller.pause().resume();
        assertEquals(R.drawable.btn_graf_2, resId(((ImageView) select.findViewById(R.id.imageButton_graffiti2)).getDrawable()));
        select.findViewById(R.id.imageButton_graffiti2).performClick();
        assertStarted(select, CameraActivity.class);
    }

    @Test
    public void selectOffersTheRatingWindowPastFiveCameraVisitsUntilBack() {
        MainActivity.Rate_count = 5;
        ActivityController<SelectActivity> controller = select();
        SelectActivity select = controller.get();
        View window = select.findViewById(R.id.Rate_wnd);
        assertEquals(View.INVISIBLE, window.getVisibility());
        Runnable open = () -> {
            MainActivity.Rate_count = 6;
            controller.pause().resume();
        };
        open.run();
        assertEquals(0, MainActivity.Rate_count);
        assertRatingWindowWorks(select, open);

        open.run();
        select.findViewById(R.id.btn_back).performClick();
        assertEquals(View.INVISIBLE, window.getVisibility());
        assertFalse(MainActivity.Rate);
        open.run();
        assertEquals(View.INVISIBLE, window.getVisibility());
    }

    @Test
    public void backFromSelectClosesTheRatingWindowThenAlternatesTheAds() {
        MainActivity.Rate_count = 6;
        SelectActivity select = select().get();
        select.onBackPressed();
        assertEquals(View.INVISIBLE, select.findViewById(R.id.Rate_wnd).getVisibility());
        assertFalse(select.isFinishing());

        // Round one: select() leaves the counter at 1 with no house ad shown yet. Back then shows
        // the house dialog, and dismissing it sets SolritiaAdsShown and finishes.
        select.onBackPressed();
        shadowOf(getMainLooper()).idle();
        DialogFragment houseAd = (DialogFragment) select.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(houseAd instanceof AdsDialog);
        houseAd.getDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(MainActivity.SolritiaAdsShown);
        assertTrue(select.isFinishing());

        // Round two: with SolritiaAdsShown still set from round one, back clears it, leaves the
        // counter at 0, and finishes.
        select = select().get();
        select.onBackPressed();
        assertFalse(MainActivity.SolritiaAdsShown);
        assertEquals(0, MainActivity.InterstitialCounter);
        assertTrue(select.isFinishing());

        select = select().get();
        // Round three: with the counter forced to 0, back shows no house dialog, raises the
        // counter to 1, and finishes.
        MainActivity.InterstitialCounter = 0;
        select.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(select.getSupportFragmentManager().findFragmentByTag("tag"));
        assertEquals(1, MainActivity.InterstitialCounter);
        assertTrue(select.isFinishing());
    }

    @Test
    public void cameraProjectsTheGraffitiAndSpraysItWhereTapped() {
        CameraActivity camera = camera();
        assertEquals(1, MainActivity.Rate_count);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) camera.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(camera.camera).isPreviewing());
        ImageView graffiti = camera.findViewById(R.id.graffiti);
        assertEquals(R.drawable.btn_graf_1, resId(graffiti.getDrawable()));

        View screen = camera.findViewById(R.id.camera_screen);
        touch(screen, MotionEvent.ACTION_DOWN, 120);
        assertTrue(shadowOf(MainActivity.SP).wasResourcePlayed(R.raw.spray));
        // A tap at x = 120 must leave the image's centre at 120 within 1 px; its vertical centre
        // lies at the screen's mid-height, where touch() taps.
        assertEquals(120, graffiti.getX() + graffiti.getWidth() / 2f, 1);
        assertEquals(screen.getHeight() / 2f, graffiti.getY() + graffiti.getHeight() / 2f, 1);

        // Kept before destruction because surfaceDestroyed nulls the field.
        android.hardware.Camera device = camera.camera;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(shadowOf(device).isReleased());
    }

    @Test
    public void theTransparencySliderWorksOnlyAfterAVideo() {
        CameraActivity camera = camera();
        SeekBar slider = camera.findViewById(R.id.transparency_slider);
        touch(slider, MotionEvent.ACTION_DOWN, 0);
        assertEquals(100, slider.getProgress());
        assertTrue(MainActivity.SliderUnlocked);

        touch(slider, MotionEvent.ACTION_DOWN, 0);
        assertEquals(0, slider.getProgress());
        assertEquals(0, camera.findViewById(R.id.graffiti).getAlpha(), 0.01);

        // Locked again before the next video is ready, the slider only tells so.
        MainActivity.SliderUnlocked = false;
        // The looper has not run since the last video, so the stub has no video ready, and the
        // touch only shows the error toast.
        slider.setProgress(100);
        touch(slider, MotionEvent.ACTION_DOWN, 0);
        assertEquals(100, slider.getProgress());
        assertEquals(camera.getString(R.string.video_ads_error), ShadowToast.getTextOfLatestToast());
    }
}
