/*
 * Shows success or error toasts built from custom layouts, reusing one static Toast across calls.
 * showToast inflates the chosen layout, writes the text, and gives the shared toast its gravity,
 * duration and view before showing it. hideToast cancels that same toast, so a later call replaces
 * or dismisses the earlier one.
 */
package com.syrano.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.syrano.sdk.R;
import com.syrano.ws.tools.Log;

public class CustomToast extends Toast {

    /**
     * Created lazily by getToast on the application context rather than the activity, and shared
     * by every caller.
     */
    private static Toast toast;

    /**
     * Construct an empty Toast object.  You must call {@link #setView} before you
     * can call {@link #show}.
     *
     * @param context The context to use.
     */
    public CustomToast(Context context) {
        super(context);
    }

    private static View getErrorLayout(Activity activity){
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_error_layout, activity.findViewById(R.id.toast_layout_root));
        return  layout;
    }

    private static View getGoodLayout(Activity activity){
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_good_layout, activity.findViewById(R.id.toast_layout_root));
        return  layout;
    }

    public static void showToast(Activity activity, String text, int duration, int gravity, boolean good){
        View view;
        if(good)
            view = getGoodLayout(activity);
        else
            view = getErrorLayout(activity);

        getToast(activity);
        // The layout's toast_text view must be a CustomTextview, or this assignment throws a
        // ClassCastException.
        CustomTextview tv = view.findViewById(R.id.toast_text);
        tv.setText(text);

        // The horizontal offset is the negated toast margin dimension, and the vertical offset is
        // zero.
        toast.setGravity(gravity, -(int) activity.getResources().getDimension(R.dimen.ic_ar_toast_margin_end), 0);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }

    public static void showToast(Activity activity, String text){
        // Defaults are a long duration, the error layout, and vertical centring stretched across
        // the width.
        showToast(activity, text, Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL|Gravity.FILL_HORIZONTAL, false);
    }

    public static void hideToast(Activity activity){
        if(activity == null){
            Log.e("CustomToast", "hideToast: activity is null");
            return;
        }

        getToast(activity);
        toast.cancel();
    }

    private static void getToast(Activity activity){
        if(toast == null) {
            toast = new Toast(activity.getApplication());
        }
    }
}
