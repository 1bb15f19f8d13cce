/*
 * Sets up the SDK from a host app's Context and API key, and builds upload bodies from images.
 * init stores the key, records the host app's label and version in shared ONprintParam fields, and
 * on the first run with no instance id saves default image settings and a random instance id.
 * get_request_body wraps an image's bytes in an OkHttp body typed with the SDK's content type.
 */
package com.syrano.ws;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syrano.ws.models.ONprintBMP;
import com.syrano.ws.tools.ONprintParam;
import com.syrano.ws.tools.SDKParam;
import com.syrano.ws.tools.SDKPref;
import com.syrano.ws.tools.Utils;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ONprint {

    public static void init(Context context, String apiKey) {
        // A null or empty key leaves everything untouched.
        if (!Utils.isNullOrEmpty(apiKey)) {
            SDKPref.setApiKey(context, apiKey);

            final PackageManager packageManager = context.getPackageManager();
            // Stays null if the package lookup fails, so the app name falls back to "(unknown)".
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException ignored) {
            }
            // The label may be a styled CharSequence, so it is turned into a plain String.
            ONprintParam.APP_NAME = String.valueOf(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");

            try {
                PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (pInfo != null)
                    ONprintParam.VERSION = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Defaults are written only while no instance id is stored, so settings saved later
            // are not reset on later calls.
            if (Utils.isNullOrEmpty(SDKPref.getApplicationInstanceId(context))) {
                //the default parameters if it's no set by the customers
                SDKPref.setImageSize(context, SDKParam.IMAGE_SENT_WIDTH);
                SDKPref.setImageQuality(context, SDKParam.IMAGE_SENT_QUALITY);
                SDKPref.setUseBlackAndWhite(context, SDKParam.IMAGE_BLACK_AND_WHITE);
                SDKPref.setApplicationInstanceId(context, UUID.randomUUID().toString());
            }
        }
    }

    /**
     * Sends whatever pic.get_pic() returns, typed with SDKParam.CONTENT_TYPE.
     */
    public static RequestBody get_request_body(final ONprintBMP pic) {
        return RequestBody.create(MediaType.parse(SDKParam.CONTENT_TYPE), pic.get_pic());
    }

}
