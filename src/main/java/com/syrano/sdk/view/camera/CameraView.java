/*
 * Runs the phone-camera scan screen. On each resume it sets up CameraPreview with a listener; when
 * a picture is taken, it is stored, the preview is frozen and CameraPresenter processes it. The
 * result returns through onScanCompleted or onScanFailed, and each path unfreezes the preview for
 * another try. The preview and the last picture are static fields, and ArView also writes the
 * picture field. The camera is released in onStop and set up again in onResume.
 */
package com.syrano.sdk.view.camera;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.callback.OnCameraListener;
import com.syrano.sdk.core.camera.CameraPreview;
import com.syrano.sdk.core.utils.Amplitude;
import com.syrano.sdk.core.utils.CameraButtons;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.presenter.CameraPresenter;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.ws.interfaces.IOnScan;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Log;

/**
 * Scan view activity
 */
public class CameraView extends AppCompatActivity implements IOnScan, Application.ActivityLifecycleCallbacks
{
    private final String TAG = "CamView";

    /**
     * False from onCreate until onDestroy; read through getIsStopped.
     */
    private static boolean stopped = true;

    public static CameraPreview cameraPreview;
    public static byte[] data;

    private CameraPresenter cp;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        stopped = false;
        setContentView(SDKLayouts.get_camera_layout());
        // Static reference, replaced on each creation.
        cameraPreview = findViewById(R.id.camera_preview);
        getApplication().registerActivityLifecycleCallbacks(this);

        cp = new CameraPresenter(this, this);
        // Only the root view is passed; the AR-only overlay views are null on this screen.
        CameraButtons.initButtons(this, findViewById(R.id.bt_camera).getRootView(),null,null, null);

        initView();
        cameraPreview.freezeCamera(false);
    }

    public void initCam(Activity act)
    {
        cameraPreview.setVisibility(View.VISIBLE);
        // onCameraError rebuilds the view and calls initCam again, so a camera that keeps failing
        // keeps being set up anew.
        cameraPreview.setUpSurface(act, new OnCameraListener()
        {
            @Override
            public void onTakePicture(byte[] picture)
            {
                // Stored in the static field first; then the flash is turned off and the preview
                // frozen while the presenter processes the picture.
                data = picture;

                cameraPreview.activeFlashLight(false);
                OnProgressScan();
                cp.dataTraitement(act);
            }

            @Override
            public void onCameraError(String errorMessage)
            {
                Log.e("CameraView", errorMessage);
                initView();
                initCam(act);
            }
        });
        cameraPreview.freezeCamera(false);
    }

    public void initView()
    {
        CameraButtons.initView(this);
        // Buttons show only while DisplayActionView reports it is not on.
        CameraButtons.showButtons(!DisplayActionView.isOn());
    }

    private void OnProgressScan()
    {
        cameraPreview.freezeCamera(true);
    }

    /***
     * method called in case of scan success
     * @param iONprintImage : ONprintImage recognised from preview
     */
    @Override
    public void onScanCompleted(ONprintEnrichedImage iONprintImage)
    {
        cp.goToActionView(this, iONprintImage, () ->
        {
            //on back press try to scan again, to present action list
            initView();
            cameraPreview.freezeCamera(false);
            CameraButtons.showButtons(true);
        });

        // Loader and buttons are restored at once; the callback above also unfreezes the preview
        // for the next scan.
        CameraButtons.displayLoader(false);
        CameraButtons.showButtons(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Build.VERSION.SDK is the API level as a string. Only the first back event of a key press
        // is routed to onBackPressed and consumed; held-key repeats go to super.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
        {
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        CameraButtons.onBackPressed(this, TAG);
    }

    @Override
    public void onScanFailed(String errorMessage)
    {
        Log.e(TAG, "onScanFailed: " + errorMessage);
        // The view is reset and the preview unfrozen before the toast, so the user can scan again
        // straight away.
        initView();
        cameraPreview.freezeCamera(false);
        CustomToast.showToast(this, errorMessage);
        Amplitude.session_failed += 1;
        CameraButtons.displayLoader(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i(TAG,"onResume");
        initView();
        initCam(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.i(TAG,"onStop");
        CameraButtons.displayLoader(false);
        try
        {
            // Release and hiding are wrapped in a try, so an exception here is logged and onStop
            // still completes.
            cameraPreview.releaseCamera();
            cameraPreview.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            Log.e(TAG, "onStop exception");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        stopped = true;
        getApplication().unregisterActivityLifecycleCallbacks(this);
        try
        {
            cameraPreview.releaseCamera();
        }
        catch (Exception e)
        {
            Log.e(TAG,"onPause exception");
        }
    }

    public static boolean getIsStopped()
    {
        return stopped;
    }

    public void onActivityStarted(Activity activity)
    {
        Amplitude.onActivityStarted(activity);
    }
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    public void onActivityResumed(Activity activity) {}
    public void onActivityPaused(Activity activity) {}
    public void onActivityStopped(Activity activity)
    {
        Amplitude.onActivityStopped(activity);
    }
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    public void onActivityDestroyed(Activity activity) {}
}
