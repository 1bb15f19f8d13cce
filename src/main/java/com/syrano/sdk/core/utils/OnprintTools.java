/*
 * Static helpers that turn SDK actions into Android intents: opening a web page in the browser or
 * in WebViewActivity, dialing, SMS, email, calendar events, sharing, maps, the AR view and vCards.
 * Most helpers first check their input, and some also a device feature, network or permission,
 * then show a toast and return early instead of starting anything. Before opening a URL, the code
 * checks that it is reachable with blocking HTTP requests, each made on a helper thread. The
 * public static delayed_intent keeps the last dial or SMS intent these helpers started.
 */
package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.syrano.sdk.R;
import com.syrano.sdk.core.utils.models.OPCalendar;
import com.syrano.sdk.core.utils.models.OPVcard;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.permission.Network;
import com.syrano.sdk.view.camera.ArView;
import com.syrano.sdk.view.webview.WebViewActivity;
import com.syrano.ws.models.Ar;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

public class OnprintTools {
  private static final String TAG = "SDK_TOOLS";
  private static final String HTTP = "http://";
  private static final String HTTPS = "https://";

  /**
   * A null or empty URL returns with only a log entry. A missing internet permission or no network
   * returns with a short toast. The reachability probing only runs after these checks pass. With
   * both flags false, the page opens in whatever app handles ACTION_VIEW. If either flag is set,
   * it opens in WebViewActivity, which receives the name as its title and the anonymous flag.
   */
  public static void launchUrl(
      Activity activity,
      String name,
      String urlString,
      boolean withIcon,
      boolean anonymousURL) {
    String validURL;

    if (Utils.isNullOrEmpty(urlString)) {
      Log.e(TAG, "launchUrl: url is null");
      return;
    }

    if (!Network.hasPermission(activity)) {
      Toast.makeText(
              activity, activity.getString(R.string.not_have_internet_permission), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    if (!Network.isAvailable(activity)) {
      Toast.makeText(
              activity, activity.getString(R.string.not_have_connection_internet), Toast.LENGTH_SHORT)
          .show();
      return;
    }

    // This can block for several sequential HTTP requests, each bounded by CHECK_TIMEOUT. Each one
    // waits on its own thread via join, so the caller's thread is held the whole time.
    validURL = get_valid_url(urlString);

    // Null means that neither protocol answered for the page or for its server root. The long
    // toast is centered vertically and spans the screen width.
    if (validURL == null) {
      CustomToast.showToast(
          activity, activity.getString(R.string.url_not_accessible), Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, false);
      return;
    }
    if (!withIcon && !anonymousURL) {
      try {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(validURL));
        activity.startActivity(browserIntent);
      } catch (ActivityNotFoundException e) {
        Log.e(TAG, "launchUrl ActivityNotFoundException: " + e.getMessage());
      }
    } else {
      // Accepted as get_valid_url accepts it: the page itself or its server root answers.
      if (url_is_valid(validURL) || server_is_valid(validURL)) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_TITLE, name);
        intent.putExtra(WebViewActivity.KEY_URL, validURL);
        intent.putExtra(WebViewActivity.KEY_ANONYMOUS, anonymousURL);
        activity.startActivity(intent);
      } else {
        CustomToast.showToast(activity, activity.getString(R.string.url_not_accessible));
      }
    }
  }

  /**
   * Set only by callNumber and sendSMS, to the intent each one starts. The other helpers leave it
   * unchanged, so it holds the last dial or SMS intent launched.
   */
  public static Intent delayed_intent;

  /**
   * Opens the dialer with the number filled in, using ACTION_DIAL, rather than placing the call.
   * An empty number returns without a message. A device without telephony shows a toast.
   */
  static void callNumber(Activity activity, String telephone) {
    if (Utils.isNullOrEmpty(telephone)) {
      return;
    }
    if (!activity
        .getApplicationContext()
        .getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
      Toast.makeText(
              activity, activity.getString(R.string.not_have_call_feature), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    activity.startActivity(
        delayed_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone)));
  }

  /**
   * The checks run in order: telephony feature, then number, then message text, and the first
   * failure shows its toast. For example, "0600" with "hi" becomes the URI smsto:0600 with
   * sms_body "hi".
   */
  static void sendSMS(Activity activity, String telephone, String content) {
    if (!activity
        .getApplicationContext()
        .getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
      Toast.makeText(activity, activity.getString(R.string.not_have_sms_feature), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    if (Utils.isNullOrEmpty(telephone)) {
      Toast.makeText(
              activity, activity.getString(R.string.no_phone_number), Toast.LENGTH_SHORT)
          .show();
      return;
    }

    if (Utils.isNullOrEmpty(content)) {
      Toast.makeText(activity, activity.getString(R.string.no_message), Toast.LENGTH_SHORT).show();
      return;
    }
    Uri sms_uri = Uri.parse("smsto:" + telephone);
    Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
    sms_intent.putExtra("sms_body", content);
    activity.startActivity(delayed_intent = sms_intent);
  }

  /**
   * Only TO[0] is checked, so TO must hold at least one element. The bare mailto: data limits
   * handlers to email apps, while the recipients travel in EXTRA_EMAIL. If no app resolves the
   * intent, nothing starts and no message is shown.
   */
  static void sendEmail(Activity activity, String[] TO, String Subject, String msg) {
    if (Utils.isNullOrEmpty(TO[0])) {
      Toast.makeText(
              activity, activity.getString(R.string.no_mail_destination), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    emailIntent.setData(Uri.parse("mailto:"));
    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
    if (Subject != null) emailIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
    if (msg != null) emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
    if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(emailIntent);
    }
  }

  /**
   * The intent comes from OPCalendar.getCalendarIntent. Empty calendar text shows a toast instead.
   */
  static void launchCalendar(Activity activity, String icalendar) {
    if (Utils.isNullOrEmpty(icalendar)) {
      Toast.makeText(activity, activity.getString(R.string.no_icalendar), Toast.LENGTH_SHORT).show();
      return;
    }
    activity.startActivity(OPCalendar.getCalendarIntent(icalendar));
  }

  /**
   * Both the subject and the URL are required. The URL is sent as the body text, and the chooser
   * title is a fixed literal rather than a string resource.
   */
  public static void share(Activity activity, String subject, String url) {
    if (Utils.isNullOrEmpty(subject)) {
      Toast.makeText(activity, activity.getString(R.string.no_message), Toast.LENGTH_SHORT).show();
      return;
    }
    if (Utils.isNullOrEmpty(url)) {
      Toast.makeText(activity, activity.getString(R.string.no_url), Toast.LENGTH_SHORT).show();
      return;
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
    activity.startActivity(Intent.createChooser(shareIntent, "Partager via"));
  }

  /**
   * Builds a geo: URI aimed at the Google Maps package. For example, the label "Town Hall" gives
   * geo:0,0?q=Town%20Hall.
   */
  static void launchMap(
      Activity activity, double latitude, double longitude, String label, int zoom, String info) {
    String uri = "";
    Intent intent = null;
    if (!Utils.isNullOrEmpty(label)) {
      // A non-empty label wins, and the coordinates, zoom and info are ignored.
      uri = String.format("geo:0,0?q=%s", Uri.encode(label));
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
      intent.setPackage("com.google.android.apps.maps");
    } else {
      if (!Utils.isNullOrEmpty(String.valueOf(latitude))
          || !Utils.isNullOrEmpty(String.valueOf(longitude))) {
        // For example, latitude 48.8, longitude 2.3, zoom 15 and info "Cafe" give
        // geo:48.8,2.3?z=15&q=Cafe.
        uri = String.format("geo:%s,%s", latitude, longitude);
        if (!Utils.isNullOrEmpty(String.valueOf(zoom))) {
          uri = String.format("%s?z=%s", uri, zoom);
        } else {
          uri = String.format("%s?z=%s", uri, 18);
        }
        if (!Utils.isNullOrEmpty(info)) {
          uri = String.format("%s&q=%s", uri, Uri.encode(info));
        }
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("com.google.android.apps.maps");
      }
    }
    if (!appInstalledOrNot("com.google.android.apps.maps", activity.getPackageManager())) {
      try {
        activity.startActivity(
            new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + "com.google.android.apps.maps")));
      } catch (ActivityNotFoundException e) {
        Log.e(TAG, "launchMap ActivityNotFoundException: " + e.getMessage());
      }
    } else {
      activity.startActivity(intent);
    }
  }

  // fonction pour affiché toutes les applications possible pour partager un contenu
  static void shareText(Activity activity, String text) {
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, text);
    // Share via
    activity.startActivity(
        Intent.createChooser(share, activity.getResources().getString(R.string.share_via)));
  }

  /**
   * When the calling activity's local class name matches the AR view, only its target is replaced
   * through ArView.setTarget. Otherwise a new ArView starts with the camera flag, params and image
   * id as extras.
   */
  static void launchAR(Activity activity, String params, boolean isRgb, String imageId) {
    Log.i(TAG, "\nlaunchAR: params: " + params + "\n");
    // If AR activity already runs, just update detected image param
    Log.i(TAG, "launchAR activity call class name: " + activity.getLocalClassName());
    if (activity.getLocalClassName().equals("com.syrano.sdk.view.camera.ArView")) {
      ArView.setTarget(params);
    } else {
      Intent intent = new Intent(activity, ArView.class);
      intent.putExtra(Ar.AR_BACK_CAMERA, isRgb);
      intent.putExtra(Ar.AR_PARAMS, params);
      intent.putExtra(Ar.AR_IMAGE_ID, imageId);

      activity.startActivity(intent);
    }
  }

  /**
   * The intent comes from OPVcard.getVCardIntent. Empty vCard text shows a toast instead.
   */
  static void launchVCard(Activity activity, String vCard) {
    if (Utils.isNullOrEmpty(vCard)) {
      Toast.makeText(activity, activity.getString(R.string.no_vcard), Toast.LENGTH_SHORT).show();
      return;
    }
    Log.i(TAG, "vCard: " + vCard);
    activity.startActivity(OPVcard.getVCardIntent(vCard));
  }

  /**
   * getPackageInfo throws NameNotFoundException for an absent package, so reaching return true
   * means the package named by uri is installed.
   */
  private static boolean appInstalledOrNot(String uri, PackageManager pm) {
    try {
      pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "appInstalledOrNot NameNotFoundException: " + e.getMessage());
    }
    return false;
  }

  // ajoute https:// si aucun protocole, puis essaie l'url (ou la racine du serveur)
  // avec l'autre protocole si elle n'est pas accessible
  private static String get_valid_url(String rawURL) {
    String tmpURL, urlString = rawURL.trim();

    if (!(urlString.startsWith(HTTP) || urlString.startsWith(HTTPS)))
      urlString = HTTPS + urlString;

    if (url_is_valid(urlString)) return urlString;

    if (server_is_valid(urlString)) return urlString;

    if (urlString.startsWith(HTTPS)) {
      tmpURL = HTTP + urlString.substring(8);
      if (url_is_valid(tmpURL)) return tmpURL;
      if (server_is_valid(tmpURL)) return tmpURL;
    } else {
      tmpURL = HTTPS + urlString.substring(7);
      if (url_is_valid(tmpURL)) return tmpURL;
      if (server_is_valid(tmpURL)) return tmpURL;
    }
    // tmpURL here is the last alternative tried, the one with the other protocol.
    Log.e(TAG, "get_valid_url BAD URL: " + tmpURL);
    return null;
  }

  // isolate the root web SERVER url
  private static boolean server_is_valid(String urlString) {
    int slashIndex;
    int start = urlString.indexOf("//") + 2;

    slashIndex = urlString.indexOf('/', start);

    if (slashIndex < 0) return false;

    return url_is_valid(urlString.substring(0, slashIndex));
  }

  /** Milliseconds that one reachability check may take to connect, and then to read. */
  private static final int CHECK_TIMEOUT = 1000;

  private static boolean url_is_valid(final String urlString) {
    // A one-element array lets the lambda write a result that this method reads after join.
    final boolean[] result = {false};

    Thread thread =
        new Thread(
            () -> {
              try {
                HttpURLConnection con = (HttpURLConnection) new URL(urlString).openConnection();
                // Redirects are not followed for this check; a 3xx response is below 400, so it
                // counts as valid.
                con.setInstanceFollowRedirects(false);
                // Bounds each check, since the caller waits for it on the UI thread.
                con.setConnectTimeout(CHECK_TIMEOUT);
                con.setReadTimeout(CHECK_TIMEOUT);
                con.setRequestMethod("GET");
                // Any status below 400 counts as reachable. An exception, including a malformed
                // URL or a timeout, leaves the result false.
                result[0] = con.getResponseCode() < 400;
                con.disconnect();
              } catch (Exception e) {
                Log.e(TAG, "checkurl Exception: " + e.getMessage());
              }
            });

    thread.start();

    try {
      // If the waiting thread is interrupted, join ends early and the method returns whatever
      // result holds at that moment.
      thread.join();
    } catch (InterruptedException e) {
      Log.e(TAG, "checkurl InterruptedException: " + e.getMessage());
    }

    return result[0];
  }
}
