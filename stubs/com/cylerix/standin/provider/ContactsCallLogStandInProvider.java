/*
 * Answers contacts, phone, data and call-log queries from one SQLite database opened in the
 * provider's context, so tests can seed contacts and calls that the app then reads through a
 * ContentResolver.
 */
package com.cylerix.standin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

/**
 * Stand-in for the system contacts and call-log providers where none exists (Robolectric). One
 * SQLite table holds the contacts, one row per phone number; the contacts, phones and data URIs
 * are views over it with the provider's column names. A second table holds the call log. Register
 * it under ContactsContract.AUTHORITY and CallLog.AUTHORITY; insert contacts through
 * ContactsContract.Contacts.CONTENT_URI with the table's column names (COLUMN_*).
 */
public class ContactsCallLogStandInProvider extends ContentProvider {

    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_GIVEN_NAME = "given_name";
    public static final String COLUMN_FAMILY_NAME = "family_name";
    public static final String COLUMN_NICKNAME = "nickname";
    public static final String COLUMN_PHOTO_URI = "photo_uri";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_NORMALIZED_NUMBER = "normalized_number";
    public static final String COLUMN_TYPE = "type";

    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_CALLS = "calls";

    private static final String VIEW_CONTACTS = "(SELECT contact_id AS " + ContactsContract.Contacts._ID
            + ", MAX(display_name) AS " + ContactsContract.Contacts.DISPLAY_NAME
            + ", MAX(photo_uri) AS " + ContactsContract.Contacts.PHOTO_URI
            + " FROM contacts GROUP BY contact_id)";

    private static final String VIEW_PHONES = "(SELECT _id, contact_id AS " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            + ", display_name AS " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            + ", number AS " + ContactsContract.CommonDataKinds.Phone.NUMBER
            + ", type AS " + ContactsContract.CommonDataKinds.Phone.TYPE
            + ", normalized_number AS " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
            + " FROM contacts WHERE number IS NOT NULL)";

    /**
     * Data rows here are only each contact's structured-name row and a nickname row where one is
     * set. Phone numbers appear only under data/phones, unlike Android, whose data URI returns
     * phone rows as well.
     */
    private static final String VIEW_DATA = "(SELECT contact_id AS " + ContactsContract.Data.CONTACT_ID
            + ", '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' AS " + ContactsContract.Data.MIMETYPE
            + ", MAX(display_name) AS " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME
            + ", MAX(given_name) AS " + ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME
            + ", MAX(family_name) AS " + ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
            + " FROM contacts GROUP BY contact_id"
            + " UNION ALL SELECT contact_id, '" + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
            + "', MAX(nickname), NULL, NULL FROM contacts WHERE nickname IS NOT NULL GROUP BY contact_id)";

    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int PHONES = 3;
    private static final int DATA = 4;
    private static final int CALLS = 5;
    private static final int CALL_ID = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "stand_in_contacts_call_log.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, display_name TEXT, given_name TEXT, family_name TEXT, nickname TEXT,"
                        + " photo_uri TEXT, number TEXT, normalized_number TEXT, type INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CALLS + " (" + CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + CallLog.Calls.NUMBER + " TEXT, " + CallLog.Calls.DATE + " INTEGER, "
                        + CallLog.Calls.DURATION + " INTEGER, " + CallLog.Calls.TYPE + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                builder.setTables(VIEW_CONTACTS);
                break;
            case CONTACT_ID:
                builder.setTables(VIEW_CONTACTS);
                selection = withId(ContactsContract.Contacts._ID, selection);
                selectionArgs = withIdArg(uri, selectionArgs);
                break;
            case PHONES:
                builder.setTables(VIEW_PHONES);
                break;
            case DATA:
                builder.setTables(VIEW_DATA);
                break;
            case CALLS:
                builder.setTables(TABLE_CALLS);
                break;
            case CALL_ID:
                builder.setTables(TABLE_CALLS);
                selection = withId(CallLog.Calls._ID, selection);
                selectionArgs = withIdArg(uri, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri result;
        switch (MATCHER.match(uri)) {
            // Android rejects inserts at the aggregate contacts URI and builds contacts itself
            // from raw contacts. This stub accepts them there as flat rows, one per number, and
            // uses the row id as the contact id when none is given.
            case CONTACTS: {
                long rowId = db.insert(TABLE_CONTACTS, null, values);
                long contactId = rowId;
                if (values.containsKey(COLUMN_CONTACT_ID)) {
                    contactId = values.getAsLong(COLUMN_CONTACT_ID);
                } else {
                    ContentValues update = new ContentValues();
                    update.put(COLUMN_CONTACT_ID, rowId);
                    db.update(TABLE_CONTACTS, update, "_id = ?", new String[]{String.valueOf(rowId)});
                }
                result = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                break;
            }
            case CALLS:
                result = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, db.insert(TABLE_CALLS, null, values));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyChange(uri);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACT_ID:
                count = db.delete(TABLE_CONTACTS, withId(COLUMN_CONTACT_ID, selection), withIdArg(uri, selectionArgs));
                break;
            case CALLS:
                count = db.delete(TABLE_CALLS, selection, selectionArgs);
                break;
            case CALL_ID:
                count = db.delete(TABLE_CALLS, withId(CallLog.Calls._ID, selection), withIdArg(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's contacts and call-log providers accept updates; this stub throws for every
        // URI.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT_ID:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case PHONES:
                return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
            case CALLS:
                return CallLog.Calls.CONTENT_TYPE;
            case CALL_ID:
                return CallLog.Calls.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
            // A contact's numbers are its data rows: Android tells the observers of the data URI
            // too, which Robolectric reaches only when that URI itself is notified.
            if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
                context.getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
            }
        }
    }

    private static String withId(String column, String selection) {
        return selection == null || selection.isEmpty() ? column + " = ?" : column + " = ? AND (" + selection + ")";
    }

    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }
}
