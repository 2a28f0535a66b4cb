/*
 * Property animations for views: alpha fades that also switch visibility, translationY moves and
 * uniform scaling. Each animation starts at once and is stored on the view as a tag. The
 * WithListener methods build one ObjectAnimator from the varargs values, attach an optional
 * listener, tag the view and start. The shorter variants pass no listener. The class also builds
 * endlessly repeating linear rotations for clock-style loading hands.
 */
package app.telephony;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.cylerix.android.dearcall.R;

public class ViewAnimUtils {
    public static void hide(final View view){
        // Fades to 0 over 100 ms from the current alpha. GONE is set only when the fade ends, so
        // the view stays in layout while it fades.
        animateAlphaWithListener(view, 100, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        }, 0F);
    }
    public static void show(final View view){
        // Fades to 1 over 1000 ms. VISIBLE is set at the start, because a GONE view would show
        // nothing while its alpha rose.
        animateAlphaWithListener(view, 1000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }
        }, 1F);
    }

    public static void animateTranslationYWithListener(View view, long duration, Animator.AnimatorListener listener,
                                                 float... values) {
        // With a single value, ObjectAnimator animates from the property's current value to it.
        // With two or more, it runs from the first value through the rest.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationY", values));
        anim.setDuration(duration);
        if (listener != null)
            anim.addListener(listener);
        tagAnimator(view, anim);
        anim.start();
    }

    public static void animateAlphaWithListener(View view, long duration, Animator.AnimatorListener listener,
                                                 float... values) {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", values));
        anim.setDuration(duration);
        if (listener != null)
            anim.addListener(listener);
        tagAnimator(view, anim);
        anim.start();
    }

    public static void animateTranslationY(View view, long duration, float... values) {
        animateTranslationYWithListener(view, duration, null, values);
    }

    public static void animateScaleWithListener(View view, long duration, Animator.AnimatorListener listener, float... values) {
        // The same values drive scaleX and scaleY, so the view keeps its aspect ratio.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", values),
                PropertyValuesHolder.ofFloat("scaleY", values));
        anim.setDuration(duration);
        if (listener != null)
            anim.addListener(listener);
        tagAnimator(view, anim);
        anim.start();
    }

    public static void animateScale(View view, long duration, float... values) {
        animateScaleWithListener(view, duration, null, values);
    }

    /**
     * Stores the animator under R.id.anim_utils_tag_anim. A later call replaces the stored
     * animator without stopping the earlier one. A null view is skipped.
     */
    public static void tagAnimator(View view, ObjectAnimator anim){
        if(view != null)
            view.setTag(R.id.anim_utils_tag_anim, anim);
    }

    /**
     * Clock-style loading hands: the minute hand turns once a second about its own centre, the
     * hour hand once in twelve seconds, both without end.
     */
    public static RotateAnimation createMinuteRotation() {
        return createHandRotation(1000L);
    }

    public static RotateAnimation createHourRotation() {
        return createHandRotation(12000L);
    }

    /**
     * Returns a new instance on each call, as createMinuteRotation does, so views never share one
     * animation.
     */
    public static RotateAnimation minuteHandRotation() {
        return createMinuteRotation();
    }

    public static RotateAnimation hourHandRotation() {
        return createHourRotation();
    }

    private static RotateAnimation createHandRotation(long duration) {
        // Pivots at half the view's width and height, so the view spins about its centre. The
        // linear interpolator keeps the speed constant, and RESTART with INFINITE repeats 0 to 360
        // without end.
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(duration);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setRepeatMode(Animation.RESTART);
        return rotation;
    }
}
