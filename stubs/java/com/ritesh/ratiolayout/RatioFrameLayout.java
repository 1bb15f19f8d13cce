package com.ritesh.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ritesh.ratiolayout.models.enums.FixedAttribute;

/**
 * Stand-in for the ratio layout library's RatioFrameLayout (the library is not served here): a
 * FrameLayout that, once setRatio was called, keeps its width as measured and makes its height
 * width * verticalRatio / horizontalRatio. Without a ratio it measures like a FrameLayout.
 */
public class RatioFrameLayout extends FrameLayout {
    private FixedAttribute fixedAttribute;
    private float horizontalRatio;
    private float verticalRatio;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(FixedAttribute fixedAttribute, float horizontalRatio, float verticalRatio) {
        this.fixedAttribute = fixedAttribute;
        this.horizontalRatio = horizontalRatio;
        this.verticalRatio = verticalRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedAttribute != FixedAttribute.WIDTH || horizontalRatio <= 0 || verticalRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // no width given: the content's width is the fixed side
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
        }
        int height = Math.round(width * verticalRatio / horizontalRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
