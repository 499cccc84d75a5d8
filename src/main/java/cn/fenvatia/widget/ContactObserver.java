package cn.fenvatia.widget;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches the contacts store for its widget and reloads the grid on a change, as the widget's own
 * refresh does.
 */
public class ContactObserver extends ContentObserver {
    private static final Map<WidgetContact, WeakReference<ContactObserver>> observers = new WeakHashMap<WidgetContact, WeakReference<ContactObserver>>();

    private final WidgetContact mWidget;

    private ContactObserver(WidgetContact widget) {
        super(new Handler(Looper.getMainLooper()));
        mWidget = widget;
    }

    /**
     * Hands back the one observer of this widget, so that the one registered can be unregistered.
     * Neither is held here for good: a widget that is gone can be collected with its observer.
     */
    public static synchronized ContactObserver getObserver(WidgetContact widget) {
        WeakReference<ContactObserver> held = observers.get(widget);
        ContactObserver observer = held == null ? null : held.get();
        if (observer == null) {
            observer = new ContactObserver(widget);
            observers.put(widget, new WeakReference<ContactObserver>(observer));
        }
        return observer;
    }

    @Override
    public void onChange(boolean selfChange) {
        mWidget.onFinishInflate();
    }
}
