/*
 * Shows a preference row with an icon, its title and a check box, inflated from checkbox_item and
 * filled on each bind. When built from XML, the icon comes from the icon attribute of the
 * Preference styleable. The check box shows the boolean stored under this preference's key in the
 * default shared preferences, and is checked when nothing is stored. The box has no listener here,
 * so callers reach it through getIconCheckbox to change it.
 */
package cn.fenvatia.cclauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class IconCheckBoxPreference extends Preference {
	private Drawable mDrawable;
	private Context mContext;
	private CheckBox mCheckBox;

	public IconCheckBoxPreference(Context context) {
		super(context);
		this.mContext = context;
	}

	public IconCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.Preference);
		int resid = array.getResourceId(R.styleable.Preference_icon, 0);
		this.mDrawable = context.getResources().getDrawable(resid);
		array.recycle();
	}

	public IconCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.Preference);
		int resid = array.getResourceId(R.styleable.Preference_icon, 0);
		this.mDrawable = context.getResources().getDrawable(resid);
		array.recycle();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// About icon
		ImageView imageView = (ImageView) view
				.findViewById(R.id.wallpaper_imageView);
		imageView.setImageDrawable(mDrawable);
		// About title
		TextView titleView = (TextView) view.findViewById(R.id.wallpaper_title);
		titleView.setText(getTitle());

		// Reads the default shared preferences, the same store that the settings page writes this
		// key into.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this.mContext);
		this.mCheckBox = (CheckBox) view.findViewById(R.id.wallpaper_ismove);
		// An unset key reads as true, so the box starts checked until a value is saved.
		this.mCheckBox.setChecked(preferences.getBoolean(getKey(), true));
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.checkbox_item, parent, false);
	}

	/**
	 * Returns the box from the latest bind, or null if the row has never been bound.
	 */
	public CheckBox getIconCheckbox() {
		return this.mCheckBox;
	}
}
