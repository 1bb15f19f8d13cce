/*
 * Callback told that a barcode was detected, given the activity and the enriched image model.
 */
package com.syrano.sdk.core.network.callback;

import android.app.Activity;

import com.syrano.ws.models.ONprintEnrichedImage;

public interface ISearchBarCode {
    void isBarCodeDetected(Activity activity, ONprintEnrichedImage eim);
}
