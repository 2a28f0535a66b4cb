/*
 * Four static pass-throughs let callers set a View's scale or translation without a null check of
 * their own; each hands its float unchanged to the matching View setter.
 */
package shared.view.helper;

import android.view.View;

/**
 * Sets a view's scale and translation; a null view is ignored.
 */
public class ViewPropertyHelper {

    public static void setScaleX(View view, float scaleX) {
        if (view != null) {
            view.setScaleX(scaleX);
        }
    }

    public static void setScaleY(View view, float scaleY) {
        if (view != null) {
            view.setScaleY(scaleY);
        }
    }

    public static void setTranslationX(View view, float translationX) {
        if (view != null) {
            view.setTranslationX(translationX);
        }
    }

    public static void setTranslationY(View view, float translationY) {
        if (view != null) {
            view.setTranslationY(translationY);
        }
    }
}
