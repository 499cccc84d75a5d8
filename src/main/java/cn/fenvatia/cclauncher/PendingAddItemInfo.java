package cn.fenvatia.cclauncher;

import android.content.ComponentName;

/**
 * Represents an item in a pending add state.
 */
class PendingAddItemInfo extends ItemInfo {

	ComponentName componentName;

}
