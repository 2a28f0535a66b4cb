/*
 * Shows one inflated TextView per page in a row and marks the current page by giving it the
 * selected background while the others get the normal one. setupIndicators, or setCount with the
 * default drawables, must run first; until then setIndicator only logs and returns.
 */
package com.cylerix.dearcall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.android.dearcall.R;

import com.cylerix.core.utils.Logger;

public class PagerIndicator extends LinearLayout {
    public int normalBackground;
    public int selectedBackground;

    public TextView[] indicators;

    public PagerIndicator(Context context) {
        super(context);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupIndicators(int numbers, int normalBackground, int selectedBackground) {
        // Replaces the array and removes the old children, so a repeated call rebuilds the row
        // from scratch.
        indicators = new TextView[numbers];
        this.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < indicators.length; i++) {
            // Inflated with this view as parent so it gets this layout's params, then added
            // explicitly because attachToRoot is false.
            View indicator = inflater.inflate(R.layout.pager_indicator, this, false);
            indicators[i] = (TextView) indicator;
            this.addView(indicator);
        }
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        // Starts with the first page selected. With zero pages nothing is highlighted.
        setIndicator(0);
    }

    public void setCount(int count){
        setupIndicators(count, com.cylerix.core.R.drawable.bg_rounded_c2_indicator, com.cylerix.core.R.drawable.bg_rounded_t2_indicator);
    }

    public void setIndicator(int current) {
        if (indicators == null) {
            Logger.log("PagerIndicator", "not inited");
            return;
        }
        // Every indicator is reset to normal before one is marked selected. If current is past the
        // end, all stay normal; current must not be negative, or the array access throws.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(normalBackground);
        }
        if (indicators.length > current) {
            indicators[current].setBackgroundResource(selectedBackground);
        }
    }
}
