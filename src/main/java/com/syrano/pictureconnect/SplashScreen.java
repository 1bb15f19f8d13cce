package com.syrano.pictureconnect;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.syrano.sdk.MainScreen;
import com.syrano.sdk.SDKLayouts;
import com.syrano.ws.ONprint;
import com.syrano.ws.tools.Log;

/**
 * In this example, we have only a little part of the SDK integration possibilities.
 * SDKLayouts static methods allow you to define the layouts of this integration.
 * It is not mandatory, by default, every part of this integration uses the SDK layouts.
 * <p/>
 * This activity initializes the SDK, applies the configuration
 * and then launches the MainScreen activity, the root activity of the SDK.
 *
 * @see SDKLayouts
 */

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /** 1 - { !!! MANDATORY !!! } First of all, we must initialize the SDK. */
        ONprint.init(this, getString(R.string.onprint_api_key));

        // Foreground tracking is tied to the Application so sessions span every activity, not just
        // this splash.
        Amplitude.getInstance().initialize(this, getString(R.string.ampli)).enableForegroundTracking(getApplication());
        Amplitude.getInstance().logEvent(getString(R.string.app_name));

        /** 2 - Second Step the SDK function you want use */

        /** 2.1 - No camera menu  */
        if (!getConfigValue(R.string.show_camera_menu)) {
            SDKLayouts.no_camera_menu();
        }
        /** 2.2 - No animation in tutorial  */
        if (!getConfigValue(R.string.show_tuto_anim)) {
            SDKLayouts.no_tuto_anim();
        }
        /** 2.3 - Tutorial 4 Pages  */
        if (!getConfigValue(R.string.tuto_4_pages)) {
            // The fifth tutorial page is only set when tuto_4_pages is not "true"; otherwise
            // get_tuto_5 stays 0.
            SDKLayouts.set_tutorial_layout_5(R.layout.tutorial_five);
        }

        /* =====================================================
         *                   /!\ THAT'S ALL !  /!\
         * =====================================================
         * Thanks to the SDKLayouts you can define the layouts
         * that you need to expose your visual identity.
         * But this is not mandatory.
         */

    }

    @Override
    protected void onResume() {

        super.onResume();

        /** o Start the main screen of the SDK,
         * all the activities of the sdk are launched through it. */

        Intent intent = new Intent(getApplicationContext(), MainScreen.class);
        // Runs on every resume, so returning to this activity launches MainScreen again.
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the first stop the SDK splash is turned off for the rest of the process, so
        // MainScreen skips its splash and 2000 ms delay later.
        SDKLayouts.no_splash_screen();
    }

    /**
     * Reads a string resource as a flag: only the exact text "true" gives true; a missing resource
     * or any other text gives false.
     */
    private boolean getConfigValue(int id) {
        boolean value = false;
        try {
            value = this.getString(id).equals("true");
        } catch (Exception e) {
            Log.e("SplashScreen", "SplashScreen exception: " +  e.getMessage());
        }
        return value;
    }
}
