/*
 * Robolectric tests of OnprintFunct.launchAction and RGBA_TO_INT. Actions come from one of two
 * places: the stub scan service's catalogue answers, indexed by type, or a one-action JSON answer
 * parsed by the app's own model, so their content goes through the app's own reading. launch()
 * runs an action on a plain activity and returns the intent it started, unwrapping a chooser.
 * toast() runs an action that must start nothing and returns the toast text. Telephony, a fake
 * mail app, installed packages and activity checking are set per case to steer which intent each
 * action produces.
 */
package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import androidx.recyclerview.widget.RecyclerView;

import com.syrano.TestSupport;
import com.syrano.sdk.R;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.displayAction.DisplayActionViewTest;
import com.syrano.sdk.view.webview.WebViewActivity;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ONprintEnrichedImage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import stubs.scanservice.ScanService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launching actions: a button of the action view launches its action and reports the click, each
 * action type reaches its intent, a missing field gives its toast; and RGBA_TO_INT.
 */
@RunWith(RobolectricTestRunner.class)
public class OnprintFunctTest {

    private Application app;

    @Before
    public void setUp() {
        // The application from TestSupport.grantedApp(), kept for its package manager and its
        // shadow.
        app = TestSupport.grantedApp();
    }

    /** The actions of a catalogue picture's service answer, by type, as the app reads them. */
    private static Map<String, Action> catalogueActions(String id) throws Exception {
        // Keyed by action type, so if an answer held two actions of one type, the later would
        // replace the earlier.
        Map<String, Action> actions = new HashMap<>();
        for (Action action : TestSupport.catalogueAnswer(id).getActions()) {
            actions.put(action.getType(), action);
        }
        return actions;
    }

    /** One action of the given type and content, read from a service answer by the app. */
    private static Action action(String type, String content) throws Exception {
        // Builds an answer in the service's shape: an image with one action whose Content is the
        // given JSON text, named and identified after its type (act-URL for a URL action).
        JSONObject json = new JSONObject().put("Id", "img-test").put("Title", "Test");
        json.put("Actions", new org.json.JSONArray().put(new JSONObject().put("Type", type).put("Name", type)
                .put("Id", "act-" + type).put("Content", content)));
        // Parsing through the ONprintEnrichedImage constructor turns Content into the Action's
        // content object the way the app reads it.
        return new ONprintEnrichedImage(RuntimeEnvironment.getApplication(), json).getActions().get(0);
    }

    /** Launches the action and gives the intent the activity started (chooser contents unwrapped). */
    private static Intent launch(Activity activity, Action action) {
        OnprintFunct.launchAction(activity, action);
        // Null when the action started nothing; when it started a chooser, the intent it wraps is
        // returned instead.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null && Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** Launches the action and gives the text of the toast it shows. */
    private static String toast(Activity activity, Action action) {
        // Clears earlier toasts so that waitForToast reports the one this action shows.
        ShadowToast.reset();
        OnprintFunct.launchAction(activity, action);
        // A failing action must start nothing before showing its toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return TestSupport.waitForToast();
    }

    @Test
    public void buttonLaunchesItsActionAndReportsTheClick() {
        // The stub service records each click report it receives.
        ScanService service = TestSupport.service();
        CameraView camera = Robolectric.buildActivity(CameraView.class).setup().get();
        // Scanning img-checker fills the camera's action list with that picture's actions. The
        // first row is its URL action, which opens in the app's web view with the action's name as
        // title.
        DisplayActionViewTest.scan(camera, "img-checker");
        RecyclerView list = DisplayActionViewTest.actionList(camera);

        list.getChildAt(0).performClick();
        Intent page = shadowOf(camera).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://files.scan-service.example/pages/spring.html", page.getStringExtra("URL"));
        assertEquals("Open the catalogue", page.getStringExtra("TITLE"));

        // The click is reported off the main thread, so the test waits. The report carries the
        // session id of the scan now first among the recent ones, and the id of the clicked
        // action.
        TestSupport.waitFor("the click report", () -> !service.clicks().isEmpty());
        String sessionId = ONprintEnrichedImage.getRecent().get(0).getSessionId();
        assertEquals(sessionId, service.clicks().get(0).sessionId);
        assertEquals("act-spring-url", service.clicks().get(0).actionId);
    }

    @Test
    public void eachTypeReachesItsIntent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageManager pm = app.getPackageManager();
        // Telephony is declared present for the phone and SMS launches below.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // A fake mail app that resolves SENDTO mailto: intents, so the email action finds a
        // handler.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.applicationInfo = new ApplicationInfo();
        mailApp.activityInfo.packageName = mailApp.activityInfo.applicationInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        Map<String, Action> spring = catalogueActions("img-checker");
        Map<String, Action> concert = catalogueActions("img-stripes");

        Intent browser = launch(activity, action("URL", "{\"Url\":\"files.scan-service.example/pages/spring.html\","
                + "\"IsEmbeddedWebView\":false,\"IsAnonymousURL\":false}"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://files.scan-service.example/pages/spring.html", browser.getDataString());
        // The catalogue PDF action opens in WebViewActivity with ANONYMOUS set.
        Intent pdf = launch(activity, concert.get("PDF"));
        assertEquals(WebViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(true, pdf.getBooleanExtra("ANONYMOUS", false));

        Intent mail = launch(activity, spring.get("EMAIL"));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"orders@spring-shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Spring catalogue", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent dial = launch(activity, spring.get("PHONE"));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33478000001", dial.getDataString());
        Intent sms = launch(activity, spring.get("SMS"));
        assertEquals("smsto:+33600000002", sms.getDataString());
        assertEquals("SPRING", sms.getStringExtra("sms_body"));

        // without the maps app nor a store: nothing; without the maps app: its store page; with it: the geo search
        shadowOf(app).checkActivities(true);
        // With activity checking on and neither the maps app nor a store resolvable, the start
        // fails and launch() sees nothing.
        assertNull(launch(activity, spring.get("MAP")));
        shadowOf(app).checkActivities(false);
        // With checking off and no maps app installed, the action leads to the app's store page.
        assertEquals("market://details?id=com.google.android.apps.maps", launch(activity, spring.get("MAP")).getDataString());
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Once the maps package is installed, the address becomes a geo query bound to that
        // package, with its spaces encoded as %20.
        shadowOf(pm).installPackage(maps);
        Intent geo = launch(activity, spring.get("MAP"));
        assertEquals("geo:0,0?q=12%20Market%20Street%20Lyon", geo.getData().toString());
        assertEquals("com.google.android.apps.maps", geo.getPackage());

        Intent event = launch(activity, spring.get("CALENDAR"));
        // The calendar action uses the event item type, with the VCalendar summary as title.
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Spring sale opening", event.getStringExtra(CalendarContract.Events.TITLE));
        Intent contact = launch(activity, spring.get("VCARD"));
        // The vCard becomes an insert-contact intent carrying its name and email.
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Alice Martin", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("alice@spring-shop.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // The concert's SHARE sends its page URL as text, and TEXT sends its content as text.
        Intent share = launch(activity, concert.get("SHARE"));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://files.scan-service.example/pages/concert.html", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Doors open at 19:00, concert at 20:00.", launch(activity, concert.get("TEXT")).getStringExtra(Intent.EXTRA_TEXT));
        // DATA is for the app: nothing starts; AR without the AR module is not handled
        assertNull(launch(activity, spring.get("DATA")));
        // AR falls back to the not-handled toast and starts nothing.
        assertEquals(activity.getString(R.string.action_not_handled), toast(activity, concert.get("AR")));
    }

    /**
     * Two parsing edge cases. An RRULE value keeps its INTERVAL part after the semicolon, and a
     * last line with no trailing newline (LOCATION, TEL) is still read. The TEL line's parameters
     * (TYPE=CELL,VOICE) are dropped, leaving the value after the colon.
     */
    @Test
    public void calendarKeepsItsIntervalAndTextsMayEndWithoutANewline() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent event = launch(activity, action("CALENDAR", new JSONObject().put("VCalendar",
                "BEGIN:VEVENT\nSUMMARY:Market\nRRULE:FREQ=WEEKLY;INTERVAL=2\nLOCATION:Main square").toString()));
        assertEquals("FREQ=WEEKLY;INTERVAL=2", event.getStringExtra(CalendarContract.Events.RRULE));
        assertEquals("Main square", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        Intent contact = launch(activity, action("VCARD", new JSONObject().put("VCard",
                "BEGIN:VCARD\nFN:Bob\nTEL;TYPE=CELL,VOICE:+33600000003").toString()));
        assertEquals("+33600000003", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void urlCheckOfASilentHostEndsAndLeavesRedirectsAlone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a host that takes the request and never answers; it lets go after 8 s
        ServerSocket silent = new ServerSocket(0);
        // Closes the socket after 8 s on its own thread, so the port is released whatever the
        // check does.
        new Thread(() -> {
            try {
                Thread.sleep(8000);
                silent.close();
            } catch (Exception ignored) {
            }
        }).start();
        // Points the HTTP proxy port at the silent socket, so the check's request waits there for
        // an answer that never comes.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        long start = System.currentTimeMillis();
        try {
            assertEquals(activity.getString(R.string.url_not_accessible),
                    toast(activity, action("URL", "{\"Url\":\"http://localhost:1/page.html\"}")));
        } finally {
            // Restores the stub service as proxy even when the assertion fails, so later tests
            // reach it.
            TestSupport.service().useAsProxy();
        }
        // The check must give up in under 6 s, before the socket closes at 8 s, so the toast comes
        // from its own timeout and not from the closed connection.
        assertTrue(System.currentTimeMillis() - start < 6000);
        // HttpURLConnection.getFollowRedirects is process-wide, and it must still be true after
        // the check.
        assertTrue(HttpURLConnection.getFollowRedirects());
    }

    /**
     * Each case leaves out one required field and expects its own toast. The cases are SMS without
     * Number or without Content, EMAIL without a destination, CALENDAR and VCARD without their
     * text, and SHARE without a URL.
     */
    @Test
    public void missingFieldGivesItsToast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        assertEquals(activity.getString(R.string.no_phone_number), toast(activity, action("SMS", "{\"Content\":\"HI\"}")));
        assertEquals(activity.getString(R.string.no_message), toast(activity, action("SMS", "{\"Number\":\"+33600000002\"}")));
        assertEquals(activity.getString(R.string.no_mail_destination), toast(activity, action("EMAIL", "{\"Subject\":\"Hi\"}")));
        assertEquals(activity.getString(R.string.no_icalendar), toast(activity, action("CALENDAR", "{}")));
        assertEquals(activity.getString(R.string.no_vcard), toast(activity, action("VCARD", "{}")));
        assertEquals(activity.getString(R.string.no_url), toast(activity, action("SHARE", "{\"Subject\":\"Hi\"}")));
        // An unreachable page gives the not-accessible toast.
        assertEquals(activity.getString(R.string.url_not_accessible),
                toast(activity, action("URL", "{\"Url\":\"http://127.0.0.1:1/missing.html\"}")));
    }

    @Test
    public void rgbaToIntReadsChannelsAndAlphaFraction() {
        // Alpha is the fraction times 255, rounded. 0.5 gives 127.5, read as 0x80 (128); 0.85
        // gives 216.75, read as 217; 1 gives 0xFF and 0.0 gives 0. Spaces inside the parentheses
        // are accepted.
        assertEquals(0x80FF0000, OnprintFunct.RGBA_TO_INT("rgba(255,0,0,0.5)"));
        assertEquals(Color.argb(217, 26, 35, 126), OnprintFunct.RGBA_TO_INT("rgba( 26, 35, 126, 0.85 )"));
        assertEquals(0xFF212121, OnprintFunct.RGBA_TO_INT("rgba(33,33,33,1)"));
        assertEquals(0x00FFFFFF, OnprintFunct.RGBA_TO_INT("rgba(255,255,255,0.0)"));
    }
}
