/*
 * Holds one phone row of a contact, built from the entered number, the provider's normalized
 * number and a type; fromPhoneType maps each listed ContactsContract.CommonDataKinds.Phone type
 * constant to its enum value, and any other value to UNKNOWN.
 */
package com.github.android.contacts;

import android.provider.ContactsContract;

/**
 * Stand-in for the contacts library's phone number: one phone row of a contact as read from
 * ContactsContract.CommonDataKinds.Phone.
 */
public class PhoneNumber {

    public enum Type {
        CUSTOM, HOME, MOBILE, WORK, FAX_WORK, FAX_HOME, PAGER, OTHER, CALLBACK, CAR, COMPANY_MAIN,
        ISDN, MAIN, OTHER_FAX, RADIO, TELEX, TTY_TDD, WORK_MOBILE, WORK_PAGER, ASSISTANT, MMS, UNKNOWN;

        public static Type fromPhoneType(int phoneType) {
            switch (phoneType) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM: return CUSTOM;
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: return HOME;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: return MOBILE;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: return WORK;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK: return FAX_WORK;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME: return FAX_HOME;
                case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER: return PAGER;
                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER: return OTHER;
                case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK: return CALLBACK;
                case ContactsContract.CommonDataKinds.Phone.TYPE_CAR: return CAR;
                case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN: return COMPANY_MAIN;
                case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN: return ISDN;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN: return MAIN;
                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX: return OTHER_FAX;
                case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO: return RADIO;
                case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX: return TELEX;
                case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD: return TTY_TDD;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE: return WORK_MOBILE;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER: return WORK_PAGER;
                case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT: return ASSISTANT;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MMS: return MMS;
                default: return UNKNOWN;
            }
        }
    }

    private final String number;
    private final String normalizedNumber;
    private final Type type;

    public PhoneNumber(String number, String normalizedNumber, Type type) {
        this.number = number;
        this.normalizedNumber = normalizedNumber;
        this.type = type;
    }

    /** The number as the user entered it. */
    public String getNumber() {
        return number;
    }

    /** The E.164 form the provider stores, or the entered number when the provider has none. */
    public String getNormalizedNumber() {
        return normalizedNumber != null ? normalizedNumber : number;
    }

    public Type getType() {
        return type;
    }
}
