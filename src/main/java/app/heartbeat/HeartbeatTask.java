/*
 * Drives a repeating tick on the main thread: start sets up a Handler, a runnable and an
 * Observable/Observer pair, schedule posts the first tick immediately, and the runnable hands each
 * tick to the listener. The next tick is posted only when trigger is called, which notifies the
 * observer to post the runnable again after intervalMillis. The gap therefore runs from the end of
 * one tick's work to the start of the next. stop removes the pending runnable and clears handler
 * and runnable, which also makes later trigger calls post nothing.
 */
package app.heartbeat;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class HeartbeatTask {
    public long intervalMillis;
    public Handler handler;
    public TickRunnable tickRunnable;
    public TickObserver observer;
    public Notifier notifier;
    public HeartbeatTask.TaskListener listener;

    public interface TaskListener {
        void onExecute(HeartbeatTask task);
    }

    public class TickRunnable implements Runnable {
        /**
         * Held weakly so a pending post does not keep the task alive; if it has been collected,
         * the tick does nothing and, with no trigger call, no further tick is posted.
         */
        public WeakReference<HeartbeatTask> taskRef;

        public TickRunnable(HeartbeatTask task) {
            this.taskRef = new WeakReference<>(task);
        }

        @Override
        public void run() {
            HeartbeatTask task = this.taskRef.get();
            if (task != null && HeartbeatTask.getListener(task) != null) {
                HeartbeatTask.getListener(task).onExecute(task);
            }

        }
    }

    // Re-posts the tick after the interval once the listener signals completion
    public class TickObserver implements Observer {
        public TickObserver() {
        }

        @Override
        public void update(Observable observable, Object data) {
            if (HeartbeatTask.getTickRunnable(HeartbeatTask.this) != null && HeartbeatTask.getHandler(HeartbeatTask.this) != null) {
                HeartbeatTask.getHandler(HeartbeatTask.this).postDelayed(HeartbeatTask.getTickRunnable(HeartbeatTask.this), HeartbeatTask.getIntervalMillis(HeartbeatTask.this));
            }

        }
    }

    public class Notifier extends Observable {
        public Notifier() {
        }

        public void signal() {
            this.setChanged();
            this.notifyObservers();
        }
    }

    public HeartbeatTask() {
    }

    /**
     * Seconds become milliseconds, so 60 gives 60,000. Must run before schedule or trigger, which
     * rely on the handler, runnable and notifier created here.
     */
    public HeartbeatTask start(int intervalSeconds) {
        this.intervalMillis = (long) (intervalSeconds * 1000);
        this.handler = new Handler(Looper.getMainLooper());
        this.tickRunnable = new HeartbeatTask.TickRunnable(this);
        this.observer = new HeartbeatTask.TickObserver();
        this.notifier = new HeartbeatTask.Notifier();
        this.notifier.addObserver(this.observer);
        return this;
    }

    public void stop() {
        if (this.handler != null && this.tickRunnable != null) {
            this.handler.removeCallbacks(this.tickRunnable);
            this.tickRunnable = null;
            this.handler = null;
        }
    }

    public void trigger() {
        this.notifier.signal();
    }

    public HeartbeatTask schedule() {
        if (this.handler == null || this.tickRunnable == null) {
            return null;
        }

        // An interval of 0 or less is replaced by 120,000 ms, two minutes.
        if (this.intervalMillis <= 0L) {
            this.intervalMillis = 120000L;
        }

        // Removing first keeps at most one pending tick when schedule is called again.
        this.handler.removeCallbacks(this.tickRunnable);
        this.handler.post(this.tickRunnable);
        return this;
    }

    public HeartbeatTask setListener(HeartbeatTask.TaskListener listener) {
        this.listener = listener;
        return this;
    }

    public static HeartbeatTask.TaskListener getListener(HeartbeatTask task) {
        return task.listener;
    }

    public static HeartbeatTask.TickRunnable getTickRunnable(HeartbeatTask task) {
        return task.tickRunnable;
    }

    public static Handler getHandler(HeartbeatTask task) {
        return task.handler;
    }

    public static long getIntervalMillis(HeartbeatTask task) {
        return task.intervalMillis;
    }
}
