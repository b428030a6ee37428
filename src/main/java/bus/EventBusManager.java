/*
 * EventBusManager is a process-wide singleton bus. register scans an object once for its handler
 * methods and stores them as a Subscription. post moves itself onto the main thread if needed,
 * then calls each stored method whose parameter type accepts the event. A handler's exception
 * propagates out of post and stops delivery to the remaining subscribers.
 */
package bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import observer.Subscribe;

/**
 * Delivers events by type: post calls every public @Subscribe method of the registered objects
 * whose single parameter accepts the event, on the main thread.
 */
public class EventBusManager {
    private static final String TAG = "EventBusManager";
    private static EventBusManager instance;

    /**
     * The copy-on-write list lets handlers register or unregister during post, because post
     * iterates over a snapshot.
     */
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized EventBusManager getInstance() {
        if (instance == null) {
            instance = new EventBusManager();
        }
        return instance;
    }

    /**
     * Registering the same object twice has no further effect.
     */
    public void register(Object subscriber) {
        // Subscribers are matched by identity, not by equals.
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                return;
            }
        }
        List<Method> methods = new ArrayList<>();
        // getMethods includes inherited public methods; non-public methods marked @Subscribe are
        // never found.
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        // An object with no handler methods is not stored, so unregistering it later finds
        // nothing.
        if (!methods.isEmpty()) {
            subscriptions.add(new Subscription(subscriber, methods));
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                // Removing inside the loop is allowed, because the loop reads the list as it was
                // when iteration began.
                subscriptions.remove(subscription);
            }
        }
    }

    public void post(final Object event) {
        // Off the main thread, post only schedules delivery and returns before any handler runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        for (Subscription subscription : subscriptions) {
            // A subscriber removed by an earlier handler of this event gets nothing more.
            if (!subscriptions.contains(subscription)) {
                continue;
            }
            for (Method method : subscription.methods) {
                // isInstance also matches handlers that declare a supertype, so one event can
                // reach several methods of one subscriber. A null event matches none.
                if (method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscription.subscriber, event);
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "cannot call " + method, e);
                    } catch (InvocationTargetException e) {
                        // A handler's own exception is thrown on, as a direct call would.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
            }
        }
    }

    private static class Subscription {
        final Object subscriber;
        final List<Method> methods;

        Subscription(Object subscriber, List<Method> methods) {
            this.subscriber = subscriber;
            this.methods = methods;
        }
    }
}
