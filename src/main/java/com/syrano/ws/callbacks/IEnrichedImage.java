/*
 * Callback receiving enriched-image JSON with a Context, a failure message, or a not-enriched
 * signal.
 */
package com.syrano.ws.callbacks;

import android.content.Context;

import org.json.JSONObject;

public interface IEnrichedImage {

    void enriched(Context context, JSONObject enrichedImage);

    void failed(String message);

    void notEnriched();
}
