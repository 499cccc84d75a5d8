/*
 * Lists wallpapers named in the extra_wallpapers string array as thumbnails in a grid and, on a
 * tap, streams the matching full-size drawable to WallpaperManager and closes. findWallpaper fills
 * mThumbs and mImages together, so the same index refers to a thumbnail and its full image. The
 * adapter reads mThumbs, and onItemClick reads mImages, both by grid position.
 */
package cn.fenvatia.cclauncher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows the bundled wallpapers in a grid and sets the chosen one as the
 * wallpaper.
 */
public class WallpaperChooser extends Activity implements
		AdapterView.OnItemClickListener {
	private WallpaperManager mWallpaperManager;
	private ArrayList<Integer> mThumbs;
	private ArrayList<Integer> mImages;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setTitle(getString(R.string.wallpaper_title));
		setContentView(R.layout.set_wallpaper);

		mWallpaperManager = WallpaperManager.getInstance(this);
		// Must run before the adapter is set, because getCount reads mThumbs.
		findWallpaper();

		GridView gridview = (GridView) findViewById(R.id.wallpaper_gridview);
		gridview.setAdapter(new ImageAdapter());
		gridview.setOnItemClickListener(this);

	}

	class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return mThumbs.size();
		}

		public Object getItem(int position) {
			// Item and id are just the position, since lookups go by index into the lists.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled ImageView is reused when the grid passes one; the image and scale type
			// are set on every call, so a reused view shows the right thumbnail.
			if (convertView == null) {
				imageView = new ImageView(WallpaperChooser.this);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(mThumbs.get(position));
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			return imageView;
		}
	}

	// Only wallpapers that also have a "<name>_small" thumbnail drawable are listed
	private void findWallpaper() {
		mThumbs = new ArrayList<Integer>();
		mImages = new ArrayList<Integer>();
		Resources res = getResources();
		// The package is taken from the wallpapers array so that getIdentifier searches the same
		// package; getIdentifier returns 0 for an unknown name, so "beach" without a "beach_small"
		// drawable is skipped.
		String packageName = res.getResourcePackageName(R.array.wallpapers);
		String[] extras = res.getStringArray(R.array.extra_wallpapers);
		for (int i = 0; i < extras.length; i++) {
			int resid = res.getIdentifier(extras[i], "drawable", packageName);
			if (resid != 0) {
				int thumbId = res.getIdentifier(extras[i] + "_small",
						"drawable", packageName);
				if (thumbId != 0) {
					mThumbs.add(thumbId);
					mImages.add(resid);
				}

			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			Resources res = getResources();
			// openRawResource streams the drawable's raw file bytes, which setStream decodes.
			InputStream stream = res.openRawResource(mImages.get(position));
			mWallpaperManager.setStream(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// The activity closes whether or not setting the wallpaper succeeded.
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
