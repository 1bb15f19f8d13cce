/*
 * Loads images into an AppCompatImageView through Glide in three ways: a scanned image, preferring
 * its local file path over its big thumbnail URL; a plain URL bound to an activity; and a styled
 * variant that decodes the picture first. The styled variant sets still images as a rounded view
 * background using the style's button radius. It reloads GIFs straight into the view instead.
 */
package com.syrano.sdk.core.utils.dependencies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.models.Style;
import com.syrano.ws.tools.Log;

public class LoadPicture {

    private static final String TAG = "LoadPicture";

    /**
     * A null scanned image only logs an error and leaves the view untouched. Otherwise the view is
     * made visible before the request starts.
     */
    public static void load(ONprintEnrichedImage imageScanned, AppCompatImageView imgView) {
        if (imageScanned == null) {
            Log.e(TAG, "load error: imageScanned is null");
            return;
        }
        imgView.setVisibility(View.VISIBLE);
        // The thumbnail URL is used only when the file path is null; an empty path is still passed
        // to Glide as it is.
        Glide.with(imgView.getContext())
                .load(imageScanned.getPathONprintImageFile() != null ? imageScanned.getPathONprintImageFile() : imageScanned.getBigThumbnailUrl())
                .into(imgView);
    }

    /**
     * Loads the picture from a raw string url into the given view.
     */
    @SuppressLint("CheckResult")
    public static void load(Activity activity, String pic_uri, AppCompatImageView imageview) {
        // The request follows the activity's lifetime and is cancelled when it is destroyed.
        Glide.with(activity)
                .load(pic_uri)
                .into(imageview);
    }

    /**
     * Loads the picture as a rounded background using the button radius of the style;
     * GIFs are loaded into the view as they are.
     */
    @SuppressLint("CheckResult")
    public static void load(Activity activity, String pic_uri, AppCompatImageView imageview, Style style) {
        // The request is tied to the application context, not the activity, so it does not follow
        // the activity's lifetime.
        Context context = activity.getApplicationContext();
        Glide.with(context).load(pic_uri).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // A GIF is requested a second time and loaded as the view's image content, not
                // turned into a rounded background.
                if (resource instanceof GifDrawable) {
                    Glide.with(context).load(pic_uri).into(imageview);
                } else {
                    // Any non-GIF resource is cast to BitmapDrawable, so the loaded picture must
                    // decode to a bitmap drawable.
                    RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), ((BitmapDrawable) resource).getBitmap());
                    // Both the style and its button must be non-null here; the radius applies to
                    // all four corners.
                    roundDrawable.setCornerRadius(style.getButton().getRadius());
                    imageview.setBackground(roundDrawable);
                }
            }
        });
    }
}
