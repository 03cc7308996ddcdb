/*
 * Resolves Android resource names to integer ids at runtime through Resources.getIdentifier in the
 * app's own package, with one thin wrapper per resource type. getIdentifier returns 0 for unknown
 * names. Styleable entries are instead read reflectively from fields of the generated
 * "<package>.R" class's nested "styleable" class.
 */
package com.kwai.common.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 资源
 */
public final class ResUtil {
    /**
     * Returns the looked-up id unchanged; every getIdentifier result passes through here.
     */
    private static int filterIdentifier(String name, String defType, int id) {
        return id;
    }

    public static int getAnim(Context ct, String animName) {
        return getIdentifier(ct, animName, "anim");
    }

    public static int getColor(Context ct, String colorName) {
        return getIdentifier(ct, colorName, "color");
    }

    public static int getDimen(Context ct, String dimenName) {
        return getIdentifier(ct, dimenName, "dimen");
    }

    public static int getDrawable(Context ct, String drawable) {
        return getIdentifier(ct, drawable, "drawable");
    }

    public static final int getId(Context ct, String idName) {
        return getIdentifier(ct, idName, "id");
    }

    /**
     * Looks only in the context's own package, so resources of other packages are not found.
     */
    private static int getIdentifier(Context ct, String resourceName, String defType) {
        return filterIdentifier(resourceName, defType, ct.getResources()
                .getIdentifier(resourceName, defType, ct.getPackageName()));
    }

    public static int getLayout(Context ct, String idName) {
        return getIdentifier(ct, idName, "layout");
    }

    public static int getRaw(Context ct, String idName) {
        return getIdentifier(ct, idName, "raw");
    }

    /**
     * Finds the nested R class whose simple name equals expectedType, then returns the value of
     * the static field with the given name. It returns null when the class, the nested class or
     * the field is absent, or when any reflective step throws.
     */
    private static Object getResourceId(Context context, String name, String expectedType) {
        String rStr = context.getPackageName() + ".R";
        try {
            Class<?> rClass = Class.forName(rStr);
            Class<?>[] classes = rClass.getClasses();
            Class desireClass = null;

            for (int i = 0; i < classes.length; ++i) {
                if (classes[i].getSimpleName().equals(expectedType)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null) {
                Field[] fields = desireClass.getFields();
                for (int i = 0; i < fields.length; ++i) {
                    String fieldName = fields[i].getName();
                    if (fieldName.equals(name)) {
                        System.out.println(fieldName);
                        return fields[i].get(null);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getString(Context ct, String strName) {
        return getIdentifier(ct, strName, "string");
    }

    /**
     * An id of 0, meaning the name was not found, gives "" instead of a lookup.
     */
    public static String getStringFromID(Context context, String idName) {
        int id = getString(context, idName);
        return id <= 0 ? "" : context.getResources().getString(id);
    }

    public static int getStyle(Context ct, String styleName) {
        return getIdentifier(ct, styleName, "style");
    }

    /**
     * Returns the styleable int field, such as an attribute index within a styleable group.
     */
    public static int getStyleable(Context ct, String name) {
        return (Integer) getResourceId(ct, name, "styleable");
    }

    /**
     * Returns the styleable int array field that lists the attribute ids of a group.
     */
    public static int[] getStyleableArray(Context ct, String name) {
        return (int[]) getResourceId(ct, name, "styleable");
    }
}
