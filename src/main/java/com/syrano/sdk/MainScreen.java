/*
 * Entry activity of the SDK flow. onCreate moves an older database file, records the screen width
 * and, when no root activity is recorded, starts the SDK, optionally shows a splash screen and
 * checks the INTERNET, ACCESS_NETWORK_STATE and CAMERA permissions. When all are granted,
 * goToTutorialView opens the tutorial, the AR view or the camera view and finishes this activity.
 * If any is missing, it requests them with code 100, and the result either continues or shows a
 * dialog that retries or ends the process. The static fields first_start and root_activity outlive
 * each instance and tell onResume whether to skip, record the caller or close.
 */
package com.syrano.sdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrano.sdk.core.utils.Amplitude;
import com.syrano.sdk.view.camera.ArView;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.tutorial.TutorialView;
import com.syrano.ws.ONprint;
import com.syrano.ws.models.Ar;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.SDKPref;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class MainScreen extends AppCompatActivity {

    private final String TAG = "MainScreen";
    /**
     * Non-null only while a permission dialog is on screen.
     */
    private AlertDialog alertDialog;
    /**
     * Width in pixels of the default display, rewritten on each onCreate and shared by every
     * instance because it is static.
     */
    public static int width;
    /**
     * Class of the activity that started this one, recorded by onResume. While it is set, onCreate
     * skips the SDK start and the next resume closes this screen.
     */
    public static Class root_activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the SDK starts. Once default.realm exists, the rename is never tried again.
        upgrade_realm();
        get_screen_width();

        // Only runs when no root activity is recorded, for example on the first creation in the
        // process or after onResume has reset it.
        if (root_activity == null) {

            /** 0 - Start the SDK */
            ONprint.init(this, getString(R.string.onprint_api_key));

            /** 0 - Show the SDK splashscreen if enabled */
            if (SDKLayouts.is_splash_screen_on())
                launch_splash_screen();

            /** 1 - Launch CameraView */
            launchCameraView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // first_start is set just before a permission request, so the resume that follows the
        // request is consumed here and is not treated as a return to this screen.
        if (first_start) {
            first_start = false;

        } else if (root_activity != null) {

            /** CLOSE FIRST ACTIVITY */
            root_activity = null;
            // Resetting root_activity first lets a later creation of this screen run the full
            // start flow again.
            super.onBackPressed();
            finish();

        } else {
            /** FIRST TIME FOR ROOT ACTIVITY */
            try {
                // getCallingActivity is non-null only when this activity was started for a result.
                // Otherwise the call throws, the catch logs it and root_activity stays null.
                root_activity = Class.forName(this.getCallingActivity().getClassName());
            } catch (Exception e) {
                Log.e(TAG,"onResume exception: " +  e.getMessage());
            }
        }
    }

    private void launch_splash_screen() {

        // The theme is applied before setContentView so the splash layout inflates with it.
        this.setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.splash_screen);

        ImageView logo, deco;

        try {
            logo = findViewById(R.id.logo_splashscreen);
        } catch (Exception e) {
            // If the logo lookup throws, the splash layout stays on screen without decoration or
            // animation.
            return;
        }

        deco = findViewById(R.id.deco_splashsreen);

        /** REMOVE DECORATION IMAGE WHEN AR IS AVAILABLE */
        if (Ar.hasAr())
            deco.setImageBitmap(null);

        // The 800 ms delay matches the animation start offset, so the decoration appears when the
        // logo starts to zoom and fade.
        new Handler().postDelayed(() -> {
            deco.setVisibility(View.VISIBLE);
        }, 800);

        /** LAUNCH LOGO ANIMATION */
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_and_fade_out);
        animation.setStartOffset(800);

        logo.setAnimation(animation);
    }

    /**
     * PICTURECONNECT ENTRY POINT
     * Direct access to the camera stream if it's possible.
     */
    private void launchCameraView() {
        /** Check and request all permissions to launch Camera or Request Permission */
        launchRequestPermissions();
    }

    private void goToTutorialView() {

        /** You can deactivate the tutorial with SDKLayouts.no_first_start_tuto() */
        Intent intent;
        // The tutorial needs both the stored preference and the host switch in SDKLayouts.
        // Otherwise the AR view is chosen when Ar.hasAr() is true, else the camera view.
        if (SDKPref.needToLaunchTutorial(getApplicationContext()) && SDKLayouts.is_first_start_tuto_on()) {
            intent = new Intent(this, TutorialView.class);
            Amplitude.first_start = true;
        }
        else if (Ar.hasAr())
            intent = new Intent(getApplicationContext(), ArView.class);
        else
            intent = new Intent(getApplicationContext(), CameraView.class);

        // With the splash on, the next screen waits 2000 ms so the logo animation, which starts at
        // 800 ms, can play. In both branches finish removes this activity from the back stack.
        Handler handler = new Handler();
        if (SDKLayouts.is_splash_screen_on())
            handler.postDelayed(() -> {
                startActivity(intent);
                finish();
            }, 2000);
        else {
            startActivity(intent);
            finish();
        }
    }

    /* =======================================================================
     *
     *                  CONTROL CAMERA PERMISSIONS
     *
     */

    public void launchRequestPermissions() {

        if (haveAllPermissions()) {
            goToTutorialView();

        } else {
            first_start = true;
            // Request code 100 is one of the two codes onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, perms, 100);
        }
    }

    private void alert(String title, String textContent) {
        // Keeps at most one permission dialog open; the field is cleared again when OK is pressed
        // or the dialog is cancelled with back or an outside tap.
        if (alertDialog != null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title)
                .setMessage(textContent)
                .setPositiveButton(getString(R.string.ok), (dialog, rowValue) -> {
                    // Cleared before the retry so that a new alert() call made by
                    // launchRequestPermissions can show a dialog again.
                    alertDialog = null;

                    if (haveAllPermissions()) {
                        goToTutorialView();
                    } else {
                        launchRequestPermissions();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, rowValue) -> {
                    dialog.dismiss();
                    finish();
                    // Cancel ends the whole process, not just this activity.
                    System.exit(0);
                })
                .setOnCancelListener(dialog -> alertDialog = null);

        alertDialog = builder.create();
        alertDialog.show();
    }

    /* =======================================================================
     *
     *              CONTROL AUTO PERMISSIONS REQUEST RESULT
     *
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 200 restarts the permission check from the beginning.
        if (requestCode == 200) {
            launchRequestPermissions();
        }
    }

    /**
     * Static, so the flag set before a permission request is still seen by onResume.
     */
    private static boolean first_start = false;

    /**
     * haveAllPermissions requires every entry, and the whole array is sent to requestPermissions.
     */
    final String[] perms = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only codes 100 and 200 are handled here; any other code goes to the superclass.
        boolean result = (requestCode == 100 || requestCode == 200);

        if (result) {
            int i = 0;
            while (i < grantResults.length && grantResults[i] != PackageManager.PERMISSION_DENIED) {
                i++;
            }

            // The decision reads the current grant state instead of grantResults. All granted
            // continues the flow; otherwise the explanatory dialog opens.
            if (haveAllPermissions()) {
                goToTutorialView();

            } else {
                alert(getString(R.string.permission_text), getString(R.string.all_permission_granted));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean haveAllPermissions() {
        ArrayList<String> permissionsList = new ArrayList<>(Arrays.asList(perms));
        boolean permissionsGranted = true;

        Iterator<String> iterator = permissionsList.iterator();
        // Stops at the first permission that is not granted. For example, INTERNET and
        // ACCESS_NETWORK_STATE granted but CAMERA not gives true, true, then false.
        while (iterator.hasNext() && permissionsGranted) {
            permissionsGranted = checkIfAlreadyhavePermission(iterator.next());
        }

        return permissionsGranted;
    }

    private boolean checkIfAlreadyhavePermission(String permission) {
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    private void get_screen_width() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // size.x is the width reported by Display.getSize in the current orientation.
        display.getSize(size);

        width = size.x;

    }

    private void upgrade_realm() {

        // A database file named "database.realm" is moved to "default.realm" while there is no
        // "default.realm" yet, so that the live database is never replaced.
        File oldDB_from_22_and_below = new File(getFilesDir(), "database.realm");
        File newDB = new File(getFilesDir(), "default.realm");

        if (oldDB_from_22_and_below.exists() && !newDB.exists()) {
            Log.i(TAG, "upgrade DB");
            oldDB_from_22_and_below.renameTo(newDB);
        }
    }
}
