package com.syrano.sdk.core.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syrano.sdk.callback.OnCameraListener;
import com.syrano.ws.tools.Log;

import java.io.IOException;

/**
 * The scan screen's camera view: shows the back camera's preview on its surface, takes a JPEG
 * picture and hands its bytes to the OnCameraListener (camera errors go to onCameraError), freezes
 * and unfreezes the preview, switches the torch and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CamPreview";

    private Camera camera;
    private OnCameraListener listener;
    /**
     * Set by freezeCamera(true): a surface that arrives meanwhile does not restart the preview.
     */
    private boolean frozen = false;
    /**
     * A camera takes one picture at a time; a second takePicture before the first one's picture
     * arrives is ignored.
     */
    private boolean takingPicture = false;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the camera unless it is open already and shows its preview on this view's surface, at
     * once when the surface exists, else once it is created. The preview itself starts with
     * freezeCamera(false).
     */
    public void setUpSurface(Activity activity, OnCameraListener onCameraListener) {
        // Replaced even when the camera is open already, so pictures and errors reach the latest
        // listener.
        listener = onCameraListener;
        getHolder().addCallback(this);
        if (camera != null) {
            return;
        }
        camera = CameraDevice.open(activity);
        if (camera == null) {
            return;
        }
        // The camera service failed: the camera is unusable until opened again.
        camera.setErrorCallback((error, failedCamera) -> {
            releaseCamera();
            listener.onCameraError("camera error " + error);
        });
        // When the surface exists already, surfaceCreated does not come again, so the display is
        // set here.
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            setPreviewDisplay(getHolder());
        }
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay: " + e.getMessage());
        }
    }

    /**
     * Stops (true) or restarts (false) the preview.
     */
    public void freezeCamera(boolean freeze) {
        // Stored even without a camera, so surfaceCreated honours it once one is open.
        frozen = freeze;
        if (camera == null) {
            return;
        }
        if (freeze) {
            camera.stopPreview();
        } else {
            camera.startPreview();
        }
    }

    /**
     * Turns the torch on or off; a camera without a torch refuses it and stays as it was.
     */
    public void activeFlashLight(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "activeFlashLight: " + e.getMessage());
        }
    }

    /**
     * Takes a JPEG picture and hands its bytes to onTakePicture. The camera stops its preview while
     * it takes the picture.
     */
    public void takePicture() {
        if (camera == null) {
            listener.onCameraError("no camera");
            return;
        }
        if (takingPicture) {
            return;
        }
        takingPicture = true;
        try {
            camera.takePicture(null, null, (picture, pictureCamera) -> {
                // Cleared before the listener runs, so the listener may take another picture at
                // once. The preview stays stopped until freezeCamera(false).
                takingPicture = false;
                listener.onTakePicture(picture);
            });
        } catch (RuntimeException e) {
            // A failed call brings no callback, so the flag is cleared here; otherwise no picture
            // could be taken again.
            takingPicture = false;
            listener.onCameraError("takePicture: " + e.getMessage());
        }
    }

    public void releaseCamera() {
        if (camera == null) {
            return;
        }
        // Removed first, so no error from the stopping camera reaches the listener.
        camera.setErrorCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        // A picture pending on the released camera never arrives, so the flag would otherwise stay
        // set.
        takingPicture = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // No camera yet: setUpSurface sets the display itself once it opens one on a valid
        // surface.
        if (camera == null) {
            return;
        }
        setPreviewDisplay(holder);
        if (!frozen) {
            camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The camera is kept open, and its owner releases it. surfaceCreated restarts the
            // preview unless it is frozen.
            camera.stopPreview();
        }
    }
}
