/*
 * Only the measuring step is replaced; drawing is left to the parent class.
 */
package com.cylerix.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view as wide as its layout gives it, whose height follows from that width and the
 * proportion of its image.
 */
public class ImageViewProportion extends AppCompatImageView {

    public ImageViewProportion(Context context) {
        super(context);
    }

    public ImageViewProportion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewProportion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without a drawable, or with one that has no intrinsic size (a color drawable reports
        // -1), normal measurement is used.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic rounds down: a width of 1080 with a 400 x 300 image gives 1080 * 300
        // / 400 = 810. The height spec is ignored.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
