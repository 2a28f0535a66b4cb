package com.cylerix.core.module.contact;

import android.content.Context;

import com.cylerix.core.module.calllog.CallLogDeleter;
import com.github.android.contacts.Contact;

import java.util.List;

/**
 * Entry point to the device's contacts and call log: init(context) once, then newQuery() for a
 * contact query and newCallLogDeleter() for a call-log query or deletion.
 */
public class ContactManager {
    private static volatile ContactManager instance;

    private final Context context;

    private ContactManager(Context context) {
        this.context = context;
    }

    /**
     * Safe to call more than once; the latest application context is used.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        instance = new ContactManager(appContext != null ? appContext : context);
    }

    public static ContactManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ContactManager.init(context) has not been called");
        }
        return instance;
    }

    public static ContactQuery newQuery() {
        return new ContactQuery(getInstance().context.getContentResolver());
    }

    public static CallLogDeleter newCallLogDeleter() {
        return new CallLogDeleter(getInstance().context.getContentResolver());
    }

    public List<Contact> getContacts() {
        return newQuery().find();
    }
}
