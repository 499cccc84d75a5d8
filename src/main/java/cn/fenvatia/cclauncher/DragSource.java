/*
 * Notified when a drop finishes, with the target view, drag object and success.
 */
package cn.fenvatia.cclauncher;

import android.view.View;

public interface DragSource {
	void onDropCompleted(View target, DropTarget.DragObject d, boolean success);
}
