package com.cylerix.core.api.core.api.callback;

import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;

/**
 * Delivers a response's code and payload to an ApiCallback; a failed request arrives with its
 * error code and null data.
 */
public class DefaultResponseCallback<T> extends TransferResponseCallback<T, T> {
    public DefaultResponseCallback(ApiCallback<T> callback) {
        super(callback);
    }

    @Override
    public T transfer(int code, String msg, int requestId, BaseData<T> baseData) {
        return baseData == null ? null : baseData.getDatasets();
    }
}
