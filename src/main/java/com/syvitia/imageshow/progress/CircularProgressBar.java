/*
 * Draws a round progress indicator as a custom view: a background circle (a filled disc or a
 * ring), an optional centred whole-number percentage, and a clockwise arc from the top whose sweep
 * is progress divided by max. Setters store values in public fields that onDraw reads on the next
 * redraw. setProgress caps the value at max, notifies the optional listener, requests a redraw and
 * hides the view once progress reaches max. The ring and arc geometry depends on strokeHalfWidth,
 * which setCircleWidth keeps at half of circleWidth, and text placement depends on
 * textBaselineOffset, which setTextSize derives from the paint's font metrics.
 */
package com.syvitia.imageshow.progress;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import shared.modules.imageshow.R;

/**
 * 圆形加载进度条
 */
public class CircularProgressBar extends View {
    /**
     * Denominator of the progress rate; setMax turns negative values into zero.
     */
    public int max = 100;
    /**
     * Current value; setProgress caps it at max but does not raise values below zero.
     */
    public int progress = 0;
    /**
     * One Paint is shared by the background, text and arc passes in onDraw, so each pass sets its
     * own color and style before drawing.
     */
    public Paint paint = new Paint();
    /**
     * Bounds for the arc, refilled in every draw pass rather than created there.
     */
    public RectF arcRect = new RectF();
    /**
     * 进度条背景颜色
     */
    public int backgroundColor = 0x80000000;
    /**
     * 进度条进度前景颜色值
     */
    public int primaryColor = 0xFFFFFFFF;
    /**
     * 字体颜色值
     */
    public int textColor = 0;
    /**
     * 圆形进度条宽度
     */
    public float circleWidth = dipToPx(3);
    /**
     * 背景样式
     * true:填充一个实体背景
     * false :绘制一个圆边框
     */
    public boolean filled = true;
    /**
     * 进度条绘制开关
     */
    public boolean drawingEnabled = true;
    /**
     * 是否显示百分比字符串
     */
    public boolean showText = true;

    /**
     * Half the stroke width; insets the ring and arc because a stroke is centred on its path, so
     * without the inset half of it would fall outside the view.
     */
    public float strokeHalfWidth;
    /**
     * Half of ascent plus descent; ascent is negative, so subtracting this from center_y moves the
     * baseline down and centres the glyphs vertically.
     */
    public float textBaselineOffset;
    /**
     * Null means setProgress reports to no one.
     */
    public ProgressChangeListener progressChangeListener;

    /**
     * Receives max, the capped progress and their ratio each time setProgress runs, before the
     * view is redrawn or hidden.
     */
    public interface ProgressChangeListener {
        /**
         * 进度变化时回调
         */
        void onProgressChanged(int max, int progress, float rage);
    }

    /**
     * For views created in code: field defaults are kept and only the paint is prepared.
     */
    public CircularProgressBar(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Turns on anti-aliasing and dithering and re-applies circleWidth through setCircleWidth so
     * strokeHalfWidth matches it; both constructors call this last.
     */
    public final void initPaint() {
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(circleWidth);
        setCircleWidth(circleWidth);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Float division, e.g. progress 25 with max 100 gives 0.25; without the cast, integer division
     * would give 0.
     */
    public float getRateOfProgress() {
        return progress / (float) max;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * The constructor reads these by index 0 to 4, so inserting or reordering entries shifts every
     * read.
     */
    public static int[] styleAttrs = new int[] {
        android.R.attr.textSize,
        android.R.attr.textColor,
        R.attr.circleProgressColor,
        R.attr.circleBackgroundColor,
        R.attr.circleBackgroundFill
    };

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleAttrs);
        float textSize = typedArray.getDimension(0, 0);
        // A size of 0 means the attribute is absent, leaving the paint's default size and a
        // baseline offset of 0.
        if (textSize != 0) setTextSize(textSize);
        // Default 0 keeps the percentage hidden, because onDraw skips text while textColor is 0.
        textColor = typedArray.getColor(1, 0);
        primaryColor = typedArray.getColor(2, primaryColor);
        backgroundColor = typedArray.getColor(3, backgroundColor);
        filled = typedArray.getBoolean(4, filled);
        typedArray.recycle();
        // Runs after the attributes are read; it does not touch text size, so the size set above
        // is kept.
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With drawing disabled only the super draw runs.
        if (!drawingEnabled) {
            return;
        }
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        // The radius is the smaller half-dimension so the circle fits a non-square view; e.g.
        // 200x120 gives centre (100, 60) and radius 60.
        float center_x = width / 2.0f, center_y = height / 2.0f,
                radius = Math.min(center_x, center_y),
                progressRage = getRateOfProgress();

        paint.setColor(backgroundColor);
        paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        // A filled disc uses the full radius; a ring is stroked along its path, so its radius is
        // reduced by strokeHalfWidth to keep the outer edge inside the view.
        canvas.drawCircle(center_x, center_y, filled ? radius : radius - strokeHalfWidth, paint);

        if (textColor != 0 && showText) {
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            // Truncates toward zero, e.g. a rate of 0.456 shows 45.
            String rateOfString = String.valueOf((int) (progressRage * 100));
            float rageText = paint.measureText(rateOfString);
            // Centred horizontally by subtracting half the measured text width.
            canvas.drawText(rateOfString, center_x - rageText / 2, center_y - textBaselineOffset, paint);
        }

        // Zero progress draws no arc.
        if (progressRage > 0) {
            paint.setColor(primaryColor);
            paint.setStyle(Paint.Style.STROKE);
            // The oval is the full view inset by strokeHalfWidth, so it is a circle only when the
            // view is square.
            arcRect.left = strokeHalfWidth;
            arcRect.right = width - strokeHalfWidth;
            arcRect.top = strokeHalfWidth;
            arcRect.bottom = height - strokeHalfWidth;
            // -90 degrees starts at twelve o'clock; a rate of 0.25 sweeps 90 degrees clockwise to
            // three o'clock.
            float sweepAngle = 360 * progressRage;
            canvas.drawArc(arcRect, -90, sweepAngle, false, paint);
        }
    }

    /**
     * Uses the system display metrics instead of a view context and truncates to int, e.g. 3dp at
     * density 2.0 gives 6px.
     */
    public static int dipToPx(float dipValue) {
        final DisplayMetrics displayMetrics = getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                displayMetrics);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * True fills a disc, false strokes a ring.
     */
    public void setBackgroundStyle(boolean fill) {
        this.filled = fill;
    }

    /**
     * Keeps strokeHalfWidth in step, since it insets both the ring and the arc.
     */
    public void setCircleWidth(float circleWidth) {
        this.circleWidth = circleWidth;
        strokeHalfWidth = circleWidth / 2f;
    }

    public void setEnableRageText(boolean enable) {
        this.showText = enable;
    }

    public void setMax(int max) {
        this.max = max < 0 ? 0 : max;
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.progressChangeListener = listener;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setProgress(int progress) {
        // Caps values above max only; e.g. with max 100, setProgress(150) stores 100, reports a
        // rate of 1.0 and hides the view.
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        if (progressChangeListener != null) {
            progressChangeListener.onProgressChanged(max, progress, getRateOfProgress());
        }
        // postInvalidate lets progress be reported from any thread.
        postInvalidate();
        // Progress that reaches max hides the view with GONE. Nothing in this class
        // makes the view visible again.
        if (progress >= max) {
            hide(progress);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // invalidate must be called on the UI thread.
        invalidate();
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // E.g. an ascent of -28 and a descent of 8 give -10, so the baseline sits at center_y +
        // 10.
        textBaselineOffset = ((fontMetrics.ascent + fontMetrics.descent) / 2);
        invalidate();
    }

    public void hide(int progress) {
        // GONE also gives up the view's layout space.
        setVisibility(View.GONE);
    }
}
