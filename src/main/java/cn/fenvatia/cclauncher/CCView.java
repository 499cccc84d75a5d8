package cn.fenvatia.cclauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Cell view that shows either an image or an inflated widget layout, chosen by CC type. The type
 * and package are carried in the ShortcutInfo title, so no extra fields are needed to rebuild the
 * view.
 */
public class CCView extends LinearLayout {

	/**
	 * CC WIDGET title package name separator
	 */
	public static final String CC_VIEW_PKGNAME_SEPARATOR = "#";

	/**
	 * CC WIDGET title type separator
	 */
	public static final String CC_VIEW_TITLE_TYPE_SEPARATOR = "$";
	/**
	 * CC WIDGET title head.
	 */
	public static final String CC_VIEW_TITLE_HEAD = "cc_view";
	/**
	 * layout view xml.
	 */
	private final static int[] CC_VIEWS_LAYOUT = { R.layout.widget_cc_main,
			R.layout.widget_sms_main, R.layout.widget_contact_main };

	/**
	 * resource view package name
	 */
	public final static int[] CC_VIEW_PACKAGENAME = {
			R.string.view_package_name_cc_widget,
			R.string.view_package_name_launcher_msg,
			R.string.view_package_name_launcher_contacet };
	/**
	 * resource view item name
	 */
	public final static int[] CC_VIEW_TOOLS_NAME = { R.string.cctools_cc_main,
			R.string.cctools_message, R.string.cctools_contact };
	/**
	 * resrouce cc view type.
	 */
	public final static int CCVIEW_TOOL_CC = 0;

	/**
	 * AD image type.
	 */
	public final static int CCVIEW_TOOL_AD = -1;
	/**
	 * resouce view sms type.
	 */
	public final static int CCVIEW_TOOL_MESSAGE = 1;
	/**
	 * resource view contact type.
	 */
	public final static int CCVIEW_TOOL_CONTACT = 2;

	private Intent mIntent;
	private Launcher mLauncher;
	private ImageView mImageView;

	public CCView(Launcher launcher) {
		super(launcher);
		init(launcher);
	}

	public CCView(Launcher launcher, AttributeSet attrs) {
		super(launcher, attrs);
		init(launcher);
	}

	public CCView(Launcher launcher, AttributeSet attrs, int defStyle) {
		super(launcher, attrs, defStyle);
		init(launcher);
	}

	/**
	 * One ImageView is created per CCView and reused each time addCCImage runs.
	 */
	private void init(Launcher launcher) {
		this.mLauncher = launcher;
		mImageView = new ImageView(mLauncher);
		mIntent = new Intent(Intent.ACTION_MAIN, null);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/**
	 * Returns view item span[]. store width and height
	 * 
	 * @param cctype
	 * @return
	 */
	public int[] getViewSpan(int cctype) {
		// All three known types are 4 by 4. Any other value, including CCVIEW_TOOL_AD, returns {0,
		// 0}.
		int[] spans = new int[2];
		switch (cctype) {
		case CCVIEW_TOOL_CC:
			spans[0] = 4;
			spans[1] = 4;
			break;
		case CCVIEW_TOOL_MESSAGE:
			spans[0] = 4;
			spans[1] = 4;
			break;
		case CCVIEW_TOOL_CONTACT:
			spans[0] = 4;
			spans[1] = 4;
			break;
		}
		return spans;
	}

	/**
	 * make slot to ShortcutInfo
	 * 
	 * @param type
	 * @param xy
	 * @param spanxy
	 * @param screen
	 * @param container
	 * @return
	 */
	public ShortcutInfo makeShortcutInfo(int type, int[] xy, int[] spanxy,
			int screen, long container) {
		final ShortcutInfo info = new ShortcutInfo();
		String packageName = getCCWidgetPkgName(type);
		// Title format is head, "$", type, "#", package. Type 1 with package "abc" gives
		// "cc_view$1#abc". The FromTitle parsers split on the first "$" and the first "#" of this
		// string.
		info.title = CC_VIEW_TITLE_HEAD + CC_VIEW_TITLE_TYPE_SEPARATOR + type
				+ CC_VIEW_PKGNAME_SEPARATOR + packageName;
		// The package name is used as both the package and the class of the component.
		final ComponentName cn = new ComponentName(packageName, packageName);
		mIntent.setComponent(cn);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		info.intent = new Intent(mIntent);
		info.cellX = xy[0];
		info.cellY = xy[1];
		info.spanX = spanxy[0];
		info.spanY = spanxy[1];
		info.screen = screen;
		if (isAppInstalled(packageName)) {
			info.itemType = 6;
		} else {
			info.itemType = 5;
		}

		info.container = container;
		return info;
	}

	/**
	 * Returns cc package name
	 * 
	 * @param index
	 * @return package name, or an empty string if it cannot be read.
	 */
	private String getCCWidgetPkgName(int index) {
		// An index outside 0..2 or an unreadable resource falls into the catch and yields "". The
		// name is lowercased before it is returned.
		String str;
		try {
			str = this.mLauncher.getResources()
					.getString(CC_VIEW_PACKAGENAME[index]).toLowerCase();
		} catch (Exception e) {
			str = "";
		}
		return str;
	}

	/**
	 * get package name from cc title
	 * 
	 * @param title
	 *            ShortcutInfo
	 * @return package name
	 */
	public String getCCWidgetPkgNameFromTitle(String title) {
		// With no "#", indexOf is -1 and the whole title is returned.
		int h = title.indexOf(CCView.CC_VIEW_PKGNAME_SEPARATOR);
		return title.substring(h + 1, title.length());
	}

	/**
	 * Returns CCView type
	 * 
	 * @param title
	 *            ShortcutInfo
	 * @return CCView Type
	 */
	public int getCCViewTypeFromTitle(String title) {
		// Parses the text between the first "$" and the first "#". "cc_view$-1#abc" gives -1. A
		// title without "#" makes substring throw, and non-digits make parseInt throw.
		int begin = title.indexOf(CC_VIEW_TITLE_TYPE_SEPARATOR);
		int end = title.indexOf(CC_VIEW_PKGNAME_SEPARATOR);
		return Integer.parseInt(title.substring(begin + 1, end));
	}

	/**
	 * confirm title start contain cc title head
	 * 
	 * @param title
	 *            String
	 * @return verify result
	 */
	public boolean confirmCCViewTitle(String title) {
		// Uses contains, not startsWith, so the head may appear anywhere in the title.
		return title.contains(CC_VIEW_TITLE_HEAD
				+ CC_VIEW_TITLE_TYPE_SEPARATOR);
	}

	/**
	 * apply cc view type image
	 * 
	 * @param info
	 *            ShortcutInfo
	 * @param iconCache
	 * @param cctype
	 *            view type
	 */
	public void applyToCCView(ShortcutInfo info, IconCache iconCache,
			int cctype) {
		// Clears the previous child so repeated calls do not stack views. An unknown type leaves
		// the view empty, but it is still tagged.
		this.removeAllViews();
		switch (cctype) {
		case CCVIEW_TOOL_AD:
		case CCVIEW_TOOL_CC:
			this.addCCImage(info, iconCache);
			break;
		case CCVIEW_TOOL_MESSAGE:
		case CCVIEW_TOOL_CONTACT:
			this.addCCWidget(info, iconCache, cctype);
			break;
		}

		setTag(info);
	}

	/**
	 * add image ,access from external.
	 * 
	 * @param info
	 *            ShortcutInfo
	 * @param iconCache
	 */
	private void addCCImage(ShortcutInfo info, IconCache iconCache) {
		// If the package is not installed, a static image is shown. If it is installed, the type-0
		// layout is inflated instead. String.valueOf turns a null title into "null".
		if(!isAppInstalled(getCCWidgetPkgNameFromTitle(String.valueOf(info.title)))){
			Bitmap icon = getCCImageByTitle(String.valueOf(info.title));
			mImageView.setImageBitmap(icon);
			addView(mImageView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			info.setIcon(icon);
		}else{
			addCCWidget(info, iconCache, CCVIEW_TOOL_CC);
		}


	}

	/**
	 * Returns image by title
	 * 
	 * @param title
	 * @return bitmap
	 */
	private Bitmap getCCImageByTitle(String title) {
		LauncherModel launcherModel = mLauncher.getLauncherModel();
		// The resource must be a bitmap drawable, or the cast throws ClassCastException.
		int adID = launcherModel.getCustomADIcon(getCCWidgetPkgNameFromTitle(title));
		return ((BitmapDrawable) mLauncher.getResources()
				.getDrawable(adID)).getBitmap();

	}

	/**
	 * add widget ,depend on CCview Side type.
	 * 
	 * @param info
	 *            ShortcutInfo
	 * @param iconCache
	 * @param cctype
	 */
	private void addCCWidget(ShortcutInfo info, IconCache iconCache, int cctype) {
		LayoutInflater layout_inflater = LayoutInflater.from(mLauncher);
		// cctype indexes CC_VIEWS_LAYOUT, so only 0..2 are valid here. CCVIEW_TOOL_AD is routed to
		// addCCImage for that reason.
		View v = layout_inflater.inflate(CC_VIEWS_LAYOUT[cctype], null);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		info.setIcon(v.getDrawingCache());
	}

	/**
	 * check app is installed.
	 * 
	 * @param pkgName
	 * @return boolean
	 */
	private boolean isAppInstalled(String pkgName) {
		// Only NameNotFoundException maps to false. Any other exception propagates to the caller.
		boolean installed = false;
		PackageManager pm = mLauncher.getPackageManager();
		try {
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			installed = false;
		}
		return installed;
	}
}
