/*
 * Answers login questions by delegating to UserSave, AccountStore and PlatformManager, and holds
 * nothing but an application context.
 */
package login;

import android.content.Context;

import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;

import platform.PlatformManager;

/**
 * 登录状态
 */
public class LoginManager {
    private final Context context;

    private LoginManager(Context context) {
        this.context = context;
    }

    public static LoginManager getInstance(Context context) {
        // Each call builds a new instance around the application context, so no activity is held
        // and the instances share no state of their own.
        return new LoginManager(context.getApplicationContext());
    }

    /**
     * The logged-in user; an empty user (no id, no token) when nobody is logged in.
     */
    public static User getUser(Context context) {
        User user = UserSave.getUser(context);
        // Callers always get a non-null User and can read it without a null check.
        return user == null ? new User() : user;
    }

    public boolean isLogin() {
        return AccountStore.isLoggedIn(context);
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    /**
     * The WeChat app id the app signs in and shares with, "" while none is configured.
     */
    public String getWechatAppId() {
        // The value comes straight from PlatformManager's share config.
        return PlatformManager.getInstance().getShareConfig();
    }

    public String getToken() {
        return AccountStore.getToken(context);
    }
}
