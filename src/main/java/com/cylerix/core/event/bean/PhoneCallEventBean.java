/*
 * Phone-call event that carries either a number or a numeric type; type stays -1 when built from a
 * number, and getAction always returns CALL.
 */
package com.cylerix.core.event.bean;

import com.cylerix.core.event.ActionEnum;

public class PhoneCallEventBean implements BaseEventBean {

    public int type = -1;
    public String number;

    public PhoneCallEventBean(String number) {
        this.number = number;
    }

    public PhoneCallEventBean(int type) {
        this.type = type;
    }

    @Override
    public ActionEnum getAction() {
        return ActionEnum.CALL;
    }
}
