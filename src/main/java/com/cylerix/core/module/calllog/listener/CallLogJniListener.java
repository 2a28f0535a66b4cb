package com.cylerix.core.module.calllog.listener;

import com.cylerix.core.listener.BussJNIListener;

/**
 * Listens for changes of the call log.
 */
public interface CallLogJniListener extends BussJNIListener {

    void onCallLogsChanged();

    void onCallLogSecretChanged(boolean isInSecret);
}
