package app.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Compound-drawable, padding and margin helpers for views.
 */
public class TextViewUtil {

    /**
     * Sets the compound drawables from resource ids; 0 leaves that side empty.
     */
    public static void setDrawables(TextView textView, int left, int top, int right, int bottom) {
        if (textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * Sets the compound drawables as given; a drawable without bounds gets its intrinsic size, so
     * it still shows. Null leaves that side empty.
     */
    public static void setCompoundDrawables(TextView textView, Drawable left, Drawable top,
                                            Drawable right, Drawable bottom) {
        if (textView == null) {
            return;
        }
        ensureBounds(left);
        ensureBounds(top);
        ensureBounds(right);
        ensureBounds(bottom);
        textView.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Replaces every compound drawable; passing nulls removes them all.
     */
    public static void clearDrawables(TextView textView, Drawable left, Drawable top,
                                      Drawable right, Drawable bottom) {
        setCompoundDrawables(textView, left, top, right, bottom);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    public static int getLeftMargin(ViewGroup.MarginLayoutParams lp) {
        return lp.leftMargin;
    }

    public static void setLeftMargin(ViewGroup.MarginLayoutParams lp, int margin) {
        lp.leftMargin = margin;
    }

    public static int getRightMargin(ViewGroup.MarginLayoutParams lp) {
        return lp.rightMargin;
    }

    public static void setRightMargin(ViewGroup.MarginLayoutParams lp, int margin) {
        lp.rightMargin = margin;
    }

    private static void ensureBounds(Drawable drawable) {
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }
}
