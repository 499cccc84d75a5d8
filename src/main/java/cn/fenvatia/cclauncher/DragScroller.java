/*
 * Receives drag scroll-area entry and exit events and scrolls left or right.
 */
package cn.fenvatia.cclauncher;

public interface DragScroller {
	boolean onEnterScrollArea(int x, int y, int direction);
	
	boolean onExitScrollArea();
	
	void scrollLeft();
	
	void scrollRight();
}
