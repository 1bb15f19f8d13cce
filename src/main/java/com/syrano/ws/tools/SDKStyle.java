package com.syrano.ws.tools;

/**
 * Default identifiers for the theme and model; both hold the same string.
 */
public class SDKStyle {

    // Theme by default
    public static final String THEME_BY_DEFAULT = "ONPrint-V2.0";

    // Model by default
    public static final String MODEL_BY_DEFAULT = "ONPrint-V2.0";

}
