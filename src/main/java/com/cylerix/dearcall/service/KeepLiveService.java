/*
 * Work service for the hellodaemon keep-alive framework, with its state kept in static flags.
 * startWork shows HookDispatcher and marks the work as started, isWorkRunning reports that flag,
 * and onServiceKilled clears it. stopWork and startKeepLive set the stop flag and call the
 * framework's cancelJobAlarmSub.
 */
package com.cylerix.dearcall.service;

import android.content.Intent;
import android.os.IBinder;

import com.xdandroid.hellodaemon.AbsWorkService;

import app.hook.HookDispatcher;
import com.cylerix.core.utils.Logger;

public class KeepLiveService extends AbsWorkService {

    //是否 任务完成, 不再需要服务运行?
    public static boolean sShouldStopService;
    public static boolean sStartWorked;
    public static String TAG = "KeepLiveService";


    public static void startKeepLive() {
        // Once set, shouldStopService returns true for every later start; nothing here resets it
        // to false.
        sShouldStopService = true;
        cancelJobAlarmSub();
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        Logger.d(TAG, "isWorkRunning");
        return sStartWorked;
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        Logger.d(TAG, "startWork");
        HookDispatcher.show(this);
        sStartWorked = true;
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        startKeepLive();
    }

    @Override
    public void onServiceKilled(Intent intent) {
        sStartWorked = false;
        Logger.d(TAG, "onServiceKilled");
    }

    /**
     * Binding is not supported, so the binder is null.
     */
    @Override
    public IBinder onBind(Intent intent, Void unused) {
        return null;
    }

}
