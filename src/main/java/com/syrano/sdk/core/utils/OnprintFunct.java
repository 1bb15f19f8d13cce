package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.syrano.sdk.R;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ActionType;
import com.syrano.ws.models.Ar;
import com.syrano.ws.models.Content;
import com.syrano.ws.tools.Log;

import java.util.Random;

/**
 * Runs an action by its type through the OnprintTools helpers, and holds small helpers for
 * colours, slide animations and file names. The click report is left to the callers.
 */
public class OnprintFunct {
    private static final String TAG = "OnprintFunct";
    /**
     * 36 characters, so a name of 8 has 36^8 possible values, about 2.8 trillion.
     */
    private static final String NAME_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();
    /**
     * Zoom given to launchMap, the same as its own fallback.
     */
    private static final int MAP_ZOOM = 18;

    /**
     * Runs an action from a button of the action view or an icon of the AR menu. An AR action
     * opens the AR view with the back camera and no image id.
     */
    public static void launchAction(Activity activity, Action action) {
        subLaunchAction(activity, action, true, null);
    }

    /**
     * Same as launchAction, for the AR action of a scan or a single auto-trigger action;
     * backCamera is handed to the AR view.
     */
    public static void subLaunchAction(Activity activity, Action action, boolean backCamera) {
        subLaunchAction(activity, action, backCamera, null);
    }

    /**
     * Same as above, with the id of the stored image whose actions the AR view shows.
     */
    public static void subLaunchAction(Activity activity, Action action, boolean backCamera, String imageId) {
        // An action with no content still reaches its helper.
        Content content = action.getContent() == null ? new Content() : action.getContent();
        Log.i(TAG, "launch " + action.getType() + ": " + action.getName());

        // An AR content comes first whatever its type, but only when the AR module is there.
        String ar = content.getAr();
        // Without the AR module, the ar content is ignored and the type's helper runs.
        if (ar != null && Ar.hasAr()) {
            OnprintTools.launchAR(activity, ar, backCamera, imageId);
            return;
        }

        // A type with no case here gets the not-handled toast.
        switch (ActionType.fromString(action.getType())) {
            case URL:
            case PDF:
            case VIDEO:
            case AUDIO:
                // PDF, video and audio open their URL the same way as a link.
                OnprintTools.launchUrl(activity, action.getName(), content.getUrl(),
                        content.isEmbeddedWebView(), content.isAnonymousURL());
                break;
            case EMAIL:
                // A single recipient, the content's address.
                OnprintTools.sendEmail(activity, new String[]{content.getAddress()},
                        content.getSubject(), content.getContent());
                break;
            case PHONE:
                OnprintTools.callNumber(activity, content.getNumber());
                break;
            case SMS:
                OnprintTools.sendSMS(activity, content.getNumber(), content.getContent());
                break;
            case MAP:
                OnprintTools.launchMap(activity, content.getLatitude(), content.getLongitude(),
                        content.getSearchAddress(), MAP_ZOOM, content.getAddress());
                break;
            case CALENDAR:
                OnprintTools.launchCalendar(activity, content.getvCalendar());
                break;
            case VCARD:
                OnprintTools.launchVCard(activity, content.getvCard());
                break;
            case SHARE:
                OnprintTools.share(activity, content.getSubject(), content.getUrl());
                break;
            case TEXT:
                // A text, such as a barcode's, is offered to the apps that take a text.
                OnprintTools.shareText(activity, content.getContent());
                break;
            case DATA:
                // Data for the app, not for the user: the action view hides it.
                Log.i(TAG, "DATA action: nothing to launch");
                break;
            default:
                CustomToast.showToast(activity, activity.getString(R.string.action_not_handled));
                break;
        }
    }

    /**
     * Reads "rgba(r,g,b,a)", r, g and b from 0 to 255 and a from 0.0 to 1.0, as an ARGB colour.
     * For example "rgba(255,0,0,0.5)" gives 0x80FF0000.
     */
    public static int RGBA_TO_INT(String rgba) {
        // Needs four comma-separated numbers between the first brackets; otherwise substring,
        // parseFloat or the array index throws.
        String[] values = rgba.substring(rgba.indexOf('(') + 1, rgba.indexOf(')')).split(",");
        // Fractions are rounded, so 12.6 gives 13.
        int red = Math.round(Float.parseFloat(values[0].trim()));
        int green = Math.round(Float.parseFloat(values[1].trim()));
        int blue = Math.round(Float.parseFloat(values[2].trim()));
        // 0.5 * 255 = 127.5, which rounds to 128 (0x80), and 1.0 gives 255.
        int alpha = Math.round(Float.parseFloat(values[3].trim()) * 255);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Slides the view in over ms milliseconds, slowing down at the end. The view stays where the
     * slide ends.
     */
    public static void setTransitionAnimStart(View view, int ms, float fromX, float toX, float fromY, float toY) {
        translate(view, ms, fromX, toX, fromY, toY, new DecelerateInterpolator());
    }

    /**
     * Slides the view out over ms milliseconds, speeding up. The view stays where the slide ends.
     */
    public static void setTransitionAnimStop(View view, int ms, float fromX, float toX, float fromY, float toY) {
        translate(view, ms, fromX, toX, fromY, toY, new AccelerateInterpolator());
    }

    /**
     * Only the drawing moves; the view's layout place, where taps land, stays where it was.
     */
    private static void translate(View view, int ms, float fromX, float toX, float fromY, float toY, Interpolator interpolator) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(ms);
        animation.setInterpolator(interpolator);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * A random name of the given length, of lower case letters and digits.
     */
    public static String getRandomName(int length) {
        // A length of 0 gives an empty name, and a negative length makes StringBuilder throw.
        StringBuilder name = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            name.append(NAME_CHARS.charAt(random.nextInt(NAME_CHARS.length())));
        }
        return name.toString();
    }
}
