/*
 * Keeps an in-memory cache of secret contacts, backed by PrivateContact rows that store contact
 * ids, and answers lookups by id or by formatted phone number. Each lookup and change first calls
 * loadContacts, which builds the list and the phone map once from the table and the contact
 * module. addContact and removeContact update both the table and the cache, then tell the contact
 * module that secret status changed.
 */
package com.cylerix.core.module.contact.data.secret;

import android.content.Context;

import com.cylerix.core.dao.DaoSessionCall;
import com.cylerix.core.dao.PrivateContactDao;
import com.cylerix.core.dao.model.PrivateContact;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.PhoneNumberFormatter;
import com.github.android.contacts.Contact;
import com.github.android.contacts.PhoneNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 暗号联系人数据
 */

public class ContactSecretRepository {
    /**
     * Application context, used only to format phone numbers into map keys.
     */
    public Context context;

    // 暗号联系人列表
    public List<Contact> contacts;

    // 以格式化号码为键的暗号联系人
    public Map<String, Contact> contactsByPhone;

    public ContactSecretRepository(Context context) {
        this.context = context;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    /**
     * Resolves the DAO from the core service on every call instead of keeping it; returns null
     * while the call DAO session is absent, and the other methods take null to mean there is no
     * storage to use.
     */
    public final PrivateContactDao getPrivateContactDao() {
        DaoSessionCall daoSession = CoreService.getInstance().getDbModule().getCallDaoSession();
        if (daoSession == null) {
            return null;
        }
        return daoSession.getPrivateContactDao();
    }

    /**
     * The argument must already be formatted with PhoneNumberFormatter, because the map keys are
     * built that way; an unformatted number may not match.
     */
    public boolean containsPhoneNumber(String formatPhoneNumber) {
        loadContacts();
        if (contactsByPhone == null || contactsByPhone.isEmpty()) {
            return false;
        }
        return contactsByPhone.containsKey(formatPhoneNumber);
    }

    /**
     * Linear scan of the cached list, matching on contact id.
     */
    public boolean containsContact(long contactId) {
        loadContacts();
        if (contacts != null && !contacts.isEmpty()) {
            for (Contact contact : contacts) {
                if (contact.getId() == contactId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Changes data only when the contact module knows the id and storage exists; otherwise nothing
     * is added, but the status-changed notification at the end still fires.
     */
    public void addContact(long id) {
        Contact contact = CoreService.getInstance().getContactModule().getContactById(id);
        if (contact != null && getPrivateContactDao() != null) {
            // Ensures the cache collections exist before they are appended to below.
            loadContacts();
            {
                // 新建暗号联系人记录
                PrivateContact state = new PrivateContact();
                state.setContactId(id);
                state.setAddTime(System.currentTimeMillis());
                // insertOrReplace rather than insert, so a conflicting existing row is replaced
                // instead of causing an error.
                getPrivateContactDao().insertOrReplace(state);
            }

            // Prevents a second list entry when the id was already cached, for example because
            // loadContacts read it from the table.
            if (!containsContact(id)) {
                contacts.add(contact);
            }
            if (contact.getPhoneNumbers() != null && !contact.getPhoneNumbers().isEmpty()) {
                for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                    // If two secret contacts share a formatted number, the later put owns that
                    // key.
                    contactsByPhone.put(PhoneNumberFormatter.formatPhoneNumber(context, phoneNumber.getNumber()), contact);
                }
            }
        }
        // 通知联系人变化
        CoreService.getInstance().getContactModule().notifySecretStatusChanged();
    }

    /**
     * Returns true only when the id was found in the cache; once storage exists, the table row is
     * deleted and the notification sent either way.
     */
    public boolean removeContact(long id) {
        if (getPrivateContactDao() == null) {
            return false;
        }
        loadContacts();
        // 删除暗号联系人
        Contact deleteContact = null;
        for (Contact contact : contacts) {
            if (contact.getId() == id) {
                deleteContact = contact;
                break;
            }
        }
        if (deleteContact != null) {
            contacts.remove(deleteContact);
            if (deleteContact.getPhoneNumbers() != null && !deleteContact.getPhoneNumbers().isEmpty()) {
                for (PhoneNumber phoneNumber : deleteContact.getPhoneNumbers()) {
                    // Keys are rebuilt with the same formatter so they match the ones that were
                    // put.
                    contactsByPhone.remove(PhoneNumberFormatter.formatPhoneNumber(context, phoneNumber.getNumber()));
                }
            }
        }

        // 数据库删除一行
        QueryBuilder<PrivateContact> builder = getPrivateContactDao().queryBuilder();
        builder.where(PrivateContactDao.Properties.ContactId.eq(id));
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        // 通知联系人变化
        CoreService.getInstance().getContactModule().notifySecretStatusChanged();
        return deleteContact != null;
    }

    /**
     * 从数据库中加载暗号数据, 并清理联系人表中已不存在的记录
     */
    public final void loadContacts() {
        // 初始过
        if (contacts != null && contactsByPhone != null) {
            // Both collections are created together below, before any early exit, so after one
            // load has run, later calls return here even if that load found no DAO or no rows.
            return;
        }
        // Synchronized wrappers let single add, put and remove calls come from several threads.
        contacts = Collections.synchronizedList(new ArrayList<Contact>());
        contactsByPhone = Collections.synchronizedMap(new HashMap<String, Contact>());

        PrivateContactDao dao = getPrivateContactDao();
        if (getPrivateContactDao() == null) {
            return;
        }
        // 查找暗号联系人列表
        List<PrivateContact> privateContactList = dao.loadAll();
        if (privateContactList == null || privateContactList.isEmpty()) {
            return;
        }

        // 暗号联系人 id 列表
        List<Long> privateContactIdList = new ArrayList<>();

        for (PrivateContact privateContact : privateContactList) {
            privateContactIdList.add(privateContact.getContactId());
        }

        if (privateContactIdList.isEmpty()) {
            return;
        }

        // 根据 id 加载联系人信息
        List<Contact> contactList = CoreService.getInstance().getContactModule().queryContactsByIds(privateContactIdList);

        if (contactList == null || contactList.isEmpty()) {
            return;
        }

        // 查到的联系人 id 列表
        List<Long> foundContactIdList = new ArrayList<>();

        for (Contact contact : contactList) {
            foundContactIdList.add(contact.getId());

            contacts.add(contact);
            // 格式化电话号码
            if (contact.getPhoneNumbers() == null || contact.getPhoneNumbers().isEmpty()) {
                continue;
            }
            for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                contactsByPhone.put(
                        PhoneNumberFormatter.formatPhoneNumber(context, phoneNumber.getNumber()), contact);
            }
        }

        // 查询的是数据库中所有相关联系人, 上面没有查询到就是被删除了, 需要在暗号数据表中删除
        {
            // Leaves only stored ids the contact module did not return; e.g. stored [1, 2, 3] with
            // found [1, 3] leaves [2], so only the row for 2 is deleted.
            privateContactIdList.removeAll(foundContactIdList);
            // 数据库删除
            QueryBuilder<PrivateContact> builder = dao.queryBuilder();
            builder.where(PrivateContactDao.Properties.ContactId.in(privateContactIdList));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }
}
