package app.kit.view;

import android.view.View;

/**
 * Keeps a value on a view as its tag, e.g. the adapter position of a list item view.
 */
public class ViewTagUtils {

    public static void set(View view, Object value) {
        if (view != null) {
            view.setTag(value);
        }
    }

    /**
     * Returns the view's tag, or null for a null view.
     */
    public static Object get(View view) {
        return view != null ? view.getTag() : null;
    }
}
