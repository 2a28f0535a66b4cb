package com.cylerix.core.module.account;

import com.cylerix.core.api.core.api.callback.DefaultResponseCallback;
import com.cylerix.core.api.core.api.entities.BaseData;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.LoginEntities;
import com.cylerix.core.utils.ConfigMng;

/**
 * Has no outer ApiCallback, so results are not forwarded; code 0 also calls markAimapCancelled.
 */
public class LoginModule$1 extends DefaultResponseCallback<LoginEntities> {
    protected LoginModule$1() {
        super((ApiCallback) null);
    }

    @Override
    public LoginEntities transfer(int code, String msg, int totalSize, BaseData<LoginEntities> _data) {
        if (code == 0) {
            // Runs before the default transfer, so the flag is set first.
            ConfigMng.getInstance().markAimapCancelled();
        }
        return super.transfer(code, msg, totalSize, _data);
    }
}
