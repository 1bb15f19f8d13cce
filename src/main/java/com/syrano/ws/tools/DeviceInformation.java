/*
 * Takes a snapshot of the device in the constructor: model, API level, release name, a
 * display-friendly type string, screen pixels and diagonal, current network type and locale tag.
 * Every query runs once at construction, so a new instance is needed to see changed connectivity,
 * orientation or locale; ServiceGenerator builds one per request. The getters only read fields,
 * except the three screen getters, which format the stored doubles with English number symbols so
 * they can be sent as header values.
 */
package com.syrano.ws.tools;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class DeviceInformation {

    private final String TAG = "DeviceInformation";

    private String name;
    private String systemVersion;
    private String systemVersionName;
    private String os;
    private String type;
    /**
     * The diagonal is in inches, while width and height are in pixels; all three are doubles so
     * the diagonal can be computed straight from the other two.
     */
    private double screenDiagonal;
    private double screenWidth;
    private double screenHeight;
    private String connectivity;
    private String systemLanguage;

    public DeviceInformation(Context context) {
        name = android.os.Build.MODEL;
        systemVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        systemVersionName = android.os.Build.VERSION.RELEASE;
        this.os = APIpref.OS_NAME;

        // Each step fills its own fields and reads none set by the others, so their order is free.
        ReadDeviceType();
        ComputeDeviceScreenSize(context);
        UpdateConnectivity(context);
        getLanguageDevice();
    }

    /**
     * Starts at "Unknown" and keeps it when the service, the active network or a matching type is
     * missing. Mobile maps to APIpref.DATA_CONNECTIVITY and Wi-Fi to the literal "WiFi"; other
     * types such as Ethernet stay "Unknown".
     */
    private void UpdateConnectivity(Context context) {
        connectivity = "Unknown";

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        connectivity = APIpref.DATA_CONNECTIVITY;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        connectivity = "WiFi";
                }
            }
        }
    }

    /**
     * Joins the default locale's language and country, e.g. fr and FR give "fr-FR"; a locale
     * without a country yields "fr-".
     */
    private void getLanguageDevice() {
        systemLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    private void ReadDeviceType() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String myModel = android.os.Build.MODEL;
        // startsWith is case-sensitive: manufacturer "abc" with model "abc 10" gives "Abc 10",
        // while "abc" with model "Z5" gives "Abc Z5".
        if (myModel.startsWith(manufacturer)) {
            type = capitalize(myModel);
        } else {
            type = capitalize(manufacturer) + " " + myModel;
        }
    }

    /**
     * Starts from DisplayMetrics, which leaves out system bars, then calls Display.getRealSize
     * through reflection to get the full panel size. If that call fails, the metrics size stays
     * and the exception is logged.
     */
    private void ComputeDeviceScreenSize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        try {
            Point realSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            screenWidth = realSize.x;
            screenHeight = realSize.y;
        } catch (Exception e) {
            // getLocalizedMessage may return null, which Log.e prints as "null".
            Log.e(TAG, e.getLocalizedMessage());
        }

        // Screen diagonal in inches
        screenDiagonal = Math.sqrt(Math.pow(screenWidth / metrics.xdpi, 2) + Math.pow(screenHeight / metrics.ydpi, 2));
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged; null or empty input
     * gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getName() {
        return name;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getSystemVersionName() {
        return systemVersionName;
    }

    public String getOS() {
        return os;
    }

    public String getType() {
        return type;
    }

    /**
     * Pattern "#.0" gives exactly one decimal with a dot and no grouping. For example, 1080 x 1920
     * pixels at 440 dpi gives sqrt(2.45² + 4.36²) ≈ 5.007, formatted as "5.0", and values below 1
     * lose the leading zero, as in ".7".
     */
    public String getScreenDiagonal() {
        // Localization of the diagonal in english
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        symbols.setDecimalSeparator('.');
        NumberFormat formatter = DecimalFormat.getInstance(Locale.ENGLISH);
        DecimalFormat decimalFormat = (DecimalFormat)formatter;
        decimalFormat.applyPattern("#.0");
        decimalFormat.setDecimalFormatSymbols(symbols);
        return formatter.format(screenDiagonal);
    }

    /**
     * Pattern "#" rounds to a whole number with no grouping separator, e.g. 1920.0 becomes "1920".
     */
    public String getScreenHeight() {
        // Localization of the height in english
        NumberFormat formatter = DecimalFormat.getInstance(Locale.ENGLISH);
        DecimalFormat decimalFormat = (DecimalFormat)formatter;
        decimalFormat.applyPattern("#");
        return formatter.format(screenHeight);
    }

    public String getScreenWidth() {
        // Localization of the width in english
        NumberFormat formatter = DecimalFormat.getInstance(Locale.ENGLISH);
        DecimalFormat decimalFormat = (DecimalFormat)formatter;
        decimalFormat.applyPattern("#");
        return formatter.format(screenWidth);
    }

    public String getConnectivity() {
        return connectivity;
    }

    public String getSystemLanguage() {
        return systemLanguage;
    }

    @Override
    public String toString() {
        return "DeviceInformation{" +
                ", os='" + os + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", systemVersionName='" + systemVersionName + '\'' +
                ", screenDiagonal=" + screenDiagonal +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", connectivity='" + connectivity + '\'' +
                ", systemLanguage='" + systemLanguage + '\'' +
                '}';
    }
}
