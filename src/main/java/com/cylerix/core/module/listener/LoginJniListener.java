package com.cylerix.core.module.listener;

import com.cylerix.core.listener.BussJNIListener;

/**
 *  登录监听
 */

public interface LoginJniListener extends BussJNIListener {
    /**
     * 登录成功回调
     */
    void onLogin();
}
