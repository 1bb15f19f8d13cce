/*
 * Builds MainScreen under Robolectric and checks three things it does. An old database.realm file
 * is moved into place as the default Realm. The splash times its logo and decoration and then
 * starts the tutorial or the camera. Refused permissions bring up a dialog that either asks again
 * or exits. Time is driven by idling the main looper, started activities are read through
 * TestSupport.nextStartedActivity, and ExitCatcher lets the exit on the cancel path be observed.
 */
package com.syrano.sdk;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syrano.TestSupport;
import com.syrano.sdk.core.utils.Amplitude;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.tutorial.TutorialView;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: MainScreen, the SDK's root screen, as SplashScreen starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The permissions MainScreen asks for, in the order of its request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA};
    /**
     * Each refusal result below answers all three permissions with this value.
     */
    private static final int D = PackageManager.PERMISSION_DENIED;

    @Test
    public void oldDatabaseFileBecomesDefaultRealm() throws Exception {
        // A scan stored through the model lands in default.realm; renaming the file then gives it
        // the database.realm name that MainScreen takes over on create.
        ONprintEnrichedImage scan = new ONprintEnrichedImage();
        scan.setONprintImageId("scan-of-an-old-version");
        scan.setSent(true);
        scan.setDateOfScan(Utils.dateFormat.format(new Date()));
        ONprintEnrichedImage.addNew(scan);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "default.realm").renameTo(new File(files, "database.realm")));

        // create alone is enough for the move to happen.
        Robolectric.buildActivity(MainScreen.class).create();
        assertFalse(new File(files, "database.realm").exists());
        // The record is read back through the default Realm, so the file was moved, not dropped.
        assertEquals("scan-of-an-old-version", ONprintEnrichedImage.getRecent().get(0).getONprintImageId());

        // a file of that name written since does not replace the live database
        assertTrue(new File(files, "database.realm").createNewFile());
        Robolectric.buildActivity(MainScreen.class).create();
        assertEquals("scan-of-an-old-version", ONprintEnrichedImage.getRecent().get(0).getONprintImageId());
    }

    @Test
    public void splashThenTutorialOnFirstStartThenCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        // width is a static field filled during setup.
        assertTrue(MainScreen.width > 0);
        Animation logo = ((ImageView) main.findViewById(R.id.logo_splashscreen)).getAnimation();
        assertNotNull(logo);
        // The logo animation waits 800 ms, and the decoration stays invisible until the looper
        // reaches that point.
        assertEquals(800, logo.getStartOffset());
        ImageView decoration = main.findViewById(R.id.deco_splashsreen);
        assertNotNull(decoration.getDrawable());
        assertEquals(View.INVISIBLE, decoration.getVisibility());
        // Nothing is started while the splash runs.
        assertNull(TestSupport.nextStartedActivity());
        idle(800);
        assertEquals(View.VISIBLE, decoration.getVisibility());
        // Robolectric plays the logo animation to its end while idling, which moves the clock on
        idle(1200);
        // 800 + 1200 = 2000 ms after start the tutorial is opened and MainScreen finishes itself.
        assertStarted(TutorialView.class);
        assertTrue(main.isFinishing());
        assertTrue(Amplitude.first_start);

        // A second start in the same test opens the camera instead of the tutorial.
        Robolectric.buildActivity(MainScreen.class).setup();
        idle(2000);
        assertStarted(CameraView.class);
    }

    @Test
    public void refusedPermissionsShowTheDialogOkAsksAgainCancelEnds() {
        // No permission is granted in this test, so MainScreen requests them with code 100.
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        main.onRequestPermissionsResult(100, PERMISSIONS, new int[]{D, D, D});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.all_permission_granted),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // OK requests the permissions again, seen as a new request object, and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());
        assertNull(TestSupport.nextStartedActivity());

        // dismissed with back, the dialog comes again on the next refusal
        main.onRequestPermissionsResult(100, PERMISSIONS, new int[]{D, D, D});
        AlertDialog dismissed = (AlertDialog) ShadowDialog.getLatestDialog();
        // cancel is what back does to a dialog; it must not stop the next refusal from showing a
        // new one.
        dismissed.cancel();
        idle(0);
        main.onRequestPermissionsResult(100, PERMISSIONS, new int[]{D, D, D});
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dismissed, dialog);
        assertTrue(dialog.isShowing());
        ExitCatcher exit = new ExitCatcher();
        // Installed only around the click: the negative button calls System.exit(0), which
        // checkExit records and turns into a SecurityException; finally removes the manager
        // whether or not it was thrown.
        System.setSecurityManager(exit);
        try {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(0);
        } catch (SecurityException expected) {
            // System.exit, turned into an exception
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(0), exit.status);
        assertTrue(main.isFinishing());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertStarted(Class<?> activity) {
        Intent intent = TestSupport.nextStartedActivity();
        assertNotNull(intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    /** Turns System.exit into a SecurityException and keeps its status; allows all else. */
    private static class ExitCatcher extends SecurityManager {
        /**
         * Null until System.exit is called; then the status passed to it.
         */
        Integer status;

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing stops the exit, so the JVM running the tests goes on.
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission permission) {
        }
    }
}
