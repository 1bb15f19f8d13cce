package com.syrano;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.syrano.sdk.R;
import com.syrano.ws.ONprint;
import com.syrano.ws.models.ONprintEnrichedImage;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.device.CameraSource;
import stubs.scanservice.ScanService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the scan-service stand-in that the app's requests reach through the proxy
 * setting, what the camera sees, and waiting for the app's background work.
 * Each test class runs in its own JVM (surefire reuseForks=false), so the SDK's statics start fresh.
 */
public final class TestSupport {

    /**
     * Relative path, resolved against the working directory of the test run.
     */
    public static final String CATALOGUE = "stubs/scanservice/files/catalogue/";

    private static ScanService service;

    private TestSupport() {
    }

    /** The scan-service stand-in, started once per JVM, with the app's http requests sent to it. */
    public static ScanService service() {
        if (service == null) service = ScanService.start(0).useAsProxy();
        return service;
    }

    /** The app after its first start: permissions granted, the SDK initialised, the scan service reachable. */
    public static Application grantedApp() {
        service();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA);
        ONprint.init(app, app.getString(R.string.onprint_api_key));
        return app;
    }

    /** The scan service's record of a catalogue picture (e.g. "img-checker"), read by the app as an answer. */
    public static ONprintEnrichedImage catalogueAnswer(String id) throws Exception {
        String answer = new String(Files.readAllBytes(Paths.get(CATALOGUE + id + ".json")), StandardCharsets.UTF_8);
        return new ONprintEnrichedImage(RuntimeEnvironment.getApplication(), new JSONObject(answer));
    }

    /** Points the camera at a catalogue picture (e.g. "img-checker") or another picture file. */
    public static void cameraSees(String picture) {
        // A value with a slash is used as a path as it is; "img-checker" becomes
        // stubs/scanservice/files/catalogue/img-checker.png.
        CameraSource.setPicture(picture.contains("/") ? picture : CATALOGUE + picture + ".png");
    }

    /** Runs the main looper and lets background work go on until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Each round runs 50 ms of looper time, then sleeps 20 ms for work on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait goes on.
                Thread.currentThread().interrupt();
            }
        }
        // Runs what is due now, including anything posted just as the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast and gives its text. */
    public static String waitForToast() {
        waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        // A toast with its own view is read from toast_text; otherwise the plain toast text is
        // read.
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The last activity the app started with an explicit component, or null. */
    public static Intent nextStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null, next;
        // Drains the queue, so a second call right after returns null. Intents with no component
        // are skipped.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) intent = next;
        }
        return intent;
    }
}
