/*
 * Static hooks; AppController.configureService calls attachPlaceholder, and every method body here
 * is empty, so calls do nothing.
 */
package app.call;

import android.app.Application;
import android.content.Context;

public class AppStubs {

    public static void initPlaceholder() {

    }

    public static void attachPlaceholder(Application app) {

    }

    public static void attachPlaceholderContext(Context context) {

    }

    public static void releasePlaceholder(Context context) {

    }
}
