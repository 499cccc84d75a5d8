package cn.fenvatia.widget;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the SMS store for its widget and reloads the widget on a change, as its refresh button
 * does.
 */
public class SmsObserver extends ContentObserver {
	private static final Map<WidgetSMS, SmsObserver> observers = new HashMap<WidgetSMS, SmsObserver>();

	private final WidgetSMS mWidget;

	private SmsObserver(WidgetSMS widget) {
		super(new Handler(Looper.getMainLooper()));
		mWidget = widget;
	}

	/**
	 * Hands back the one observer of this widget, so that the one registered can be unregistered.
	 */
	public static synchronized SmsObserver getObserver(WidgetSMS widget) {
		SmsObserver observer = observers.get(widget);
		if (observer == null) {
			observer = new SmsObserver(widget);
			observers.put(widget, observer);
		}
		return observer;
	}

	@Override
	public void onChange(boolean selfChange) {
		mWidget.onFinishInflate();
	}
}
