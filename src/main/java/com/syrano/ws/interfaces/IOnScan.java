/*
 * Scan callback that receives an enriched image model on completion or a failure message.
 */
package com.syrano.ws.interfaces;

import com.syrano.ws.models.ONprintEnrichedImage;

public interface IOnScan {

    void onScanCompleted(ONprintEnrichedImage enrichedImage);

    void onScanFailed(String message);
}
