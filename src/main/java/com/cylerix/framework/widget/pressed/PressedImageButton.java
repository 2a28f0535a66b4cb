package com.cylerix.framework.widget.pressed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Image button that dims while it is pressed, so a plain icon shows the touch without a pressed
 * drawable of its own.
 */
public class PressedImageButton extends AppCompatImageButton {
    /** Alpha while the finger is down. */
    private static final float PRESSED_ALPHA = 0.5f;

    public PressedImageButton(Context context) {
        super(context);
    }

    public PressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1.0f);
    }
}
