/*
 * Sends a click for an action to the web service asynchronously as soon as it is constructed, and
 * reports the result through IClick. A successful status calls succes; otherwise failed receives
 * the error body text or the exception message.
 */
package com.syrano.sdk.core.network.webservice;

import android.app.Activity;

import com.syrano.ws.callbacks.IClick;
import com.syrano.ws.interfaces.ONprintAPI;
import com.syrano.ws.tools.APIpref;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.ONprintParam;
import com.syrano.ws.tools.SDKParam;
import com.syrano.ws.tools.SDKPref;
import com.syrano.ws.tools.ServiceGenerator;
import com.syrano.ws.tools.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Click {
    private final String TAG = "Click";

    public Click(Activity activity, String appInstanceId, String actionId, IClick callback) {
        // Stored first, because every path below, including the early exit, reports through it.
        clickCallback = callback;
        // The request is skipped only when both ids are null or empty.
        if (Utils.isNullOrEmpty(appInstanceId) && Utils.isNullOrEmpty(actionId)) {
            clickCallback.failed("actionId is missing");
            return;
        }
        Call<ResponseBody> call = ServiceGenerator
                .createService(
                        activity,
                        new APIpref(SDKPref.getApplicationInstanceId(activity), ONprintParam.APP_NAME, ONprintParam.VERSION,
                                SDKPref.getApiKey(activity), SDKParam.SDK_NAME, SDKParam.SDK_VERSION
                        ),
                        ONprintAPI.class, false).sendClick(appInstanceId, actionId);
        // enqueue runs the call off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "Code [" + response.code() + "] Message -> " + response.message());
                if (response.isSuccessful()) {
                    clickCallback.succes();
                } else {
                    try {
                        // Reading the error body can throw IOException, and that exception's
                        // message is reported instead.
                        clickCallback.failed(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        clickCallback.failed(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures that produced no HTTP response land here.
                clickCallback.failed(t.getMessage());
            }
        });
    }

    private IClick clickCallback;
}
