// Stand-in for the cocos2d-x engine's notification center: listeners by event name, each a
// method invoked on its target when the event is posted.
package org.cocos2dx.lib;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Cocos2dxNotificationCenter {
    private static final Cocos2dxNotificationCenter sInstance = new Cocos2dxNotificationCenter();

    private static class Listener {
        final Object target;
        final String name;
        final Method method;

        Listener(Object target, String name, Method method) {
            this.target = target;
            this.name = name;
            this.method = method;
        }
    }

    private final List<Listener> listeners = new ArrayList<Listener>();

    public static Cocos2dxNotificationCenter getInstance() {
        return sInstance;
    }

    public synchronized void addEventListener(Object target, String name, Method method) {
        listeners.add(new Listener(target, name, method));
    }

    public void postNotification(String name, Object... args) {
        List<Listener> matching = new ArrayList<Listener>();
        synchronized (this) {
            for (Listener l : listeners) {
                if (l.name.equals(name)) {
                    matching.add(l);
                }
            }
        }
        for (Listener l : matching) {
            try {
                l.method.invoke(l.target, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("listener for " + name + " failed", e);
            }
        }
    }
}
