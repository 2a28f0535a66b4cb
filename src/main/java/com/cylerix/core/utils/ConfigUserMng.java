/*
 * Preference store for one user: the file name embeds the account's user id, so id 42 gives
 * "MingleConfig_42". The singleton is built lazily; clearInstance drops it so the next getInstance
 * reads the user id again.
 */
package com.cylerix.core.utils;

import android.content.Context;

import com.cylerix.core.module.CoreService;

public class ConfigUserMng extends ConfigUtil {
    public static volatile ConfigUserMng instance = null;

    public ConfigUserMng(Context context) {
        super(context, String.format("MingleConfig_%s", new Object[]{Long.valueOf(CoreService.getInstance().getAccountModule().getUserId())}));
    }

    public static ConfigUserMng getInstance() {
        if (instance == null) {
            synchronized (ConfigUserMng.class) {
                if (instance == null) {
                    instance = new ConfigUserMng(CoreService.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }
}
