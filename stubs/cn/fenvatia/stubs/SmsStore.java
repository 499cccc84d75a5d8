/*
 * Stand-in for the phone's SMS store (authority sms), which the host here does not have. A small
 * SQLite-backed ContentProvider serving the URIs, columns, selections and sort orders that the SMS
 * widget uses. As the platform's store does, it wraps a query's selection in parentheses, sorts by
 * date, newest first, unless told otherwise, files a new message in the thread of its address and
 * notifies each change.
 */
package cn.fenvatia.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class SmsStore extends ContentProvider {
    private static final int ALL = 0;
    // INBOX and SENT are also the message types they file.
    private static final int INBOX = 1;
    private static final int SENT = 2;
    private static final int CONVERSATION = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("sms", null, ALL);
        MATCHER.addURI("sms", "inbox", INBOX);
        MATCHER.addURI("sms", "sent", SENT);
        MATCHER.addURI("sms", "conversations/#", CONVERSATION);
    }

    private MemoryDatabase helper;

    @Override
    public boolean onCreate() {
        helper = new MemoryDatabase(getContext(),
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
                        + " read INTEGER NOT NULL DEFAULT 0, type INTEGER, body TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (MATCHER.match(uri) != ALL) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return helper.getReadableDatabase().query("sms", projection,
                selection == null ? null : "(" + selection + ")", selectionArgs, null, null,
                sortOrder == null ? "date DESC" : sortOrder);
    }

    /** inbox files a received message, sent a sent one; the store sets its thread and date. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != INBOX && match != SENT) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        row.put("type", match);
        row.put("thread_id", threadOf(db, values.getAsString("address")));
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        Uri inserted = ContentUris.withAppendedId(Uri.parse("content://sms"),
                db.insert("sms", null, row));
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    /** The thread whose address is the same number, or a new one. */
    private long threadOf(SQLiteDatabase db, String address) {
        Cursor threads = db.rawQuery("SELECT DISTINCT thread_id, address FROM sms", null);
        try {
            while (threads.moveToNext()) {
                if (PhoneNumberUtils.compare(threads.getString(1), address)) {
                    return threads.getLong(0);
                }
            }
        } finally {
            threads.close();
        }
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null);
    }

    /** inbox: received messages only. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != INBOX) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = helper.getWritableDatabase().update("sms", values,
                DatabaseUtils.concatenateWhere("type = ?", selection),
                withArg(String.valueOf(INBOX), selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** conversations/#: the thread's messages that the selection picks, or all of them. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != CONVERSATION) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = helper.getWritableDatabase().delete("sms",
                DatabaseUtils.concatenateWhere("thread_id = ?", selection),
                withArg(uri.getLastPathSegment(), selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String[] withArg(String arg, String[] selectionArgs) {
        String[] args = new String[] { arg };
        return selectionArgs == null ? args : DatabaseUtils.appendSelectionArgs(args, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
