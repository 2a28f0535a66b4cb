/*
 * Builds a feedback archive. It clears the temp folder and deletes the previous zip. It then
 * copies the log file, the shared link_sys.db database and the current user's database, whose file
 * is named by the user id, into that folder and zips it into the CallSafe folder. It returns the
 * zip path, or null when a step inside the try throws.
 */
package com.cylerix.core.utils;

import android.content.Context;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.account.DbModule;

import app.common.util.FileOps;
import app.common.util.ZipUtil;

import java.io.File;

public class FeedBackUtils {

    /**
     * 压缩指定日志和数据库到zip
     *
     * @return null:生成失败
     */
    public static String buildFeedbackZip(Context context) {
        FileOps.clearDir(FileUtil.getFeedbackTempDir());
        // Clean-up and the log copy run before the try, so an exception thrown there reaches the
        // caller instead of becoming null.
        FileOps.deleteFile(new File(FileUtil.getCallSafeDir(), "feedbacktemp.zip"));
        // 复制日志
        FileOps.copyFile(FileUtil.getLogFilePath(), FileUtil.getFeedbackTempDir() + File.separator + "log.txt");
        try {
            Long id = CoreService.getInstance().getAccountModule().getUserId();
            String dbDir = DbModule.getDatabaseDir(context);
            // 复制公共数据库
            FileOps.copyFile(dbDir + "link_sys.db", FileUtil.getFeedbackTempDir() + File.separator + "link_sys.db");
            // 复制私有数据库
            FileOps.copyFile(dbDir + id, FileUtil.getFeedbackTempDir() + File.separator + id);
            //压缩到zip
            ZipUtil.zip(FileUtil.getFeedbackTempDir(), FileUtil.getCallSafeDir());
            // Same path as the archive deleted at the start of the method.
            return FileUtil.getCallSafeDir() + File.separator + "feedbacktemp.zip";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
