/*
 * Robolectric tests that watch every event the analytics client passes through its middleware
 * chain while the app's activities move through their lifecycles. Before each test, the shared
 * client is initialised with the app's key string and given a middleware. That middleware copies
 * each payload's event JSON into a list under the list's lock, then hands the payload on. Events
 * are handled off the test thread, so each check waits until the list reaches an expected size. A
 * probe event logged by hand is handled in order with the others, which proves that no session
 * event came before it.
 */
package com.syrano.sdk.core.utils;

import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.AmplitudeClient;
import com.syrano.TestSupport;
import com.syrano.sdk.R;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.imageMenu.ImageGalleryView;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.syrano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the events the analytics SDK would send, seen through its own event middleware; the
 * client is offline, so nothing leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AmplitudeTest {

    /**
     * Filled by the middleware and sized through count(); both lock on the list itself.
     */
    private final List<JSONObject> events = new ArrayList<>();
    private AmplitudeClient client;

    @Before
    public void observeEvents() {
        // initialised as SplashScreen does it
        Application app = RuntimeEnvironment.getApplication();
        // getInstance() gives the shared default instance, the one the activities' events are
        // expected to reach.
        client = com.amplitude.api.Amplitude.getInstance().initialize(app, app.getString(R.string.ampli));
        client.setOffline(true);
        // Records the event, then calls next.run so the client goes on handling it; leaving out
        // that call would stop the event in this middleware.
        client.addEventMiddleware((payload, next) -> {
            synchronized (events) {
                events.add(payload.event);
            }
            next.run(payload);
        });
    }

    @Test
    public void sessionCountersGoAsOneEventWhenTheLastActivityStops() throws Exception {
        ActivityController<CameraView> camera = Robolectric.buildActivity(CameraView.class).setup();
        // what this session's scans counted (CameraPresenter, CameraView) and MainScreen's tutorial
        Amplitude.session_flashs = 2;
        Amplitude.session_not_enriched = 1;
        Amplitude.session_failed = 3;
        Amplitude.first_start = true;
        // Tapping the gallery icon makes the camera start ImageGalleryView. Building the gallery
        // from that intent leaves two started activities, so stopping only the camera must not end
        // the session.
        camera.get().findViewById(R.id.ic_gallery).performClick();
        ActivityController<ImageGalleryView> gallery =
                Robolectric.buildActivity(ImageGalleryView.class, TestSupport.nextStartedActivity()).setup();

        camera.pause().stop();
        client.logEvent("probe"); // events are handled in order: none before this one
        waitFor("the probe", () -> count() == 1);
        assertEquals("probe", events.get(0).getString("event_type"));

        gallery.pause().stop();
        // The gallery was the last started activity, so its stop sends the session event, second
        // after the probe.
        waitFor("the session event", () -> count() == 2);
        JSONObject session = sessionEvent(1);
        // The duration is text such as 2'15'': digits, one apostrophe, digits, two apostrophes.
        assertTrue(session.getString("time_session").matches("\\d+'\\d+''"));
        assertEquals(2, session.getInt("flash_number"));
        assertEquals(1, session.getInt("not_enriched_number"));
        assertEquals(3, session.getInt("session_failed"));
        assertTrue(session.getBoolean("first_start"));

        // back in the foreground: a new session counts from zero and is no first start
        gallery.restart().resume().pause().stop();
        waitFor("the next session event", () -> count() == 3);
        session = sessionEvent(2);
        // Summing the three counters checks at once that each restarted from zero.
        assertEquals(0, session.getInt("flash_number") + session.getInt("not_enriched_number")
                + session.getInt("session_failed"));
        assertEquals(false, session.getBoolean("first_start"));
    }

    @Test
    public void aClosedCameraNoLongerCountsTheAppsActivities() throws Exception {
        // The camera is stopped and destroyed, which ends its own session and sends the first
        // event.
        Robolectric.buildActivity(CameraView.class).setup().pause().stop().destroy();
        waitFor("the camera's session event", () -> count() == 1);

        // Only the gallery runs now, and its stop must add nothing, so the probe logged afterwards
        // lands at index 1.
        Robolectric.buildActivity(ImageGalleryView.class).setup().pause().stop();
        client.logEvent("probe"); // events are handled in order: no session event before this one
        waitFor("the probe", () -> count() == 2);
        assertEquals("probe", events.get(1).getString("event_type"));
    }

    @Test
    public void favouriteIconSendsTheFavouriteEvent() throws Exception {
        ONprintEnrichedImage scan = new ONprintEnrichedImage();
        scan.setONprintImageId("scan-1");
        scan.setSent(true);
        scan.setDateOfScan(Utils.dateFormat.format(new Date()));
        ONprintEnrichedImage.addNew(scan);
        ImageGalleryView gallery = Robolectric.buildActivity(ImageGalleryView.class).setup().get();
        // Runs the work the gallery posted on the main thread, so the recent list has its scan
        // before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recent = gallery.findViewById(R.id.listOfRecent);
        // Measuring and laying out the list at 720 by 1280 makes the RecyclerView bind its rows;
        // without this, findViewHolderForAdapterPosition(0) would find no holder.
        recent.measure(0, 0);
        recent.layout(0, 0, 720, 1280);

        recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gallery_favorite).performClick();
        waitFor("the favourite event", () -> count() == 1);
        assertEquals("Picture Connect", events.get(0).getString("event_type"));
        // The favourite event shares the app's event type and carries favorite=true; the store
        // also marks the scan as a favourite.
        assertTrue(events.get(0).getJSONObject("event_properties").getBoolean("favorite"));
        assertTrue(ONprintEnrichedImage.getFavorites().get(0).isFavorite());
    }

    /**
     * Reads the size under the same lock the middleware takes to add, since waitFor polls it from
     * the test thread.
     */
    private int count() {
        synchronized (events) {
            return events.size();
        }
    }

    /**
     * Checks that the event at the index has the app's type and returns its properties;
     * getJSONObject throws if they are absent.
     */
    private JSONObject sessionEvent(int index) throws Exception {
        JSONObject event = events.get(index);
        assertEquals("Picture Connect", event.getString("event_type"));
        return event.getJSONObject("event_properties");
    }
}
