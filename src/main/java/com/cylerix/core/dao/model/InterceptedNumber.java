/*
 * Holds one record of a number, its type, the keyword it matched, when it was intercepted, a
 * display name, an avatar URI, and country and dialing data. The Integer and Long getters return 0
 * for null.
 */
package com.cylerix.core.dao.model;

//备注：拦截号码

public class InterceptedNumber {

    public String number;
    public Integer type;
    public String interceptKeyword;
    public Long interceptTime;
    public String name;
    public String headUri;
    public String countryName;
    public String regionCode;
    public Integer dialCode;

    public InterceptedNumber() {
    }

    /**
     * Assigns all nine fields as given, nulls included; defaulting happens only in the getters.
     */
    public InterceptedNumber(String number, Integer type, String interceptKeyword, Long interceptTime, String name, String headUri, String countryName, String regionCode, Integer dialCode) {
        this.number = number;
        this.type = type;
        this.interceptKeyword = interceptKeyword;
        this.interceptTime = interceptTime;
        this.name = name;
        this.headUri = headUri;
        this.countryName = countryName;
        this.regionCode = regionCode;
        this.dialCode = dialCode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Null reads as 0, so an unset type and a stored 0 cannot be told apart here.
     */
    public Integer getType() {
        return type == null ? Integer.valueOf(0) : type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getInterceptKeyword() {
        return interceptKeyword;
    }

    public void setInterceptKeyword(String interceptKeyword) {
        this.interceptKeyword = interceptKeyword;
    }

    /**
     * A record without an interceptTime reports 0 here, which sorts before every positive time
     * value.
     */
    public Long getInterceptTime() {
        return interceptTime == null ? Long.valueOf(0L) : interceptTime;
    }

    public void setInterceptTime(Long interceptTime) {
        this.interceptTime = interceptTime;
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

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    /**
     * Same null-to-0 rule. The field itself keeps null, so code that reads dialCode directly must
     * handle null.
     */
    public Integer getDialCode() {
        return dialCode == null ? Integer.valueOf(0) : dialCode;
    }

    public void setDialCode(Integer dialCode) {
        this.dialCode = dialCode;
    }

}
