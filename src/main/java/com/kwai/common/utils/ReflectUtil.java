/*
 * Calls a method by name through reflection. It picks the first declared method of the given class
 * whose parameter count matches and where each non-null argument fits its parameter; boxed
 * arguments are accepted for primitive parameters. The Object result is the method's return value,
 * true when it returned null or is void, or false for a null target, no match or a failed call. A
 * method that itself returns false therefore looks the same as a failure.
 */
package com.kwai.common.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ReflectUtil {

    /**
     * Searches only the runtime class's own declared methods, so inherited methods are not found.
     */
    public static Object callMethod(Object obj, String methodName, Object... args) {
        if (obj == null) {
            return false;
        }
        return callMethod(obj.getClass(), obj, methodName, args);
    }

    /**
     * For example, an int parameter accepts an Integer argument but not a Long: boxed types must
     * match exactly, with no widening.
     */
    private static boolean isPrimitiveAlike(Class param, Class argument) {
        if (argument.isAssignableFrom(param)) {
            return true;
        }
        String primitiveName = param.getName();
        if ("int".equals(primitiveName)) {
            return Integer.class.equals(argument);
        } else if ("boolean".equals(primitiveName)) {
            return Boolean.class.equals(argument);
        } else if ("char".equals(primitiveName)) {
            return Character.class.equals(argument);
        } else if ("byte".equals(primitiveName)) {
            return Byte.class.equals(argument);
        } else if ("short".equals(primitiveName)) {
            return Short.class.equals(argument);
        } else if ("float".equals(primitiveName)) {
            return Float.class.equals(argument);
        } else if ("long".equals(primitiveName)) {
            return Long.class.equals(argument);
        } else if ("double".equals(primitiveName)) {
            return Double.class.equals(argument);
        }
        return false;
    }

    public void test(String s, int a, Map b, boolean c, char d, byte e, short f, float g, double h) {
        System.out.println("ReflectUtil " + s);
    }

    /**
     * A null args array is treated as a call with no arguments.
     */
    public static Object callMethod(Class clz, Object object, String methodName, Object... args) {
        if (args == null) {
            args = new Object[0];
        }

        // Entries for null arguments stay null, so they match any parameter type. Passing null for
        // a primitive parameter then fails at invoke and yields false.
        Class<?>[] classes = new Class<?>[args.length];

        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                classes[i] = args[i].getClass();
            }
        }
        try {
            Class<?> methodClass = clz;
            // getDeclaredMethods includes private methods but returns them in no fixed order, so
            // among compatible overloads of the same arity either may be chosen.
            Method[] methods = methodClass.getDeclaredMethods();
            Method matchedMethod = null;
            for (Method method : methods) {
                if (!method.getName().equals(methodName)) {
                    continue;
                }
                Class<?>[] declaredTypes = method.getParameterTypes();
                if (declaredTypes.length != classes.length) {
                    continue;
                }
                matchedMethod = method;
                boolean match = true;
                for (int i = 0; i < declaredTypes.length; i++) {
                    // null arguments match any parameter type
                    if (declaredTypes[i] == null || classes[i] == null) {
                        continue;
                    }

                    if (declaredTypes[i].isPrimitive()) {
                        if (!isPrimitiveAlike(declaredTypes[i], classes[i])) {
                            match = false;
                            break;
                        }
                    } else if (!declaredTypes[i].isAssignableFrom(classes[i])) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    break;
                }
                // Resets the candidate so that a method whose parameters did not fit is never
                // invoked.
                matchedMethod = null;
            }
            if (matchedMethod != null) {
                // Needed so private and otherwise inaccessible methods can be called.
                matchedMethod.setAccessible(true);
                Object retV = matchedMethod.invoke(object, args);
                if (retV != null) {
                    return retV;
                }
            } else {
                return false;
            }
        } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException ignored) {
            return false;
        }
        return true;
    }

}
