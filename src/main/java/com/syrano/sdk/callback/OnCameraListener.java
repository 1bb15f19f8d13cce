package com.syrano.sdk.callback;

/**
 * Callbacks from CameraPreview: the picture taken, or a camera error.
 */
public interface OnCameraListener {
    /**
     * JPEG bytes as the sensor gives them; turning them upright is left to SaveFile.
     */
    void onTakePicture(byte[] picture);

    /**
     * After a camera service error the camera is already released and must be set up again.
     */
    void onCameraError(String errorMessage);
}
