/*
 * Pairs a dialing code and number with a type. Both Integer getters return 0 when the field is
 * null, while getNumber returns the raw string.
 */
package com.cylerix.core.dao.model;

public class GuideNumber {

    public Integer dialCode;
    public String number;
    public Integer type;

    public GuideNumber() {
    }

    public GuideNumber(Integer dialCode, String number, Integer type) {
        this.dialCode = dialCode;
        this.number = number;
        this.type = type;
    }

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

    /**
     * A stored 0 and a missing type cannot be told apart through this getter.
     */
    public Integer getType() {
        return type == null ? Integer.valueOf(0) : type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
