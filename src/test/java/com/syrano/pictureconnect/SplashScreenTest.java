/*
 * Starts the app through App and SplashScreen and checks what SplashScreen sets up: the SDK
 * settings in SDKPref and ONprintParam, an analytics start event, SDKLayouts' splash flag and a
 * start of MainScreen on each resume. Those values are static fields or stored preferences shared
 * by the activities built in one test, so each later build is checked against what the earlier one
 * left. FlagsNotTrue swaps the string resources behind three layout flags to show what a value
 * other than "true" does.
 */
package com.syrano.pictureconnect;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.syrano.TestSupport;
import com.syrano.sdk.MainScreen;
import com.syrano.sdk.SDKLayouts;
import com.syrano.ws.tools.ONprintParam;
import com.syrano.ws.tools.SDKPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the app starts from App and SplashScreen as the phone starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void startInitialisesTheSdkAndOpensMainScreenOnEveryResume() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // Realm.getDefaultInstance throws unless Realm has been initialised, so this proves App
        // did it; the instance is closed at once.
        Realm.getDefaultInstance().close();
        List<String> events = new CopyOnWriteArrayList<>();
        // Offline, Amplitude keeps events instead of sending them; the middleware records each
        // event type into a list that copes with writes from another thread.
        AmplitudeClient analytics = Amplitude.getInstance().setOffline(true);
        analytics.addEventMiddleware((payload, next) -> events.add(payload.event.optString("event_type")));

        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("demo-api-key-0000", SDKPref.getApiKey(app));
        assertEquals("Picture Connect", ONprintParam.APP_NAME);
        assertEquals(BuildConfig.VERSION_NAME, ONprintParam.VERSION);
        assertEquals(512, SDKPref.getImageSize(app));
        assertEquals(70, SDKPref.getImageQuality(app));
        assertTrue(SDKPref.useBlackAndWhite(app));
        // Kept to check that a later start does not create a new id.
        String instanceId = SDKPref.getApplicationInstanceId(app);
        assertNotNull(instanceId);
        assertMainScreenStarted();
        // The start event's type is the app name.
        TestSupport.waitFor("the analytics start event", () -> events.contains("Picture Connect"));

        assertTrue(SDKLayouts.is_splash_screen_on());
        // Pausing and stopping clears the splash flag; restarting and resuming starts MainScreen
        // once more.
        splash.pause().stop();
        assertFalse(SDKLayouts.is_splash_screen_on());
        splash.restart().resume();
        assertMainScreenStarted();

        // a second run keeps the instance id and the settings changed since
        SDKPref.setImageSize(app, 1024);
        SDKPref.setUseBlackAndWhite(app, false);
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(instanceId, SDKPref.getApplicationInstanceId(app));
        assertEquals(1024, SDKPref.getImageSize(app));
        assertFalse(SDKPref.useBlackAndWhite(app));

        // a styled label is read as its text
        SpannableString label = new SpannableString("Picture Connect");
        // Bold over the first 7 characters, "Picture".
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.nonLocalizedLabel = label;
        // Cleared so the next start has to read the label again; the span is dropped and only the
        // text kept.
        ONprintParam.APP_NAME = null;
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("Picture Connect", ONprintParam.APP_NAME);
    }

    @Test
    public void stringFlagsReachSdkLayouts() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(SDKLayouts.show_camera_menu());
        assertTrue(SDKLayouts.is_with_anim());
        assertEquals(0, SDKLayouts.get_tuto_5());

        // Each start reads the flags again, so this build overrides the values set by the one
        // above.
        Robolectric.buildActivity(FlagsNotTrue.class).setup();
        assertFalse(SDKLayouts.show_camera_menu());
        assertFalse(SDKLayouts.is_with_anim());
        assertEquals(R.layout.tutorial_five, SDKLayouts.get_tuto_5());
    }

    private static void assertMainScreenStarted() {
        Intent intent = TestSupport.nextStartedActivity();
        assertNotNull(intent);
        assertEquals(MainScreen.class.getName(), intent.getComponent().getClassName());
    }

    /** SplashScreen of a build whose string flags hold something other than "true". */
    public static class FlagsNotTrue extends SplashScreen {
        /**
         * Built once on first use and then returned on every call, so all reads go through the
         * same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources real = super.getResources();
                // Wraps the same assets, metrics and configuration as the real resources, so only
                // the overridden getString differs.
                resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only these three ids are replaced; every other string comes from the
                        // real resources.
                        boolean flag = id == R.string.show_camera_menu || id == R.string.show_tuto_anim
                                || id == R.string.tuto_4_pages;
                        return flag ? "yes" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }
}
