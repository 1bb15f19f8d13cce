/*
 * Each method guards a network check with one permission. When that permission is missing, it asks
 * the user through the activity and returns false at once. The grant arrives later in the
 * activity's permission result callback, under this class's request code.
 */
package com.syrano.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrano.ws.tools.Log;

public class Network {

    /**
     * Request codes the hosting activity receives in onRequestPermissionsResult: 10 for network
     * state and 11 for internet.
     */
    private static final int PERMISSION_REQUEST_NETWORK_STATE = 10;
    private static final int PERMISSION_REQUEST_NETWORK = 11;


    public static boolean hasPermission(Context context){
        if (context == null){
            Log.e("Network", "fatal error: context is null");
            return false;
        }

        // A missing grant triggers a request and a false return. On this path the context is cast
        // to Activity, so a context that is not an activity throws a ClassCastException.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.INTERNET))
            {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.INTERNET}, PERMISSION_REQUEST_NETWORK);
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.INTERNET}, PERMISSION_REQUEST_NETWORK);
            }
            return false;
        }
        return true;
    }

    public static boolean isAvailable(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_NETWORK_STATE))
            {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, PERMISSION_REQUEST_NETWORK_STATE);
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, PERMISSION_REQUEST_NETWORK_STATE);
            }
            return false;
        }

        // Returns true only when an active network exists and is connected or connecting; with no
        // active network it returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
