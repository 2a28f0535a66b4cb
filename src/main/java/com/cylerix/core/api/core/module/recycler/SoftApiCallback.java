/*
 * Holds an ApiCallback so a result can be posted to the UI thread yet dropped if the callback was
 * detached or released first. Whoever calls detach first gets the callback, and every later caller
 * gets null. This is what keeps delivery to at most one result per wrapper.
 */
package com.cylerix.core.api.core.module.recycler;

import bolts.Task;

import com.cylerix.core.api.core.listener.ApiCallback;

public class SoftApiCallback<T> {
    public ApiCallback<T> callback = null;
    public IApiRecycler recycler;

    /**
     * Callers must null-check the result, since a null callback yields no wrapper.
     */
    public static <T> SoftApiCallback<T> wrap(ApiCallback<T> callback) {
        if (callback == null) {
            return null;
        }
        IApiRecycler recycler = callback.getRecycler();
        SoftApiCallback<T> softApiCallback = new SoftApiCallback<>(callback, recycler);
        if (recycler != null) {
            recycler.register(softApiCallback);
        }
        return softApiCallback;
    }

    public SoftApiCallback(ApiCallback<T> callback, IApiRecycler recycler) {
        this.callback = callback;
        this.recycler = recycler;
    }

    /**
     * Clears both references without unregistering; releaseAll calls it while iterating and clears
     * the map itself.
     */
    public void invalidate() {
        this.callback = null;
        this.recycler = null;
    }

    // Hands out the wrapped callback at most once and unregisters it from its recycler.
    public ApiCallback<T> detach() {
        // Unregisters only while both references are set, so after invalidate or an earlier detach
        // the recycler is not touched.
        if (!(this.recycler == null || this.callback == null)) {
            this.recycler.unregister(this);
            this.recycler = null;
        }
        ApiCallback<T> callbackCached = this.callback;
        this.callback = null;
        return callbackCached;
    }

    public void postResult(int code, T data) {
        post(new ApiCallable(this, code, data));
    }

    public void post(ApiCallable<T> runnable) {
        if (runnable != null) {
            // The result is delivered later on the UI thread, where ApiCallable detaches the
            // wrapper and calls onResult.
            Task.call(runnable, Task.UI_THREAD_EXECUTOR);
        } else {
            // A null task drops the callback without delivering any result.
            detach();
        }
    }
}
