/*
 * Runs the camera screen: onCreate picks the graffiti image from MainActivity's static choice
 * flags and registers this activity for the preview surface, for touches on both the screen and
 * the slider, and for slider changes. The surface callbacks open the camera when the preview
 * surface appears and release it when the surface goes, so camera is non-null only between them,
 * and only if the preview started. onTouch tells its two touch sources apart by view id. The
 * slider's lock, the spray sound and the visit count are shared with other screens through
 * MainActivity's statics.
 */
package ru.solritia.projectiongraffitisimulator;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.unity3d.ads.UnityAds;

import java.io.IOException;

/**
 * Projects the chosen graffiti over the back camera's live preview. A tap sprays it to the tapped
 * point; the slider sets its transparency once a rewarded video has unlocked it.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Null before the surface exists, after it is destroyed, and when starting the preview failed.
     */
    Camera camera;
    ImageView graffiti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Each visit counts toward the rating window that SelectActivity offers.
        MainActivity.Rate_count++;

        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        findViewById(R.id.camera_screen).setOnTouchListener(this);

        graffiti = (ImageView) findViewById(R.id.graffiti);
        // Graffiti 2 is checked first, so it wins if both flags are set; with neither flag set,
        // graffiti 1 is shown.
        if (MainActivity.Graffiti2Chosen) {
            graffiti.setImageResource(R.drawable.btn_graf_2);
        } else if (MainActivity.Graffiti3Chosen) {
            graffiti.setImageResource(R.drawable.btn_graf_3);
        } else {
            graffiti.setImageResource(R.drawable.btn_graf_1);
        }

        SeekBar slider = (SeekBar) findViewById(R.id.transparency_slider);
        slider.setOnSeekBarChangeListener(this);
        // The touch listener sees slider events before the SeekBar handles them, which lets
        // onTouch block dragging while the slider is locked.
        slider.setOnTouchListener(this);
    }

    // The camera is held only while the preview surface exists.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // Releasing here frees the device, and nulling camera makes surfaceDestroyed skip it.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.transparency_slider) {
            // A locked slider swallows the touch and offers the video that unlocks it.
            boolean locked = !MainActivity.SliderUnlocked;
            if (locked && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Raised before show(), since the stub SDK calls the finish callback from inside
                // show().
                MainActivity.UnlockingSlider = true;
                if (UnityAds.isInitialized() & UnityAds.isReady()) {
                    UnityAds.show(this);
                } else {
                    Toast.makeText(this, getString(R.string.video_ads_error), Toast.LENGTH_SHORT).show();
                }
            }
            // True consumes every event of the gesture, so the thumb cannot move while locked;
            // once unlocked, false hands the event on to the SeekBar.
            return locked;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Full left and right volume, priority 0, no loop, normal rate.
            MainActivity.SP.play(MainActivity.SpraySoundID, 1, 1, 0, 0, 1f);
            // Centres the image on the tap: a 200 px wide graffiti tapped at x = 120 gets x = 20.
            graffiti.setX(motionEvent.getX() - graffiti.getWidth() / 2f);
            graffiti.setY(motionEvent.getY() - graffiti.getHeight() / 2f);
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so a setProgress call from code changes the alpha too; progress
        // 40 gives alpha 0.4, and 0 hides the graffiti.
        graffiti.setAlpha(progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
