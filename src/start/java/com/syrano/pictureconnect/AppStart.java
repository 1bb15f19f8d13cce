/*
 * Walks the app under Robolectric from its splash screen through each screen it opens in turn,
 * saving a numbered PNG of each. Each step relies on follow(), which builds whichever activity the
 * app last asked to start, so every screen must have issued its start before the next step runs.
 * The main screen moves on only after its permission result, the tutorial pages are shot only when
 * the screen has a viewpager, and the run ends early once follow finds no started activity. idle
 * advances the main looper's clock so timed work fires, and shot numbers each file from the shared
 * count.
 */
package com.syrano.pictureconnect;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import androidx.viewpager.widget.ViewPager;

import com.syrano.TestSupport;
import com.syrano.sdk.MainScreen;
import com.syrano.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.scanservice.ScanService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: what the phone does, with Robolectric as the host. Starts the scan-service stand-in,
 * creates App, launches SplashScreen and follows each activity the app starts, answering the
 * permission request as a user tapping Allow would, and writes a screenshot of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * The output folder comes from the "screenshots" system property and defaults to a relative
     * "screenshots" folder.
     */
    private final File folder = new File(System.getProperty("screenshots", "screenshots"));
    private int count = 0;

    @Test
    public void start() throws Exception {
        ScanService service = ScanService.start(0).useAsProxy();
        folder.mkdirs();
        Application app = RuntimeEnvironment.getApplication();

        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        shot(splash.get(), "splash");
        Activity activity = follow();
        // The splash is paused and stopped only after its next activity is built, as when a new
        // screen covers it.
        splash.pause().stop();

        if (activity instanceof MainScreen) {
            shot(activity, "main-screen");
            // the user taps Allow on the permission request
            String[] perms = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA};
            shadowOf(app).grantPermissions(perms);
            // The three results line up with perms by index.
            activity.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            idle(1000);
            // Taken after 1 s of looper time; the further 1.2 s lets later posted work run before
            // follow looks for the next screen.
            shot(activity, "main-screen-splash");
            idle(1200);
            activity = follow();
        }
        // Null when nothing was started, or when the screen has no viewpager, and then the
        // tutorial steps are skipped.
        ViewPager pager = activity == null ? null : activity.findViewById(R.id.viewpager);
        if (pager != null) {
            // Each page gets 1.5 s of looper time before its shot; shot names count pages from 1.
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                idle(1500);
                shot(activity, "tutorial-" + (page + 1));
            }
            activity.findViewById(R.id.button_tutorial).performClick();
            activity = follow();
        }
        if (activity != null) {
            idle(500);
            shot(activity, "camera");
        }
        service.stop();
        System.out.println("Screenshots of " + count + " screens in " + folder.getAbsolutePath());
    }

    /** Starts the activity the app asked for last, as the system would, and returns it. */
    private Activity follow() {
        // Only the last explicit intent is kept; earlier ones are drained and dropped.
        Intent intent = TestSupport.nextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Started " + type.getSimpleName());
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void idle(long ms) {
        // Runs in 100 ms steps, so a length that is not a multiple of 100 rounds up: 150 gives two
        // steps, 200 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out has zero size, and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // count rises before formatting, so the first file is 01-splash.png; two digits keep up to
        // 99 files in order.
        File file = new File(folder, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + file);
    }
}
