package stubs.device;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for what the device's camera sees, which a JVM run has no camera for: the picture the
 * run points the camera at. Set by a test with setPicture(path), else by the system property
 * camera.picture (a file path). The camera device stand-in (ShadowCameraDevice, tests) and the
 * Unity stand-in (UnityPlayer's captureImage) both hand over these bytes as their picture. With
 * neither set the camera sees nothing and the picture is empty, as Robolectric's own camera gives.
 */
public class CameraSource {

    public static final String PROPERTY = "camera.picture";

    private static String path;

    /**
     * Points the camera at a picture file; null goes back to the system property.
     */
    public static void setPicture(String picturePath) {
        path = picturePath;
    }

    /**
     * The bytes of the picture file the camera sees, read afresh each time; empty when none is set.
     */
    public static byte[] picture() {
        String file = path != null ? path : System.getProperty(PROPERTY);
        if (file == null || file.isEmpty()) {
            return new byte[0];
        }
        try {
            return Files.readAllBytes(Paths.get(file));
        } catch (IOException e) {
            throw new UncheckedIOException("camera picture " + file, e);
        }
    }
}
