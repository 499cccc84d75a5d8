/*
 * Robolectric tests that drive the launcher's SMS widget through its views and read the SMS store
 * behind it. setUp adds one contact and three messages, builds the launcher and waits for the
 * conversation list. open() then moves the ViewSwitcher to one thread. On the list page the mark,
 * new and refresh buttons mark all read, compose and reload. In a thread they dial, reply and
 * delete the conversation. count() queries the store directly to prove what was written.
 */
package cn.fenvatia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.fenvatia.cclauncher.Launcher;
import cn.fenvatia.cclauncher.Phone;
import cn.fenvatia.cclauncher.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetSMSTest {
    private Launcher launcher;
    private ListView list;
    private ListView thread;
    private ViewSwitcher switcher;

    /**
     * Times fall on one fixed day in the default zone; Calendar.set leaves the current
     * milliseconds in place, so only hours and minutes can be compared.
     */
    private static long at(int hour, int minute) {
        Calendar date = Calendar.getInstance();
        date.set(2026, Calendar.JUNE, 1, hour, minute, 0);
        return date.getTimeInMillis();
    }

    @Before
    public void setUp() throws InterruptedException {
        Phone.install();
        Phone.addContact("Alice", false, "13800000001", Color.RED);
        // Alice's messages carry a prefixed form of her stored number yet are expected under her
        // name; the last argument acts as the read flag, since
        // markAllReadChangesOnlyUnreadReceived expects only Parcel arrived, passed false, to be
        // marked.
        Phone.addSms(Phone.SMS_INBOX, "+8613800000001", "Lunch at noon?", at(9, 30), true);
        Phone.addSms(Phone.SMS_SENT, "+8613800000001", "Yes", at(9, 45), false);
        Phone.addSms(Phone.SMS_INBOX, "5550199", "Parcel arrived", at(14, 5), false);
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        list = launcher.findViewById(R.id.widget_sms_listview_first);
        thread = launcher.findViewById(R.id.widget_sms_listview_second);
        switcher = launcher.findViewById(R.id.widget_sms_viewswitch);
        // Rows are read only once the list has an adapter, the condition handed to Phone.await.
        Phone.await(() -> list.getAdapter() != null);
    }

    private View row(ListView view, int position) {
        // A fresh row is built with no recycled view, so any position can be read whether or not
        // the ListView has laid it out.
        return view.getAdapter().getView(position, null, view);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each label is the name, or the bare number when no contact matches, followed by the
            // message count, such as Alice(2).
            names.add(text(row(list, i), R.id.widget_sms_listview_num));
        }
        return names;
    }

    private void open(String name) throws InterruptedException {
        // The label must be present, as indexOf gives -1 otherwise; waiting on the thread adapter
        // lets callers assert on the thread at once.
        int position = names().indexOf(name);
        list.performItemClick(row(list, position), position, position);
        Phone.await(() -> thread.getAdapter() != null);
    }

    private void confirm() {
        // Presses OK on the newest alert dialog, then runs the main looper so the work the click
        // posted is done before the next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * In these selections, type 1 is a received and 2 a sent message, the types the SMS store
     * files for inbox and sent.
     */
    private int count(String selection) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://sms"), null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void listShowsARowPerConversation() {
        // Newest conversation first: 14:05 beats Alice's messages, and her row shows 09:30, her
        // received message, not her later sent reply.
        assertEquals(List.of("5550199(1)", "Alice(2)"), names());
        View unknown = row(list, 0);
        assertEquals("06/01,02:05 pm", text(unknown, R.id.widget_sms_listview_time));
        assertEquals("Parcel arrived", text(unknown, R.id.widget_sms_listview_content));
        assertEquals("06/01,09:30 am", text(row(list, 1), R.id.widget_sms_listview_time));
    }

    @Test
    public void senderWhoseNameIsPartOfAnotherNameShowsTheirOwnPhoto() throws InterruptedException {
        // Ali is a prefix of Alice; her 15:00 message puts her row first, and its photo must be
        // her blue, not Alice's red.
        Phone.addContact("Ali", false, "13900000002", Color.BLUE);
        Phone.addSms(Phone.SMS_INBOX, "13900000002", "Hi", at(15, 0), true);
        Phone.await(() -> names().contains("Ali(1)"));
        ImageView photo = row(list, 0).findViewById(R.id.widget_sms_listview_icon);
        assertEquals(Color.BLUE, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void markAllReadChangesOnlyUnreadReceived() {
        // On the list page the toast counts one, as only Parcel arrived was unread among received
        // messages; the sent Yes stays unread.
        launcher.findViewById(R.id.widget_sms_mark).performClick();
        assertEquals("1 messages marked as read", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("type = 1 AND read = 0"));
        assertEquals(1, count("type = 2 AND read = 0"));
    }

    @Test
    public void newMessageOpensAnEmptyComposer() {
        launcher.findViewById(R.id.widget_sms_new).performClick();
        Intent compose = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals(Uri.parse("smsto:"), compose.getData());
    }

    @Test
    public void threadShowsReceivedLeftAndSentRightAndTitleGoesBack() throws InterruptedException {
        open("Alice(2)");
        // Child 1 is the thread page; its header shows the stored number, not the prefixed one.
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals("Alice", text(launcher.getWindow().getDecorView(), R.id.widget_sms_second_name));
        assertEquals("13800000001", text(launcher.getWindow().getDecorView(), R.id.widget_sms_second_num));
        assertEquals(2, thread.getAdapter().getCount());
        // Newest first, so the 09:45 reply precedes the 09:30 message; masking checks only the
        // horizontal side of the gravity.
        View sent = row(thread, 0);
        View received = row(thread, 1);
        assertEquals("Yes", text(sent, R.id.widget_sms_second_body));
        assertEquals(Gravity.RIGHT, ((LinearLayout) sent.findViewById(R.id.widget_sms_second_item)).getGravity() & Gravity.RIGHT);
        assertEquals("Lunch at noon?", text(received, R.id.widget_sms_second_body));
        assertEquals(Gravity.LEFT, ((LinearLayout) received.findViewById(R.id.widget_sms_second_item)).getGravity() & Gravity.LEFT);

        // In a thread the mark button dials the contact instead.
        launcher.findViewById(R.id.widget_sms_mark).performClick();
        Intent dial = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13800000001"), dial.getData());

        TextView title = launcher.findViewById(R.id.widget_sms_title_name);
        assertEquals("Back", title.getText().toString());
        // While a thread is open the title is the back control.
        title.performClick();
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals("All messages", title.getText().toString());
    }

    @Test
    public void replySendsStoresAndShowsIt() throws InterruptedException {
        open("Alice(2)");
        launcher.findViewById(R.id.widget_sms_new).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals("Reply:Alice", text(reply.getWindow().getDecorView(), R.id.widget_sms_reply_title));
        ((EditText) reply.findViewById(R.id.widget_sms_reply_edit)).setText("On my way");
        reply.findViewById(R.id.widget_sms_reply_button).performClick();

        // The reply goes to the stored number and is filed as sent; it shows as the newest of
        // three rows once the thread reloads.
        assertEquals("13800000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("On my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals(1, count("type = 2 AND body = 'On my way'"));
        Phone.await(() -> thread.getAdapter().getCount() == 3);
        assertEquals("On my way", text(row(thread, 0), R.id.widget_sms_second_body));
    }

    @Test
    public void emptyReplyIsRefused() throws InterruptedException {
        open("Alice(2)");
        launcher.findViewById(R.id.widget_sms_new).performClick();
        // Sending with the edit left empty: only the original Yes stays as type 2 and the dialog
        // stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_sms_reply_button).performClick();
        assertEquals("An empty message can't be sent", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("type = 2"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteConversationReturnsToTheList() throws InterruptedException {
        open("Alice(2)");
        launcher.findViewById(R.id.widget_sms_refresh).performClick();
        confirm();
        Phone.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(List.of("5550199(1)"), names());
        assertEquals("All messages", text(launcher.getWindow().getDecorView(), R.id.widget_sms_title_name));
        // The pattern ends in the stored number, so it also matches the prefixed addresses.
        assertEquals(0, count("address LIKE '%13800000001'"));
    }

    @Test
    public void longPressDeletesOneMessageAndTheLastReturnsToTheList() throws InterruptedException {
        open("Alice(2)");
        // Row 0 is the sent Yes; after it goes the thread stays open, and deleting the last
        // message returns to the list.
        thread.getOnItemLongClickListener().onItemLongClick(thread, row(thread, 0), 0, 0);
        confirm();
        assertEquals(1, thread.getAdapter().getCount());
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(0, count("body = 'Yes'"));

        thread.getOnItemLongClickListener().onItemLongClick(thread, row(thread, 0), 0, 0);
        confirm();
        assertEquals(0, switcher.getDisplayedChild());
        Phone.await(() -> names().equals(List.of("5550199(1)")));
    }

    @Test
    public void unknownSendersIconOffersToAddTheContact() throws InterruptedException {
        open("5550199(1)");
        launcher.findViewById(R.id.widget_sms_second_icon).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add 5550199 to contacts?", shadowOf(offer).getMessage().toString());
        confirm();
        Intent insert = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(Uri.parse("content://com.android.contacts/contacts"), insert.getData());
        assertEquals("5550199", insert.getStringExtra("phone"));
    }

    @Test
    public void overlappingReloadsListEachConversationOnce() throws InterruptedException {
        for (int i = 10; i < 30; i++) {
            // Adds 5550110 to 5550129, all older than the rest, for 22 conversations.
            Phone.addSms(Phone.SMS_INBOX, "55501" + i, "Hi", at(8, i), true);
        }
        for (int round = 0; round < 10; round++) {
            // Two reloads started back to back overlap; after the sleep and looper run, each
            // conversation must appear once, over ten rounds.
            launcher.findViewById(R.id.widget_sms_refresh).performClick();
            launcher.findViewById(R.id.widget_sms_refresh).performClick();
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(22, list.getAdapter().getCount());
        }
    }

    @Test
    public void storeChangeReloadsTheList() throws InterruptedException {
        // Only the store changes here, with no click, yet the list must show the new sender as a
        // third conversation.
        Phone.addSms(Phone.SMS_INBOX, "5550123", "Hello", at(16, 0), false);
        Phone.await(() -> names().contains("5550123(1)"));
        assertEquals(3, names().size());
    }
}
