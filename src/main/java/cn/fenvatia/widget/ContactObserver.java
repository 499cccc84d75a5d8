package cn.fenvatia.widget;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the contacts store for its widget and reloads the grid on a change, as the widget's own
 * refresh does.
 */
public class ContactObserver extends ContentObserver {
    private static final Map<WidgetContact, ContactObserver> observers = new HashMap<WidgetContact, ContactObserver>();

    private final WidgetContact mWidget;

    private ContactObserver(WidgetContact widget) {
        super(new Handler(Looper.getMainLooper()));
        mWidget = widget;
    }

    /**
     * Hands back the one observer of this widget, so that the one registered can be unregistered.
     */
    public static synchronized ContactObserver getObserver(WidgetContact widget) {
        ContactObserver observer = observers.get(widget);
        if (observer == null) {
            observer = new ContactObserver(widget);
            observers.put(widget, observer);
        }
        return observer;
    }

    @Override
    public void onChange(boolean selfChange) {
        mWidget.onFinishInflate();
    }
}
