package com.cylerix.core.event;

import com.cylerix.core.event.bean.BaseEventBean;

/**
 * The event posted on EventBus: the bean's action and the bean itself.
 */
public class GlobalEvent {
    public final ActionEnum action;
    public final BaseEventBean data;

    private GlobalEvent(BaseEventBean data) {
        this.action = data.getAction();
        this.data = data;
    }

    public static GlobalEvent create(BaseEventBean bean) {
        return new GlobalEvent(bean);
    }

    public static GlobalEvent wrap(BaseEventBean bean) {
        return create(bean);
    }
}
