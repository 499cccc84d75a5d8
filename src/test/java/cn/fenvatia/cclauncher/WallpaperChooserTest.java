/*
 * Opens WallpaperChooser and checks its grid: the item count, the thumbnail resource at position
 * 3, and that tapping it sets the system wallpaper and finishes the activity.
 */
package cn.fenvatia.cclauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperChooserTest {

    @Test
    public void gridListsWallpapersWithThumbnailsAndATapSetsOne() {
        WallpaperChooser chooser = Robolectric.buildActivity(WallpaperChooser.class).setup().get();
        GridView grid = chooser.findViewById(R.id.wallpaper_gridview);
        // wallpaper_window has no _small thumbnail, so it is left out.
        assertEquals(11, grid.getAdapter().getCount());
        ImageView thumb = (ImageView) grid.getAdapter().getView(3, null, grid);
        assertEquals(R.drawable.wallpaper_chroma_small, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        grid.performItemClick(thumb, 3, 3);
        WallpaperManager wallpapers = WallpaperManager.getInstance(chooser);
        // The wallpaper set by the tap is identified by the colour of its first pixel in the
        // system wallpaper bitmap.
        assertEquals(Color.parseColor("#7E57C2"),
                shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
        assertTrue(chooser.isFinishing());
    }
}
