/*
 * Wraps one named SharedPreferences file and tolerates a missing context. If the application
 * context is null, preferences stays null. Then every getter returns its default and every put
 * does nothing. Puts share one cached Editor, so changes accumulate until applyChanges writes them
 * asynchronously or commitChanges writes them synchronously.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylerix.core.utils.AppInfo;
import app.common.util.AppsFlyerConfig;

import org.acra.ACRA;

public class ConfigUtil {
    public final Context context;
    /**
     * Created on the first write by getEditor and kept afterwards, so all puts between two apply
     * or commit calls land in the same batch.
     */
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    public ConfigUtil(Context context2, String name) {
        this.context = AppInfo.getAppContext(context2);
        Context context3 = this.context;
        if (context3 == null) {
            try {
                ACRA.getErrorReporter().handleException(new Exception("ConfigUtil mContext = null"), AppsFlyerConfig.endApplication);
            } catch (Exception e) {
            }
        } else {
            // Mode 0 is Context.MODE_PRIVATE.
            this.preferences = context3.getSharedPreferences(name, 0);
        }
    }

    /**
     * Without preferences no editor was ever created, so nothing is applied; otherwise getEditor
     * returns the cached editor holding the pending puts.
     */
    public void applyChanges() {
        if (this.preferences != null) {
            this.editor = getEditor();
        }
        SharedPreferences.Editor editor2 = this.editor;
        if (editor2 != null) {
            editor2.apply();
        }
    }

    /**
     * Blocks until the write finishes, unlike applyChanges; commit's boolean result is discarded.
     */
    public void commitChanges() {
        SharedPreferences.Editor editor2 = this.preferences != null ? getEditor() : null;
        if (editor2 != null) {
            editor2.commit();
        }
    }

    public SharedPreferences.Editor getEditor() {
        SharedPreferences sharedPreferences = this.preferences;
        if (sharedPreferences == null) {
            return null;
        }
        if (this.editor == null) {
            this.editor = sharedPreferences.edit();
        }
        return this.editor;
    }

    public void putString(String key, String value) {
        if (this.preferences != null) {
            // getEditor cannot return null here, because preferences was just checked to be
            // non-null.
            getEditor().putString(key, value);
        }
    }

    public void remove(String key) {
        if (this.preferences != null) {
            getEditor().remove(key);
        }
    }

    /**
     * Returns this so a call can chain straight into applyChanges or commitChanges.
     */
    public ConfigUtil putBoolean(String key, boolean value) {
        if (this.preferences != null) {
            getEditor().putBoolean(key, value);
        }
        return this;
    }

    public String getString(String key, String defValue) {
        SharedPreferences sharedPreferences = this.preferences;
        return sharedPreferences != null ? sharedPreferences.getString(key, defValue) : defValue;
    }

    public void putInt(String key, int value) {
        if (this.preferences != null) {
            getEditor().putInt(key, value);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sharedPreferences = this.preferences;
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defValue);
        }
        return defValue;
    }

    public void putLong(String key, long value) {
        if (this.preferences != null) {
            getEditor().putLong(key, value);
        }
    }

    public int getInt(String key, int defValue) {
        SharedPreferences sharedPreferences = this.preferences;
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, defValue);
        }
        return defValue;
    }

    public long getLong(String key, long defValue) {
        SharedPreferences sharedPreferences = this.preferences;
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(key, defValue);
        }
        return defValue;
    }
}
