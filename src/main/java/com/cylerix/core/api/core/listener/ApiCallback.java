/*
 * Receives an API result code and payload through onResult; the recycler it carries lets
 * SoftApiCallback.wrap register it for bulk release.
 */
package com.cylerix.core.api.core.listener;

import com.cylerix.core.api.core.module.recycler.IApiRecycler;

public abstract class ApiCallback<T> {
    public IApiRecycler recycler;

    public ApiCallback(IApiRecycler recycler) {
        this.recycler = recycler;
    }

    public abstract void onResult(int i, T t);

    public IApiRecycler getRecycler() {
        return this.recycler;
    }
}
