/*
 * Turns a tree of conditions into one SQL selection over ContactsContract and loads the matching
 * contacts. find builds the selection and runs it once to collect contact ids, from the Phone
 * table when any condition names a phone field and from the Contacts table otherwise. It then
 * loads those ids in chunks, making three queries per chunk: contact rows, phone rows and name
 * data rows. The results merge by id into Contact objects. Nested queries passed to or() share the
 * outer query's phone-or-contacts choice and its argument list.
 */
package com.cylerix.core.module.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.github.android.contacts.Contact;
import com.github.android.contacts.PhoneNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A query on the device's contacts (ContactsContract). Conditions added with whereEqualTo and
 * whereIn must all hold; or() adds a group of queries of which one must hold. find() returns the
 * matching contacts, sorted by display name, with their names and phone numbers.
 */
public class ContactQuery {
    /**
     * Limits the placeholders per query; a chunk's data query binds 500 ids plus 2 MIME types, so
     * 502 arguments, which stays under SQLite's host-parameter limit.
     */
    private static final int CHUNK = 500;

    private final ContentResolver resolver;
    /**
     * All of these must hold; each becomes one IN clause.
     */
    private final List<Condition> conditions = new ArrayList<>();
    /**
     * Each group is a list of subqueries of which at least one must hold; the groups are ANDed
     * with the conditions.
     */
    private final List<List<ContactQuery>> orGroups = new ArrayList<>();

    public ContactQuery(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public ContactQuery whereEqualTo(Contact.Field field, Object value) {
        // An equality is stored as an IN list with a single value.
        conditions.add(new Condition(field, Collections.singletonList(value)));
        return this;
    }

    public ContactQuery whereIn(Contact.Field field, Collection<?> values) {
        // The values are copied, so later changes to the caller's collection do not alter the
        // query.
        conditions.add(new Condition(field, new ArrayList<Object>(values)));
        return this;
    }

    public ContactQuery or(List<ContactQuery> queries) {
        // Only the list is copied; the subqueries are shared, so conditions added to them later
        // still take effect.
        orGroups.add(new ArrayList<>(queries));
        return this;
    }

    /**
     * Without the contacts permission the provider refuses the read and the result is empty.
     */
    public List<Contact> find() {
        try {
            // With nothing to filter on, the id query is skipped and load reads every contact.
            if (!hasConditions()) {
                return load(null);
            }
            List<String> args = new ArrayList<>();
            // The selection's columns depend on this choice, so the same flag is passed down to
            // buildSelection and column.
            boolean phone = usesPhoneFields();
            String selection = buildSelection(phone, args);
            // The Phone table yields one row per number, so a contact with two matching numbers
            // appears twice; the set drops repeats and keeps the first-seen order.
            Set<Long> ids = new LinkedHashSet<>();
            Cursor cursor = resolver.query(phone ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI : ContactsContract.Contacts.CONTENT_URI,
                    new String[]{phone ? ContactsContract.CommonDataKinds.Phone.CONTACT_ID : ContactsContract.Contacts._ID},
                    selection, args.toArray(new String[0]), null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getLong(0));
                    }
                } finally {
                    cursor.close();
                }
            }
            // When no ids matched, load receives an empty list, runs no chunk and returns an empty
            // list.
            return load(new ArrayList<>(ids));
        } catch (SecurityException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Deletes the contact from the device's contacts. Returns whether a row was deleted.
     */
    public boolean delete(Contact contact) {
        if (contact == null) {
            return false;
        }
        // Deletes through the contact's own URI, built from its id, so no selection is needed.
        return resolver.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId()), null, null) > 0;
    }

    private boolean hasConditions() {
        return !conditions.isEmpty() || !orGroups.isEmpty();
    }

    /**
     * Searches nested groups recursively; any field other than ContactId needs the Phone table.
     */
    private boolean usesPhoneFields() {
        for (Condition condition : conditions) {
            if (condition.field != Contact.Field.ContactId) {
                return true;
            }
        }
        for (List<ContactQuery> group : orGroups) {
            for (ContactQuery query : group) {
                if (query.usesPhoneFields()) {
                    return true;
                }
            }
        }
        return false;
    }

    private String buildSelection(boolean phones, List<String> args) {
        List<String> parts = new ArrayList<>();
        for (Condition condition : conditions) {
            if (condition.values.isEmpty()) {
                // "0" is always false in SQLite, so an empty whereIn makes the whole AND fail and
                // the query matches nothing.
                parts.add("0");
                continue;
            }
            StringBuilder part = new StringBuilder(column(condition.field, phones)).append(" IN (");
            for (int i = 0; i < condition.values.size(); i++) {
                part.append(i == 0 ? "?" : ",?");
                // Each value is bound as its String.valueOf text and appended in the same order as
                // its placeholder.
                args.add(String.valueOf(condition.values.get(i)));
            }
            parts.add(part.append(")").toString());
        }
        for (List<ContactQuery> group : orGroups) {
            List<String> alternatives = new ArrayList<>();
            for (ContactQuery query : group) {
                // A subquery without conditions becomes "1", which is always true, so its group
                // matches everything; nested selections append their args in place, which keeps
                // the order.
                alternatives.add(query.hasConditions() ? "(" + query.buildSelection(phones, args) + ")" : "1");
            }
            // An empty group is "0" and matches nothing.
            parts.add(alternatives.isEmpty() ? "0" : "(" + TextUtils.join(" OR ", alternatives) + ")");
        }
        // For example, whereEqualTo(ContactId, 5) with or([a query on PhoneNumber in (x, y), an
        // empty query]) gives "CONTACT_ID IN (?) AND ((NUMBER IN (?,?)) OR 1)" with the args 5, x
        // and y.
        return TextUtils.join(" AND ", parts);
    }

    /**
     * Only ContactId has a column in both tables; PhoneNumber maps to NUMBER and every other field
     * to NORMALIZED_NUMBER, which exist only in the Phone table, where find has already sent them.
     */
    private static String column(Contact.Field field, boolean phones) {
        switch (field) {
            case ContactId:
                return phones ? ContactsContract.CommonDataKinds.Phone.CONTACT_ID : ContactsContract.Contacts._ID;
            case PhoneNumber:
                return ContactsContract.CommonDataKinds.Phone.NUMBER;
            default:
                return ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
        }
    }

    /**
     * Loads the given contacts, or all contacts when ids is null.
     */
    private List<Contact> load(List<Long> ids) {
        // Keyed by id so that chunks merge into one map; the final order comes from the sort
        // below.
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        if (ids == null) {
            loadChunk(null, contacts);
        } else {
            // For example, 1200 ids load as the slices 0 to 500, 500 to 1000 and 1000 to 1200.
            for (int i = 0; i < ids.size(); i += CHUNK) {
                loadChunk(ids.subList(i, Math.min(ids.size(), i + CHUNK)), contacts);
            }
        }
        List<Contact> result = new ArrayList<>(contacts.values());
        // A null display name sorts as an empty string, so it comes first; the comparison ignores
        // case.
        Collections.sort(result, (a, b) -> {
            String na = a.getDisplayName() == null ? "" : a.getDisplayName();
            String nb = b.getDisplayName() == null ? "" : b.getDisplayName();
            return na.compareToIgnoreCase(nb);
        });
        return result;
    }

    private void loadChunk(List<Long> ids, Map<Long, Contact> contacts) {
        String[] idArgs = null;
        String placeholders = null;
        if (ids != null) {
            // Returns early rather than send an empty "IN ()".
            if (ids.isEmpty()) {
                return;
            }
            idArgs = new String[ids.size()];
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                idArgs[i] = String.valueOf(ids.get(i));
                builder.append(i == 0 ? "?" : ",?");
            }
            placeholders = builder.toString();
        }

        // Only this query creates Contact objects; the phone and name rows below attach only to
        // contacts found here.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI},
                ids == null ? null : ContactsContract.Contacts._ID + " IN (" + placeholders + ")", idArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    contacts.put(id, new Contact(id, cursor.getString(1), cursor.getString(2)));
                }
            } finally {
                cursor.close();
            }
        }

        cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                ids == null ? null : ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " IN (" + placeholders + ")", idArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Contact contact = contacts.get(cursor.getLong(0));
                    // Skips rows whose contact was not loaded, such as rows for contacts that the
                    // first query did not return.
                    if (contact != null) {
                        contact.addPhoneNumber(new PhoneNumber(cursor.getString(1), cursor.getString(2),
                                PhoneNumber.Type.fromPhoneType(cursor.isNull(3) ? -1 : cursor.getInt(3))));
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // The two MIME types come first and the ids after them, matching the order of the
        // placeholders in dataSelection.
        List<String> dataArgs = new ArrayList<>(Arrays.asList(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE));
        String dataSelection = ContactsContract.Data.MIMETYPE + " IN (?,?)";
        if (ids != null) {
            dataSelection += " AND " + ContactsContract.Data.CONTACT_ID + " IN (" + placeholders + ")";
            dataArgs.addAll(Arrays.asList(idArgs));
        }
        cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                        ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3},
                dataSelection, dataArgs.toArray(new String[0]), null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Contact contact = contacts.get(cursor.getLong(0));
                    if (contact == null) {
                        continue;
                    }
                    if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(cursor.getString(1))) {
                        // A nickname row carries its text in DATA1; a structured-name row carries
                        // the given name in DATA2 and the family name in DATA3.
                        contact.setNickName(cursor.getString(2));
                    } else {
                        contact.setStructuredName(cursor.getString(3), cursor.getString(4));
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * One field with its allowed values; an empty value list matches nothing.
     */
    private static final class Condition {
        final Contact.Field field;
        final List<Object> values;

        Condition(Contact.Field field, List<Object> values) {
            this.field = field;
            this.values = values;
        }
    }
}
