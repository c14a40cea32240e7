/*
 * Keeps the login token and user id in one preferences file, each read back as "" when missing.
 * Being logged in means only that a non-empty token is stored. isDebug is unrelated to the account
 * and reads a flag of the app itself.
 */
package com.selveno.bdconnector.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/**
 * 账号信息：登录后保存的 token 和用户id（未登录时为 ""）
 */
public class AccountStore {
    /**
     * Both keys live in this one file.
     */
    private static final String FILE = "account";

    public static String getToken(Context context) {
        return SharedPreferencesUtil.getString(context, FILE, "token");
    }

    public static String getUserId(Context context) {
        return SharedPreferencesUtil.getString(context, FILE, "userId");
    }

    public static boolean isLoggedIn(Context context) {
        // Both "" (the default when nothing is stored) and null count as logged out.
        return !TextUtils.isEmpty(getToken(context));
    }

    /**
     * True in a debuggable build.
     */
    public static boolean isDebug(Context context) {
        // Tests the FLAG_DEBUGGABLE bit that the build sets in ApplicationInfo.flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 登录成功后保存
     */
    public static void save(Context context, String token, String userId) {
        // Two separate apply() calls: each shows up in memory at once and is written to disk
        // later, with no result reported.
        SharedPreferencesUtil.putString(context, FILE, "token", token);
        SharedPreferencesUtil.putString(context, FILE, "userId", userId);
    }
}
