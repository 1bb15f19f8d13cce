/*
 * Static registry of layout resource ids and feature switches that the host app sets and the SDK
 * reads. Setters store ids in static fields. Getters return a built-in SDK layout while the stored
 * id is still 0, the default for an unset int, except get_tuto_5, which returns the raw value. The
 * boolean switches start true and the shown methods can only turn them off. All values last for
 * the life of the process and are shared by every caller; MainScreen reads the splash screen and
 * first-start tutorial switches.
 */
package com.syrano.sdk;

import android.app.Activity;

@SuppressWarnings("WeakerAccess,unused")
public class SDKLayouts {

    /** ==========  TUTORIALS  ========== */

    private static int tuto_1;
    /**
     * Like tuto_1, 0 means not set, and get_tuto_2 then returns the SDK's own layout.
     */
    private static int tuto_2;
    private static int tuto_3;
    private static int tuto_4;
    /**
     * Has no fallback layout, so it stays 0 until set_tutorial_layout_5 is called.
     */
    private static int tuto_5;
    /**
     * Each switch starts true, and only its no_* method changes it, always to false.
     */
    private static boolean tuto_with_anim = true;
    /**
     * When true, MainScreen shows its splash layout and delays the next screen by 2000 ms.
     */
    private static boolean splash_screen = true;
    private static boolean first_start_tuto = true;
    private static boolean show_camera_menu = true;

    /** ==========  WEBVIEW  ========== */

    private static Class no_result_class;
    private static int no_result;
    /**
     * Public and static, so the activity passed to set_no_result_dialog is kept until the next
     * call replaces it.
     */
    public static Activity activity;

    private static int camera;
    private static int web;
    private static int action;
    private static int favorite;

    /** ===========================================================
     *
     *      SET PICTURECONNECT WEBVIEW THE NOTHING RESULT LAYOUT
     *
     */
    public static void set_no_result_dialog(Class no_result_dialog, int resource, Activity act) {
        // All three values are replaced together on each call.
        no_result_class = no_result_dialog;
        no_result = resource;
        activity = act; // Just to get the activity context
    }

    public static Class get_no_result_dialog() {
        return no_result_class;
    }

    /** ===========================================================
     *
     *            SET PICTURECONNECT WEBVIEW THE CAMERA LAYOUT
     *
     */
    public static void set_camera_layout(int cam) {
        camera = cam;
    }

    public static int get_camera_layout() {
        // Unset or 0 gives R.layout.camera_view; any other id is returned as stored.
        return (camera == 0) ? R.layout.camera_view : camera;
    }

    /** ===========================================================
     *
     *                  SET PICTURECONNECT WEBVIEW THE ACTION LAYOUT
     *
     */
    public static void set_action_layout(int actions) {
        action = actions;
    }

    public static int get_action_layout() {
        return (action == 0) ? R.layout.theme_by_default : action;
    }

    /** ===========================================================
     *
     *                       SET PICTURECONNECT WEBVIEW LAYOUT
     *
     */
    public static void set_web_layout(int webview) {
        web = webview;
    }

    public static int get_web_layout() {
        return (web == 0) ? R.layout.web_view : web;
    }


    /** ===========================================================
     *
     *                  SET PICTURECONNECT WEBVIEW THE FAVORITE LAYOUT
     *
     */
    public static void set_favorite_layout(int fav) {
        favorite = fav;
    }

    public static int get_favorite_layout() {
        return (favorite == 0) ? R.layout.favorite_view : favorite;
    }

    /** ===========================================================
     *
     *                  SETTER 4 LAYOUTS AND GETTERS 5 LAYOUTS
     *
     */

    public static void set_tutorial_layouts(int one, int two, int three, int four) {
        // Each argument is stored as given. Passing 0 for one of them keeps that page on its
        // default layout.
        tuto_1 = one;
        tuto_2 = two;
        tuto_3 = three;
        tuto_4 = four;
    }

    public static void set_tutorial_layout_5(int five) {
        tuto_5 = five;
    }

    public static int get_tuto_1() {
        return (tuto_1 == 0) ? R.layout.tutorial_one : tuto_1;
    }

    public static int get_tuto_2() {
        return (tuto_2 == 0) ? R.layout.tutorial_two : tuto_2;
    }

    public static int get_tuto_3() {
        return (tuto_3 == 0) ? R.layout.tutorial_three : tuto_3;
    }

    public static int get_tuto_4() {
        return (tuto_4 == 0) ? R.layout.tutorial_four : tuto_4;
    }

    public static int get_tuto_5() {
        // Returns 0 while no fifth layout has been set, so callers must handle 0 themselves.
        return tuto_5;
    }

    /** ===========================================================
     *
     *                       PUTTER / GETTER TUTO ANIM ON/OFF
     *
     */

    public static void no_tuto_anim() {
        tuto_with_anim = false;
    }

    public static boolean is_with_anim() {
        return tuto_with_anim;
    }
    /** ===========================================================
    *
    *                       PUTTER / GETTER SPLASH SCREEN ON/OFF
    *
    */

    public static void no_splash_screen() {
        // One-way for the rest of the process: no shown method turns the splash screen back on.
        splash_screen = false;
    }

    public static boolean is_splash_screen_on() {
        return splash_screen;
    }

    /** ===========================================================
     *
     *                       PUTTER / GETTER FIRST TUTO ON/OFF
     *
     */

    public static void no_first_start_tuto() {
        first_start_tuto = false;
    }

    public static boolean is_first_start_tuto_on() {
        return first_start_tuto;
    }

    /** ===========================================================
     *
     *                       PUTTER / GETTER SHOW CAMERA MENU ON/OFF
     *
     */

    public static void no_camera_menu() {
        show_camera_menu = false;
    }

    /**
     * Returns the field of the same name, which stays true until no_camera_menu is called.
     */
    public static boolean show_camera_menu() {
        return show_camera_menu;
    }

}
