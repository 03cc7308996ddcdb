package com.kwai.allin.ad.base;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reflection and throwable helpers of the ad layer.
 */
public class JavaUtil {

    /**
     * Creates an instance of the named class through its no-argument constructor. Returns null
     * when the class is absent (its plugin is not packed), is not a type, or cannot be created.
     */
    public static <T> T getInstance(String className, Class<T> type) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!type.isAssignableFrom(clazz)) {
                Log.e("JavaUtil", className + " is not a " + type.getName());
                return null;
            }
            return type.cast(clazz.newInstance());
        } catch (ClassNotFoundException e) {
            Log.d("JavaUtil", "not found:" + className);
        } catch (Throwable e) {
            Log.e("JavaUtil", "create " + className + " fail:" + e);
        }
        return null;
    }

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
