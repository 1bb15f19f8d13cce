package com.syrano.sdk.view.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.core.utils.CameraButtons;
import com.syrano.sdk.core.utils.OnprintTools;
import com.syrano.sdk.custom.CustomTextview;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.ws.models.Ar;
import com.syrano.ws.tools.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; KEY_ANONYMOUS chooses whether the toolbar shows the
     * title or the URL.
     */
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_URL = "URL";
    public static final String KEY_ANONYMOUS = "ANONYMOUS";
    private final String TAG = "WebViewActivity";

    private String title;
    private String url;
    private boolean isAnonymous;
    LinearLayout toolbarBackArea;
    View toolbarBackground;
    AppCompatImageView toolbarStarIcon;
    CustomTextview toolbarTitle;
    WebView webView;
    WebViewActivity me;
    /**
     * Last URL the client accepted as a new page; static, so it is shared by every instance, and
     * set to empty on back so the next link counts as new.
     */
    static String old_url = "";

    /**
     * The pages opened in this screen: 1, the opening page, from onCreate, one more for each link
     * followed and one less on each back press.
     */
    private static int history;
    /**
     * URL the screen was opened with; onBackPressed compares the current page against it to decide
     * when to stop going back.
     */
    private static String first_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the anonymous listeners and PrintWebView can pass the activity as a Context.
        me = this;
        setContentView(SDKLayouts.get_web_layout());
        toolbarBackArea = findViewById(R.id.toolbar_back_area);
        toolbarStarIcon = findViewById(R.id.toolbar_star_icon);
        toolbarBackground = findViewById(R.id.toolbar_background);
        toolbarTitle = findViewById(R.id.toolbar_title);

        webView = findViewById(R.id.webview);
        // Reset on each creation because the counter is static.
        history = 1;

        toolbarStarIcon.setOnClickListener(v -> starred());
        toolbarBackArea.setOnClickListener(v -> {
            old_url = "";
            icBackClicked();
        });

        // Without extras the views are bound but no page is loaded and the WebView client is not
        // installed.
        if (this.getIntent().getExtras() == null) {
            Log.i(TAG, "onCreate: URL is null");
            return;
        }

        title = getIntent().getStringExtra(KEY_TITLE);
        toolbarTitle.setSingleLine(true);
        toolbarTitle.setEllipsize(TextUtils.TruncateAt.END);

        url = getIntent().getStringExtra(KEY_URL);
        isAnonymous = getIntent().getBooleanExtra(KEY_ANONYMOUS, false);

        // The version toast appears only for the About page, matched by comparing the title with
        // the localized about string.
        if (Ar.hasAr() && getString(R.string.about).equals(title)) {
            String about_info = CameraButtons.getAppVersionName(this) + "\n" + CameraButtons.getSdkVersion(this);
            CustomToast.showToast(this, about_info, Toast.LENGTH_LONG, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, true);
        }

        setToolbar();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);

        Log.i(TAG, "onCreate: " + url);
        old_url = first_url = url;
        // Replaces the plain WebViewClient set a few lines above.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView w, String new_url) {
                Log.i(TAG, "shouldOverrideUrlLoading: NEW= " + new_url + "shouldOverrideUrlLoading: OLD=" + old_url);

                // Reloads the last accepted page and opens the dialer; returning true keeps the
                // WebView from navigating to the tel: link.
                if (new_url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(new_url));
                    OnprintTools.delayed_intent = intent;
                    webView.loadUrl(old_url);
                    startActivity(intent);
                    return true;
                }

                if (new_url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(new_url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            w.stopLoading();
                            String fallback = intent.getStringExtra("browser_fallback_url");
                            if (isWebUrl(fallback)) {
                                w.loadUrl(fallback);
                                ++history;
                                Log.i(TAG, "intent: loadUrl");
                            }
                            return true;
                        }
                    } catch (URISyntaxException e) {
                        // On a malformed intent URI the WebView goes back one page, and returning
                        // false leaves the link to the WebView.
                        CustomToast.showToast(me, "Can't resolve this URL");
                        w.goBack();
                        Log.e(TAG, "Can't resolve intent://" + e.getMessage());
                        return false;
                    }
                } else if (old_url.equals("") || !new_url.contains(old_url)
                        || (old_url.equals(new_url) && new_url.endsWith(".pdf"))) {
                    Log.i(TAG, "NEW URL: " + new_url);
                    old_url = new_url;
                    ++history;
                    if (new_url.endsWith(".pdf")) {
                        webView.getSettings().setBuiltInZoomControls(true);
                        // PDFs cannot render inline, so the encoded file URL is handed to an
                        // embedded Google viewer page.
                        webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(new_url));
                        return true;
                    }
                    webView.loadUrl(new_url);
                    return true;
                }
                // Links under the current page are counted but left to the WebView, which loads
                // them itself because false is returned.
                ++history;
                return false;
            }
        });

        if (url.endsWith(".pdf")) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
            return;
        }

        // These links load directly; any other URL is fetched first as text to test whether it can
        // be reached.
        if (url.contains("goo.gl/") || url.contains("www.google") || url.endsWith(".mp3")|| url.endsWith(".mov")|| url.endsWith(".avi")|| url.endsWith(".mp4")) {
            webView.loadUrl(url);
        } else { // text content
            new PrintWebView().execute(url);
        }
    }

    /**
     * Reads the whole response body off the main thread and reports one of four status strings,
     * which onPostExecute turns into loading the page or leaving with a toast.
     */
    private class PrintWebView extends AsyncTask<String, String, String> {

        private String text_content = "";
        private final String STATUS_OK = "OK";
        private final String STATUS_ERROR = "ERROR";
        private final String STATUS_NOTFOUND = "NOTFOUND";
        private final String STATUS_NETWORK = "NETWORK";
        private  String text_url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                text_url=params[0];
                InputStream input = url.openStream();
                try (BufferedReader br = new BufferedReader(new InputStreamReader(input))) {
                    String line;
                    // Lines are joined without separators, because readLine drops the line
                    // endings.
                    while ((line = br.readLine()) != null)
                        text_content += line;
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "[PrintWebView] FileNotFoundException: " + e.getMessage());
                return STATUS_NOTFOUND;
            } catch (UnknownHostException e) {
                Log.e(TAG, "[PrintWebView] UnknownHostException: " + e.getMessage());
                return STATUS_NETWORK;
            } catch (ConnectException e) {
                Log.e(TAG, "[PrintWebView] ConnectException: " + e.getMessage());
                return STATUS_NETWORK;
            } catch (Exception e) {
                Log.e(TAG, "[PrintWebView] Exception: " + e.getMessage());
                // An exception whose message mentions java.lang.String.length is reported as OK,
                // so the page still loads.
                if (e.getMessage() != null && e.getMessage().contains("java.lang.String.length"))
                    return STATUS_OK;
                else
                    return STATUS_ERROR;
            }
            return STATUS_OK;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "onPostExecute: text_content=" + text_content);
            // The activity was destroyed meanwhile.
            if (webView == null) return;
            if (result.equals(STATUS_ERROR) || result.equals(STATUS_NOTFOUND)) {
                Log.e(TAG, "error: " + result);
                CustomToast.showToast(me, getString(R.string.url_not_accessible));
                icBackClicked();
            } else if (result.equals(STATUS_NETWORK)) {
                Log.e(TAG, "network error: " + result);
                CustomToast.showToast(me, getString(R.string.not_have_connection_internet));
                icBackClicked();
            } else
                webView.loadUrl(text_url);
        }
    }
    
    private void setToolbar() {
        toolbarBackground.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        toolbarBackground.setAlpha(1.0f);
        toolbarBackArea.setVisibility(View.VISIBLE);
        // The toolbar shows the title only in anonymous mode, otherwise the raw URL.
        toolbarTitle.setText(isAnonymous ? title : url);
    }

    public void starred() {
        PopupMenu popupMenu = new PopupMenu(this, toolbarStarIcon);
        popupMenu.getMenuInflater().inflate(R.menu.menu_webview, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_open_browser) {
                    // Both actions use the opening URL and title, not the page the user has
                    // reached.
                    OnprintTools.launchUrl(me, title, url, false, false);
                } else if (itemId == R.id.menu_share) {
                    OnprintTools.share(me, title, url);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    public void icBackClicked() {
        Log.e(TAG, "icBackClicked: " + title);
        // Leaving the About page always goes to the camera screen instead of a normal back.
        if (getString(R.string.about).equals(title)) {
            Log.e(TAG, "icBackClicked from About");
            goToCameraView();
        } else
            onBackPressed();
    }

    @Override
    public void onPause() {
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroy the WebView after detaching its child views. The field is nulled so that a later
        // PrintWebView result is dropped.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setVisibility(View.GONE);
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        CameraButtons.about_on = false;
        super.onDestroy();
    }

    /**
     * Accepts only http and https, in any letter case; null, a missing scheme or another scheme
     * gives false.
     */
    private static boolean isWebUrl(String link) {
        if (link == null) {
            return false;
        }
        String scheme = Uri.parse(link).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void goToCameraView() {
        Intent cameraIntent = CameraButtons.getCameraIntent(me);
        startActivity(cameraIntent);
        finish();
    }
    private String get_normalized_url(String url) {
        if (url == null) {
            Log.e(TAG, "get_normalized_url error: url is null");
            return null;
        }
        int i = url.indexOf('.', url.lastIndexOf("://"));
        int j = url.lastIndexOf("/");
        if (i < 0 || j < 0 || i > j) {
            Log.e(TAG, "get_normalized_url error: " + url);
            return null;
        } else {
            String normalized_url = url.substring(i, j);
            return normalized_url;
        }
    }
    @Override
    public void onBackPressed() {
        // get next history position
        --history;
        String url = webView.getUrl();
        old_url="";
        String normalized_url = null;
        boolean isIntentUrl = false;
        if (url != null) {
            normalized_url = get_normalized_url(url);
            isIntentUrl = url.startsWith("intent://");
        }
        if (getString(R.string.about).equals(title)) {
            goToCameraView();
        } else if (history > 0 && !isIntentUrl && normalized_url!=null &&
                        !normalized_url.equals(first_url) && !normalized_url.equals(get_normalized_url(first_url))) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
