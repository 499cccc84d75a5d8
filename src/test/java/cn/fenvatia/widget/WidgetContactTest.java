/*
 * Tests the contact widget inside Launcher with three contacts added in setUp. The first is
 * starred with a number and a red photo, the second is unstarred with a number and no photo, and
 * the third is starred with no number. Helpers build a grid cell, read its name, tap it, and
 * answer the latest dialog by choosing an item and pressing OK. The tests cover cell contents, the
 * all/starred filter, the action a tap starts for each type picked by long press, reloads on store
 * changes, and loading into the right grid.
 */
package cn.fenvatia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.fenvatia.cclauncher.Launcher;
import cn.fenvatia.cclauncher.Phone;
import cn.fenvatia.cclauncher.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetContactTest {
    private long alice;
    private Launcher launcher;
    private GridView grid;

    @Before
    public void setUp() {
        Phone.install();
        // The first contact's id is kept for the lookup URI and the delete further down.
        alice = Phone.addContact("Alice", true, "13800000001", Color.RED);
        Phone.addContact("Bob", false, "13800000002", 0);
        Phone.addContact("Carol", true, null, 0);
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        grid = launcher.findViewById(R.id.contact_grid);
    }

    private View cell(int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private String name(int position) {
        return ((TextView) cell(position).findViewById(R.id.contact_name)).getText().toString();
    }

    private void tap(int position) {
        grid.performItemClick(cell(position), position, position);
    }

    /**
     * Picks an item and presses OK, then idles so the grid is rebuilt before the test reads it.
     */
    private AlertDialog choose(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void gridShowsEveryContactWithPhotoOrDefaultIcon() {
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Alice", name(0));
        assertEquals("Carol", name(2));
        ImageView photo = cell(0).findViewById(R.id.contact_icon);
        // The photo is the red bitmap added in setUp, checked at one pixel.
        assertEquals(Color.RED, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1));
        ImageView none = cell(1).findViewById(R.id.contact_icon);
        // A contact with no photo shows the contact_people drawable instead.
        assertEquals(R.drawable.contact_people, shadowOf(none.getDrawable()).getCreatedFromResId());
        // No type has been picked yet, so the type badge is hidden.
        assertEquals(View.INVISIBLE, cell(0).findViewById(R.id.contact_type).getVisibility());
    }

    @Test
    public void refreshSwitchesBetweenAllAndStarred() {
        launcher.findViewById(R.id.refresh).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each filter label carries its count: 3 contacts in all, 2 of them starred.
        assertEquals("All contacts(3)", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Starred contacts(2)", dialog.getListView().getAdapter().getItem(1));
        choose(1);
        assertEquals(2, grid.getAdapter().getCount());
        // The starred filter drops the unstarred contact, so the third contact moves up to
        // position 1.
        assertEquals("Carol", name(1));

        launcher.findViewById(R.id.refresh).performClick();
        // The filter dialog reopens with the current choice checked.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        choose(0);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void tapActsByTheTypeTheLongPressPicks() {
        // Before any type is picked, a tap opens the quick-contact card.
        tap(0);
        assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT,
                shadowOf(launcher).getNextStartedActivity().getAction());

        // Indexed by type 1 to 3, with index 0 unused: type 1 views the contact's lookup URI, 2
        // calls the number and 3 opens an SMS to it, each with its own badge.
        int[] badges = { 0, R.drawable.contact_contacts, R.drawable.contact_call, R.drawable.contact_sms };
        String[] actions = { null, Intent.ACTION_VIEW, Intent.ACTION_CALL, Intent.ACTION_SENDTO };
        // getLookupUri puts the key before the id, so an id of 1 gives a URI ending in lookup1/1.
        String[] data = { null, ContactsContract.Contacts.getLookupUri(alice, "lookup" + alice).toString(),
                "tel:13800000001", "smsto://13800000001" };
        for (int type = 1; type <= 3; type++) {
            // Each pass long-presses the first cell, which opens the type dialog, and choosing
            // item type stores that type for the contact.
            grid.getOnItemLongClickListener().onItemLongClick(grid, cell(0), 0, 0);
            // The dialog checks the type that the contact has now.
            assertEquals(type - 1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
            choose(type);
            ImageView badge = cell(0).findViewById(R.id.contact_type);
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(badges[type], shadowOf(badge.getDrawable()).getCreatedFromResId());
            tap(0);
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(actions[type], started.getAction());
            assertEquals(Uri.parse(data[type]), started.getData());
        }
    }

    @Test
    public void contactWithoutNumberStartsNothing() {
        // Call and SMS both need a number, so for the contact without one a tap starts no
        // activity.
        for (int type = 2; type <= 3; type++) {
            grid.getOnItemLongClickListener().onItemLongClick(grid, cell(2), 2, 2);
            choose(type);
            tap(2);
            assertNull(shadowOf(launcher).getNextStartedActivity());
        }
    }

    @Test
    public void storeChangeReloadsTheGrid() {
        // The insert fires the contact observer, whose handler is on the main looper, so idling
        // runs the reload: four cells, with the new contact last.
        Phone.addContact("Dave", false, null, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Dave", name(3));

        RuntimeEnvironment.getApplication().getContentResolver().delete(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(alice)), null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Bob", name(0));

        // Once the widget is taken out of its parent, a new contact no longer reloads its grid and
        // the count stays 3.
        View widget = launcher.findViewById(R.id.widget_contact);
        ((ViewGroup) widget.getParent()).removeView(widget);
        Phone.addContact("Erin", false, null, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void eachWidgetLoadsIntoItsOwnGrid() {
        WidgetContact widget = launcher.findViewById(R.id.widget_contact);
        // Inflating a second widget_contact_main creates another grid; after this grid's adapter
        // is cleared, initContact must refill this widget's own grid, not the new one.
        LayoutInflater.from(launcher).inflate(R.layout.widget_contact_main, null);
        grid.setAdapter(null);
        widget.initContact();
        assertEquals(3, grid.getAdapter().getCount());
    }
}
