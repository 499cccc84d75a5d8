package cn.fenvatia.widget;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches the SMS store for its widget and reloads the widget on a change, as its refresh button
 * does.
 */
public class SmsObserver extends ContentObserver {
	private static final Map<WidgetSMS, WeakReference<SmsObserver>> observers = new WeakHashMap<WidgetSMS, WeakReference<SmsObserver>>();

	private final WidgetSMS mWidget;

	private SmsObserver(WidgetSMS widget) {
		super(new Handler(Looper.getMainLooper()));
		mWidget = widget;
	}

	/**
	 * Hands back the one observer of this widget, so that the one registered can be unregistered.
	 * Neither is held here for good: a widget that is gone can be collected with its observer.
	 */
	public static synchronized SmsObserver getObserver(WidgetSMS widget) {
		WeakReference<SmsObserver> held = observers.get(widget);
		SmsObserver observer = held == null ? null : held.get();
		if (observer == null) {
			observer = new SmsObserver(widget);
			observers.put(widget, new WeakReference<SmsObserver>(observer));
		}
		return observer;
	}

	@Override
	public void onChange(boolean selfChange) {
		mWidget.onFinishInflate();
	}
}
