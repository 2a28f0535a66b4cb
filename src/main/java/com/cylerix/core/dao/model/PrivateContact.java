/*
 * Records a contact id with the time it was added; both getters return 0 when the field is null,
 * so an unset id reads as 0.
 */
package com.cylerix.core.dao.model;

public class PrivateContact {
    
    public Long contactId;
    
    public Long addTime;

    public PrivateContact(Long contactId, Long addTime) {
        this.contactId = contactId;
        this.addTime = addTime;
    }

    public PrivateContact() {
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
