/*
 * Wraps one private preferences file behind static get and put calls, which pick the typed
 * accessor from the runtime type of the default or the value. All state is static, and init must
 * run before any get or put because sp stays null until then.
 */
package com.kc.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences for the whole app. The Application calls init first; init also keeps the
 * application context for the common helpers that take none.
 */
public class SPUtils {
    private static final String FILE_NAME = "kc_common";

    /**
     * Package-private so other helpers in com.kc.common.util can use the application context
     * without taking one.
     */
    static Context context;
    private static SharedPreferences sp;

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so this static field never
        // holds an Activity.
        SPUtils.context = context.getApplicationContext();
        sp = SPUtils.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value with the type of the default: Integer, Boolean or String.
     */
    public static Object get(String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // Any other default falls through to getString, so it must be a String or null.
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * Stores an Integer, a Boolean or a String and applies it.
     */
    public static SharedPreferences.Editor put(String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Every value that is not an Integer or Boolean is stored as a String, so it must be a
            // String or null.
            editor.putString(key, (String) object);
        }
        // apply writes to disk asynchronously, but a following get already sees the new value.
        editor.apply();
        // The returned editor has already been applied; more puts on it only take effect after
        // another apply or commit.
        return editor;
    }
}
