/*
 * Draws a bitmap warped by a mesh whose vertex positions depend on a progress value from 0 to 1.
 * setup makes the layout draw itself, sizes the mesh to the screen and builds, but does not start,
 * an 800 ms eased animator. Each animator update passes the value to setPosi, which stores it and
 * invalidates, so onDraw asks the mesh for vertices at that progress. When progress reaches 1, the
 * bitmap is recycled and cleared and capAnimListener.onFinish is called. Callers supply the bitmap
 * and start the animator.
 */
package com.cylerix.framework.view.mesh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import shared.base.framework.view.mesh.BlackListAdapter;
import app.util.DensityUtils;

public class CaptureAnimLayout extends LinearLayout {

    public Bitmap bitmap;
    /**
     * Current position in the animation, from 0 to 1, that is passed to mesh.getVerts.
     */
    public float progress = 0f;

    public Paint paint;
    public BlackListAdapter mesh;
    public ValueAnimator animator;
    public AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    public CapAnimListener capAnimListener;

    public CaptureAnimLayout(Context context) {
        super(context);
        setup(context);
    }

    public CaptureAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CaptureAnimLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null && mesh != null) {
            // The array holds vertex x,y pairs for drawBitmapMesh, which needs
            // (meshWidth+1)*(meshHeight+1)*2 floats starting at offset 0; no colour array is
            // passed.
            float[] densities = mesh.getVerts(progress);
            canvas.drawBitmapMesh(bitmap, mesh.getMeshWidth(), mesh.getMeshHeight(), densities,
                    0, null, 0, paint);
        }
    }

    public void setCapAnimListener(CapAnimListener capAnimListener) {
        this.capAnimListener = capAnimListener;
    }

    public void setPosi(float progress) {
        this.progress = progress;
        invalidate();
    }

    public final void setup(Context context) {
        // A layout without a background would otherwise skip onDraw.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);

        mesh = new BlackListAdapter();

        DisplayMetrics dm = DensityUtils.getDisplayMetrics();
        // Both the bitmap size and the view size are set to the screen's pixel size, whatever the
        // real bitmap or view size is.
        mesh.setBitmapSize(dm.widthPixels,
                dm.heightPixels);

        mesh.setViewSize(dm.widthPixels,
                dm.heightPixels);

        // Built only once here; every run reuses this animator and its listener.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(800);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                setPosi(progress);
                // Runs only on an update whose value equals 1 exactly.
                if (progress == 1) {
                    if (bitmap != null) {
                        // Freed right after setPosi's invalidate. onDraw checks for null, so it
                        // never draws the recycled bitmap, and the last frame shows no bitmap.
                        bitmap.recycle();
                        bitmap = null;
                    }
                    if (capAnimListener != null) {
                        capAnimListener.onFinish();
                    }
                }
            }
        });
    }

    public interface CapAnimListener {
        void onFinish();
    }
}
