/*
 * check sends the request through BasePresenter's subscribe. The answer arrives in onResult, and
 * onClose passes the end on to the callback's finish. A successful answer is stored in the "white"
 * preferences before the callback hears of it, so its onSuccess can already read the new values.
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
 * Fetches the white list: the hosts whose pages get the app's commands ("white"/"list"), and whether pages are
 * limited to the user's app list ("white"/"hasApplist").
 */
public class AppListChecker extends BasePresenter {
    private final WebCallback callback;

    /**
     * Gson fills these private fields by name, so the names must match the keys in the server's
     * JSON.
     */
    public static class WhiteList {
        private List<String> list;
        private boolean hasApplist;
    }

    public AppListChecker(Activity activity, LifecycleOwner owner, WebCallback callback) {
        super(activity, owner);
        this.callback = callback;
    }

    public void check() {
        subscribe(ApiClient.getInstance(context).getRetrofit().create(WebApi.class).getWhiteList());
    }

    @Override
    public void onResult(Result result) {
        // A refused answer stores nothing, so the values from the last successful check stay in
        // place.
        if (result.getCode() != 200) {
            callback.error(result.getCode(), result.getMsg());
            return;
        }
        WhiteList whiteList = (WhiteList) result.getData();
        SharedPreferencesUtil.putBoolean(context, "white", "hasApplist", whiteList.hasApplist);
        SharedPreferencesUtil.putList(context, "white", "list", whiteList.list);
        callback.onSuccess();
    }

    @Override
    public void onClose() {
        callback.finish();
    }
}
