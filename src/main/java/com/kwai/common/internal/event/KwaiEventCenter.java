/*
 * A reflective event bus: post(clazz) returns a dynamic proxy of an interface, and each call to a
 * method annotated with KwaiEventMethod becomes a Message on a main-looper handler. The message
 * carries the method's signature string and its arguments. On delivery, the handlers stored in
 * EventCache under that signature are looked up, and each handler's own declared method with the
 * same signature is invoked. EventCache.put and remove keep that static signature-to-handlers map;
 * handlers must be put under the same signature that getMethodSign gives for the interface method.
 */
package com.kwai.common.internal.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KwaiEventCenter {
    private static final String KEY_METHOD = "method";
    private static final String KEY_PARAMS = "params";
    public static final int MSG_KWAI_MSG = 0x10086;

    /**
     * Delivers the events on the main looper, whichever thread first calls getInstance().
     */
    private DispatchHandler mDispatchHandler = new DispatchHandler();

    public static KwaiEventCenter getInstance() {
        return KwaiEventCenterHolder.INSTANCE;
    }

    private KwaiEventCenter() {

    }

    /**
     * Every call on the returned proxy returns null at once; delivery happens later on the main
     * thread, even when post is called from the main thread.
     */
    public <T> T post(Class<T> clazz) {
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Calls to unannotated methods are dropped without dispatch.
                if (!method.isAnnotationPresent(KwaiEventMethod.class)) {
                    return null;
                }

                Message msg = mDispatchHandler.obtainMessage(MSG_KWAI_MSG);
                msg.what = MSG_KWAI_MSG;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_METHOD, EventCache.getMethodSign(method));
                msg.setData(bundle);

                // For a method with no parameters, args is null, and Method.invoke treats null as
                // an empty argument list.
                msg.obj = args;
                mDispatchHandler.sendMessage(msg);
                return null;
            }
        });
    }

    private class DispatchHandler extends Handler {

        DispatchHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_KWAI_MSG) {
                String methodSign = msg.getData().getString(KEY_METHOD);
                Object[] params = (Object[]) msg.obj;
                List<KwaiEventHandler> handlers = EventCache.get(methodSign);
                for (KwaiEventHandler eventHandler : handlers) {
                    // Only methods declared directly on the handler's runtime class are searched,
                    // so a matching method inherited from a superclass is not invoked.
                    for (Method method : eventHandler.getClass().getDeclaredMethods()) {
                        if (EventCache.getMethodSign(method).equals(methodSign)) {
                            // An exception from one handler is printed, and dispatch goes on to
                            // the remaining methods and handlers.
                            try {
                                // handlers are often private inner classes of other packages
                                method.setAccessible(true);
                                method.invoke(eventHandler, params);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The holder class creates the single instance the first time getInstance touches it.
     */
    private static class KwaiEventCenterHolder {
        private static KwaiEventCenter INSTANCE = new KwaiEventCenter();
    }

    public static class EventCache {
        private static Map<String, List<KwaiEventHandler>> mEventHandlerCache = new HashMap<>();

        /**
         * A signature with no entry gives an immutable empty list, so dispatch simply loops zero
         * times.
         */
        public static List<KwaiEventHandler> get(String methodSign) {
            if (mEventHandlerCache.containsKey(methodSign)) {
                return mEventHandlerCache.get(methodSign);
            }
            return Collections.emptyList();
        }

        /**
         * Example: onLogin(String, int) yields "onLogin#java.lang.String,int," and a method with
         * no parameters yields "onLogin#". Only the name and parameter types count, so methods
         * declared in different classes match.
         */
        public static String getMethodSign(Method method) {
            Class<?>[] paramTypes = method.getParameterTypes();
            StringBuilder paramSign = new StringBuilder();
            for (Class<?> paramType : paramTypes) {
                paramSign.append(paramType.getName()).append(",");
            }
            return method.getName() + "#" + paramSign;
        }

        /**
         * Each call appends, so a handler put twice under one signature is invoked twice per
         * event.
         */
        public static void put(String methodSign, KwaiEventHandler eventHandler) {
            List<KwaiEventHandler> eventHandlers = mEventHandlerCache.get(methodSign);
            if (eventHandlers == null) {
                eventHandlers = new ArrayList<>();
            }
            eventHandlers.add(eventHandler);
            mEventHandlerCache.put(methodSign, eventHandlers);
        }

        /**
         * Matching is by identity and removes every occurrence under every signature; lists left
         * empty stay in the map.
         */
        public static void remove(KwaiEventHandler eventHandler) {
            for (Map.Entry<String, List<KwaiEventHandler>> map : mEventHandlerCache.entrySet()) {
                List<KwaiEventHandler> eventHandlers = map.getValue();
                Iterator<KwaiEventHandler> iterator = eventHandlers.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == eventHandler) {
                        iterator.remove();
                    }
                }
            }
        }

    }
}
