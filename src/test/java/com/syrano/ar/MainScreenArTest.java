/*
 * Checks MainScreen when the AR module is present: the splash decoration holds a drawable without
 * a bitmap, the first run moves on to TutorialView and a second MainScreen build moves on to
 * ArView. assertStartedAfterSplash advances the main looper by 2 s and reads the next started
 * activity.
 */
package com.syrano.ar;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.syrano.TestSupport;
import com.syrano.sdk.MainScreen;
import com.syrano.sdk.R;
import com.syrano.sdk.view.camera.ArView;
import com.syrano.sdk.view.tutorial.TutorialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2 with the AR module: the splash has no decoration, and after the tutorial the camera is
 * the AR view.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenArTest {

    @Test
    public void splashWithoutDecorationThenTutorialThenArView() {
        // Granted up front so MainScreen goes straight to its splash without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA);
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        ImageView decoration = main.findViewById(R.id.deco_splashsreen);
        // The decoration view still has a drawable, but one with no bitmap behind it.
        assertNull(((BitmapDrawable) decoration.getDrawable()).getBitmap());
        assertStartedAfterSplash(TutorialView.class);

        // A second start, after the first run's tutorial, opens the AR view instead of the
        // tutorial.
        Robolectric.buildActivity(MainScreen.class).setup();
        assertStartedAfterSplash(ArView.class);
    }

    private static void assertStartedAfterSplash(Class<?> activity) {
        // 2 s on the looper covers the whole splash, which MainScreenTest times at 800 + 1200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent intent = TestSupport.nextStartedActivity();
        assertNotNull(intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }
}
