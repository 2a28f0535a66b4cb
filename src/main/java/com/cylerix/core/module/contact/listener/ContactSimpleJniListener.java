/*
 * Implements every contact callback as an empty method, so a subclass overrides only the events it
 * handles.
 */
package com.cylerix.core.module.contact.listener;

/**
 * 默认空实现, 只需要重写部分
 */

public class ContactSimpleJniListener implements ContactJniListener {
    @Override
    public void onContactsChanged() {

    }

    @Override
    public void onContactSecretChanged(long id, boolean secret) {

    }

    @Override
    public void onSecretStatusChanged(boolean isNetSecret) {

    }
}
