package com.cylerix.core.module.call.listener;

import com.cylerix.core.listener.BussJNIListener;

/**
 * Listener for CallModule events: block list, caller data and marks changed.
 */
public interface CallJniListener extends BussJNIListener {

    void onBlackListChanged();

    void onCallerChanged();

    void onMarkChanged();
}
