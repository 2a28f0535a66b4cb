/*
 * Resolves and caches storage paths under a root from DeviceIdUtil: the CallSafe folder, its
 * UILog, imagesCache and feedbacktemp subfolders, and the log file. setContext must supply the
 * context before the root can be resolved. Each cached getter rebuilds its value while it is empty
 * or contains "null". A path first built from a null root, such as "null/CallSafe", is therefore
 * recomputed on a later call. readFile loads a whole file as a UTF-8 string.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.utils.DeviceIdUtil;
import app.common.util.FileOps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {
    public static String callSafeDir = null;
    public static Context appContext = null;
    public static String imagesCacheDir = null;
    public static String logFilePath = null;
    public static String storageRoot = null;
    public static String uiLogDir = null;

    public static String getStorageRoot() {
        if (isInvalidPath(storageRoot)) {
            storageRoot = DeviceIdUtil.getStoragePath(appContext);
        }
        return storageRoot;
    }

    public static String getCallSafeDir() {
        if (isInvalidPath(callSafeDir)) {
            callSafeDir = getStorageRoot() + "/CallSafe";
        }
        return callSafeDir;
    }

    /**
     * Not cached: the path is rebuilt and mkdirs runs on every call.
     */
    public static String getFeedbackTempDir() {
        String dir = getStorageRoot() + "/CallSafe" + "/feedbacktemp";
        FileOps.mkdirs(dir);
        return dir;
    }

    /**
     * Creates the UILog folder on each call before returning it.
     */
    public static String getLogDir() {
        String dir = getUiLogDir();
        FileOps.mkdirs(dir);
        return dir;
    }

    public static String getUiLogDir() {
        if (isInvalidPath(uiLogDir)) {
            uiLogDir = getCallSafeDir() + "/UILog";
        }
        return uiLogDir;
    }

    public static String getImagesCacheDir() {
        if (isInvalidPath(imagesCacheDir)) {
            imagesCacheDir = getCallSafeDir() + "/imagesCache";
        }
        return imagesCacheDir;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Lies under the app's private files folder, independent of the storage root; context must be
     * non-null.
     */
    public static String getTempLogPath(Context context) {
        String dir = context.getFilesDir() + "/temp";
        FileOps.mkdirs(dir);
        return dir + "/log.txt";
    }

    public static String getLogFilePath() {
        if (isInvalidPath(logFilePath)) {
            logFilePath = getLogDir() + "/log.txt";
        }
        return logFilePath;
    }

    /**
     * Empty, null, "null/CallSafe" and any real path that happens to contain "null" all count as
     * invalid.
     */
    public static boolean isInvalidPath(String path) {
        return TextUtils.isEmpty(path) || path.contains("null");
    }

    public static String readFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[fi.available()];
            fi.read(buffer);
            String str = new String(buffer, "UTF-8");
            FileOps.closeQuietly(fi);
            return str;
        } catch (IOException e) {
            e.printStackTrace();
            FileOps.closeQuietly(fi);
            return null;
        } catch (Throwable th) {
            FileOps.closeQuietly(fi);
            throw th;
        }
    }
}
