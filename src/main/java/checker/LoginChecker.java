/*
 * Follows the same flow as AppListChecker: check subscribes through BasePresenter, onResult stores
 * the list and reports, and onClose passes on finish.
 */
package checker;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.data.SharedPreferencesUtil;
import com.selveno.bdconnector.entity.Result;

import java.util.List;

import api.WebApi;
import b3.ApiClient;
import c3.WebCallback;
import e3.BasePresenter;

/**
 * Fetches the app list of the logged-in user: the hosts whose pages the user may open ("white"/"applist").
 * The server refuses it without a login.
 */
public class LoginChecker extends BasePresenter {
    private final WebCallback callback;

    public LoginChecker(Activity activity, LifecycleOwner owner, WebCallback callback) {
        super(activity, owner);
        this.callback = callback;
    }

    public void check() {
        subscribe(ApiClient.getInstance(context).getRetrofit().create(WebApi.class).getAppList());
    }

    @Override
    public void onResult(Result result) {
        // Without a login the refusal arrives here, and the stored app list keeps its last value.
        if (result.getCode() != 200) {
            callback.error(result.getCode(), result.getMsg());
            return;
        }
        // Stored in the same "white" file as the white list's keys, before onSuccess runs, so the
        // callback can read it.
        SharedPreferencesUtil.putList(context, "white", "applist", (List<String>) result.getData());
        callback.onSuccess();
    }

    @Override
    public void onClose() {
        callback.finish();
    }
}
