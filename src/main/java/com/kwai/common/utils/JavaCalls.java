package com.kwai.common.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls a method by name through reflection, for methods that exist only on some classes or some
 * platform versions.
 */
public class JavaCalls {
    private static final String TAG = "JavaCalls";

    /**
     * Calls the first method named methodName, declared on the object's class or one of its
     * superclasses, whose parameters accept args. Returns its result, or null when the object is
     * null, no such method exists or the call throws.
     */
    public static Object callMethod(Object target, String methodName, Object... args) {
        if (target == null) {
            return null;
        }
        if (args == null) {
            args = new Object[0];
        }
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (Exception e) {
                        Log.w(TAG, "call " + methodName + " fail:" + e);
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == char.class) return Character.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        return Void.class;
    }
}
