/*
 * Sends the SDK's scan-service calls (EnrichedImage, Click and the ONprintAPI interface) to the
 * ScanService from TestSupport. It checks the answers, the request headers and how ScanPrefs in an
 * answer change later pictures. Answers come through IEnrichedImage and IClick callbacks that
 * write the volatile result string, which waitForResult polls; callback() and clickCallback()
 * clear it first, so each call's wait sees only its own answer. NATIVE graphics mode gives real
 * bitmap decoding and JPEG compression, so photo and isGrey read actual pixels. useProxy moves the
 * requests to another server through the http.proxyPort system property.
 */
package com.syrano.sdk.core.network.webservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.syrano.TestSupport;
import com.syrano.sdk.R;
import com.syrano.ws.ONprint;
import com.syrano.ws.callbacks.IClick;
import com.syrano.ws.callbacks.IEnrichedImage;
import com.syrano.ws.interfaces.ONprintAPI;
import com.syrano.ws.models.ONprintBMP;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.models.ONprintPicture;
import com.syrano.ws.tools.APIpref;
import com.syrano.ws.tools.ONprintParam;
import com.syrano.ws.tools.SDKParam;
import com.syrano.ws.tools.SDKPref;
import com.syrano.ws.tools.ServiceGenerator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import stubs.scanservice.ScanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: the SDK's scan-service calls against the scan-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanServiceClientTest {

    private final ScanService service = TestSupport.service();
    private Activity activity;
    /**
     * Written on the callback's thread and read on the test thread, hence volatile.
     */
    private volatile String result;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is enough as context; init takes the API key from the app's resources.
        ONprint.init(activity, activity.getString(R.string.onprint_api_key));
    }

    @Test
    public void pictureIsEnrichedWithTheHeadersAndItsClickIsRecorded() throws Exception {
        new EnrichedImage(activity, photo("img-checker"), "image/jpeg", "en", null, callback());
        // The callback prefixes the JSON with "enriched:", which is cut off before parsing.
        JSONObject json = new JSONObject(waitForResult().substring("enriched:".length()));
        assertEquals("Spring Catalogue", json.getString("Title"));

        Headers headers = service.lastHeaders();
        assertEquals("demo-api-key-0000", headers.getFirst("ApiKey"));
        assertEquals(SDKPref.getApplicationInstanceId(activity), headers.getFirst("ApplicationInstanceId"));
        assertEquals("Picture Connect", headers.getFirst("ApplicationName"));
        assertEquals("3.2.1.13", headers.getFirst("ApplicationVersion"));
        assertEquals(SDKParam.SDK_NAME, headers.getFirst("SdkName"));
        assertEquals(SDKParam.SDK_VERSION, headers.getFirst("SdkVersion"));
        assertEquals("Android", headers.getFirst("DeviceOS"));
        // the screen diagonal in English digits, whatever digits the phone's language uses
        Locale phone = Locale.getDefault();
        // Arabic for Egypt with Arabic-Indic digits; a number formatted with this default locale
        // would use those digits, while \d in a Java regex matches only ASCII 0-9, so the check
        // below fails unless the header is written in English digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
        try {
            new EnrichedImage(activity, "img-stripes", "en", null, callback());
            waitForResult();
        } finally {
            // Restored in finally so the other tests run with the usual locale.
            Locale.setDefault(phone);
        }
        assertTrue(service.lastHeaders().getFirst("DeviceScreenDiagonal").matches("\\d+\\.\\d"));

        String session = json.getString("SessionId");
        // The session id from the enrichment answer ties the click to that scan.
        new Click(activity, session, "act-spring-url", clickCallback());
        assertEquals("click recorded", waitForResult());
        // The most recent click the service received.
        ScanService.Click click = service.clicks().get(service.clicks().size() - 1);
        assertEquals(session + " act-spring-url", click.sessionId + " " + click.actionId);
        assertEquals("demo-api-key-0000", service.lastHeaders().getFirst("ApiKey"));

        // A session the service does not know makes the click fail.
        new Click(activity, "no-such-session", "act-spring-url", clickCallback());
        assertTrue(waitForResult().startsWith("click failed"));
    }

    @Test
    public void unknownPictureOrIdIsNotEnrichedAndAKnownIdIs() throws Exception {
        Bitmap other = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        other.eraseColor(Color.WHITE);
        // 640 × 480 white with the top-left 320 × 240 quarter in blue, a picture unlike any in the
        // catalogue.
        for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) other.setPixel(x, y, Color.BLUE);
        new EnrichedImage(activity, new ONprintBMP(activity, jpeg(other)), "image/jpeg", "en", null, callback());
        assertEquals("not enriched", waitForResult());

        new EnrichedImage(activity, "img-stripes", "en", null, callback());
        assertEquals("img-stripes", new JSONObject(waitForResult().substring("enriched:".length())).getString("Id"));
        new EnrichedImage(activity, "img-unknown", "en", null, callback());
        assertEquals("not enriched", waitForResult());
    }

    @Test
    public void refusedKeyAndOtherCodesFail() throws Exception {
        SDKPref.setApiKey(activity, "another-key");
        new EnrichedImage(activity, photo("img-checker"), "image/jpeg", "en", null, callback());
        assertEquals("failed:Unknown API key", waitForResult());
        // no key stored yet
        SDKPref.setApiKey(activity, null);
        new EnrichedImage(activity, "img-stripes", "en", null, callback());
        assertEquals("failed:Unknown API key", waitForResult());

        SDKPref.setApiKey(activity, "demo-api-key-0000");
        // Port 0 lets the system pick a free port; the server answers every path with 500 and no
        // body, -1 being the no-body length.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> asked = new AtomicReference<>();
        broken.createContext("/", exchange -> {
            asked.set(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.start();
        try {
            useProxy(broken.getAddress().getPort());
            new EnrichedImage(activity, "img-stripes", "en", null, callback());
            // A 500 answer reaches the callback as "Unknown error".
            assertEquals("failed:Unknown error", waitForResult());
            // Confirms the request reached this server through the proxy, on the enrichment path.
            assertEquals("/api/EnrichedImages", asked.get());
        } finally {
            broken.stop(0);
            // Restores the proxy to the scan service even if an assertion above failed.
            useProxy(service.port());
        }
    }

    @Test
    public void pictureSearchIsReadIntoONprintPicture() throws Exception {
        // Builds the API from the stored instance id and key and the app name and version.
        ONprintAPI api = ServiceGenerator.createService(activity, new APIpref(SDKPref.getApplicationInstanceId(activity),
                ONprintParam.APP_NAME, ONprintParam.VERSION, SDKPref.getApiKey(activity)), ONprintAPI.class, false);
        File file = photo("img-stripes").get_pic();
        // The picture goes as a multipart form part named "file", with an empty JSON object as the
        // query part.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
        RequestBody query = RequestBody.create(MediaType.parse("application/json"), "{}");
        ONprintPicture found = new ONprintPicture(new JSONObject(
                api.getPicture(new HashMap<>(), part, query).execute().body().string()));
        assertEquals("img-stripes", found.getOnprintId());
        assertEquals("org-demo", found.getOrganisation_id());
        assertTrue(found.getRecognition_score() > 0.8);
        assertTrue(found.getSession_id().length() > 0);

        ONprintPicture byId = new ONprintPicture(new JSONObject(api.getPictureById(new HashMap<>(),
                Collections.singletonMap("id", "img-disc")).execute().body().string()));
        assertEquals("Blank Flyer", byId.getName());
        // The keywords come back as a one-item list.
        assertEquals("[flyer]", byId.getKeyWords().toString());
    }

    @Test
    public void scanPrefsOfAnAnswerChangeHowPicturesArePrepared() throws Exception {
        // Before any ScanPrefs, the 1024 px photo is sent at 512 px wide and in greys.
        Bitmap sent = BitmapFactory.decodeFile(photo("img-checker").get_pic().getPath());
        assertEquals(512, sent.getWidth());
        assertTrue(isGrey(sent));

        new EnrichedImage(activity, "img-disc", "en", null, callback());
        // the SDK reads every answer into its model, as CameraPresenter does
        new ONprintEnrichedImage(activity, new JSONObject(waitForResult().substring("enriched:".length())));
        assertEquals(384, SDKPref.getImageSize(activity));
        assertEquals(80, SDKPref.getImageQuality(activity));

        // The next photo follows the new prefs: 384 px wide and in colour.
        sent = BitmapFactory.decodeFile(photo("img-checker").get_pic().getPath());
        assertEquals(384, sent.getWidth());
        assertTrue(!isGrey(sent));
    }

    @Test
    public void scanPrefsWithoutJpegQualityKeepAPictureThatCanBePrepared() throws Exception {
        // ScanPrefs with a size and no quality: the size is taken, the quality stays at 70.
        new ONprintEnrichedImage(activity, new JSONObject("{\"Id\":\"img-x\",\"Title\":\"X\",\"ScanPrefs\":{\"LongestSideSizePx\":300}}"));
        assertEquals(70, SDKPref.getImageQuality(activity));
        assertEquals(300, BitmapFactory.decodeFile(photo("img-checker").get_pic().getPath()).getWidth());
    }

    /** A camera photo of a catalogue picture: 1024 px wide, JPEG, prepared by the SDK to be sent. */
    private ONprintBMP photo(String picture) throws Exception {
        // Read from TestSupport.CATALOGUE, scaled to 1024 × 1024 without filtering and compressed
        // as JPEG before the SDK prepares it.
        byte[] png = Files.readAllBytes(Paths.get(TestSupport.CATALOGUE + picture + ".png"));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        return new ONprintBMP(activity, jpeg(Bitmap.createScaledBitmap(bitmap, 1024, 1024, false)));
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static boolean isGrey(Bitmap bitmap) {
        // Samples every seventh pixel in both directions: a 512 × 512 picture gives 74 × 74 = 5476
        // samples.
        for (int y = 0; y < bitmap.getHeight(); y += 7) {
            for (int x = 0; x < bitmap.getWidth(); x += 7) {
                int c = bitmap.getPixel(x, y);
                // A sample counts as grey when red and green, and green and blue, differ by 8 at
                // most, which leaves room for JPEG noise: (120, 118, 121) is grey, (200, 40, 40)
                // is not.
                if (Math.abs(Color.red(c) - Color.green(c)) > 8 || Math.abs(Color.green(c) - Color.blue(c)) > 8) return false;
            }
        }
        // A bitmap with no pixels is grey too, as no sample can fail.
        return true;
    }

    /** Sends the app's requests to another server; pooled connections to the former one are dropped. */
    private static void useProxy(int port) throws Exception {
        // New connections pick up the changed port through the JVM's default proxy selection,
        // which reads the http.proxy properties.
        System.setProperty("http.proxyPort", String.valueOf(port));
        Field client = ServiceGenerator.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        ((OkHttpClient.Builder) client.get(null)).build().connectionPool().evictAll();
    }

    private IEnrichedImage callback() {
        // Cleared before the callback is returned, and so before the call that takes it starts, so
        // waitForResult cannot return the previous step's answer.
        result = null;
        return new IEnrichedImage() {
            @Override
            public void enriched(Context context, JSONObject enrichedImage) {
                result = "enriched:" + enrichedImage;
            }

            @Override
            public void failed(String message) {
                result = "failed:" + message;
            }

            @Override
            public void notEnriched() {
                result = "not enriched";
            }
        };
    }

    private IClick clickCallback() {
        result = null;
        return new IClick() {
            @Override
            public void succes() {
                result = "click recorded";
            }

            @Override
            public void failed(String message) {
                result = "click failed:" + message;
            }
        };
    }

    private String waitForResult() {
        TestSupport.waitFor("the service's answer", () -> result != null);
        return result;
    }
}
