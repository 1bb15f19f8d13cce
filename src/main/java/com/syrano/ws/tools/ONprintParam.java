/*
 * Mutable global settings: a development-environment flag, plus application name and version.
 */
package com.syrano.ws.tools;

public class ONprintParam {

    public static boolean ENVIRONNEMENT_DEV = false;

    public static String APP_NAME = "";
    public static String VERSION = "";

}
