/*
 * Drives the web page activity the way other screens launch it: from the camera menu's About
 * button, and through OnprintTools.launchUrl for a URL action. setUp starts the test service and
 * grants the network and camera permissions. Each test gets its page through open, which checks
 * the intent's target and builds it with setup(), and through loaded, which waits until the shadow
 * WebView records a URL. The tests cover link handling in the WebViewClient, back navigation, the
 * star menu's popup, and failing reachability checks, which are steered through the http.proxyPort
 * system property.
 */
package com.syrano.sdk.view.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syrano.TestSupport;
import com.syrano.sdk.R;
import com.syrano.sdk.core.utils.OnprintTools;
import com.syrano.sdk.view.camera.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: WebViewActivity as the app opens it (the camera menu's About, a URL action's page).
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String PAGE = "http://files.scan-service.example/pages/spring.html";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.service();
        // Granted on the application shadow, so the permission checks made by the web page and the
        // camera pass in every test.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA);
    }

    @Test
    public void aboutFromTheCameraMenuLoadsAndBackOpensTheCamera() {
        // setup() inflates the camera screen fully, so its About menu button exists and can be
        // clicked.
        CameraView camera = Robolectric.buildActivity(CameraView.class).setup().get();
        camera.findViewById(R.id.bt_menu_about).performClick();
        WebViewActivity about = open(TestSupport.nextStartedActivity());

        assertEquals(app.getString(R.string.about_url), loaded(about));
        assertEquals("About", ((TextView) about.findViewById(R.id.toolbar_title)).getText().toString());
        // The back area starts CameraView and finishes the web page, and does not simply close it.
        about.findViewById(R.id.toolbar_back_area).performClick();
        assertEquals(CameraView.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }

    @Test
    public void actionPageShowsItsUrlAndFollowsLinks() {
        // Launched with anonymous false, the toolbar titles the page with its URL, not with the
        // action's name, as the next assertions show.
        WebViewActivity page = launch("Open the catalogue", PAGE, false);
        assertEquals(PAGE, loaded(page));
        assertEquals(PAGE, ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());

        WebView webView = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A tel link is handed to a dial intent carrying the same URI, read back from the
        // application shadow.
        client.shouldOverrideUrlLoading(webView, "tel:+33478000001");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+33478000001", dial.getAction() + " " + dial.getData());

        // An intent link whose scheme is http loads its decoded browser_fallback_url in the same
        // web view.
        client.shouldOverrideUrlLoading(webView, "intent://pages/museum.html#Intent;scheme=http;"
                + "S.browser_fallback_url=http%3A%2F%2Ffiles.scan-service.example%2Fpages%2Fmuseum.html;end");
        assertEquals("http://files.scan-service.example/pages/museum.html", loaded(page));
        // A fallback that is not an http page loads nothing, so the last loaded URL is still the
        // previous page.
        client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=app;S.browser_fallback_url=market%3A%2F%2Fx;end");
        assertEquals("http://files.scan-service.example/pages/museum.html", loaded(page));

        // A PDF link is not loaded directly: the page loads the document viewer with embedded=true
        // and the PDF URL percent-encoded as its url parameter.
        client.shouldOverrideUrlLoading(webView, "http://files.scan-service.example/docs/programme.pdf");
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=http%3A%2F%2Ffiles.scan-service.example%2Fdocs%2Fprogramme.pdf",
                loaded(page));
        // back returns through the links followed instead of closing the page
        shadowOf(webView).setCanGoBack(true);
        // With canGoBack true, back calls goBack once and leaves the activity open.
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // a PDF action's page goes to the viewer at once
        WebViewActivity pdf = launch("Programme", "http://files.scan-service.example/docs/programme.pdf", true);
        assertEquals("Programme", ((TextView) pdf.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(loaded(pdf).startsWith("https://drive.google.com/viewerng/viewer?embedded=true&url=http%3A%2F%2Ffiles."));
    }

    @Test
    public void starMenuOpensThePageInTheBrowserOrSharesIt() {
        WebViewActivity page = launch("Open the catalogue", PAGE, false);
        // The first item of the star menu opens the page's URL with ACTION_VIEW.
        menuItem(page, 0);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + PAGE, browser.getAction() + " " + browser.getData());

        menuItem(page, 1);
        // The second item starts a chooser; the wrapped EXTRA_INTENT is an ACTION_SEND that
        // carries the URL as EXTRA_TEXT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " " + PAGE, share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unreachableOrOfflinePageToastsAndGoesBack() throws Exception {
        // Used twice: as the page whose check fails, and as the base of the copy below, which only
        // swaps its URL.
        Intent missing = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.KEY_TITLE, "Gone")
                .putExtra(WebViewActivity.KEY_URL, "http://files.scan-service.example/pages/gone.html");
        // closed while its check waits on a slow host, then fails: the failure finds no page to leave
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Binds to an OS-chosen port and waits a second before answering 404 with no body (length
        // -1), so the check is still pending when the page closes.
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        slow.start();
        System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
        // The whole lifecycle runs through destroy before the slow answer arrives; the test only
        // requires that the late failure does not disturb what follows.
        Robolectric.buildActivity(WebViewActivity.class, missing).setup().pause().stop().destroy();
        // The test service becomes the proxy again, so the next page's check goes to it.
        TestSupport.service().useAsProxy();
        WebViewActivity page = open(missing); // its check runs after the closed page's one
        // The service's answer for the gone page makes the activity show the url_not_accessible
        // toast and finish.
        assertEquals(app.getString(R.string.url_not_accessible), TestSupport.waitForToast());
        assertTrue(page.isFinishing());

        int nobody;
        // The port comes from a socket that closes at once, so nothing listens there and proxied
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            nobody = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(nobody));
        // Clears the toasts already shown, so the wait below can only see the one from the offline
        // page.
        ShadowToast.reset();
        try {
            page = open(new Intent(missing).putExtra(WebViewActivity.KEY_URL, PAGE));
            // A refused connection is reported as no internet connection, not as an unreachable
            // page.
            assertEquals(app.getString(R.string.not_have_connection_internet), TestSupport.waitForToast());
            assertTrue(page.isFinishing());
        } finally {
            TestSupport.service().useAsProxy();
        }

        slow.stop(0);
    }

    /** Opens the page of a URL action the way OnprintFunct does (embedded web view). */
    private WebViewActivity launch(String name, String url, boolean anonymous) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host is a bare Activity, so the only activity started is the one launchUrl asks for.
        OnprintTools.launchUrl(host, name, url, true, anonymous);
        return open(TestSupport.nextStartedActivity());
    }

    private static WebViewActivity open(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String loaded(WebViewActivity page) {
        WebView webView = page.findViewById(R.id.webview);
        // The URL is loaded only after the page's own work, so this polls until the shadow records
        // one.
        TestSupport.waitFor("a page loaded", () -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Taps the star icon, then the item at position in the menu it pops up. */
    private static void menuItem(WebViewActivity page, int position) {
        page.findViewById(R.id.toolbar_star_icon).performClick();
        // Idling lets the popup window be shown before the window roots are searched.
        ShadowLooper.idleMainLooper();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The popup has its own window, so each root view is searched for a ListView that is
        // actually shown.
        for (String name : windows.getViewRootNames()) {
            ListView list = findList(windows.getRootView(name));
            if (list != null && list.isShown()) {
                // Clicks the row view at that position with its adapter id, as a tap on it would.
                list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Depth first, in child order; a view that is neither a ListView nor a ViewGroup skips the
        // loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
