package router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.renmeno.bdwenlv.activity.WLArticleListActivity;

import login.LoginActivity;

/**
 * 账号相关页面的跳转：登录页、频道
 */
public class AccountRouter {

    /**
     * Opens the login screen; flags are added to its intent.
     */
    public static void toLogin(Context context, int flags) {
        Intent intent = new Intent(context, LoginActivity.class).addFlags(flags);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void toLogin(Context context) {
        toLogin(context, 0);
    }

    public static void startLogin(Context context, int flags) {
        toLogin(context, flags);
    }

    public static void startLogin(Context context) {
        toLogin(context, 0);
    }

    public static void openLogin(Context context) {
        toLogin(context, 0);
    }

    public static void openLogin(Fragment fragment) {
        toLogin(fragment.requireContext(), 0);
    }

    /**
     * A channel's full list: the article list screen on the tab of that channel (the list type).
     */
    public static void openChannel(int channelId, Context context) {
        WLArticleListActivity.start(context, channelId);
    }
}
