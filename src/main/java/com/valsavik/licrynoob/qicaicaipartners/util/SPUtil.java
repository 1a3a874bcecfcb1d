/*
 * Typed wrapper over one private SharedPreferences file named by Configuration.SP_NAME. put picks
 * the editor method from the runtime type of the value and writes asynchronously with apply. get
 * picks the getter from the type of the default value, and remove deletes a key.
 */
package com.valsavik.licrynoob.qicaicaipartners.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsavik.licrynoob.qicaicaipartners.global.Configuration;
import com.valsavik.licrynoob.qicaicaipartners.global.LocalApplication;

public class SPUtil {

    private static SharedPreferences getSP() {
        return LocalApplication.getInstance().getSharedPreferences(Configuration.SP_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSP().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type, including String, is stored as its String.valueOf text, so a null
            // value becomes the text "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSP();
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A String or null default reads a string, and any other default type throws
        // ClassCastException. A default whose type differs from the stored value also throws, so
        // put and get must use matching types, for example put(k, 5) then get(k, 0).
        return sp.getString(key, (String) defaultValue);
    }

    public static void remove(String key) {
        getSP().edit().remove(key).apply();
    }
}
