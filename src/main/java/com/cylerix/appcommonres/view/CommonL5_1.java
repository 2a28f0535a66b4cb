/*
 * Styles a text view entirely in code: padding, text size and colours are set in initView after
 * the superclass constructor, so they replace any values given in XML.
 */
package com.cylerix.appcommonres.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.cylerix.android.dearcall.R;
import app.util.DensityUtils;

public class CommonL5_1 extends AppCompatTextView {
    public CommonL5_1(Context context) {
        super(context);
        initView();
    }

    public CommonL5_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonL5_1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // Left and right use the shared margin dimension, top is 20dp in pixels, and bottom is 0.
        setPadding(getResources().getDimensionPixelOffset(R.dimen.common_left_right_margin), DensityUtils.dpToPx(20.0F), getResources().getDimensionPixelOffset(R.dimen.common_left_right_margin), 0);
        // The single-argument setTextSize takes sp units.
        setTextSize(14.0F);
        setTextColor(ContextCompat.getColor(getContext(), R.color.t2));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c1));
    }
}
