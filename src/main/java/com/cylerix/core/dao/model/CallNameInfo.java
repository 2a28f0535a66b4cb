/*
 * Holds a lookup result that ties a dialing code and number to a name and an op value, together
 * with the time it was queried. Numeric getters turn null into 0.
 */
package com.cylerix.core.dao.model;

public class CallNameInfo {

    public Integer dialCode;
    public String number;
    public String phoneNumber;
    public String name;
    public String op;
    public Long queryTime;
    /**
     * The constructor does not take this flag, so every new instance starts with false.
     */
    public boolean isNeedUpdate;	// 不入库 , 仅内存使用

    public CallNameInfo() {
    }

    public CallNameInfo(Integer dialCode, String number, String phoneNumber, String name, String op, Long queryTime) {
        this.dialCode = dialCode;
        this.number = number;
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.op = op;
        this.queryTime = queryTime;
    }

    /**
     * Null reads as 0, so a missing dialing code and a stored 0 look the same here.
     */
    public Integer getDialCode() {
        return dialCode == null ? Integer.valueOf(0) : dialCode;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    /**
     * A record with no queryTime reads as 0, which sorts before any positive time value.
     */
    public Long getQueryTime() {
        return queryTime == null ? Long.valueOf(0L) : queryTime;
    }

    public void setQueryTime(Long queryTime) {
        this.queryTime = queryTime;
    }

}
