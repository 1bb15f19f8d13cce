package stubs.device;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's camera hardware under Robolectric: a shadow of android.hardware.Camera,
 * registered in src/test/resources/robolectric.properties (shadows=stubs.device.ShadowCameraDevice).
 * Robolectric's own camera opens and previews, but its pictures are empty; this camera's JPEG
 * picture is the picture it sees, the bytes of the file set for the run (CameraSource: setPicture,
 * or -Dcamera.picture=path). Like a device's camera it stops its preview to take a picture, and its
 * torch (flash mode torch) stays on until turned off or the camera is released (isTorchOn).
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

    private static boolean torch = false;

    @RealObject
    private Camera realCamera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Callbacks run at once inside takePicture, whereas a device's Camera delivers them later
        // through its event handler.
        stopPreview();
        if (shutter != null) {
            shutter.onShutter();
        }
        // No raw picture buffer on this device: raw callbacks get null, as the API says.
        if (raw != null) {
            raw.onPictureTaken(null, realCamera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(CameraSource.picture(), realCamera);
        }
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters params) {
        super.setParameters(params);
        torch = Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        torch = false;
    }

    public static boolean isTorchOn() {
        return torch;
    }
}
