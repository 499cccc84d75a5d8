/*
 * Index-based access to, and removal of, the child views on one page.
 */
package cn.fenvatia.cclauncher;

import android.view.View;

interface Page {
	int getPageChildCount();

	View getChildOnPageAt(int i);

	void removeAllViewsOnPage();

	void removeViewOnPageAt(int i);

	int indexOfChildOnPage(View v);
}
