/*
 * Static navigation entry points: login, user and account pages, messages, links, scanned codes,
 * the circle, search, channels and publishing. Each method builds an intent, calls a screen's
 * start helper, or opens ModuleActivity with a title. For messages it uses the navigator the app
 * registered with MessageManager. Several names are aliases that end in toLogin; nothing is kept
 * between calls.
 */
package router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdconnector.data.UserSave;
import com.selveno.webview.activity.LinkActivity;
import com.renmeno.bdwenlv.activity.SendActivity;
import com.renmeno.bdwenlv.activity.WLArticleListActivity;
import com.selveno.bdregion.activity.CircleSearchActivity;

import b3.AppConfig;
import login.LoginActivity;
import modules.ModuleActivity;
import navigation.MessageManager;
import net.taldelia.app.MainActivity;

/**
 * 账号相关页面的跳转：登录页、频道，以及网页命令去往的页面（消息、链接、扫码内容、圈子、搜索，以及本项目之外的账号与设置页）
 */
public class AccountRouter {

    /**
     * Opens the login screen; flags are added to its intent.
     */
    public static void toLogin(Context context, int flags) {
        Intent intent = new Intent(context, LoginActivity.class).addFlags(flags);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs the new-task flag; from an activity, the caller's task is used.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void toLogin(Context context) {
        // startLogin(context), both openLogin methods and this one all end in toLogin with flags
        // 0; only startLogin(context, flags) passes flags on.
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
        // requireContext throws IllegalStateException when the fragment is not attached.
        toLogin(fragment.requireContext(), 0);
    }

    /** A user's page (in the account module, not in this project). */
    public static void startUserPage(Context context, String userId) {
        ModuleActivity.open(context, "用户主页", userId);
    }

    public static void openUserPage(Context context, String userId) {
        startUserPage(context, userId);
    }

    /** The message list, as the app registered it. */
    public static void openMessages(Activity activity) {
        // Uses the one-argument open of the navigator the app registered in onCreate.
        MessageManager.getInstance().getNavigator().open(activity);
    }

    /** Opens the web page in the app's web screen. */
    public static void openLink(String url, Context context) {
        LinkActivity.start(context, url);
    }

    /** Goes where the address leads: a web page opens in the app, any other address goes to the system. */
    public static void navigate(String url, Context context) {
        // Only these two prefixes count as web, and the test is case-sensitive: a mail or phone
        // address, or an upper-case scheme, goes to the system instead.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            openLink(url, context);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** A scanned code that is an address is followed; other text, or none (a cancelled scan), is not. */
    public static void handleScanContent(String content, Context context) {
        if (content != null && content.contains("//")) {
            navigate(content, context);
        }
    }

    public static void openAccount(Context context) {
        ModuleActivity.open(context, "账号", null);
    }

    public static void openPasswordEdit(Context context) {
        ModuleActivity.open(context, "修改密码", null);
    }

    public static void openPhoneEdit(Context context) {
        ModuleActivity.open(context, "修改手机号", null);
    }

    public static void openUserInfoEdit(Context context) {
        ModuleActivity.open(context, "编辑个人资料", null);
    }

    public static void openMySettings(Context context) {
        ModuleActivity.open(context, "我的设置", null);
    }

    /** Ends the login and opens the login screen. */
    public static void logout(Context context) {
        // The stored credentials, the saved user and the in-memory user id are all cleared before
        // the login screen opens, so it starts with no user.
        AccountStore.save(context, "", "");
        UserSave.save(context, null);
        AppConfig.getInstance().setUserId("");
        // No flags are added, so screens already open stay on the back stack under the login
        // screen.
        toLogin(context);
    }

    /** The circle page, in the launcher. */
    public static void openCircle(Context context, int projectId) {
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the top and hands
        // it this intent instead of creating a new one.
        context.startActivity(new Intent(context, MainActivity.class).putExtra("circle", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** The app's search, as the circle page's search button opens it. */
    public static void openSearch(Context context) {
        context.startActivity(new Intent(context, CircleSearchActivity.class));
    }

    /**
     * A channel's full list: the article list screen on the tab of that channel (the list type).
     */
    public static void openChannel(int channelId, Context context) {
        // The channel id is passed on as the list type.
        WLArticleListActivity.start(context, channelId);
    }

    /** The app's main page is shown again; the router keeps nothing that depends on it. */
    public static void onHostResume() {
    }

    /** Publishes a video to the circle: 0 picks it from the album, 1 shoots it. */
    public static void openVideoPicker(Activity activity, int source) {
        // Any value other than 0 is treated as shooting.
        SendActivity.start(activity, source == 0 ? 5 : 2);
    }

    /** Starts a live broadcast, which the live module (not in this project) does. */
    public static void startLive(Activity activity) {
        ModuleActivity.open(activity, "发起直播", null);
    }
}
