/*
 * Returns the context with the app's current locale applied. The resetSystemLocale parameter is
 * not read.
 */
package app.util2;

import android.content.Context;

import com.cylerix.core.utils.LanguageUtil;

public class LanguageWrapper {

    public static Context wrapContext(Context context, boolean resetSystemLocale) {
        return LanguageUtil.updateContextLocale(context, LanguageUtil.getCurrentLocale());
    }

}
