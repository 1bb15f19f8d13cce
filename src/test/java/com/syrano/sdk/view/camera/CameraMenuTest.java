/*
 * Robolectric test of the camera screen's floating menu, its version labels and its gallery
 * button, starting CameraView and reading each launched intent through TestSupport. tapMenuEntry
 * opens the menu with its own button, lets the main looper run for a second, taps an entry and
 * checks that the camera finishes. Because the camera finishes, each tap needs a new camera. The
 * last part switches the layouts to no camera menu and checks that the menu stays open and ignores
 * its button.
 */
package com.syrano.sdk.view.camera;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.syrano.TestSupport;
import com.syrano.pictureconnect.BuildConfig;
import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.view.imageMenu.ImageGalleryView;
import com.syrano.sdk.view.tutorial.TutorialView;
import com.syrano.sdk.view.webview.WebViewActivity;
import com.syrano.ws.tools.SDKParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the camera screen's menu, versions and gallery button, through CameraView as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraMenuTest {

    private CameraView startCamera() {
        CameraView camera = Robolectric.buildActivity(CameraView.class).setup().get();
        // Runs work posted during setup, so the menu and labels are in their final state.
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /** The menu's own round button (the last of its buttons), as the user taps it. */
    private static FloatingActionButton menuButton(FloatingActionMenu menu) {
        // The loop keeps overwriting button, so the last FloatingActionButton child wins; the
        // result is null if there is none.
        FloatingActionButton button = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton) button = (FloatingActionButton) menu.getChildAt(i);
        }
        return button;
    }

    /** Opens the menu, taps one of its entries and gives the screen the camera asked for. */
    private static Intent tapMenuEntry(CameraView camera, int entry) {
        FloatingActionMenu menu = camera.findViewById(R.id.bt_menu);
        menuButton(menu).performClick();
        // One second of main-looper time lets the menu finish opening before it is checked and its
        // entry tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isOpened());
        camera.findViewById(entry).performClick();
        assertTrue(camera.isFinishing());
        return TestSupport.nextStartedActivity();
    }

    @Test
    public void menuOpensAboutAndTutorialShowsVersionsAndTheGalleryButtonOpensTheGallery() {
        Application app = TestSupport.grantedApp();

        CameraView camera = startCamera();
        FloatingActionMenu menu = camera.findViewById(R.id.bt_menu);
        assertFalse(menu.isOpened());
        assertNotNull(menu.getMenuIconView().getDrawable());
        // Each label ends with a space and the version constant, whatever text comes before.
        assertTrue(((TextView) camera.findViewById(R.id.app_version)).getText().toString().endsWith(" " + BuildConfig.VERSION_NAME));
        assertTrue(((TextView) camera.findViewById(R.id.sdk_version)).getText().toString().endsWith(" " + SDKParam.SDK_VERSION));

        // About: the about page in the web view; its back returns to the camera
        Intent about = tapMenuEntry(camera, R.id.bt_menu_about);
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(app.getString(R.string.about_url), about.getStringExtra("URL"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();
        // Going back from the about page starts the camera again.
        web.onBackPressed();
        assertEquals(CameraView.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());

        // A fresh camera, since the first one finished when it opened the about page.
        Intent tutorial = tapMenuEntry(startCamera(), R.id.bt_menu_tutorial);
        assertEquals(TutorialView.class.getName(), tutorial.getComponent().getClassName());

        camera = startCamera();
        camera.findViewById(R.id.ic_gallery).performClick();
        Intent gallery = TestSupport.nextStartedActivity();
        assertEquals(ImageGalleryView.class.getName(), gallery.getComponent().getClassName());
        // PAGE_ID 0 is the page the gallery is asked to open on.
        assertEquals(0, gallery.getIntExtra("PAGE_ID", -1));
        assertTrue(camera.isFinishing());

        // show_camera_menu false: no menu icon, the entries stay open and the button does nothing
        SDKLayouts.no_camera_menu();
        menu = startCamera().findViewById(R.id.bt_menu);
        assertNull(menu.getMenuIconView().getDrawable());
        assertTrue(menu.isOpened());
        menuButton(menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isOpened());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_menu_about).getVisibility());
    }
}
