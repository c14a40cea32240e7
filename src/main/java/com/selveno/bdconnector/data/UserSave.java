/*
 * Stores the logged-in User as one Gson JSON string under a single key, and reads it back into a
 * new object on each call.
 */
package com.selveno.bdconnector.data;

import android.content.Context;

import com.google.gson.Gson;
import com.selveno.bdconnector.entity.User;

/**
 * 保存登录用户
 */
public class UserSave {
    private static final String FILE = "user";

    /**
     * null when nobody is logged in.
     */
    public static User getUser(Context context) {
        String json = SharedPreferencesUtil.getString(context, FILE, "user");
        // A missing entry returns null. So does an entry written by save(null), because Gson
        // writes "null" and parses it back to null.
        return json.isEmpty() ? null : new Gson().fromJson(json, User.class);
    }

    public static void save(Context context, User user) {
        // Overwrites the whole stored user; there is no partial update.
        SharedPreferencesUtil.putString(context, FILE, "user", new Gson().toJson(user));
    }
}
