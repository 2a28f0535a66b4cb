/*
 * An AppCompatTextView that, from every constructor, swaps its typeface for the Rubik Regular font
 * that FontUtils loads from the font path.
 */
package com.cylerix.appcommonres.view.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cylerix.appcommonres.util.font.FontUtils;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    /**
     * Final because constructors call it. It runs after super(), so any typeface given in XML is
     * replaced.
     */
    public final void applyFont(Context context) {
        Typeface typeface = FontUtils.getTypeface("font/TypoPRO-Rubik-Regular.ttf", context);
        setTypeface(typeface);
    }
}
