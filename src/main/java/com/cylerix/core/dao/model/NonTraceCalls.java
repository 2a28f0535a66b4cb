/*
 * Stores a number as a string and also as a country code with a numeric national number, along
 * with an add time. The numeric getters return 0 for a null field, so callers cannot tell a
 * missing value from a real 0. getStrNumber returns the string as stored, which may be null.
 */
package com.cylerix.core.dao.model;

/**
 * 无痕来电.
 */
public class NonTraceCalls {

    public String strNumber;
    
    public Integer countryCode;
    
    public Long nationalNumber;
    
    public Long addTime;

    public NonTraceCalls(String strNumber, Integer countryCode,
            Long nationalNumber, Long addTime) {
        this.strNumber = strNumber;
        this.countryCode = countryCode;
        this.nationalNumber = nationalNumber;
        this.addTime = addTime;
    }

    public NonTraceCalls() {
    }

    public String getStrNumber() {
        return strNumber;
    }

    public void setStrNumber(String strNumber) {
        this.strNumber = strNumber;
    }

    public Integer getCountryCode() {
        return countryCode == null ? 0 : countryCode;
    }

    public void setCountryCode(Integer countryCode) {
        this.countryCode = countryCode;
    }

    public Long getNationalNumber() {
        return nationalNumber == null ? 0 : nationalNumber;
    }

    public void setNationalNumber(Long nationalNumber) {
        this.nationalNumber = nationalNumber;
    }

    public Long getAddTime() {
        return addTime == null ? 0 : addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

}
