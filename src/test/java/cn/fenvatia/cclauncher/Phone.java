/*
 * Test helpers for the phone's content. install registers ContactsStore under the contacts
 * authority and SmsStore under "sms" in Robolectric. The add methods insert rows through the
 * application's ContentResolver, so install has to run first. addContact writes one contact row
 * and, when asked, a phone row and a photo row keyed by the new id; addSms writes one row into the
 * given box.
 */
package cn.fenvatia.cclauncher;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import cn.fenvatia.stubs.ContactsStore;
import cn.fenvatia.stubs.SmsStore;

/** The phone's stores, the stand-ins from stubs/, and what the start and the tests put in them. */
public final class Phone {
    /**
     * The inbox and sent-box URIs that addSms takes as its box argument.
     */
    public static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    public static final Uri SMS_SENT = Uri.parse("content://sms/sent");

    private Phone() {
    }

    public static void install() {
        Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SmsStore.class, "sms");
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Runs the main looper until the condition holds, as the widgets read their stores on threads of their own. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about five seconds in all, idling the main
        // looper after each sleep so results posted back from worker threads are delivered.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more after the loop, so one that turns true on the last
        // idle still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A contact; number null for none, photoColor 0 for no photo. Returns its id. */
    public static long addContact(String name, boolean starred, String number, int photoColor) {
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        contact.put(Contacts.STARRED, starred ? 1 : 0);
        // The new contact's id is parsed from the URI the insert returns; both data rows below
        // point to it through CONTACT_ID.
        long id = ContentUris.parseId(resolver().insert(Contacts.CONTENT_URI, contact));
        if (number != null) {
            ContentValues phone = new ContentValues();
            phone.put(Data.CONTACT_ID, id);
            phone.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            // IS_PRIMARY marks this number as the contact's default one.
            phone.put(Data.IS_PRIMARY, 1);
            resolver().insert(Data.CONTENT_URI, phone);
        }
        // A nonzero colour is painted over a 48×48 bitmap and stored as PNG bytes in a photo row.
        // 0 means no photo row at all, so Color.TRANSPARENT, which is 0, cannot serve as a photo
        // colour.
        if (photoColor != 0) {
            Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(photoColor);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            ContentValues photo = new ContentValues();
            photo.put(Data.CONTACT_ID, id);
            photo.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, png.toByteArray());
            resolver().insert(Data.CONTENT_URI, photo);
        }
        return id;
    }

    /** A message in the inbox (received) or sent box. Returns its URI. */
    public static Uri addSms(Uri box, String address, String body, long date, boolean read) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", body);
        sms.put("date", date);
        // read is stored as 1 or 0 rather than as a boolean.
        sms.put("read", read ? 1 : 0);
        return resolver().insert(box, sms);
    }
}
