/*
 * An AppCompatEditText that, from every constructor, replaces its typeface with the Rubik Regular
 * font loaded through FontUtils from the assets font path.
 */
package com.cylerix.appcommonres.view.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.cylerix.appcommonres.util.font.FontUtils;

public class FontEditText extends AppCompatEditText {

    public FontEditText(Context context) {
        super(context);
        applyFont(context);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public FontEditText(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Final because constructors call it. Since it runs after super(), it overrides any typeface
     * that XML attributes set.
     */
    public final void applyFont(Context context) {
        Typeface typeface = FontUtils.getTypeface("font/TypoPRO-Rubik-Regular.ttf", context);
        setTypeface(typeface);
    }
}
