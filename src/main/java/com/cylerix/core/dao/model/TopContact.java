/*
 * Links a number to a contact id and an add time; the id and time getters return 0 for null
 * fields, while getNumber returns the number as stored, possibly null.
 */
package com.cylerix.core.dao.model;

public class TopContact {

    public String number;

    public Long contactId;

    public Long addTime;

    public TopContact(String number, Long contactId, Long addTime) {
        this.number = number;
        this.contactId = contactId;
        this.addTime = addTime;
    }

    public TopContact() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getContactId() {
        return contactId == null ? 0 : contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public Long getAddTime() {
        return addTime == null ? 0 : addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

}
