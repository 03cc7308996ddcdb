package com.kwai.middleware.azeroth.utils;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public final class JavaCalls {

    private JavaCalls() {
    }

    /**
     * Value of the static field called name, looked up on klass and then its superclasses, private
     * ones included. Throws NoSuchFieldException when no class declares it.
     */
    public static Object getStaticFieldOrThrow(Class<?> klass, String name) throws Exception {
        if (name == null) {
            throw new NoSuchFieldException("null");
        }
        for (Class<?> c = klass; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(null);
            } catch (NoSuchFieldException ignore) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(klass.getName() + "." + name);
    }
}
