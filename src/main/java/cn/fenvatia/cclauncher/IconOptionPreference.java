/*
 * Shows a preference row as an icon beside its title, using the app_item layout instead of the
 * platform default. onCreateView inflates the row, and onBindView fills its image and text on
 * every bind.
 */
package cn.fenvatia.cclauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class IconOptionPreference extends Preference {
	private Drawable mItemDrawable;

	/**
	 * Built this way the icon stays null, so the bound row shows no image.
	 */
	public IconOptionPreference(Context context) {
		super(context);
	}

	public IconOptionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.Preference);
		int resId = array.getResourceId(R.styleable.Preference_icon, 0);
		this.mItemDrawable = context.getResources().getDrawable(resId);
		array.recycle();

	}

	public IconOptionPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.Preference, defStyle, 0);
		int resId = array.getResourceId(R.styleable.Preference_icon, 0);
		this.mItemDrawable = context.getResources().getDrawable(resId);
		array.recycle();
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView item_image = (ImageView) view.findViewById(R.id.item_image);
		item_image.setImageDrawable(this.mItemDrawable);
		TextView item_title = (TextView) view.findViewById(R.id.item_title);
		item_title.setText(getTitle());
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.app_item,
				parent, false);
	}
}
