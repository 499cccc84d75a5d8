/*
 * Stand-in for the phone's contacts store (authority com.android.contacts), which the host here
 * does not have. A small SQLite-backed ContentProvider serving the URIs, columns, selections and
 * sort orders that the contact and SMS widgets use; every change notifies Contacts.CONTENT_URI.
 */
package cn.fenvatia.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;

public class ContactsStore extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int DATA = 3;
    private static final int PHONES = 4;
    private static final int PHONES_FILTER = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
    }

    private MemoryDatabase helper;

    @Override
    public boolean onCreate() {
        helper = new MemoryDatabase(getContext(),
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " display_name TEXT, lookup TEXT, photo_id INTEGER,"
                        + " starred INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER NOT NULL, mimetype TEXT, data1 TEXT, data15 BLOB,"
                        + " is_primary INTEGER NOT NULL DEFAULT 0)",
                "CREATE VIEW phones AS SELECT data._id AS _id, contact_id, data1,"
                        + " is_primary, display_name FROM data JOIN contacts"
                        + " ON contacts._id = data.contact_id"
                        + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES_FILTER:
                // Only rows whose data1 equals the segment exactly are returned, whereas the
                // platform's phone filter also matches numbers written in other formats.
                return db.query("phones", projection, "data1 = ?",
                        new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * contacts: display_name and starred; the store gives each its lookup key. data: contact_id,
     * mimetype, data1 (a phone number) or data15 (a photo, which becomes the contact's photo_id),
     * is_primary.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                id = db.insert("contacts", null, values);
                ContentValues lookup = new ContentValues();
                lookup.put(Contacts.LOOKUP_KEY, "lookup" + id);
                db.update("contacts", lookup, "_id = ?", new String[] { String.valueOf(id) });
                break;
            case DATA:
                id = db.insert("data", null, values);
                if (Photo.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                    ContentValues photo = new ContentValues();
                    photo.put(Contacts.PHOTO_ID, id);
                    db.update("contacts", photo, "_id = ?",
                            new String[] { values.getAsString("contact_id") });
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deletes contacts/# with its data. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != CONTACT_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] id = new String[] { uri.getLastPathSegment() };
        db.delete("data", "contact_id = ?", id);
        int count = db.delete("contacts", "_id = ?", id);
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This stub refuses every update; the platform contacts provider accepts them.
        throw new UnsupportedOperationException("Not served: update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI; the platform provider returns a MIME type for the
        // URIs it serves.
        return null;
    }
}
