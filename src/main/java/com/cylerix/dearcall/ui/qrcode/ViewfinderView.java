/*
 * Draws the QR scanner overlay: a dark mask around the camera's framing rectangle, a small bracket
 * at each corner, and a bitmap that sweeps down inside the frame. setCameraManager must be called
 * before drawing or starting the animation, because onDraw, startScanAnimation and
 * onAnimationUpdate all read the framing rect from it, and setHintView must be called before the
 * first draw. startScanAnimation runs a looping animator that writes scanY and redraws only the
 * frame area. onDraw then moves scanRect to scanY. The animator is cancelled by stopScanAnimation
 * or when the view is detached.
 */
package com.cylerix.dearcall.ui.qrcode;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cylerix.android.dearcall.R;

import app.qrcode.camera.CameraManager;
import app.util.DensityUtils;

import java.util.ArrayList;

/**
 * 二维码取景器
 */
@SuppressLint("DrawAllocation")
public final class ViewfinderView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * 扫描后提示信息与扫描框底部的间距
     */
    public static int hintMargin = DensityUtils.dp2px(20f);
    /**
     * One shared fill paint draws both the mask and the corners, so its colour is set again before
     * each group of rectangles.
     */
    public final Paint paint;
    public final int maskColor;
    public final int cornerColor;
    /**
     * Stays false until the first onDraw has placed hintView. resetHint clears it, so the next
     * draw places the hint again and skips the scan bitmap for that frame.
     */
    public boolean hintShown = false;
    public View hintView;
    public Bitmap scanBitmap;
    /**
     * Top edge of the sweeping bitmap, written by onAnimationUpdate and read by onDraw.
     */
    public int scanY;
    /**
     * Created by startScanAnimation. onDraw uses it once hintShown is true, so the animation must
     * have started by then.
     */
    public Rect scanRect;
    /**
     * Source rectangle covering the whole scan bitmap, so the full image is stretched into
     * scanRect.
     */
    public Rect bitmapRect;
    public ValueAnimator scanAnimator;
    public CameraManager cameraManager;
    public int cornerLength = DensityUtils.dp2px(20f);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        cornerColor = resources.getColor(R.color.qr_scanner_box);
        resources.getString(com.cylerix.core.R.string.addfriend_txt_QRcode_intro);
        new ArrayList<>(5);
        // Decoded once here. Its width and height set bitmapRect and the height of scanRect.
        scanBitmap = BitmapFactory.decodeResource(resources, R.drawable.qr_scanner_animation);
        bitmapRect = new Rect(0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void resetHint() {
        hintShown = false;
        invalidate();
    }

    public void startScanAnimation() {
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        // The rectangle spans the frame's width, and its height is frame height times bitmap
        // height over width. For example, a 600 px frame and a 400x40 bitmap give 600*40/400 = 60
        // px. The top is 0 here; onDraw moves it to scanY.
        scanRect = new Rect(frame.left, 0, frame.right, frame.height() * scanBitmap.getHeight() / scanBitmap.getWidth());
        // The top animates from frame.top down to frame.bottom minus the bitmap height, so the
        // bitmap's bottom edge ends on the frame's bottom. For example, top 200, bottom 800 and
        // height 60 give 200..740.
        scanAnimator = ValueAnimator.ofInt(frame.top, frame.bottom - scanRect.height());
        scanAnimator.addUpdateListener(this);
        scanAnimator.setDuration(2500L);
        scanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Each 2.5 s pass jumps back to the top instead of reversing.
        scanAnimator.setRepeatMode(ValueAnimator.RESTART);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.start();
    }

    /**
     * Can be called more than once; the null check and reset make later calls do nothing.
     */
    public void stopScanAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast holds because the animator was built with ofInt.
        scanY = (Integer) animation.getAnimatedValue();
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        // Only the frame area is invalidated; the mask and hint outside it stay unchanged between
        // frames.
        invalidate(frame.left, frame.top, frame.right, frame.bottom);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the infinite animator so it stops invalidating a view that is no longer
        // attached.
        stopScanAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(maskColor);
        // Four bands cover the top, left, right and bottom. The right and bottom bands start one
        // pixel past frame.right and frame.bottom, so those edge pixels stay unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setAlpha(255);

        if (!hintShown) {
            // 初始化二维码提示信息
            hintShown = true;
            int topOffset = frame.top;
            // The hint's layout params must be MarginLayoutParams, or this cast throws. Its top
            // margin is set to frame.bottom plus hintMargin, for example 800 + 60 = 860 at a
            // density of 3.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) hintView.getLayoutParams();
            lp.topMargin = frame.bottom + hintMargin;
            hintView.setLayoutParams(lp);
            hintView.setVisibility(VISIBLE);
        } else if (true) {
            // Keeps the left edge and moves the rectangle vertically to the animated position.
            scanRect.offsetTo(scanRect.left, scanY);
            canvas.drawBitmap(scanBitmap, bitmapRect, scanRect, null);
        }

        paint.setColor(cornerColor);
        // 左上角
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 6, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + 6, frame.top + cornerLength, paint);
        // 右上角
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 6, paint);
        canvas.drawRect(frame.right - 6, frame.top, frame.right, frame.top + cornerLength, paint);
        // 左下角
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 6, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - 6, frame.left + cornerLength, frame.bottom, paint);
        // 右下角
        canvas.drawRect(frame.right - 6, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - 6, frame.right, frame.bottom, paint);

        // When the view is disabled, the whole canvas, frame included, is covered with the mask
        // colour after everything else is drawn.
        if (!isEnabled()) {
            paint.setColor(maskColor);
            canvas.drawRect(0, 0, width, height, paint);
        }
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setHintView(View hintView) {
        this.hintView = hintView;
    }
}
