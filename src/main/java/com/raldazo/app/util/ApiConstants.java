/*
 * Process-wide static settings and reply values shared by the screens: the server address is read
 * once at class load and the image base is copied from it. The network callbacks overwrite the
 * other fields with each reply so later screens can read them.
 */
package com.raldazo.app.util;

/**
 * The app's server settings and the values its screens keep from server replies. All static and
 * mutable; nothing creates an instance.
 *
 * Every request goes to one endpoint, API_URL: the setting "server.url", whose default is the stub
 * server on this machine. Images are paths under the same URL (IMAGE_URL starts with the same
 * value; AboutFragment appends the logo path to API_URL).
 */
public class ApiConstants {

    /** The one server setting. */
    public static String API_URL = System.getProperty("server.url", "http://127.0.0.1:8765/");

    /**
     * Copied at class initialisation, so assigning a new API_URL later leaves IMAGE_URL on the old
     * value.
     */
    public static String IMAGE_URL = API_URL;

    // Result of the last profile, password or sign-in/sign-up reply (0 = failure).
    public static int resultCode;
    public static int status;
    public static int successStatus;

    // Licence/config reply, written by the splash screen (the other tree's names follow each).
    public static boolean configFlag;
    public static boolean secondConfigFlag;
    public static String configText;
    public static String secondConfigText;
    public static String thirdConfigText;
    public static int configNumber;

    public static boolean maintenanceMode;
    public static boolean forceUpdate;
    public static String latestVersion;
    public static String storeUrl;
    public static String supportEmail;
    public static int versionCode;

    // Banner ads; off, since no ad network is served.
    public static boolean showAds = false;
}
