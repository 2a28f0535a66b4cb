/*
 * Bolts continuation that runs after the preceding task. It can first report that task's error to
 * ACRA. It then gives task.getResult() to each non-null listener of the subclass's second type
 * argument, and finally calls onComplete. shouldNotify lets a subclass skip the listener pass
 * while still reaching onComplete. An exception from shouldNotify, onResult or onComplete ends the
 * pass and goes to ACRA rather than failing the continuation.
 */
package com.cylerix.core.task;

import bolts.Continuation;
import bolts.Task;

import com.cylerix.core.listener.BussJNIListener;

import app.common.util.AppsFlyerConfig;

import java.util.Collection;
import java.util.Iterator;

import org.acra.ACRA;

public abstract class ListenerContinuation<TTaskResult, T extends BussJNIListener> implements Continuation<TTaskResult, Void> {
    public Collection<T> listeners;
    /**
     * When true, a failed task's error is reported before the listener pass; the pass itself still
     * runs unless shouldNotify returns false.
     */
    public boolean reportErrors;

    public void setListeners(Collection<T> listeners) {
        this.listeners = listeners;
    }

    @Override
    public Void then(Task<TTaskResult> task) throws Exception {
        if (this.reportErrors && task.getError() != null) {
            ACRA.getErrorReporter().handleException(task.getError(), AppsFlyerConfig.endApplication);
        }
        try {
            if (this.listeners != null && shouldNotify(task)) {
                // only listeners matching the subclass's generic type are notified
                Class<?> targetClass = CoreTask.getGenericClass(this, 1);
                Iterator<T> it = this.listeners.iterator();
                while (it.hasNext()) {
                    T listener = it.next();
                    if (listener != null && (targetClass == null || targetClass.isInstance(listener))) {
                        onResult(task.getResult(), listener);
                    }
                }
            }
            // Sits in the same try as the listener loop, so a listener that throws also keeps
            // onComplete from running.
            onComplete(task);
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex, AppsFlyerConfig.endApplication);
        }
        return null;
    }

    public boolean shouldNotify(Task<TTaskResult> taskr) {
        return true;
    }

    public abstract void onResult(TTaskResult result, T listener) throws Exception;

    public void onComplete(Task<TTaskResult> task) {
    }
}
