/*
 * Holds one white-list entry: a number with its dial code, a name and a headUri string. Only
 * getDialCode turns null into 0; the string getters return their fields as stored, so each may
 * return null.
 */
package com.cylerix.core.dao.model;

/**
 * 白名单列表.
 */
public class WhiteNumber {
    
    public String number;
    
    public String name;
    
    public String headUri;
    
    public Integer dialCode;

    public WhiteNumber(String number, String name, String headUri, Integer dialCode) {
        this.number = number;
        this.name = name;
        this.headUri = headUri;
        this.dialCode = dialCode;
    }

    public WhiteNumber() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUri() {
        return headUri;
    }

    public void setHeadUri(String headUri) {
        this.headUri = headUri;
    }

    public Integer getDialCode() {
        return dialCode == null ? 0 : dialCode;
    }

    public void setDialCode(Integer dialCode) {
        this.dialCode = dialCode;
    }
}
