package com.syrano.sdk.core.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import com.syrano.ws.tools.Log;

/**
 * The device's back camera: opens it with its preview upright on the screen and keeps the rotation
 * its pictures need to be upright (getOrientation, applied by SaveFile).
 */
public class CameraDevice {

    private static final String TAG = "CamDevice";

    /**
     * Degrees to turn the camera's pictures clockwise so that they are upright on the screen, as
     * found when the camera was last opened. 0 until then.
     */
    private static int orientation = 0;

    /**
     * Opens the first back-facing camera. Returns null when the device has none or it cannot be
     * opened (for example while another app holds it).
     */
    static Camera open(Activity activity) {
        Camera camera;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open: " + e.getMessage());
            return null;
        }
        if (camera == null) {
            Log.e(TAG, "open: no back camera");
            return null;
        }

        // The sensor's mounting angle (clockwise from the screen's natural orientation), minus the
        // screen's rotation. For example, a sensor at 90 on a phone held upright gives 90.
        int sensorOrientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first back camera counts, the one Camera.open() opens. With none, the angle
        // stays 0.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                sensorOrientation = info.orientation;
                break;
            }
        }
        // Adding 360 keeps the result non-negative: a sensor at 90 on a screen turned 270 gives
        // (90 - 270 + 360) % 360 = 180.
        orientation = (sensorOrientation - displayDegrees(activity) + 360) % 360;
        // This turns only the preview. The picture bytes still come as the sensor gives them, so
        // SaveFile needs the stored angle.
        camera.setDisplayOrientation(orientation);

        // Keeps the picture in focus without an autofocus call before each picture.
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        return camera;
    }

    private static int displayDegrees(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Valid after open. A later open with the screen turned overwrites it.
     */
    public static int getOrientation() {
        return orientation;
    }
}
