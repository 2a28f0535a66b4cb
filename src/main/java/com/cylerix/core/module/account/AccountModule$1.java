package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

/**
 * Nickname callback: transfer stores nickName locally, then onResponse reports the result with
 * null data.
 */
public class AccountModule$1 extends TransferNotRetResponseCallback<JsonObject>{
    @Override
    public BaseData<JsonObject> transfer(int actionId, String tag, int statusCode, BaseData<JsonObject> response) {

        // Runs for every response that reaches transfer, whatever the status code.
        accountModule.updateNickName(nickName);
        return response;
    }

    @Override
    public void onResponse(int actionId, String tag, int statusCode, BaseData<JsonObject> response) {
        super.onResponse(actionId, tag, statusCode, response);
        if (null != callback) {
            callback.onResult(actionId, null);
        }
    }
    
    /**
     * accountModule must be set before the response arrives; callback may stay null.
     */
    public String nickName;
    public ApiCallback callback;
    public AccountModule accountModule;
}
