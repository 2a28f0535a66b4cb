/*
 * Bolts task that carries one result code and payload and, when run on its executor, takes the
 * callback out of its SoftApiCallback and hands it the result.
 */
package com.cylerix.core.api.core.module.recycler;

import com.cylerix.core.api.core.listener.ApiCallback;

import java.util.concurrent.Callable;

public class ApiCallable<T> implements Callable<Void> {
    public final int code;
    public final T data;
    public SoftApiCallback<T> softCallback;

    public ApiCallable(SoftApiCallback<T> softCallback, int code, T data) {
        this.softCallback = softCallback;
        this.code = code;
        this.data = data;
    }

    public void deliver(ApiCallback<T> callback) throws Exception {
        callback.onResult(this.code, this.data);
    }

    public Void call() throws Exception {
        if (this.softCallback != null) {
            // detach returns null once the wrapper has been detached or invalidated, so an already
            // served or released callback is skipped without error.
            ApiCallback<T> callback = this.softCallback.detach();
            if (callback != null) {
                deliver(callback);
            }
        }
        return null;
    }
}
