package com.kwai.common.internal.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the event receivers. A subclass implements event interfaces (interfaces whose methods
 * carry {@link KwaiEventMethod}) and declares those methods itself; register() then subscribes it
 * to every such method, and KwaiEventCenter calls them when the event is posted.
 */
public abstract class KwaiEventHandler {

    /**
     * Subscribes this handler to the event methods of every interface it implements. Calling it
     * again does not subscribe twice.
     */
    public void register() {
        synchronized (KwaiEventCenter.EventCache.class) {
            KwaiEventCenter.EventCache.remove(this);
            for (Method method : getEventMethods()) {
                KwaiEventCenter.EventCache.put(KwaiEventCenter.EventCache.getMethodSign(method), this);
            }
        }
    }

    /**
     * Stops delivery to this handler. Events already posted but not yet dispatched are not
     * delivered either.
     */
    public void unregister() {
        synchronized (KwaiEventCenter.EventCache.class) {
            KwaiEventCenter.EventCache.remove(this);
        }
    }

    private List<Method> getEventMethods() {
        List<Method> methods = new ArrayList<>();
        for (Class<?> type = getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Class<?> eventInterface : type.getInterfaces()) {
                collect(eventInterface, methods);
            }
        }
        return methods;
    }

    private static void collect(Class<?> eventInterface, List<Method> methods) {
        for (Method method : eventInterface.getMethods()) {
            if (method.isAnnotationPresent(KwaiEventMethod.class) && !methods.contains(method)) {
                methods.add(method);
            }
        }
    }
}
