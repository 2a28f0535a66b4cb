/*
 * Keeps an in-memory list of device contacts plus an index from phone-number variants to contacts,
 * and serves lookups, search, deletion and a ranked list of up to six top contacts from them. The
 * list is loaded lazily once. The index is built from it on first use, and listeners are told when
 * that first build finishes. updateContacts posts a delayed refresh to the main-looper handler,
 * and that refresh reruns itself on an io thread to rebuild both caches in place. Top contacts are
 * taken first from memory, then from the TopContact table, then from recent call logs, and finally
 * from the first contacts; computed lists are written back to the table and to memory.
 */
package com.cylerix.core.module.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cylerix.core.dao.DaoSessionCall;
import com.cylerix.core.dao.TopContactDao;
import com.cylerix.core.dao.model.TopContact;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;
import com.cylerix.core.module.contact.data.secret.ContactSecretRepository;
import com.cylerix.core.module.contact.listener.ContactJniListener;
import com.cylerix.core.task.ListenerCallable;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.PhoneNumberFormatter;
import com.github.android.calllog.CallLogInfo;
import com.github.android.contacts.Contact;
import com.github.android.contacts.PhoneNumber;

import app.util2.DateFormats;
import com.cylerix.core.utils.PhoneNumberUtil2;
import com.cylerix.core.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class ContactModule extends CoreServiceModule<ContactJniListener> {
    /**
     * Keys are the basic variants of every normalized number, values the owning contact. It stays
     * null until getContactMap or a refresh builds it, and getCachedContactByNumber treats null as
     * not built yet.
     */
    public Map<String, Contact> contactMap;
    /**
     * Null until loadContacts or a refresh fills it. A refresh clears and refills this same list
     * under its lock rather than replacing it.
     */
    public List<Contact> contacts;
    public List<Contact> topContacts = null;    //存智能排列的topcontacts

    public ContactSecretRepository secretRepository;

    /**
     * Bound to the main looper. The refresh posted by updateContacts enters run() on the main
     * thread, which hands the work on to an io thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The refresh most recently posted to the handler, kept so that the next updateContacts call
     * can cancel it while it is still waiting.
     */
    public UpDataContactThread updateThread = null;

    @Override
    public void onCreate(CoreService service, Context context) {
        super.onCreate(service, context);
        // Initialises ContactManager with the context before the other methods build queries
        // through ContactManager.newQuery.
        ContactManager.init(context);
    }

    public List<Contact> queryContactsByIds(List<Long> ids) {
        // Goes to the contacts store with a single whereIn query and bypasses the in-memory cache.
        ContactQuery query = ContactManager.newQuery();
        query.whereIn(Contact.Field.ContactId, ids);
        return query.find();
    }

    public List<Contact> loadContacts() {
        // Loads only while the field is null, so later calls return the same list, even an empty
        // one. Only the refresh thread reloads it.
        if (contacts == null) {
            contacts = Collections.synchronizedList(new ArrayList<>());
            ContactQuery query = ContactManager.newQuery();
            contacts.addAll(query.find());
        }
        return contacts;
    }

    public Map<String, Contact> getContactMap() {
        if (contacts == null) {
            loadContacts();
        }

        // Each number is expanded into its basic variants, and every variant becomes a key. When
        // two contacts share a variant, the contact later in the list overwrites the earlier one.
        if (contactMap == null) {
            Logger.log("getContactMap", "getContactMap start");
            contactMap = Collections.synchronizedMap(new HashMap<String, Contact>());
            if (contacts != null && !contacts.isEmpty()) {
                // The loop runs over a copy, so it does not iterate the shared synchronized list
                // directly.
                for (Contact contact : new ArrayList<>(contacts)) {
                    if (contact.getPhoneNumbers() != null && !contact.getPhoneNumbers().isEmpty()) {
                        for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                            for (String phone : PhoneNumberFormatter.getBasicPhoneVariants(mContext, phoneNumber.getNormalizedNumber())) {
                                contactMap.put(phone, contact);
                            }
                        }
                    }
                }
            }

            // Listeners hear onContactsChanged only when the map is first built here, not on later
            // calls.
            callbackListener(new ListenerCallable<ContactJniListener>() {

                @Override
                public void handleListener(ContactJniListener contactObserver) throws Exception {
                    contactObserver.onContactsChanged();
                }
            });
            Logger.log("getContactMap", "getContactMap end");
        }

        return contactMap;
    }

    public ContactSecretRepository getSecretRepository() {
        if (secretRepository == null) {
            secretRepository = new ContactSecretRepository(mContext);
        }
        return secretRepository;
    }

    public final TopContactDao getTopContactDao() {
        // Returns null when the db module has no call DAO session. Every caller below checks for
        // this and falls back to an empty result or does nothing.
        DaoSessionCall daoSessionCall = getService().getDbModule().getCallDaoSession();
        if (daoSessionCall == null) {
            return null;
        }
        return daoSessionCall.getTopContactDao();
    }

    public final List<TopContact> loadTopContacts() {
        if (getTopContactDao() == null) {
            return new ArrayList<>();
        }
        QueryBuilder<TopContact> queryBuilder = getTopContactDao().queryBuilder();
        // Newest first, so toContacts keeps the most recently added rows at the front.
        queryBuilder.orderDesc(TopContactDao.Properties.AddTime);
        return queryBuilder.list();
    }

    public Observable<List<Contact>> getTopContacts() {
        //先返回第一次存入内存中遍历排序后的前6
        return Observable.<List<Contact>>create(e -> {

            if (topContacts != null && !topContacts.isEmpty()) {
                e.onNext(topContacts);
                e.onComplete();
                return;
            }

            //再返回数据库中的topcontact的联系人
            List<TopContact> result = loadTopContacts();
            if (result != null && !result.isEmpty()) {
                e.onNext(toContacts(result));
                e.onComplete();
                return;
            }

            // A positive stored time means a non-empty top list was completed before. If the table
            // is empty now, an empty list is returned instead of rebuilding from call logs.
            if (ConfigMng.getInstance().getLong("key_top_contact_update_time", -1) > 0) {
                e.onNext(new ArrayList<Contact>());
                e.onComplete();
                return;
            }

            //都没有取出则集中遍历(优先取最近60天内联系人最多6个,如果取不到才用普通前6个)并存入数据库
            HashMap<Long, Contact> map = new HashMap<>();
            for (CallLogInfo info : getService().getCallLogModule().getCallLogs(false)) {
                // The break ends the scan at the first entry more than 60 days from now, so
                // entries after it in the returned list are never counted.
                if (DateFormats.daysBetween(System.currentTimeMillis(), info.getDate()) > 60) {
                    //之前的数据不获取
                    break;
                }
                Contact contact = getContactByNumber(info.getCallNumber());
                if (contact != null) {
                    // Counts calls per contact id on the cached Contact objects, and the first
                    // matching call's number becomes selectedNumber. Example: calls to A, B, A
                    // give A a callCount of 2 and B a callCount of 1.
                    Contact c = map.get(contact.getId());
                    if (c == null) {
                        contact.callCount = 1;
                        contact.selectedNumber = info.getCallNumber();
                        map.put(contact.getId(), contact);
                    } else {
                        c.callCount++;
                    }
                }
            }

            if (!map.isEmpty()) {
                List<Contact> list = new ArrayList<>(map.values());
                // o2 is compared before o1 to sort by count descending: counts 3, 5, 1 become 5,
                // 3, 1. The subList then keeps at most six.
                Collections.sort(list, (o1, o2) -> PhoneNumberUtil2.compare(o2.callCount, o1.callCount));
                list = list.subList(0, list.size() < 6 ? list.size() : 6);
                saveTopContacts(list);
                e.onNext(list);
                e.onComplete();
                return;
            }

            //如果上面都取不到,返回用户联系人的前6
            List<Contact> _list = loadContacts();
            if (_list != null && !_list.isEmpty()) {
                _list = _list.subList(0, _list.size() < 6 ? _list.size() : 6);
                saveTopContacts(_list);
                e.onNext(_list);
                e.onComplete();
                return;
            }
            e.onNext(new ArrayList<Contact>());
            e.onComplete();

        }).doOnNext(contacts -> {
            // Only a non-empty list replaces the memory cache, so an empty emission leaves it
            // unchanged.
            if (contacts == null || contacts.isEmpty()) {
                return;
            }
            topContacts = Collections.synchronizedList(new ArrayList<>());
            topContacts.addAll(contacts);
        }).doOnComplete(() -> {
            // The timestamp checked above is written only when the cache holds contacts after
            // completion.
            if (topContacts != null && !topContacts.isEmpty()) {
                ConfigMng.getInstance().putLong("key_top_contact_update_time", System.currentTimeMillis());
                ConfigMng.getInstance().commitChanges();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Listeners get true here, while a finished refresh reports false.
     */
    public void notifySecretStatusChanged() {
        callbackListener(new ListenerCallable<ContactJniListener>() {

            @Override
            public void handleListener(ContactJniListener contactObserver) throws Exception {
                contactObserver.onSecretStatusChanged(true);
            }
        });
    }

    public final void clearTopContacts() {
        // Clears the list in place. The next getTopContacts call then skips memory and reads the
        // table.
        if (topContacts != null) {
            topContacts.clear();
        }
    }

    //根据电话号码查找联系人
    public Contact findContactByNumber(String phoneNumber) {
        try {
            if (TextUtils.isEmpty(phoneNumber)) {
                return null;
            }

            // Two equality queries are built for each variant, one on the normalized field and one
            // on the raw number field, and all of them are ORed into one query. Example: three
            // variants give six subqueries.
            List<ContactQuery> queries = new ArrayList<>();
            for (String phone : PhoneNumberFormatter.getPhoneNumberVariants(mContext, phoneNumber, true)) {
                ContactQuery query = ContactManager.newQuery();
                query.whereEqualTo(Contact.Field.PhoneNormalizedNumber, phone);
                queries.add(query);

                query = ContactManager.newQuery();
                query.whereEqualTo(Contact.Field.PhoneNumber, phone);
                queries.add(query);
            }

            ContactQuery query = ContactManager.newQuery();
            query.or(queries);
            List<Contact> uniqueContacts = query.find();
            if (uniqueContacts.isEmpty()) {
                return null;
            }
            // The first match wins. Empty input, no match and any exception all give null.
            return uniqueContacts.get(0);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Contact getCachedContactByNumber(String number) {
        // Unlike getContactByNumber, this does not build the map. It returns null until something
        // else has built it.
        if (contactMap == null) {
            return null;
        }
        return getContactMap().get(number);
    }

    //根据id获取在内存中的联系人
    public Contact getContactById(long contactId) {

        // Scans the cached list linearly by id. A contact missing from memory falls back to a
        // query against the contacts store.
        if (contacts == null) {
            loadContacts();
        }

        if (contacts != null && !contacts.isEmpty()) {
            for (Contact contact : contacts) {
                if (contact.getId() == contactId) {
                    return contact;
                }
            }
        }

        return queryContactById(contactId);
    }

    public Contact getContactByNumber(String number) {
        // Builds the list and the map on first use. Lookup is by exact key, so the number must
        // equal one of the stored basic variants.
        return getContactMap().get(number);
    }

    /**
     * Reads the contacts field as is, so it must already be loaded. Each contact is added at most
     * once: first by a case-insensitive name match, otherwise by a number match.
     */
    public List<Contact> searchContacts(List<String> conditionList, List<String> numConditionList) {
        List<Contact> searchResult = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact != null) {
                boolean isAddContact = false;
                // Empty conditions are skipped. A contact matches when any remaining condition
                // appears in its display, given, family or nick name.
                for (String condition : conditionList) {
                    //遍历查询条件
                    if (TextUtils.isEmpty(condition)) { //跳过查询条件搜索内容为空
                        continue;
                    }

                    if (!TextUtils.isEmpty(contact.getDisplayName()) && contact.getDisplayName().toLowerCase().contains(condition.toLowerCase())) {
                        searchResult.add(contact);
                        isAddContact = true;
                        break;
                    } else if (!TextUtils.isEmpty(contact.getGivenName()) && contact.getGivenName().toLowerCase().contains(condition.toLowerCase())) {
                        searchResult.add(contact);
                        isAddContact = true;
                        break;
                    } else if (!TextUtils.isEmpty(contact.getFamilyName()) && contact.getFamilyName().toLowerCase().contains(condition.toLowerCase())) {
                        searchResult.add(contact);
                        isAddContact = true;
                        break;
                    } else if (!TextUtils.isEmpty(contact.getNickName()) && contact.getNickName().toLowerCase().contains(condition.toLowerCase())) {
                        searchResult.add(contact);
                        isAddContact = true;
                        break;
                    }
                }
                if (!isAddContact) {
                    if (contact.getPhoneNumbers() != null && !contact.getPhoneNumbers().isEmpty()) {
                        for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                            // Number conditions are plain case-sensitive substrings of the
                            // normalized number, with no variant expansion. Example: 1234 matches
                            // +15551234.
                            for (String condition : numConditionList) {
                                if (phoneNumber.getNormalizedNumber().contains(condition)) {
                                    searchResult.add(contact);
                                    isAddContact = true;
                                    break;
                                }
                            }
                            if (isAddContact) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return searchResult;
    }

    public Contact queryContactById(Long contactId) {
        // Always queries the store, never the cache. It returns the first row or null.
        ContactQuery query = ContactManager.newQuery();
        query.whereEqualTo(Contact.Field.ContactId, contactId);
        List<Contact> contacts = query.find();
        if (contacts == null || contacts.isEmpty()) {
            return null;
        }
        return contacts.get(0);
    }

    public boolean deleteContact(long contactId) {
        //删除内存中此联系人与map中的
        Contact contactToDelete = null;
        if (contacts != null && !contacts.isEmpty()) {
            // The loop has no break, so if the id occurs twice the last match is the one removed.
            for (Contact contact : contacts) {
                if (contact.getId() == contactId) {
                    contactToDelete = contact;
                }
            }
        }
        if (contactToDelete != null) {
            contacts.remove(contactToDelete);
            // Removes the same basic variants that getContactMap inserted for this contact's
            // numbers.
            if (contactMap != null && !contactMap.isEmpty() && contactToDelete.getPhoneNumbers() != null && !contactToDelete.getPhoneNumbers().isEmpty()) {
                for (PhoneNumber phoneNumber : contactToDelete.getPhoneNumbers()) {
                    for (String phone : PhoneNumberFormatter.getBasicPhoneVariants(mContext, phoneNumber.getNormalizedNumber())) {
                        contactMap.remove(phone);
                    }
                }
            }
        }

        ContactQuery query = ContactManager.newQuery();
        query.whereEqualTo(Contact.Field.ContactId, contactId);
        List<Contact> result = query.find();
        // The store delete, the secret-repository removal, the top-contact reset and the listener
        // call all happen only when the store still holds the contact. The result is true only in
        // that case, even though memory was already updated.
        if (result != null && !result.isEmpty()) {
            ContactQuery _query = ContactManager.newQuery();
            _query.delete(result.get(0));
            boolean isSecret = getSecretRepository().removeContact(contactId);
            clearTopContacts();
            callbackListener(new ListenerCallable<ContactJniListener>() {

                @Override
                public void handleListener(ContactJniListener contactObserver) throws Exception {
                    contactObserver.onContactSecretChanged(contactId, isSecret);
                }
            });
            return true;
        }
        return false;
    }

    public void updateContacts(boolean remote) {
        // Debounces refreshes: each call cancels the pending one and posts a new one with a
        // one-second delay. A burst of calls within a second therefore gives one refresh a second
        // after the last call.
        clearTopContacts();
        if (handler != null) {
            if (updateThread != null) {
                handler.removeCallbacks(updateThread);
            }
            updateThread = new UpDataContactThread(remote);
            handler.postDelayed(updateThread, 1000);
        }
    }

    /**
     * Used here as a Runnable: the handler runs it, and it then reschedules itself on an io
     * scheduler.
     */
    public class UpDataContactThread extends Thread {

        public UpDataContactThread(boolean isUpdate) {
        }

        @Override
        public void run() {
            // The first run comes from the main-looper handler. It only hands itself to an io
            // thread and returns, and the second run does the query.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Schedulers.io().scheduleDirect(this);
                return;
            }
            ContactQuery query = ContactManager.newQuery();
            List<Contact> results = query.find();
            // An empty query result leaves both caches and listeners untouched.
            if (results == null || results.isEmpty()) {
                return;
            }
            // The new index is built off to the side first. The list and the map are then swapped
            // one after the other, each under its own lock, so a reader holding either lock never
            // sees it half filled.
            Map<String, Contact> cloneMap = new HashMap<>();
            if (results != null && !results.isEmpty()) {
                for (Contact contact : results) {
                    if (contact.getPhoneNumbers() != null && !contact.getPhoneNumbers().isEmpty()) {
                        for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                            for (String phone : PhoneNumberFormatter.getBasicPhoneVariants(mContext, phoneNumber.getNormalizedNumber())) {
                                cloneMap.put(phone, contact);
                            }
                        }
                    }
                }
            }

            if (contacts == null) {
                contacts = Collections.synchronizedList(new ArrayList<>());
            }
            synchronized (contacts) {
                contacts.clear();

                if (results != null && !results.isEmpty()) {
                    contacts.addAll(results);
                }
            }

            if (contactMap == null) {
                contactMap = Collections.synchronizedMap(new HashMap<String, Contact>());
            }
            synchronized (contactMap) {
                contactMap.clear();
                contactMap.putAll(cloneMap);
            }

            // Signals listeners after both caches have been replaced.
            callbackListener(new ListenerCallable<ContactJniListener>() {
                @Override
                public void handleListener(ContactJniListener listener) throws Exception {
                    listener.onSecretStatusChanged(false);
                }
            });
        }
    }

    /**
     * 保存
     */
    public final void saveTopContacts(List<Contact> topList) {
        // One row is written per contact, holding its selected number, all with the same add
        // time. For example, 6 contacts give 6 rows. A contact without a selected number gets
        // its first number.
        if (topList == null || topList.isEmpty() || getTopContactDao() == null) {
            return;
        }
        // detachAll empties the greenDAO identity scope of cached TopContact entities before the
        // new rows are inserted.
        getTopContactDao().detachAll();
        List<TopContact> list = new ArrayList<>();
        for (Contact contact : topList) {
            // The break allows at most one row per contact. A contact with no phone numbers writes
            // no row.
            for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                if (TextUtils.isEmpty(contact.selectedNumber)) {
                    contact.selectedNumber = phoneNumber.getNumber();
                }
                TopContact topContact = new TopContact();
                topContact.setContactId(contact.getId());
                topContact.setNumber(contact.selectedNumber);
                topContact.setAddTime(System.currentTimeMillis());
                list.add(topContact);
                break;
            }
        }
        // insertOrReplaceInTx writes all rows in a single transaction.
        getTopContactDao().insertOrReplaceInTx(list);
    }

    /**
     * 转contact
     */
    public final List<Contact> toContacts(List<TopContact> topConatcs) {
        // Each row is resolved by contact id first and then by its number. Rows whose contact
        // cannot be found are left out of the result.
        if (topConatcs == null || topConatcs.isEmpty()) {
            return new ArrayList<>();
        }
        // The LinkedHashMap keeps row order and holds one entry per contact id. A repeated id
        // keeps the position of its first row.
        Map<Long, Contact> map = new LinkedHashMap<>();
        List<TopContact> delList = new ArrayList<>();
        for (TopContact topContact : topConatcs) {
            Contact contact = queryContactById(topContact.getContactId());
            if (contact == null) {
                contact = findContactByNumber(topContact.getNumber());
            }
            if (contact != null) {
                contact.selectedNumber = topContact.getNumber();
                String number = null;
                // selectedNumber stays as the row's number only when it equals one of the
                // contact's raw numbers. Otherwise it falls back to the first number. Example: a
                // row number of 555 on numbers 111 and 555 keeps 555, while 999 becomes 111.
                for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                    if (TextUtils.isEmpty(number)) {
                        number = phoneNumber.getNumber();
                    }
                    if (topContact.getNumber().equals(phoneNumber.getNumber())) {
                        map.put(contact.getId(), contact);
                        break;
                    }
                }
                if (map.get(contact.getId()) == null) {
                    contact.selectedNumber = number;
                    map.put(contact.getId(), contact);
                }
            } else {
                delList.add(topContact);
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * 移出TopContact
     */
    public void removeTopContact(Contact contact) {
        if (contact == null || getTopContactDao() == null) {
            return;
        }
        // The memory cache is cleared first, so the next getTopContacts call reads the table
        // without this contact.
        clearTopContacts();
        QueryBuilder<TopContact> queryBuilder = getTopContactDao().queryBuilder();
        // Deletes every row for this contact id in bulk, without detaching entities that are
        // already loaded.
        queryBuilder.where(TopContactDao.Properties.ContactId.eq((contact.getId())));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public TopContact getTopContact(Long contactId) {
        if (contactId == null || getTopContactDao() == null) {
            return null;
        }
        // No ordering is set, so if several rows share the id, which one comes first depends on
        // the query.
        QueryBuilder<TopContact> queryBuilder = getTopContactDao().queryBuilder();
        queryBuilder.where(TopContactDao.Properties.ContactId.eq((contactId)));
        Query<TopContact> query = queryBuilder.build();
        List<TopContact> list = query.list();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public void addTopContact(Long contactId, String findPhone) {
        if (getTopContactDao() == null) {
            return;
        }
        // insertOrReplaceInTx writes one row stamped with the current time, so it sorts first in
        // loadTopContacts.
        TopContact topContact = new TopContact();
        topContact.setNumber(findPhone);
        topContact.setContactId(contactId);
        topContact.setAddTime(System.currentTimeMillis());
        getTopContactDao().insertOrReplaceInTx(topContact);
        // The memory cache is cleared so that the next subscription to getTopContacts reads the
        // table, including the new row.
        clearTopContacts();
        getTopContacts();
    }
}
