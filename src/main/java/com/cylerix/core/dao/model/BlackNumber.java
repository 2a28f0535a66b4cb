/*
 * Plain data holder for a match keyword, a type, a display name, an avatar URI, a number string,
 * country and dialing data, and an add time. Numeric getters read null as 0, while the string
 * getters return fields as stored.
 */
package com.cylerix.core.dao.model;

import com.github.android.contacts.Contact;

//备注：黑名单数据

public class BlackNumber {

    public String interceptKeyword;
    public Integer type;
    public String name;
    public String headUri;
    public String strNumber;
    public String countryName;
    public String regionCode;
    public Integer dialCode;
    public Long addTime;
    /**
     * No constructor sets this field. It stays null unless assigned directly, because the full
     * constructor covers only the other nine fields.
     */
    public Contact contact;

    public BlackNumber() {
    }

    public BlackNumber(String interceptKeyword, Integer type, String name, String headUri, String strNumber, String countryName, String regionCode, Integer dialCode, Long addTime) {
        this.interceptKeyword = interceptKeyword;
        this.type = type;
        this.name = name;
        this.headUri = headUri;
        this.strNumber = strNumber;
        this.countryName = countryName;
        this.regionCode = regionCode;
        this.dialCode = dialCode;
        this.addTime = addTime;
    }

    public String getInterceptKeyword() {
        return interceptKeyword;
    }

    public void setInterceptKeyword(String interceptKeyword) {
        this.interceptKeyword = interceptKeyword;
    }

    /**
     * Null reads as 0, so an unset type and a stored 0 look the same to callers. getDialCode and
     * getAddTime follow the same rule.
     */
    public Integer getType() {
        return type == null ? Integer.valueOf(0) : type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    /**
     * Returned as stored, possibly null; unlike the numeric getters, there is no default.
     */
    public String getStrNumber() {
        return strNumber;
    }

    public void setStrNumber(String strNumber) {
        this.strNumber = strNumber;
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

    public Integer getDialCode() {
        return dialCode == null ? Integer.valueOf(0) : dialCode;
    }

    public void setDialCode(Integer dialCode) {
        this.dialCode = dialCode;
    }

    /**
     * An entry built without an add time reports 0 here, not null.
     */
    public Long getAddTime() {
        return addTime == null ? Long.valueOf(0L) : addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

}
