// Stand-in for the HelloDaemon library's work service, written from its callers.
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * A service that keeps one piece of work going. Each start asks the subclass whether the work is
 * over (then stopWork runs, the restart alarm is cancelled and the service stops) and otherwise
 * starts the work unless it is running already; while the work goes on, an alarm starts the
 * service again after RESTART_INTERVAL_MILLIS, so the work is taken up again after a stop.
 */
public abstract class AbsWorkService extends Service {

    private static final long RESTART_INTERVAL_MILLIS = 3 * 60 * 1000;

    /** The work service created last in this process, whose restart alarm cancelJobAlarmSub cancels. */
    private static Context alarmContext;
    private static Class<? extends AbsWorkService> alarmService;

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    /**
     * The service has stopped (its onDestroy); the work it started has ended with it.
     */
    public abstract void onServiceKilled(Intent rootIntent);

    public abstract IBinder onBind(Intent intent, Void unused);

    /**
     * Cancels the restart alarm, also one armed before the process was restarted; nothing happens
     * while no work service has been created in this process.
     */
    public static synchronized void cancelJobAlarmSub() {
        if (alarmContext == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) alarmContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(restartIntent(alarmContext, alarmService));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (AbsWorkService.class) {
            alarmContext = getApplicationContext();
            alarmService = getClass();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Boolean.TRUE.equals(shouldStopService(intent, flags, startId))) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
            startWork(intent, flags, startId);
        }
        armRestartAlarm();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    @Override
    public void onDestroy() {
        onServiceKilled(null);
        super.onDestroy();
    }

    private void armRestartAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + RESTART_INTERVAL_MILLIS, restartIntent(this, getClass()));
        }
    }

    private static PendingIntent restartIntent(Context context, Class<? extends AbsWorkService> service) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, 0, new Intent(context, service), flags);
    }
}
