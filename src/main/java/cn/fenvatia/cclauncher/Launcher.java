/*
 * Shows the home screen: onCreate inflates the launcher layout, then passes this activity to the
 * contact widget and the SMS widget found in it.
 */
package cn.fenvatia.cclauncher;

import android.app.Activity;
import android.os.Bundle;

import cn.fenvatia.widget.WidgetContact;
import cn.fenvatia.widget.WidgetSMS;

/**
 * The home screen: the contact widget above the SMS widget.
 */
public class Launcher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		((WidgetContact) findViewById(R.id.widget_contact)).setLauncher(this);
		((WidgetSMS) findViewById(R.id.widget_sms)).setLauncher(this);
	}
}
