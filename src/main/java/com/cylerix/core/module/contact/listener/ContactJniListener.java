/*
 * Callback contract for contact list changes, one contact's secret flag changing, and secret
 * status changes.
 */
package com.cylerix.core.module.contact.listener;

import com.cylerix.core.listener.BussJNIListener;

/**
 * 监听联系人变化
 */

public interface ContactJniListener extends BussJNIListener {

    void onContactsChanged();

    void onContactSecretChanged(long id, boolean secret);

    void onSecretStatusChanged(boolean isNetSecret);
}
