/*
 * Hosts the AR scene inside a Unity-based activity and layers Android views on top of
 * mUnityPlayer: a scan overlay, bottom bar, action list, close button and loader. These views are
 * built on the main thread once the screen size is known. A tap on the camera button arms an
 * accelerometer stillness check, and once the device has stayed steady for more than 1200 ms, a
 * photo request goes to the Unity controller. Picture bytes handed to scanPicture go to the shared
 * CameraPresenter. Results come back through IOnScan: success stops the overlay and opens the
 * action view, while failure rearms the check until five captures have been sent.
 */
package com.syrano.sdk.view.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrano.sdk.R;
import com.syrano.sdk.core.utils.Amplitude;
import com.syrano.sdk.core.utils.CameraButtons;
import com.syrano.sdk.core.utils.OnprintTools;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.presenter.CameraPresenter;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.sdk.view.imageMenu.ImageGalleryView;
import com.syrano.ws.interfaces.IOnScan;
import com.syrano.ws.models.Ar;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Log;
import com.unity3d.player.UnityPlayer;
import com.unity3d.plugin.OverrideUnityActivity;

import java.util.Date;

/**
 * This is the main Augmented Reality activity, will contain the main
 * Augment reality scene, display texts/video/images contained on the model
 * targeted by the camera from user input
 */
public class ArView extends OverrideUnityActivity implements IOnScan, Application.ActivityLifecycleCallbacks, SensorEventListener
{
    private final String TAG = "ArView";

    /**
     * Pixel gap subtracted from the Y position of the bottom bar, close button and action list.
     */
    private final int BOTTOM_MARGIN = 20;

    private View actionsView;
    private AppCompatImageView closeButton;
    private View loaderView;
    private View bottomBarView;
    private View scanView;
    /**
     * Real display size in pixels, filled by setScreenDims before any overlay is added; every add*
     * method sizes and positions from these.
     */
    private int screenHeight;
    private int screenWidth;

    private String title;
    private String imageId;
    private CameraPresenter cp;
    /**
     * Read from the launching intent with a default of true; false hides the bottom bar and makes
     * back() return to the image gallery instead of closing the task.
     */
    private boolean backToMainCam;

    private LinearLayout back;//custom back action button

    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Builds the overlay once, posted from onCreate. The screen size must be read first because
     * each add* call uses it, and initButtons must come last since it receives the views just
     * created.
     */
    private Runnable uiRunner = () ->
    {
        // test if it's ra directly from image gallery
        if (imageId != null)
        {
            //retrieve image by its id
            ONprintEnrichedImage image = ONprintEnrichedImage.getONprintImageById(imageId);

            // Opens the action view for the gallery image straight away with a no-op back
            // callback; the overlay is still built afterwards.
            cp.goToActionView(this, image, () -> {});
        }

        setScreenDims();
        addScanView();
        addBottomBarView();
        addActionsView();
        addCloseArButton();
        addLoaderView();
        CameraButtons.initButtons(this, bottomBarView, loaderView, actionsView, closeButton);
    };

    private Handler scanHandler = new Handler(Looper.getMainLooper());
    /**
     * Shows the scan overlay with a one-shot R.anim.scan animation on the bar, hiding the other
     * overlays while it runs; the bar hides itself when the animation ends.
     */
    private Runnable scanRunner = () ->
    {
        CameraButtons.hideMainButtons();

        View frame = scanView.findViewById(R.id.bar);
        Animation animationLogo = AnimationUtils.loadAnimation(ArView.this, R.anim.scan);
        animationLogo.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation)
            {
                frame.setVisibility(View.GONE);
            }
        });

        bottomBarView.setVisibility(View.GONE);
        loaderView.setVisibility(View.GONE);
        actionsView.setVisibility(View.GONE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        scanView.setVisibility(View.VISIBLE);
        frame.setVisibility(View.VISIBLE);
        frame.startAnimation(animationLogo);
    };

    /**
     * Ends a failed scan: clears the bar animation, including the endless zoom, and gives back the
     * bottom bar and main buttons so the user can retry.
     */
    private Runnable scanRunnerOff = () ->
    {
        View frame = scanView.findViewById(R.id.bar);
        frame.clearAnimation();
        frame.setVisibility(View.GONE);
        bottomBarView.setVisibility(View.VISIBLE);
        scanView.setVisibility(View.GONE);
        CameraButtons.showButtonsExeSimple(true);
    };

    /**
     * Ends a successful scan by removing only the scan overlay, leaving the bottom bar and buttons
     * to the caller; stopSpinner, for example, hides the bar and shows the AR buttons.
     */
    private Runnable scanRunnerOffSuccess = () ->
    {
        View frame = scanView.findViewById(R.id.bar);
        frame.clearAnimation();
        frame.setVisibility(View.GONE);
        scanView.setVisibility(View.GONE);
    };

    private final Handler zoomInHandler = new Handler(Looper.getMainLooper());
    /**
     * Started by takePhoto: hides the bottom bar and shows the scan bar scaling from 0.7x to 23x
     * about its centre every 3000 ms. The animation repeats without end until clearAnimation runs
     * in scanRunnerOff or scanRunnerOffSuccess.
     */
    private final Runnable zoomIn = () ->
    {
        View frame = scanView.findViewById(R.id.bar);
        bottomBarView.setVisibility(View.GONE);
        scanView.setVisibility(View.VISIBLE);
        frame.setVisibility(View.VISIBLE);

        ///// ANIMATION ZOOM IN
        ScaleAnimation fadeIn = new ScaleAnimation(0.7f, 23.0f, 0.7f, 23.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fadeIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) { }
        });
        fadeIn.setDuration(3000);
        fadeIn.setRepeatCount(Animation.INFINITE);
        frame.startAnimation(fadeIn);
    };

    /**
     * Running sum, running average and sample count of accelerometer magnitudes used by collect().
     * Nothing in this class resets them, so the average spans every sample since creation.
     */
    private float collectedValues = 0;
    private float medium          = 0;
    private int numberOfCollect   = 0;

    /**
     * Minimum ms between used samples, ms of continuous stillness required before a capture, and
     * the number of captures allowed per scan session.
     */
    private final int COLLECT_INTERVAL = 100;
    private final int FREEZE_INTERVAL  = 1200;
    private final int SCAN_TRY_MAX     = 5;

    SensorManager sensorManager;
    Sensor accelerometer;

    /**
     * Start times of the sampling and stillness windows. They are set in onResume before the
     * listener is registered, because interCollect and interFreeze dereference them on the first
     * event.
     */
    private Date intervalDate;
    private Date freezeDate;

    /**
     * scanON gates sampling and is cleared after each capture or when a scan ends. scanTry counts
     * captures sent since the last finish. When move is true, the next still sample only clears
     * it.
     */
    private boolean move             = false;
    private boolean scanON           = false;
    private int scanTry              = 0;

    /***
     * Reads the intent extras, sends the AR key to the scene,
     * builds the overlay views and gets the accelerometer
     * @param savedInstanceState : memory data
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        backToMainCam = intent.getBooleanExtra(Ar.AR_BACK_CAMERA, true);

        imageId = intent.getStringExtra(Ar.AR_IMAGE_ID);
        // The presenter gets this activity as both context and IOnScan listener, so its results
        // land in onScanCompleted and onScanFailed.
        cp = new CameraPresenter(this, this);
        // Listens to the lifecycle of every activity in the application, only to forward start and
        // stop to Amplitude; unregistered in onDestroy.
        getApplication().registerActivityLifecycleCallbacks(this);

        setEasyArApiKey();

        // add ar layout
        uiHandler.post(uiRunner);

        // Only the sensor handle is fetched here; listening starts in onResume.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent carrying a doQuit extra closes the activity, but only while the Unity
        // player exists; setIntent afterwards makes getIntent return this latest intent.
        handleIntent(intent);
        setIntent(intent);
    }

    void handleIntent(Intent intent)
    {
        if (intent != null && intent.getExtras() != null)
        {
            if (intent.getExtras().containsKey("doQuit")) {
                if (mUnityPlayer != null) {
                    finish();
                }
            }
        }
    }

    protected void showMainActivity(String plugin)
    {
        Log.i(TAG, "showMainActivity: " + plugin);
    }

    public void onUnityPlayerUnloaded()
    {
        Log.i(TAG, "onUnityPlayerUnloaded");
    }

    public void scanPicture(byte[] picture, int limit)
    {
        // The bytes go into CameraView's static data field, the same field CameraView's own
        // capture callback fills before calling dataTraitement. The limit argument is only logged.
        Log.i(TAG, "scanPicture: " + limit);
        CameraView.data = picture;
        cp.dataTraitement(this);
    }

    protected void stopSpinner()
    {
        Log.i(TAG, "stopSpinner");
        // The bottom bar is hidden here because scanRunnerOffSuccess leaves it alone.
        finishScanSuccess();
        bottomBarView.setVisibility(View.GONE);
        CameraButtons.showArButtons();
    }

    /***
     * Opens the url of a clicked AR model
     * @param url : target url to open
     */
    protected void openURL(String url)
    {
        Log.i(TAG, "RA model clicked. URL: " + url);
        // The page title is the last scanned image's title, which stays null until onScanCompleted
        // has run.
        OnprintTools.launchUrl(this, title, url,true, true);
    }

    /***
     * Reads the real screen size
     */
    private void setScreenDims()
    {
        android.graphics.Point realSize = new android.graphics.Point();
        // getRealSize includes the system bars, so overlays are placed against the full physical
        // screen.
        getWindowManager().getDefaultDisplay().getRealSize(realSize);
        this.screenWidth = realSize.x;
        this.screenHeight = realSize.y;
    }

    private void addCloseArButton()
    {
        closeButton = new AppCompatImageView(getApplicationContext());
        closeButton.setMaxWidth(70);
        closeButton.setMaxHeight(70);
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_ar_close_action_list));
        // Centres the 70 px button: on a 1080 px wide screen x = 540 - 35 = 505. The Y value puts
        // its bottom edge BOTTOM_MARGIN above the screen bottom.
        closeButton.setX(this.screenWidth / 2 - 35);
        closeButton.setY(this.screenHeight - 70 - BOTTOM_MARGIN);
        // Close only hides the action list, loader and scan overlay and restores the main buttons;
        // the activity stays open.
        closeButton.setOnClickListener((View v) ->
        {
            Log.i(TAG, "close AR()");
            CameraButtons.showButtons(true);
            actionsView.setVisibility(View.GONE);
            loaderView.setVisibility(View.GONE);
            scanView.setVisibility(View.GONE);
        });
        closeButton.setVisibility(View.GONE);
        mUnityPlayer.addView(closeButton, 70, 70);
    }


    /***
     * Initiates bottom bar view
     */
    private void addBottomBarView()
    {
        float scale = getResources().getDisplayMetrics().density;
        // 170 dp converted to pixels: at density 2.75 the bar is 467 px high, placed at
        // screenHeight - 467 - 20.
        int height = (int) (170 * scale);
        bottomBarView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ar_bottom_bar, null);
        bottomBarView.findViewById(R.id.bt_camera).setOnClickListener((View v) ->
        {
            Log.i(TAG, "takePhoto()");
            takePhoto();
        });
        bottomBarView.setY(this.screenHeight - height - BOTTOM_MARGIN);
        bottomBarView.setBackgroundColor(Color.TRANSPARENT);
        if (!backToMainCam)
        {
            bottomBarView.setVisibility(View.GONE);
        }
        mUnityPlayer.addView(bottomBarView, this.screenWidth, height);
    }


    /***
     * Initiates loader view
     */
    private void addLoaderView()
    {
        loaderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ar_loader, null);
        loaderView.setBackgroundColor(Color.TRANSPARENT);
        loaderView.setVisibility(View.GONE);
        mUnityPlayer.addView(loaderView, this.screenWidth, this.screenHeight);
    }

    /***
     * Initiates Scan View element
     */
    private void addScanView()
    {
        scanView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.scan_view, null);
        scanView.setBackgroundColor(Color.TRANSPARENT);
        scanView.setVisibility(View.GONE);
        mUnityPlayer.addView(scanView, this.screenWidth, this.screenHeight);
    }

    /***
     * Initiates action list view
     */
    private void addActionsView()
    {
        float scale = getResources().getDisplayMetrics().density;
        int width = (int) (150 * scale);
        // The list spans the full screen height, so Y works out to -BOTTOM_MARGIN (-20). X
        // right-aligns its 150 dp width: at density 2.75 on a 1080 px screen, 1080 - 412 = 668.
        int height = this.screenHeight;
        actionsView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ar_actions, null);
        actionsView.setX(this.screenWidth - width);
        actionsView.setY(this.screenHeight - height - BOTTOM_MARGIN);
        actionsView.setBackgroundColor(Color.TRANSPARENT);
        actionsView.setVisibility(View.GONE);
        mUnityPlayer.addView(actionsView, width, height);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyDown: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back closes every activity of this task, and the key event is still passed to super.
            finishAffinity();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onActivityStarted(Activity activity)
    {
        Amplitude.onActivityStarted(activity);
    }

    public void onActivityPaused(Activity activity) {}
    public void onActivityResumed(Activity activity) {}
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    public void onActivityStopped(Activity activity)
    {
        Amplitude.onActivityStopped(activity);
    }
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    public void onActivityDestroyed(Activity activity) {}

    /***
     * Methodo called in case of Scan success
     * @param image
     */
    @Override
    public void onScanCompleted(ONprintEnrichedImage image)
    {
        // Kept for openURL.
        title = image.getTitle();
        Log.i(TAG, "onScanCompleted: " + title);
        // A result without an AR action stops the scan overlay now; with one, the overlay is left
        // running. goToActionView runs in both cases.
        if (DisplayActionView.get_ar_action(image.getActions()) == null)
        {
            Log.i(TAG, "no AR, stop scan");
            finishScanSuccess();
        }
        cp.goToActionView(this, image, () -> {});
    }

    /***
     * method called in case of Scan failed
     * @param errMsg : error message
     */
    @Override
    public void onScanFailed(String errMsg)
    {
        Log.e(TAG, "onScanFailed: " + errMsg);
        Amplitude.session_failed += 1;
        // Every failure adds to the session failure tally. After SCAN_TRY_MAX captures the scan
        // ends and the error is shown; before that, scanON is set again so collect() waits for
        // another steady moment. E.g. after the 3rd capture scanTry is 3 and sampling rearms, but
        // after the 5th it is 5 and the session ends.
        if (scanTry == SCAN_TRY_MAX)
        {
            finishScanFailed();
            CustomToast.showToast(this, errMsg);
        } else {
            scanON = true;
        }
    }

    /***
     * back button method is overridden
     * uses the custom back action when there is one, otherwise the shared camera back handling
     */
    @Override
    public void onBackPressed()
    {
        // Uses the custom back() when back is set, otherwise the shared CameraButtons handling.
        if (back != null)
        {
            back();
        }
        else
        {
            CameraButtons.onBackPressed(this, TAG);
        }
    }

    private void back()
    {
        // Opened from the gallery, back returns there and closes this activity; otherwise the
        // whole task is closed.
        if(!backToMainCam)
        {
            Log.i(TAG, "back(): ra_is_back_camera");
            startActivity(new Intent(ArView.this, ImageGalleryView.class));
            finish();
        }
        else
        {
            Log.i(TAG, "back(): reset target");
            finishAffinity();
        }
    }

    /***
     * Sets the AR model target on the scene
     * @param target : image to preload (image user sends)
     */
    public static void setTarget(String target)
    {
        // Static, so callers can ask the Unity controller to create a target from the given string
        // without an activity instance.
        UnityPlayer.UnitySendMessage(Ar.CONTROLLER, Ar.CREATE_TARGET, target);
    }

    private void setEasyArApiKey()
    {
        UnityPlayer.UnitySendMessage(Ar.CONTROLLER, Ar.SET_KEY, getString(R.string.ar));
    }

    /***
     * preparation for camera photo event
     * method used to hide Ar scene camera layout and display own layout
     */
    private void takePhoto()
    {
        // Arms the accelerometer stillness check and starts its window, so that the unwatched time
        // before the photo does not count as stillness. The capture itself is sent from collect(),
        // not here.
        scanON = true;
        freezeDate = new Date();

        // Starts the pulsing scan bar on the main thread while the stillness check runs.
        zoomInHandler.post(zoomIn);
    }

    /**
     * Hides the buttons, shows the loader and asks the scene for a photo at once, with no
     * stillness check.
     */
    private void photoAction()
    {
        CameraButtons.showButtons(false);
        CameraButtons.displayLoader(true);
        UnityPlayer.UnitySendMessage(Ar.CONTROLLER, Ar.PHOTO, "");
    }

    /***
     * Turns the camera flash light on or off
     * @param b : true on / false off
     */
    public static void torch(boolean b)
    {
        UnityPlayer.UnitySendMessage(Ar.CONTROLLER, Ar.TORCH, b ? "On" : "Off");
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        Sensor s = event.sensor;

        switch (s.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                break;

            default:
                // A sensor we're not using, so return
                return;
        }

        // Only accelerometer events reach here, and they are used only while a scan is armed.
        // interCollect drops events closer than 100 ms apart, and sampling stops once SCAN_TRY_MAX
        // captures have been sent.
        if (scanON)
        {
            if (interCollect() && scanTry < SCAN_TRY_MAX)
            {
                collect(event);
            }
        }
    }

    /**
     * Returns true only when more than COLLECT_INTERVAL ms have passed since intervalDate, and
     * restarts the window when it does.
     */
    private boolean interCollect()
    {
        Date curDate = new Date();
        long timeDiff = curDate.getTime() - intervalDate.getTime();

        if (timeDiff > COLLECT_INTERVAL)
        {
            intervalDate = new Date();
            return true;
        }
        return false;
    }

    /**
     * Returns true once more than FREEZE_INTERVAL ms have passed since freezeDate, then restarts
     * the window. Because collect() resets freezeDate on every moving sample, true means over 1200
     * ms with no moving sample seen.
     */
    private boolean interFreeze()
    {
        Date curDate  = new Date();
        long timeDiff = curDate.getTime() - freezeDate.getTime();

        if (timeDiff > FREEZE_INTERVAL)
        {
            freezeDate = new Date();
            return true;
        }
        return false;
    }

    private void collect(SensorEvent event)
    {
        // Magnitude measure: the sum of absolute axis values, e.g. 0.2 + 9.8 + 0.3 = 10.3 for a
        // phone lying flat and still.
        float freshVal = Math.abs(event.values[0]) + Math.abs(event.values[1]) + Math.abs(event.values[2]);
        collectedValues += freshVal;
        numberOfCollect++;
        medium = collectedValues / numberOfCollect;

        Log.i(TAG, collectedValues + " ; " + numberOfCollect + " ; " + medium);

        // Deviation of the fresh sample from the running average, which already includes it, as a
        // truncated percent. An average of 10.0 with a fresh 11.6 gives 16 and counts as motion; a
        // fresh 10.3 gives 3 and counts as still.
        int percentDiff = (int) ((Math.abs(freshVal - medium) / medium) * 100);

        if (percentDiff < 15)
        {
            Log.i(TAG, "fresh collect: " + freshVal + "; percent diff: " + percentDiff);

            if (move){
                move = false;
            } else {
                // Once the device is still and past the freeze window, this requests a photo from
                // the scene, disarms sampling until onScanFailed rearms it, and counts the
                // capture.
                if (interFreeze())
                {
                    UnityPlayer.UnitySendMessage(Ar.CONTROLLER, Ar.PHOTO, "");
                    scanON = false;
                    Log.e(TAG, "\n\t>>> FREEZE #" + scanTry + " : " + FREEZE_INTERVAL + " !!!!\n");
                    scanTry += 1;
                }
            }
        } else {
            Log.e(TAG, "fresh collect: " + freshVal + "; percent diff: " + percentDiff);
            // Any moving sample restarts the stillness window, so the 1200 ms must be continuous.
            freezeDate = new Date();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) { }

    private void finishScanFailed()
    {
        // Resets the try counter and disarms sampling before handing overlay cleanup to the main
        // thread.
        scanTry = 0;
        scanON  = false;
        scanHandler.post(scanRunnerOff);
    }

    private void finishScanSuccess()
    {
        scanTry = 0;
        scanON  = false;
        scanHandler.post(scanRunnerOffSuccess);
    }

    @Override
    protected void onPause()
    {
        // Stops sensor events while paused; onResume registers the listener again.
        sensorManager.unregisterListener(this, accelerometer);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        CameraButtons.initParameters(this);

        intervalDate = new Date();
        freezeDate = new Date();
        sensorManager.registerListener(this,accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onDestroy()
    {
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
    }
}
