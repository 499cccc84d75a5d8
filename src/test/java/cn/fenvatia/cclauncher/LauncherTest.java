/*
 * Starts Launcher with two contacts and one received message in the providers. It checks that the
 * grid shows both contacts, including the one without a number, and that the conversation list has
 * one row.
 */
package cn.fenvatia.cclauncher;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void homeShowsBothWidgetsWithContactsAndConversations() throws InterruptedException {
        Phone.install();
        Phone.addContact("Alice", false, "13800000001", 0);
        Phone.addContact("Bob", false, null, 0);
        Phone.addSms(Phone.SMS_INBOX, "13800000001", "Hi", 1000, false);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        GridView contacts = launcher.findViewById(R.id.contact_grid);
        assertEquals(2, contacts.getAdapter().getCount());
        ListView conversations = launcher.findViewById(R.id.widget_sms_listview_first);
        // The list's adapter arrives only after a background read, so it is awaited rather than
        // read at once.
        Phone.await(() -> conversations.getAdapter() != null);
        assertEquals(1, conversations.getAdapter().getCount());
    }
}
