package com.cylerix.core.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.cylerix.core.AppCore;
import com.cylerix.core.dao.model.TopContact;
import com.cylerix.core.module.CoreService;
import com.cylerix.standin.provider.ContactsCallLogStandInProvider;
import com.github.android.calllog.CallLogInfo;
import com.github.android.contacts.Contact;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Secret and top contacts of ContactModule, over the stand-in contacts and call-log provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactModuleTest {
    private Context context;
    private ContactModule contacts;

    @Before
    public void startApp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(ContactsCallLogStandInProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(ContactsCallLogStandInProvider.class).create(CallLog.AUTHORITY);
        // Both schedulers are swapped for trampoline, so the module's Rx work runs on the test
        // thread and blockingFirst does not wait on other threads.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        AppCore.getInstance().init(context);
        AppCore.getInstance().start();
        // The core outlives one test: modules loaded by an earlier test are dropped.
        CoreService.getInstance().getContactModule().reset();
        CoreService.getInstance().getCallLogModule().reset();
        contacts = CoreService.getInstance().getContactModule();
    }

    @After
    public void resetSchedulers() {
        // Puts the default schedulers back, so later tests in the same JVM do not inherit
        // trampoline.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void secretContactIsKeptAndItsCallsLeaveTheCallLog() {
        addContact(101, "Alice", "5551001");
        addContact(102, "Bob", "5551002");
        addCall("5551001", 1000L);
        addCall("5551002", 2000L);

        contacts.getSecretRepository().addContact(101);

        // Reset drops the loaded module, and the reloaded one must read the secret contact back
        // from storage.
        contacts.reset();
        ContactModule reloaded = CoreService.getInstance().getContactModule();
        assertTrue(reloaded.getSecretRepository().containsContact(101));
        assertFalse(reloaded.getSecretRepository().containsContact(102));
        // getCallLogs(false) leaves out the secret contact's call, and getCallLogs(true) returns
        // only that call.
        List<CallLogInfo> shown = CoreService.getInstance().getCallLogModule().getCallLogs(false);
        assertEquals(1, shown.size());
        assertEquals("5551002", shown.get(0).getCallNumber());
        List<CallLogInfo> secret = CoreService.getInstance().getCallLogModule().getCallLogs(true);
        assertEquals(1, secret.size());
        assertEquals("5551001", secret.get(0).getCallNumber());
    }

    @Test
    public void topContactSavedIsListedWithItsNumberUntilRemoved() {
        addContact(201, "Carol", "5552001");
        addContact(202, "Dave", "5552002");
        // Two rows with the same contact id make Dave one contact with two numbers.
        addContact(202, "Dave", "5552003");

        // The top contact is saved with the second of Dave's numbers as its chosen one.
        contacts.addTopContact(202L, "5552003");

        TopContact saved = contacts.getTopContact(202L);
        assertNotNull(saved);
        assertEquals("5552003", saved.getNumber());
        contacts.reset();
        contacts = CoreService.getInstance().getContactModule();
        Contact dave = null;
        // blockingFirst takes the first list emitted, and the loop picks Dave out of it by id.
        for (Contact contact : contacts.getTopContacts().blockingFirst()) {
            if (contact.getId() == 202L) {
                dave = contact;
            }
        }
        assertNotNull(dave);
        // After the reload, Dave keeps the chosen number and still lists both of his numbers.
        assertEquals("5552003", dave.selectedNumber);
        assertEquals(2, dave.getPhoneNumbers().size());

        contacts.removeTopContact(dave);
        // Once removed, the top contact can no longer be found by its id.
        assertNull(contacts.getTopContact(202L));
    }

    private void addContact(long id, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsCallLogStandInProvider.COLUMN_CONTACT_ID, id);
        values.put(ContactsCallLogStandInProvider.COLUMN_DISPLAY_NAME, name);
        values.put(ContactsCallLogStandInProvider.COLUMN_NUMBER, number);
        values.put(ContactsCallLogStandInProvider.COLUMN_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    private void addCall(String number, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 30L);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }
}
