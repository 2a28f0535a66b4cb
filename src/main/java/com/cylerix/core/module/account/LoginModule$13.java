package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.TransferNotRetResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.LoginEntities;
import com.cylerix.core.utils.ConfigMng;

/**
 * Login callback: on code 0 handles a new registration and loginType 2 before passing the data on.
 */
public class LoginModule$13 extends TransferNotRetResponseCallback<LoginEntities> {
    public int loginType;
    public ApiCallback callback;
    public LoginModule loginModule;

    public LoginModule$13() {
    }

    @Override
    public BaseData<LoginEntities> transfer(int code, String msg, int totalSize, BaseData<LoginEntities> _data) {
        if (code == 0) {
            // On code 0, _data and its datasets must be non-null or this throws.
            if (((LoginEntities) _data.getDatasets()).isNewRegist) {
                ConfigMng.getInstance().markAimapCancelled();
            }
            // Only loginType 2 clears the stored user; other types leave it.
            switch (this.loginType) {
                case 2:
                    LoginModule.getServiceForVerify(this.loginModule).getAccountModule().clearUser();
                    break;
            }
        }
        // The data is returned so onResponse can pass its datasets to the caller.
        return _data;
    }

    @Override
    public void onResponse(int code, String msg, int totalSize, BaseData<LoginEntities> data) {
        super.onResponse(code, msg, totalSize, data);
        // When data is null the caller receives null.
        this.callback.onResult(code, data != null ? data.getDatasets() : null);
    }
}
