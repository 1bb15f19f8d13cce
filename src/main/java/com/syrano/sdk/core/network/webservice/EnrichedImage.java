/*
 * Looks up the enriched content of an image on the web service and reports it through
 * IEnrichedImage, either by an id with a language code or by uploading the image file with a JSON
 * language part. Each constructor validates its inputs, failing with the localized unknown-error
 * text before any request, and enqueues the call at once. Both feed response_treatment, which
 * reads the status and body and chooses enriched with the parsed JSON, notEnriched or failed. The
 * callback field is assigned first in each constructor because every later path, validation errors
 * included, reports through it.
 */
package com.syrano.sdk.core.network.webservice;

import android.app.Activity;

import com.syrano.sdk.R;
import com.syrano.ws.callbacks.IEnrichedImage;
import com.syrano.ws.interfaces.ONprintAPI;
import com.syrano.ws.models.ONprintBMP;
import com.syrano.ws.tools.APIpref;
import com.syrano.ws.tools.APIvalue;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.ONprintParam;
import com.syrano.ws.tools.SDKParam;
import com.syrano.ws.tools.SDKPref;
import com.syrano.ws.tools.ServiceGenerator;
import com.syrano.ws.tools.Utils;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnrichedImage {
    private final String TAG = "EnrichedImage";

    public EnrichedImage(Activity activity, String appInstanceId, String language, HashMap<String, String> query, IEnrichedImage callback) {
        enrichedCallback = callback;
        // Either value null or empty fails at once; unlike the query, neither gets a default.
        if (Utils.isNullOrEmpty(appInstanceId) || Utils.isNullOrEmpty(language)) {
            manage_unknown_error(activity, "getEiById", "All of parameters are necessary");
            return;
        }
        // A null query becomes an empty map, so the request simply carries no extra query
        // parameters.
        if (query == null) query = new HashMap<>();
        ONprintAPI api = ServiceGenerator
                .createService(
                        activity,
                        new APIpref(SDKPref.getApplicationInstanceId(activity), ONprintParam.APP_NAME, ONprintParam.VERSION,
                                SDKPref.getApiKey(activity), SDKParam.SDK_NAME, SDKParam.SDK_VERSION
                        ),
                        ONprintAPI.class, false);
        // Id and language travel in a separate options map next to the caller's query.
        HashMap<String, String> options = new HashMap<>();
        options.put("id", appInstanceId);
        options.put("languageCode", language);
        api.getEnrichedImageById(query, options).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                response_treatment(activity, "getEiById", response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                manage_unknown_error(activity, "getEiById:onFailure", t.getMessage());
            }
        });
    }

    public EnrichedImage(Activity activity, ONprintBMP data, String fileType, String language, HashMap<String, String> query, IEnrichedImage callback) {
        enrichedCallback = callback;
        // The file is read only when data exists, so the check below can test both without a null
        // dereference.
        File file = data == null ? null : data.get_pic();
        if (data == null || file == null || Utils.isNullOrEmpty(fileType) || Utils.isNullOrEmpty(language)) {
            manage_unknown_error(activity, "getEi", "All parameters are necessary");
            Log.e(TAG, "EnrichedImage: FATAL!!! -> Got a NULL param: bmp_file: " +
                    (data == null ? "null" : ("okfile: " + (file == null ? "null" : "ok" + (fileType == null ? "null" : "ok"))))
            );
            return;
        }
        if (query == null) query = new HashMap<>();

        ONprintAPI api = ServiceGenerator
                .createService(
                        activity,
                        new APIpref(SDKPref.getApplicationInstanceId(activity), ONprintParam.APP_NAME, ONprintParam.VERSION,
                                SDKPref.getApiKey(activity), SDKParam.SDK_NAME, SDKParam.SDK_VERSION
                        ),
                        ONprintAPI.class, false);
        // The part uses fileType as its media type, for example "image/jpeg", and sends the file
        // under its own name in the form field "file".
        RequestBody requestBody = RequestBody.create(MediaType.parse(fileType), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        // For language "fr" this builds {"Language":"fr"}, sent as an application/json part.
        String language_json = "{\"Language\":\"" + language + "\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), language_json);
        api.getEnrichedImage(query, filePart, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                response_treatment(activity, "getEi", response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                manage_unknown_error(activity, "getEi:onFailure", t.getMessage());
            }
        });
    }

    /**
     * The caller sees only the generic localized message, while the API tag and detail go to the
     * log.
     */
    private void manage_unknown_error(Activity activity, String api, String error) {
        enrichedCallback.failed(activity.getString(R.string.unknown_error));
        Log.e(TAG, api + ": " + error);
    }

    private void response_treatment(Activity activity, String api, Response<ResponseBody> response) {
        int code;
        String message;
        String body;
        // Reading the body consumes it, so it is read once here and the string is reused below.
        try {
            code = response.code();
            message = response.message();
            // Retrofit gives no body for 204 and non-2xx responses; their codes go to the switch.
            body = response.body() == null ? null : response.body().string();
        } catch (Exception e) {
            Log.e(TAG, "exception1: " + e.getMessage());
            // A failure while reading the response is reported as not enriched rather than as
            // failed.
            enrichedCallback.notEnriched();
            return;
        }
        Log.i(TAG, api + ": Code [" + code + "] Message -> " + message);
        switch (code) {
            case APIvalue.ONPRINT_OK:
                // enriched
                try {
                    // A null body throws here and is reported as an unknown error through the
                    // generic catch.
                    Log.i(TAG, api + ": body (" + body.length() + ") -> " + body);
                    JSONObject json = new JSONObject(body);
                    Log.i(TAG, api + ": json length: " + json.length());
                    // enriched runs before the body is closed; an exception thrown from it also
                    // ends in manage_unknown_error, after the callback has already fired.
                    enrichedCallback.enriched(activity, json);
                    // close body
                    response.body().close();
                } catch (JSONException e) {
                    e.printStackTrace();
                    manage_unknown_error(activity, api + " JSONException", e.getMessage());
                } catch (Exception e) {
                    manage_unknown_error(activity, api + " exception2", e.getMessage());
                }
                break;

            // The not-found code means the image has no enrichment, a normal outcome rather than
            // an error.
            case APIvalue.ENRICHED_IMAGE_NOT_FOUND:
                // not enriched
                enrichedCallback.notEnriched();
                break;

            // A rejected API key gets its own localized message instead of the generic one.
            case APIvalue.API_KEY_NOT_AUTHORIZED:
                enrichedCallback.failed(activity.getString(R.string.unknown_api_key));
                Log.e(TAG, "unknown_api_key");
                break;

            default:
                // Any other code is reported as the generic error, with the HTTP status message
                // logged.
                manage_unknown_error(activity, api + " server error", message);
                break;
        }
    }

    private IEnrichedImage enrichedCallback;
}
