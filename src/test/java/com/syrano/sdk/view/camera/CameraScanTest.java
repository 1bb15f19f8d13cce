/*
 * Tests the camera scan started from CameraView. Each test points the stub camera at a picture
 * through TestSupport.cameraSees, starts the activity, and taps bt_camera. It then checks the
 * result in one of three places: the fragment in R.id.container, the toast the scan shows, or the
 * ONprintEnrichedImage records it stores. The app field is set before each test and gives the
 * expected strings and system services.
 */
package com.syrano.sdk.view.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrano.TestSupport;
import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.ws.models.ImageScanSource;
import com.syrano.ws.models.ONprintEnrichedImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.device.CameraSource;
import stubs.device.ShadowCameraDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the camera scan without AR, through CameraView as MainScreen starts it and its photo button.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the Application that
        // TestSupport.grantedApp returns.
        app = TestSupport.grantedApp();
    }

    private CameraView startCamera() {
        CameraView camera = Robolectric.buildActivity(CameraView.class).setup().get();
        // Idling the main looper runs the work posted while the activity was created, so a click
        // made right after this does not race the setup.
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /** Taps the photo button and waits for the scan's toast. */
    private String scanFails(CameraView camera) {
        // Clears earlier toasts, so a toast left by a previous scan in the same test cannot be
        // taken for this click's toast.
        ShadowToast.reset();
        camera.findViewById(R.id.bt_camera).performClick();
        return TestSupport.waitForToast();
    }

    @Test
    public void scanOfAPictureWithAQrCodeMergesBothResultsAndOpensTheActions() throws Exception {
        // The catalogue's checker picture, printed with a QR code in a light corner.
        BufferedImage picture = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.drawImage(ImageIO.read(new File(TestSupport.CATALOGUE + "img-checker.png")), 0, 0, 512, 512, null);
        BitMatrix qr = new QRCodeWriter().encode("http://www.scan-service.example/qr", BarcodeFormat.QR_CODE, 0, 0);
        // Each QR module is drawn 3 px wide, and a 6 px white margin sits on each side, so side =
        // 3 * width + 12. For example, a 25-module matrix gives side 87 and corner 425, and the
        // square ends exactly at 512 in the bottom-right corner.
        int side = 3 * qr.getWidth() + 12, corner = 512 - side;
        g.setColor(Color.WHITE);
        // The white square sits behind the code, so its dark modules stand out from the checker
        // pattern underneath.
        g.fillRect(corner, corner, side, side);
        g.setColor(Color.BLACK);
        for (int y = 0; y < qr.getHeight(); y++)
            for (int x = 0; x < qr.getWidth(); x++)
                if (qr.get(x, y)) g.fillRect(corner + 6 + 3 * x, corner + 6 + 3 * y, 3, 3);
        File file = new File("target/checker-with-qr.png");
        ImageIO.write(picture, "png", file);
        TestSupport.cameraSees(file.getPath());

        CameraView camera = startCamera();
        camera.findViewById(R.id.bt_camera).performClick();
        // The scan runs asynchronously, so the test polls until a fragment appears in the
        // container rather than asserting right after the click.
        TestSupport.waitFor("the action view", () -> camera.getFragmentManager().findFragmentById(R.id.container) != null);

        assertTrue(camera.getFragmentManager().findFragmentById(R.id.container) instanceof DisplayActionView);
        List<ONprintEnrichedImage> sent = ONprintEnrichedImage.getRecent();
        assertEquals(1, sent.size());
        ONprintEnrichedImage scan = sent.get(0);
        assertEquals("Spring Catalogue", scan.getTitle());
        // A single stored record carries both the service's answer and the decoded code, and its
        // source says so.
        assertEquals(ImageScanSource.WEBSERVICE_AND_QRCODE.toString(), scan.getSource());
        // the service's 8 actions and the QR code's link
        assertEquals(9, scan.getActions().size());
        assertTrue(scan.getActions().stream().anyMatch(a -> "http://www.scan-service.example/qr".equals(a.getContent().getUrl())));
        // The scanned picture is saved to a file, and the file is not empty.
        assertTrue(new File(scan.getPathONprintImageFile()).length() > 0);
        assertTrue(ONprintEnrichedImage.getNoSent().isEmpty());

        // the action view's back returns to the camera, its buttons shown again
        camera.findViewById(R.id.toolbar_back_area).performClick();
        // Runs the pending fragment removal before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(camera.getFragmentManager().findFragmentById(R.id.container));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.bt_camera).getVisibility());
    }

    @Test
    public void aPictureNeitherServiceNorBarcodeKnowsGivesNotEnrichedOrTheNoResultScreen() {
        TestSupport.cameraSees("stubs/scanservice/files/bg/banner.png");
        CameraView camera = startCamera();
        assertEquals(app.getString(R.string.not_enriched), scanFails(camera));
        // An unrecognised picture leaves no stored scan.
        assertTrue(ONprintEnrichedImage.getAll().isEmpty());

        // with a no-result screen set by the integrator, it opens in place of the toast
        Activity integrator = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers NoResult as the no-result screen, launched from the integrator activity.
        SDKLayouts.set_no_result_dialog(NoResult.class, 0, integrator);
        ShadowToast.reset();
        camera.findViewById(R.id.bt_camera).performClick();
        TestSupport.waitFor("the no-result screen", () -> shadowOf(integrator).peekNextStartedActivity() != null);
        assertEquals(NoResult.class.getName(), shadowOf(integrator).getNextStartedActivity().getComponent().getClassName());
        // The integrator activity starts the screen and finishes itself, and no toast is shown in
        // its place.
        assertTrue(integrator.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    /** The integrator's no-result screen. */
    public static class NoResult extends Activity {
    }

    @Test
    public void failuresShowTheirMessageAndStoreNothing() {
        CameraView camera = startCamera();

        // the camera hands an empty picture: refused before any search
        CameraSource.setPicture("");
        // An empty picture path is rejected with the generic error message.
        assertEquals(app.getString(R.string.unknown_error), scanFails(camera));

        // the service refuses the app's key
        System.setProperty("scanservice.apikey", "another-key");
        // The finally block clears the property even when the assertion fails, so later tests use
        // the default key.
        try {
            TestSupport.cameraSees("img-checker");
            assertEquals(app.getString(R.string.unknown_api_key), scanFails(camera));
        } finally {
            System.clearProperty("scanservice.apikey");
        }
        // Neither failure stores a scan.
        assertTrue(ONprintEnrichedImage.getAll().isEmpty());
    }

    @Test
    public void offlineTheScanIsStoredNotSentWithItsPicture() {
        TestSupport.cameraSees("img-checker");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test makes the app offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CameraView camera = startCamera();

        assertEquals(app.getString(R.string.not_have_connection_internet), scanFails(camera));
        List<ONprintEnrichedImage> notSent = ONprintEnrichedImage.getNoSent();
        assertEquals(1, notSent.size());
        assertFalse(notSent.get(0).isSent());
        assertEquals(app.getString(R.string.no_sent), notSent.get(0).getTitle());
        // Offline, the scan is kept with its picture file and a placeholder title, and no action
        // view opens.
        assertTrue(new File(notSent.get(0).getPathONprintImageFile()).length() > 0);
        assertNull(camera.getFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void theFlashButtonSwitchesTheTorchAndItsIconWhenTheDeviceHasAFlash() {
        // Without the flash feature declared, the flash icon is hidden.
        View noFlash = startCamera().findViewById(R.id.ic_flashlight);
        assertEquals(View.GONE, noFlash.getVisibility());

        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        // A second CameraView is started after the feature is declared, and the test reads this
        // new activity's icon.
        CameraView camera = startCamera();
        ImageView flash = camera.findViewById(R.id.ic_flashlight);
        assertEquals(View.VISIBLE, flash.getVisibility());
        flash.performClick();
        assertTrue(ShadowCameraDevice.isTorchOn());
        // The icon's drawable is checked by the resource it was created from, so it changes with
        // each toggle.
        assertEquals(R.drawable.ic_flash_enable, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertFalse(ShadowCameraDevice.isTorchOn());
        assertEquals(R.drawable.ic_flash_disable, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }
}
