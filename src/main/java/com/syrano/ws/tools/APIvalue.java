package com.syrano.ws.tools;

/**
 * Ensemble des codes réponses utilisés par les API ONPRINT
 */

public class APIvalue {

    /**
     * HTTP status codes returned by the API. Note that 204 here means no enriched image was found.
     */
    public static final int ONPRINT_OK = 200;
    public static final int PICTURE_NOT_FOUND = 404;
    public static final int API_KEY_NOT_AUTHORIZED = 401;
    public static final int ENRICHED_IMAGE_NOT_FOUND = 204;

}
