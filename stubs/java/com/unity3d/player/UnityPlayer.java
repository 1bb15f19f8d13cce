package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import stubs.device.CameraSource;

/**
 * Stand-in for the Unity engine's player (the AR scene), which is not rebuilt here: a plain
 * FrameLayout the activity adds its overlay to, and the scene's "Controller" object reached with
 * UnitySendMessage. It does for real what the app asks of the engine, with plain views and the
 * picture the camera sees:
 * - SetKey: keeps the AR key (key()).
 * - captureImage: hands the picture the camera sees (stubs.device.CameraSource) to the activity's
 *   scanPicture(byte[], int), with its length.
 * - CreateNewTarget: reads the target's parameters (JSON with modelAndroid, target, url), shows its
 *   model as a view named for the model (shownModel()) and calls the activity's stopSpinner(); a
 *   click on the model calls the activity's openURL(url).
 * - SetFlashTorchMode: "On" or "Off", kept as the torch state (torchOn()).
 * Like the engine, it answers later (posted to the main thread) and calls the activity's methods
 * by name, whatever their access, as engine scripts do.
 */
public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    /**
     * The player of the activity that runs the scene; messages go to it.
     */
    private static UnityPlayer current;
    private static String key;
    private static boolean torch = false;

    private final Activity activity;
    private final Handler engine = new Handler(Looper.getMainLooper());
    private TextView model;

    public UnityPlayer(Activity activity) {
        super(activity);
        this.activity = activity;
        current = this;
        // the scene fills the screen with what the camera sees; here nothing, dark as an unlit camera
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Ends the scene: messages are dropped until another player starts, and the torch goes off.
     */
    public void destroy() {
        if (current == this) {
            current = null;
            torch = false;
        }
    }

    public static void UnitySendMessage(String obj, String method, String arg) {
        UnityPlayer player = current;
        if (player == null || !"Controller".equals(obj)) {
            Log.w(TAG, "no receiver for " + obj + "." + method);
            return;
        }
        switch (method) {
            // SetKey and SetFlashTorchMode take effect at once here, while Unity handles every
            // message later, on its own thread.
            case "SetKey":
                key = arg;
                break;
            case "SetFlashTorchMode":
                torch = "On".equals(arg);
                break;
            case "captureImage":
                // Posted to the Android main thread here; Unity scripts call back from the
                // engine's thread instead.
                player.engine.post(player::captureImage);
                break;
            case "CreateNewTarget":
                player.engine.post(() -> player.createNewTarget(arg));
                break;
            default:
                Log.w(TAG, "Controller has no " + method);
        }
    }

    private void captureImage() {
        byte[] picture = CameraSource.picture();
        callActivity("scanPicture", new Class<?>[] {byte[].class, int.class}, picture, picture.length);
    }

    /**
     * Shows the target's model in place of the previous one. Parameters that are not a JSON object
     * name no model: nothing shows.
     */
    private void createNewTarget(String params) {
        JSONObject target;
        try {
            target = new JSONObject(params == null ? "" : params);
        } catch (JSONException e) {
            Log.e(TAG, "CreateNewTarget: " + e.getMessage());
            return;
        }
        String url = target.optString("url");
        if (model != null) {
            removeView(model);
        }
        model = new TextView(activity);
        model.setText(target.optString("modelAndroid"));
        model.setTextColor(Color.WHITE);
        model.setOnClickListener(v -> callActivity("openURL", new Class<?>[] {String.class}, url));
        addView(model);
        callActivity("stopSpinner", new Class<?>[] {});
    }

    private void callActivity(String name, Class<?>[] types, Object... args) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            Method method;
            try {
                method = c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            method.setAccessible(true);
            try {
                method.invoke(activity, args);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            return;
        }
        Log.e(TAG, activity.getClass().getName() + " has no " + name);
    }

    public static String key() {
        return key;
    }

    public static boolean torchOn() {
        return torch;
    }

    /**
     * The model the current scene shows (its text is the model's name; a click opens its URL), or
     * null.
     */
    public static TextView shownModel() {
        return current == null ? null : current.model;
    }
}
