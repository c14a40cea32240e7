/*
 * Thin static wrappers that open the named preferences file in private mode on each call. They
 * read with fixed defaults and write through apply(). Lists are stored as Gson JSON inside a
 * string entry, so getList and putList share the string methods.
 */
package com.selveno.bdconnector.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * SharedPreferences 读写：file 为文件名，key 为键
 */
public class SharedPreferencesUtil {

    public static boolean getBoolean(Context context, String file, String key) {
        // Returns false both when the key is missing and when false is stored.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // apply() changes the in-memory value at once and writes to disk in the background; write
        // errors are not reported.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * "" when nothing is stored.
     */
    public static String getString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * A list is stored as a JSON array of strings; null when nothing is stored.
     */
    public static List<String> getList(Context context, String file, String key) {
        String json = getString(context, file, key);
        // A missing or empty entry returns null, while a stored "[]" returns an empty list.
        // putList(null) stores "null", which Gson parses back to null.
        return json.isEmpty() ? null : new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
    }

    public static void putList(Context context, String file, String key, List<String> list) {
        // Gson writes the list as a JSON array of strings.
        putString(context, file, key, new Gson().toJson(list));
    }
}
