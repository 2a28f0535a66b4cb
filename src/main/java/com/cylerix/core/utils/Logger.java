/*
 * Every call goes through write, which prints to logcat and then passes the same line to
 * appendToFile. The many one- and two-argument methods differ only in priority and in whether the
 * tag comes from the caller or from defaultTag. defaultTag and logFilePath are static, so init and
 * setLogDirs affect every later call, and lines logged before setLogDirs reach logcat only.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: every line goes to android.util.Log and, once setLogDirs has run, is appended to the
 * log file that feedback reports attach. One-argument forms use the tag set by init.
 */
public class Logger {
    /**
     * One MiB. A file found larger than this is deleted before the next line is appended, so the
     * log starts over instead of rolling over.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024;
    /**
     * Used until init runs with a non-null context.
     */
    private static String defaultTag = "App";
    private static String logFilePath;

    public static void init(Context context) {
        if (context != null) {
            defaultTag = context.getPackageName();
        }
    }

    public static void setLogDirs(String uiLogDir, String logFile) {
        if (uiLogDir != null) {
            // Only uiLogDir is created here; logFile is stored as given and opened again on each
            // append.
            new File(uiLogDir).mkdirs();
        }
        logFilePath = logFile;
    }

    public static void v(String msg) {
        write(Log.VERBOSE, defaultTag, msg);
    }

    public static void d(String msg) {
        write(Log.DEBUG, defaultTag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, defaultTag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(String msg) {
        write(Log.DEBUG, defaultTag, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void trace(String msg) {
        write(Log.DEBUG, defaultTag, msg);
    }

    public static void i(String msg) {
        write(Log.INFO, defaultTag, msg);
    }

    public static void info(String msg) {
        write(Log.INFO, defaultTag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logEvent(String event) {
        write(Log.INFO, defaultTag, event);
    }

    public static void logKeyValue(String key, String value) {
        write(Log.INFO, defaultTag, key + "=" + value);
    }

    public static void w(String msg) {
        write(Log.WARN, defaultTag, msg);
    }

    public static void warn(String msg) {
        write(Log.WARN, defaultTag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String msg) {
        write(Log.ERROR, defaultTag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int priority, String tag, String msg) {
        // String.valueOf turns a null message into "null", and a null tag falls back to
        // defaultTag, so both logcat and the file always get non-null text.
        String text = String.valueOf(msg);
        String name = tag == null ? defaultTag : tag;
        Log.println(priority, name, text);
        appendToFile(priority, name, text);
    }

    /**
     * Synchronized on the class, so concurrent callers append whole lines one at a time.
     */
    private static synchronized void appendToFile(int priority, String tag, String msg) {
        String path = logFilePath;
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.length() > MAX_FILE_SIZE) {
            file.delete();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode for each line. An IOException drops only the file
        // copy, because the logcat line has already been written.
        try (FileWriter writer = new FileWriter(file, true)) {
            // The letter is indexed from VERBOSE: WARN (5) minus VERBOSE (2) gives 3, the 'W' in
            // "VDIWE". The line reads as time, letter, "/" tag, ": " message, such as "<time>
            // W/App: low storage".
            writer.write(time + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
