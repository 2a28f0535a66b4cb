package com.cylerix.core.module.call.listener;

/**
 * Empty CallJniListener, so subclasses override only the events they handle.
 */
public class CallSimpleJniListener implements CallJniListener {

    @Override
    public void onBlackListChanged() {

    }

    @Override
    public void onCallerChanged() {

    }

    @Override
    public void onMarkChanged() {

    }
}
