/*
 * Drives ArView under Robolectric. Each test builds it with startAr, then either presses the
 * camera button or passes an image id. It feeds accelerometer samples through hold so ArView's
 * stillness check captures a frame, then reads what UnityPlayer, CameraButtons, toasts and the
 * stored ONprintEnrichedImage records show. Two clocks are in play: hold sleeps on the real clock
 * between samples, while idle only moves Robolectric's main looper. The static CameraView.data,
 * cleared in setUp, tells whether a frame was captured, and stillnessWindow reaches the private
 * freezeDate so a test can move the window's start back instead of waiting.
 */
package com.syrano.ar;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.syrano.TestSupport;
import com.syrano.sdk.R;
import com.syrano.sdk.core.utils.CameraButtons;
import com.syrano.sdk.view.camera.ArView;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.webview.WebViewActivity;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.device.CameraSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the AR scan through ArView (the AR module present) with the Unity stand-in and the
 * accelerometer of Robolectric's sensor manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ArViewTest {

    /**
     * A reading of about 9.8 on z and almost nothing on x and y; the single sample with z at 13 in
     * movementRestartsTheStillnessWindow is what counts as movement.
     */
    private static final float[] STILL = {0.1f, 0.2f, 9.8f};

    private Application app;
    private SensorManager sensors;

    @Before
    public void setUp() {
        app = TestSupport.grantedApp();
        // Set before any activity is built, so the feature is already declared when ArView starts.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager lists no accelerometer until one is added, so without this
        // getDefaultSensor in hold would return null.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // CameraView.data is static and outlives a test; clearing it lets each assertNull or
        // assertNotNull see only captures made by the current test.
        CameraView.data = null;
    }

    private ArView startAr(Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; idle(0)
        // then runs the tasks posted during those steps without moving the clock.
        ArView ar = Robolectric.buildActivity(ArView.class, intent).setup().get();
        idle(0);
        return ar;
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock by ms and runs every task that falls due in that
        // time; with 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends accelerometer samples 110 ms apart (ArView takes one every 100 ms at most). */
    private void hold(int samples, float[] values) throws InterruptedException {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < samples; i++) {
            // freezeDate is a Date, a wall-clock time, so the gap has to pass on the real clock;
            // idling the looper would not move it. Thirteen samples take about 13 × 110 = 1430 ms.
            Thread.sleep(110);
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
            // Runs what ArView posts in answer to this sample before the next one arrives.
            idle(0);
        }
    }

    /** ArView's start of the stillness window, set back by a test to skip the 1.2 s wait. */
    private static Field stillnessWindow() throws NoSuchFieldException {
        Field window = ArView.class.getDeclaredField("freezeDate");
        // The field is private; tests set it to new Date(0) so that, by the next sample, the
        // required stillness has already passed.
        window.setAccessible(true);
        return window;
    }

    /** The floating actions menu's action buttons, without its own round button (the last one). */
    private static List<FloatingActionButton> menuButtons(FloatingActionMenu menu) {
        List<FloatingActionButton> buttons = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Only FloatingActionButton children are kept, in child order.
            if (menu.getChildAt(i) instanceof FloatingActionButton) buttons.add((FloatingActionButton) menu.getChildAt(i));
        }
        // The menu's own button is the last FloatingActionButton child, so removing the last entry
        // leaves only the actions; a menu with no such child would make this remove(-1) and throw
        // IndexOutOfBoundsException.
        buttons.remove(buttons.size() - 1);
        return buttons;
    }

    /** A quick horizontal swipe along the bottom of the view, below the menu. */
    private static void swipe(View view, float fromX, float toX) {
        // All three events share one down time t and are stamped 0, 50 and 100 ms after it, so the
        // gesture reads as quick: from x 10 to 140 it covers 130 px in 100 ms, ten pixels above
        // the view's bottom edge.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void stillPhotoScanShowsTheModelAndTheOtherActionsAsIcons() throws Exception {
        TestSupport.cameraSees("img-stripes");
        ArView ar = startAr(new Intent(app, ArView.class));
        // the overlay (bottom bar, scan view, actions column, close button, loader) is in the engine's player
        ViewGroup player = (ViewGroup) ar.findViewById(R.id.bt_camera).getParent().getParent();
        assertTrue(player instanceof UnityPlayer);
        assertEquals(5, player.getChildCount());
        assertEquals(app.getString(R.string.ar), UnityPlayer.key());

        ar.findViewById(R.id.bt_camera).performClick();
        // 13 × 110 ms is about 1.4 s of stillness after the press, past the 1.2 s window, so a
        // frame is captured and sent.
        hold(13, STILL);
        TestSupport.waitFor("the AR model", () -> UnityPlayer.shownModel() != null);
        assertEquals("http://files.scan-service.example/ar/cube.obj", UnityPlayer.shownModel().getText().toString());
        // The scan is stored once as a recent record.
        assertEquals(1, ONprintEnrichedImage.getRecent().size());
        // stopSpinner: the bottom bar gives way to the AR buttons
        assertEquals(View.GONE, CameraButtons.getMainView().getVisibility());
        // In the order of the overlay listed above, index 3 is the close button: bottom bar 0,
        // scan view 1, actions column 2, close button 3, loader 4.
        View closeButton = player.getChildAt(3);
        TestSupport.waitFor("the close button", () -> closeButton.getVisibility() == View.VISIBLE);

        // the 5 other actions: count toast, zoom, then their icons and the info button in the menu
        assertEquals(app.getString(R.string.ar_msg_1) + " 5 " + app.getString(R.string.ar_msg_2), TestSupport.waitForToast());
        // Four seconds on the looper let the steps posted after the toast, the zoom and the
        // filling of the menu, run before the menu is read.
        idle(4000);
        FloatingActionMenu menu = CameraButtons.getActionsMenu();
        List<FloatingActionButton> buttons = menuButtons(menu);
        // Five action icons plus the info button.
        assertEquals(6, buttons.size());
        // The first button turns on the action labels, read here from button 1; a swipe to the
        // right on the actions column hides them and a swipe back to the left shows them again.
        buttons.get(0).performClick();
        idle(0);
        assertEquals("Share the concert", buttons.get(1).getLabelText());
        swipe(CameraButtons.getActionsView(), 10, 140);
        idle(0);
        assertNull(buttons.get(1).getLabelText());
        swipe(CameraButtons.getActionsView(), 140, 10);
        idle(0);
        assertEquals("Share the concert", buttons.get(1).getLabelText());

        // The flashlight button of the bottom bar is routed to UnityPlayer's torch.
        CameraButtons.getMainView().findViewById(R.id.ic_flashlight).performClick();
        assertTrue(UnityPlayer.torchOn());

        // Tapping the shown model opens its page in WebViewActivity, with the page address in the
        // "URL" extra.
        UnityPlayer.shownModel().performClick();
        Intent page = TestSupport.nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://files.scan-service.example/pages/concert.html", page.getStringExtra("URL"));

        ar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ar.isFinishing());
    }

    @Test
    public void movementRestartsTheStillnessWindow() throws Exception {
        // An empty picture: each capture fails without a toast, as the third test shows, so the
        // scan keeps watching the sensor.
        CameraSource.setPicture("");
        ArView ar = startAr(new Intent(app, ArView.class));
        // the screen was open for a while before the photo: that time, unwatched, is no stillness
        stillnessWindow().set(ar, new Date(0));
        ar.findViewById(R.id.bt_camera).performClick();

        // Six samples, about 660 ms after the press, are under 1.2 s, so nothing is captured yet.
        hold(6, STILL);
        assertNull(CameraView.data);
        long moved = System.currentTimeMillis();
        // z at 13 instead of 9.8 is a movement; the stillness window has to start again from here.
        hold(1, new float[]{0.1f, 0.2f, 13f});
        hold(6, STILL);
        // still since the photo for longer than 1.2 s, but not since the movement: no frame yet
        assertNull(CameraView.data);
        // Up to 20 more samples, about 2.2 s, until the frame appears; the check after the loop
        // then proves at least 1200 ms passed since the movement.
        for (int i = 0; i < 20 && CameraView.data == null; i++) hold(1, STILL);
        assertNotNull("the engine captured a frame", CameraView.data);
        assertTrue(System.currentTimeMillis() - moved >= 1200);
    }

    @Test
    public void fiveFailedTriesEndTheScanWithTheLastFailureMessage() throws Exception {
        CameraSource.setPicture("");
        ArView ar = startAr(new Intent(app, ArView.class));
        ar.findViewById(R.id.bt_camera).performClick();
        Field window = stillnessWindow();

        // empty pictures fail without a word and the check is armed again
        for (int tries = 1; tries <= 4; tries++) {
            // Each try clears the capture flag and moves the window start back to the epoch, so
            // one still sample is enough to trigger a capture.
            CameraView.data = null;
            window.set(ar, new Date(0)); // the 1.2 s of stillness have passed
            hold(1, STILL);
            assertNotNull(CameraView.data);
            assertNull(ShadowToast.getLatestToast());
        }
        // the fifth try, offline: stored as not sent, its message ends the scan
        TestSupport.cameraSees("img-stripes");
        // A null active network makes the device look offline to ConnectivityManager callers.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        window.set(ar, new Date(0));
        hold(1, STILL);
        assertEquals(app.getString(R.string.not_have_connection_internet), TestSupport.waitForToast());
        // The fifth picture is kept in one record marked not sent.
        assertEquals(1, ONprintEnrichedImage.getNoSent().size());
        // The bottom bar back in view shows that the scan has ended.
        assertEquals(View.VISIBLE, CameraButtons.getMainView().getVisibility());

        // the check is no longer armed
        CameraView.data = null;
        window.set(ar, new Date(0));
        hold(1, STILL);
        assertNull(CameraView.data);
    }

    @Test
    public void openedFromTheGalleryWithAnImageIdShowsItsActionsAtOnce() throws Exception {
        // Storing the catalogue answer as already sent lets ArView find it from the AR_IMAGE_ID
        // extra without a camera press.
        ONprintEnrichedImage stored = TestSupport.catalogueAnswer("img-stripes");
        stored.setSent(true);
        ONprintEnrichedImage.addNew(stored);

        Intent intent = new Intent(app, ArView.class);
        intent.putExtra("AR_BACK_CAMERA", false);
        intent.putExtra("AR_IMAGE_ID", "img-stripes");
        ArView ar = startAr(intent);

        TestSupport.waitFor("the AR model", () -> UnityPlayer.shownModel() != null);
        assertEquals("http://files.scan-service.example/ar/cube.obj", UnityPlayer.shownModel().getText().toString());
        assertEquals(View.GONE, CameraButtons.getMainView().getVisibility());
        assertEquals(app.getString(R.string.ar_msg_1) + " 5 " + app.getString(R.string.ar_msg_2), TestSupport.waitForToast());
        assertFalse(ar.isFinishing());
    }

    @Test
    public void aLastIconThatFailsStillEndsTheMenu() throws Exception {
        ONprintEnrichedImage stored = TestSupport.catalogueAnswer("img-stripes");
        // The action at index 5 gets an icon address that fails to load; the count in the toast
        // drops from 5 to 4, yet the toast still comes, so the menu is finished.
        stored.getActions().get(5).setIcon("http://files.scan-service.example/icons/missing.png");
        stored.setSent(true);
        ONprintEnrichedImage.addNew(stored);

        startAr(new Intent(app, ArView.class).putExtra("AR_BACK_CAMERA", false).putExtra("AR_IMAGE_ID", "img-stripes"));
        assertEquals(app.getString(R.string.ar_msg_1) + " 4 " + app.getString(R.string.ar_msg_2), TestSupport.waitForToast());
    }

    @Test
    public void scanWithoutActionsSaysSo() throws Exception {
        // The answer for this picture carries no action to show.
        TestSupport.cameraSees("img-disc");
        ArView ar = startAr(new Intent(app, ArView.class));
        ar.findViewById(R.id.bt_camera).performClick();
        // The same 1.4 s of stillness as in the first test.
        hold(13, STILL);
        assertEquals(app.getString(R.string.no_action), TestSupport.waitForToast());
    }
}
