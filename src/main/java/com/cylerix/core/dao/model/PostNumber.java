/*
 * Pairs a number and its dial code with a last-time value; getDialCode and getLastTime return 0
 * for a null field, while getNumber returns the string as stored, possibly null.
 */
package com.cylerix.core.dao.model;

public class PostNumber {

    public Integer dialCode;

    public String number;

    public Long lastTime;

    public PostNumber(Integer dialCode, String number, Long lastTime) {
        this.dialCode = dialCode;
        this.number = number;
        this.lastTime = lastTime;
    }

    public PostNumber() {
    }

    public Integer getDialCode() {
        return dialCode == null ? 0 : dialCode;
    }

    public void setDialCode(Integer dialCode) {
        this.dialCode = dialCode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getLastTime() {
        return lastTime == null ? 0 : lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

}
