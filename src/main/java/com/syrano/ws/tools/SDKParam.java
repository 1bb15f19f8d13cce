package com.syrano.ws.tools;

import android.graphics.ImageFormat;

public class SDKParam {

    // Used for API communication
    public static String SDK_NAME = "ONprint_Light_SDK";
    /**
     * Read by APIpref's short constructor and sent in the SdkVersion header.
     */
    public static String SDK_VERSION = "1.0.4";

    public static String IMAGE_CACHE_DIRECTORY = "Images/";
    public static final String PICTURE_DEFAULT_NAME = "image.jpeg";


    // API elements
    public static final String CONTENT_TYPE = "image/jpeg";


    /**
     * Image parameters
     * IMAGE_SENT_WIDTH = 512
     * IMAGE_SENT_QUALITY = 70;
     * IMAGE_SENT_COMPRESS_FORMAT = JPEG;
     * IMAGE_BACKGROUND_QUALITY = 50;  Compression and quality of background image.
     * IMAGE_BACKGROUND_WIDTH = 1024;  Size of background image.
     * IMAGE_BLACK_AND_WHITE = Convert image to black and white
     */
    public static final int IMAGE_SENT_WIDTH = 512;
    public static final int IMAGE_SENT_QUALITY = 70;
    public static final int IMAGE_SENT_COMPRESS_FORMAT = ImageFormat.JPEG;
    public static final int IMAGE_BACKGROUND_QUALITY = 50;
    public static final int IMAGE_BACKGROUND_WIDTH = 1024;
    /**
     * Mutable, unlike the other image constants.
     */
    public static int IMAGE_RATIO = 4;
    public static final boolean IMAGE_BLACK_AND_WHITE = true;
}
