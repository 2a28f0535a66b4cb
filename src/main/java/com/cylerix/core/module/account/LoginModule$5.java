package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.google.gson.JsonObject;

/**
 * Gives the caller the integer "result" field on code 0, and 0 for any other code.
 */
public class LoginModule$5 extends TransferNotRetResponseCallback<JsonObject> {
    public ApiCallback callback;

    public LoginModule$5() {
    }

    @Override
    public BaseData<JsonObject> transfer(int code, String msg, int totalSize, BaseData<JsonObject> _data) {
        return _data;
    }

    @Override
    public void onResponse(int code, String msg, int totalSize, BaseData<JsonObject> data) {
        int result = 0;
        if (code == 0) {
            // The datasets must hold a "result" member; Gson's get returns null when it is
            // missing, and this line then throws.
            result = ((JsonObject) data.getDatasets()).get("result").getAsInt();
        }
        this.callback.onResult(code, Integer.valueOf(result));
    }
}
