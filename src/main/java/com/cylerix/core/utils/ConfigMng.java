/*
 * Process-wide preference store over the "MingleConfig" file, built lazily with double-checked
 * locking from CoreService's context. markAimapCancelled sets its flag and applies it
 * asynchronously.
 */
package com.cylerix.core.utils;

import android.content.Context;

import com.cylerix.core.module.CoreService;

public class ConfigMng extends ConfigUtil {
    public static volatile ConfigMng instance = null;

    public ConfigMng(Context context) {
        super(context, "MingleConfig");
    }

    public static ConfigMng getInstance() {
        if (instance == null) {
            synchronized (ConfigMng.class) {
                if (instance == null) {
                    instance = new ConfigMng(CoreService.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    public void markAimapCancelled() {
        getInstance().putBoolean("key_is_cancel_aimap", true);
        getInstance().applyChanges();
    }
}
