/*
 * Stores and reads settings in the private preferences file, choosing the typed accessor from the
 * runtime type of the value or of the default. put builds the edit without saving it; putCommit
 * then writes synchronously and putApply asynchronously.
 */
package com.dalteto.xccs.platform.live.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept in one preferences file. Values are stored by their own type.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString(); e.g. a Float 1.5f is kept as the string
            // "1.5" and must be read back with a String default.
            editor.putString(key, object == null ? null : object.toString());
        }
        return editor;
    }

    public static void putCommit(Context context, String key, Object object) {
        put(context, key, object).commit();
    }

    public static void putApply(Context context, String key, Object object) {
        put(context, key, object).apply();
    }

    /**
     * Reads the value as the type of defaultObject, which is returned when the key is absent.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            // A key written with another type makes the typed getter throw ClassCastException, so
            // reads must use the type of the write.
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static String getString(Context context, String key) {
        // An absent key gives "" rather than null.
        return (String) get(context, key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        // An absent key gives false.
        return (Boolean) get(context, key, false);
    }

    public static void remove(Context context, String key) {
        // The removal is committed synchronously.
        sp(context).edit().remove(key).commit();
    }
}
