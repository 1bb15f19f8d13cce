/*
 * Wraps android.util.Log so that every SDK message carries the ":OP:" tag prefix and null text
 * never reaches the platform logger. A level prints only when both generalLogEnable and its own
 * flag are true. All flags are static and start true, so they apply process-wide.
 */
package com.syrano.ws.tools;

public class Log {


    /***********************
     VARIABLES
     ***********************/

    private static final String LOG_PREFIX = ":OP:";
    private static boolean
            generalLogEnable = true,
            logError = true,
            logWarn = true,
            logInfo = true,
            logDebug = true;


    /***********************
     LOG ACTION
     ***********************/

    // DEBUG
    public static void d(String tag, String text) {
        // A tag of "SDKPref" is logged as ":OP:SDKPref".
        if (generalLogEnable && logDebug) android.util.Log.d(LOG_PREFIX + tag, safe_null(text));
    }

    // INFO
    public static void i(String tag, String text) {
        if (generalLogEnable && logInfo) android.util.Log.i(LOG_PREFIX + tag, safe_null(text));
    }

    // ERROR
    public static void e(String tag, String text) {
        if (generalLogEnable && logError) android.util.Log.e(LOG_PREFIX + tag, safe_null(text));
    }

    // WARN
    public static void w(String tag, String text) {
        if (generalLogEnable && logWarn) android.util.Log.w(LOG_PREFIX + tag, safe_null(text));
    }


    /***********************
     UTILS METHOD
     ***********************/

    private static String safe_null(String str) {
        // Turns null into the literal word "null" so the platform logger always receives a real
        // string.
        return (str == null) ? "null" : str;
    }
}
