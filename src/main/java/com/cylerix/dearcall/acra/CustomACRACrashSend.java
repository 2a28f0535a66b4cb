/*
 * ACRA sender factory whose sender drops one known kind of crash, adds the user id and app version
 * to each other report, and writes the report JSON to a temp log file. ACRA calls create to get a
 * sender and then send with each report. send filters the report through isGMSException, adds the
 * account data, serializes it and hands the text to writeCrashLog.
 */
package com.cylerix.dearcall.acra;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;

import com.cylerix.core.utils.AppInfo;
import app.common.util.FileOps;
import com.cylerix.core.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.acra.ReportField;
import org.acra.config.CoreConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;
import org.json.JSONObject;

public class CustomACRACrashSend implements ReportSenderFactory {

    @Override
    public ReportSender create(Context context, CoreConfiguration config) {
        return new CustomReportSender();
    }

    /**
     * Returns true only when the trace contains both marker substrings; a null or empty trace
     * gives false.
     */
    public static boolean isGMSException(String stackTrace) {
        if (TextUtils.isEmpty(stackTrace)) {
            return false;
        }
        if (stackTrace.contains("com.google.android.gms")
                && stackTrace.contains("Results have already been set")) {
            return true;
        }
        return false;
    }

    public class CustomReportSender implements ReportSender {

        @Override
        public void send(Context context, CrashReportData crashReportData)
                throws ReportSenderException {
            // A matching report is discarded: nothing is logged or written for it.
            if (isGMSException(crashReportData.getString(ReportField.STACK_TRACE))) {
                return;
            }
            // Failures while adding account data, serializing or writing are caught and logged
            // rather than raised to ACRA.
            try {
                JSONObject object = new JSONObject();
                object.put("UserId", CoreService.getInstance().getAccountModule().getUserId());
                object.put("version",
                        AppInfo.getVersionName(CoreService.getInstance().getContext()));
                // AccountInfo is added as a nested JSON object before toJSON, so it appears in the
                // serialized report.
                crashReportData.put("AccountInfo", object);
                String content = crashReportData.toJSON();
                Logger.v("Crash: " + content);
                writeCrashLog(context, "\n" + content);

            } catch (final Exception e) {
                e.printStackTrace();
                Logger.w("CustomACRACrashSend CustomACRACrashSend:" + e.getMessage());
            }

        }

        /**
         * Opening FileOutputStream without append truncates the file, so only the latest report is
         * kept at getTempLogPath. Empty content leaves the file untouched.
         */
        private void writeCrashLog(Context mContext, String content) {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            String destPath = FileUtil.getTempLogPath(mContext);
            File destFile = new File(destPath);
            FileOutputStream destOutputStream = null;
            try {
                if (destFile.exists()) {
                    destFile.delete();
                    destFile.createNewFile();
                }
                destOutputStream = new FileOutputStream(destFile);
                destOutputStream.write(content.getBytes());
                destOutputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                // Runs even when the open or the write fails, in which case the stream may still
                // be null.
                FileOps.closeQuietly(destOutputStream);
            }
        }
    }

    /**
     * The counter key is the class name plus "CRASH_COUNT" and starts from 0 when absent;
     * applyChanges stores the incremented value.
     */
    private void addCrashCount() {
        int count =
                ConfigMng.getInstance().getInt(CustomACRACrashSend.class.getName() + "CRASH_COUNT",
                        0);
        ConfigMng.getInstance()
                .putInt(CustomACRACrashSend.class.getName() + "CRASH_COUNT", count + 1);
        ConfigMng.getInstance().applyChanges();
    }

    public static void checkUploadLog() {
    }
}
