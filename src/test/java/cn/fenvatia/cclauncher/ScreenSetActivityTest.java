/*
 * Drives ScreenSetActivity's preference list in Robolectric. Each test clicks a row by its
 * position, answers the AlertDialog the click opens, and checks the value written to the default
 * SharedPreferences. It also checks what the dialog shows when it is opened again. The rows cover
 * start mode with its speed slider, two single-choice lists, screen titles, the wallpaper checkbox
 * and the rate link.
 */
package cn.fenvatia.cclauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenSetActivityTest {
    /**
     * Row positions in the list; position 5, the update row, has no constant because no test here
     * clicks it.
     */
    private static final int START_MODE = 0, DRAW_SCREEN = 1, RUN_SPEED = 2, SCREEN_TITLES = 3,
            WALLPAPER_MOVE = 4, RATE = 6;
    private ScreenSetActivity settings;
    private ListView rows;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        settings = Robolectric.buildActivity(ScreenSetActivity.class).setup().get();
        rows = settings.getListView();
        preferences = PreferenceManager.getDefaultSharedPreferences(settings);
    }

    /**
     * Builds the row view itself and clicks it, then idles the main looper so the dialog or change
     * the click posts is in place before the test looks.
     */
    private View click(int position) {
        View row = rows.getAdapter().getView(position, null, rows);
        rows.performItemClick(row, position, position);
        ShadowLooper.idleMainLooper();
        return row;
    }

    /**
     * Robolectric keeps the latest AlertDialog shown, which is the one the last click opened.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsSevenRowsEachWithIconAndTitle() {
        String[] titles = { "Start mode", "Screen-change animation", "3D run speed", "Screen titles",
                "Wallpaper moves with screens", "Check for updates", "Rate this app" };
        assertEquals(titles.length, rows.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // The wallpaper row uses a layout of its own, so its title and icon have different ids
            // from the other rows.
            int title = i == WALLPAPER_MOVE ? R.id.wallpaper_title : R.id.item_title;
            int icon = i == WALLPAPER_MOVE ? R.id.wallpaper_imageView : R.id.item_image;
            assertEquals(titles[i], ((TextView) row.findViewById(title)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(icon)).getDrawable());
        }
    }

    @Test
    public void startModeStoresChoiceAndSpeed() {
        click(START_MODE);
        ListAdapter items = dialog().getListView().getAdapter();
        // With nothing stored yet, item 1's label shows speed 2500 and item 1 is the checked start
        // mode.
        assertEquals("Draw screen(Current speed: 2500)", items.getItem(1));
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        // Choosing item 0 stores start_mode 0 at once.
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(0, preferences.getInt("start_mode", -1));

        click(START_MODE);
        // Choosing item 1 opens a second dialog holding the speed SeekBar, which becomes the
        // latest dialog.
        shadowOf(dialog()).clickOnItem(1);
        AlertDialog speed = dialog();
        SeekBar seekBar = shadowOf(speed).getView().findViewById(R.id.draw_screen_speed);
        // Moving the bar changes the dialog's title text before OK is pressed.
        seekBar.setProgress(3000);
        assertEquals("Current speed: 3000",
                ((TextView) shadowOf(speed).getView().findViewById(R.id.title)).getText().toString());
        // OK writes both keys: start_mode 1 and draw_screen_speed 3000.
        ok(speed);
        assertEquals(1, preferences.getInt("start_mode", -1));
        assertEquals(3000, preferences.getInt("draw_screen_speed", -1));

        click(START_MODE);
        // Reopening shows the saved 3000 in item 1's label.
        assertEquals("Draw screen(Current speed: 3000)", dialog().getListView().getAdapter().getItem(1));
    }

    @Test
    public void animationAndRunSpeedStoreTheChoiceAndShowItChecked() {
        // Both rows behave alike, so one loop covers them: with nothing stored item 0 is checked,
        // choosing item 2 stores 2 under the row's key, and reopening checks item 2.
        int[] rowsOf = { DRAW_SCREEN, RUN_SPEED };
        String[] keys = { "draw_screen", "run_speed" };
        for (int i = 0; i < keys.length; i++) {
            click(rowsOf[i]);
            assertEquals(0, dialog().getListView().getCheckedItemPosition());
            shadowOf(dialog()).clickOnItem(2);
            assertEquals(2, preferences.getInt(keys[i], -1));
            click(rowsOf[i]);
            assertEquals(2, dialog().getListView().getCheckedItemPosition());
        }
    }

    @Test
    public void screenTitleRenameIsStoredUnderTheKeyAtItsPosition() {
        click(SCREEN_TITLES);
        // The dialog's view is a ListView of titles; position 2 reads "Screen 3", so the shown
        // numbers count from 1.
        ListView titles = (ListView) shadowOf(dialog()).getView();
        assertEquals("Screen 3", titles.getAdapter().getItem(2));
        titles.performItemClick(null, 2, 2);
        AlertDialog rename = dialog();
        ((EditText) shadowOf(rename).getView()).setText("Work");
        ok(rename);
        // Position 2 saves under screen_title_3, the position plus one, and the open list shows
        // the new name in place.
        assertEquals("Work", preferences.getString("screen_title_3", null));
        assertEquals("Work", titles.getAdapter().getItem(2));

        click(SCREEN_TITLES);
        ListAdapter shown = ((ListView) shadowOf(dialog()).getView()).getAdapter();
        // After reopening, the untouched title keeps its default and position 2 keeps the saved
        // name.
        assertEquals("Screen 2", shown.getItem(1));
        assertEquals("Work", shown.getItem(2));
    }

    @Test
    public void wallpaperMoveFlipsTheStoredBooleanAndTheCheckbox() {
        // Each click flips the stored value and the row's checkbox: false after the first click
        // and true after the second.
        View row = click(WALLPAPER_MOVE);
        assertFalse(preferences.getBoolean("wallpaper_move", true));
        assertFalse(((CheckBox) row.findViewById(R.id.wallpaper_ismove)).isChecked());
        row = click(WALLPAPER_MOVE);
        assertTrue(preferences.getBoolean("wallpaper_move", false));
        assertTrue(((CheckBox) row.findViewById(R.id.wallpaper_ismove)).isChecked());

        // A preference made in code still takes its checked state from the stored key when its
        // view is built.
        IconCheckBoxPreference madeInCode = new IconCheckBoxPreference(settings);
        madeInCode.setKey("wallpaper_move");
        madeInCode.getView(null, rows);
        assertTrue(madeInCode.getIconCheckbox().isChecked());
    }

    @Test
    public void rateOpensTheMarketLinkOrToastsWhenNothingCan() {
        click(RATE);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=cn.fenvatia.cclauncher"), market.getData());

        // With checkActivities on, starting an activity that no intent resolves to throws, so the
        // click falls back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(RATE);
        assertEquals("No market app can open the link", ShadowToast.getTextOfLatestToast());
    }
}
