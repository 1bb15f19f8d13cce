package com.syrano.ws.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ExternalStorage {

    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 20;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 21;

    /**
     * Check if the application has the permission to Write
     * @param context values for this app
     * @return true is the permission have been yet granted / false if not
     */
    public static boolean hasPermissionToWrite(Context context) {
        // A null context is treated as not permitted and no request is made.
        if (context == null) return false;

        // Look if the user allowed the app to write to external storage
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The cast throws ClassCastException unless the context is an Activity.
            Activity activity = (Activity) context;

            // Write, after an earlier denial
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                // Write
            else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            return false;
        }

        return true;
    }

}
