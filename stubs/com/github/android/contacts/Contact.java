package com.github.android.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the contacts library's contact: one ContactsContract contact with its names,
 * photo and phone numbers. callCount and selectedNumber are working fields of the app.
 */
public class Contact {

    /** Fields a contact query can filter on. */
    public enum Field {
        ContactId, PhoneNumber, PhoneNormalizedNumber
    }

    private final long id;
    private final String displayName;
    private final String photoUri;
    private String givenName;
    private String familyName;
    private String nickName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();

    public int callCount;
    public String selectedNumber;

    public Contact(long id, String displayName, String photoUri) {
        this.id = id;
        this.displayName = displayName;
        this.photoUri = photoUri;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setStructuredName(String givenName, String familyName) {
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void addPhoneNumber(PhoneNumber phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }
}
