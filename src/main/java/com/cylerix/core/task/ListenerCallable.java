/*
 * Runs one pass of listener notifications as a Callable. A caller first hands over the listener
 * collection with setListeners. call() then passes each non-null listener of the subclass's
 * generic type to handleListener. Any exception from the walk or from a handler ends the pass,
 * goes to ACRA and is logged as a stack trace. call() returns null either way.
 */
package com.cylerix.core.task;

import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.utils.MLogHelper;

import app.common.util.AppsFlyerConfig;
import com.cylerix.core.utils.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.acra.ACRA;

public abstract class ListenerCallable<T extends BussJNIListener> implements Callable<Void> {
    /**
     * While this is null, call() notifies nobody and returns at once.
     */
    public Collection<T> listeners;

    public void setListeners(Collection<T> listeners) {
        this.listeners = listeners;
    }

    @Override
    public Void call() {
        try {
            if (this.listeners != null) {
                // only listeners matching the subclass's generic type are notified
                Class<?> targetClass = CoreTask.getGenericClass(this, 0);
                Iterator<T> it = this.listeners.iterator();
                while (it.hasNext()) {
                    T listener = it.next();
                    // When getGenericClass yields null, the type check is skipped and every
                    // non-null listener is handled.
                    if (listener != null && (targetClass == null || targetClass.isInstance(listener))) {
                        handleListener(listener);
                    }
                }
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleException(ex, AppsFlyerConfig.endApplication);
            Logger.log("ListenerCallable", MLogHelper.getStackTraceString(ex));
        }
        return null;
    }

    public abstract void handleListener(T listener) throws Exception;
}
