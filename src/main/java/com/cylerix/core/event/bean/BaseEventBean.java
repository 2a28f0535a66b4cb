package com.cylerix.core.event.bean;

import com.cylerix.core.event.ActionEnum;

/**
 * Payload of a GlobalEvent; its action tells subscribers what kind of event it is.
 */
public interface BaseEventBean {

    ActionEnum getAction();
}
