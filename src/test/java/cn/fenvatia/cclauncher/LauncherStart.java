/*
 * Renders the home screen to a PNG file and asserts nothing. It registers the two content
 * providers and fills them with three contacts and three messages. It then starts Launcher through
 * Robolectric, waits for the SMS list to receive its adapter, and draws the window's decor view
 * into a bitmap. The qualifiers fix the screen at 360×640 dp, xhdpi, and native graphics mode
 * makes the drawing hold real pixels.
 */
package cn.fenvatia.cclauncher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: registers the phone's stores from stubs/, puts a few contacts and messages in them,
 * starts Launcher as the host starts its home activity and saves the home screen to
 * target/home.png. Run with: mvn test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStart {

    @Test
    public void start() throws Exception {
        Phone.install();
        // Message times are offsets from now: 3600000 ms is one hour back, 3000000 ms fifty
        // minutes and 600000 ms ten minutes.
        long now = System.currentTimeMillis();
        Phone.addContact("Alice", true, "13800000001", Color.rgb(233, 30, 99));
        Phone.addContact("Bob", false, "13800000002", 0);
        Phone.addContact("Carol", true, null, Color.rgb(0, 150, 136));
        Phone.addSms(Phone.SMS_INBOX, "+8613800000001", "Lunch at noon?", now - 3600000, true);
        Phone.addSms(Phone.SMS_SENT, "+8613800000001", "Yes, see you there", now - 3000000, true);
        Phone.addSms(Phone.SMS_INBOX, "5550199", "Your parcel has arrived", now - 600000, false);

        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ListView conversations = launcher.findViewById(R.id.widget_sms_listview_first);
        // The SMS widget reads its store on a thread of its own, so the shot waits for the
        // adapter, and the extra idle runs what is posted after it.
        Phone.await(() -> conversations.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        View home = launcher.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
        home.draw(new Canvas(shot));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + png.getAbsolutePath());
    }
}
