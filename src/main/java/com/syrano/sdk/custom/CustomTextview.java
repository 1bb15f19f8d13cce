/*
 * On devices newer than KitKat, and only when inflated with XML attributes, swaps the font for a
 * regular typeface loaded from app assets while keeping the bold or italic style the attributes
 * set.
 */
package com.syrano.sdk.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextview extends AppCompatTextView {

    /**
     * Field initializers run after the superclass constructor returns and before the constructor
     * body, so this typeface is loaded before init uses it; each new instance reads the asset
     * again.
     */
    private Typeface normalTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/roboto-regular.ttf");
    private Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/roboto-bold.ttf");


    public CustomTextview(Context context) {
        super(context);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            init(null);
    }

    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            init(attrs);
    }

    public CustomTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {

            // Keep the current style while switching to the regular font
            int style = Typeface.NORMAL;
            Typeface typeface = getTypeface();
            if (typeface != null) {
                style = typeface.getStyle();
            }

            // The layout editor preview keeps the default font, because the swap is skipped in
            // edit mode.
            if (!isInEditMode() ) {
                super.setTypeface(normalTypeface, style);
            }
        }


    }
}
