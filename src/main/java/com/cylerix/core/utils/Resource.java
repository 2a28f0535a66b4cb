/*
 * Holds the Resources of the context given to init in one instance, created when SingletonHelper
 * first loads. getResources returns null until init has run.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.content.res.Resources;

public final class Resource {
    public Resources resources;

    public static Resource getInstance() {
        return SingletonHelper.getInstance();
    }

    public void init(Context context) {
        this.resources = context.getResources();
    }

    public Resources getResources() {
        return this.resources;
    }

    public static final class SingletonHelper {
        public static final Resource instance = new Resource();

        public static Resource getInstance() {
            return instance;
        }
    }
}
