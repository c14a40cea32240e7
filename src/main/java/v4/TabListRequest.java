/*
 * Loads the circle page's tabs through its own Retrofit interface and sends each answer to the
 * callback. Code 200 gives a copied list, -1 marks a network error, and any other code goes to
 * error. The netError flag links onResult to onClose, so a network failure ends with onNetError
 * alone. load resets that flag before each request.
 */
package v4;

import android.app.Activity;

import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdconnector.entity.Result;
import com.selveno.bdregion.entity.Tab;

import java.util.ArrayList;
import java.util.List;

import b3.ApiClient;
import e3.BasePresenter;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import u4.LoadListener;

/**
 * 圈子页的标签列表。onLoaded gets a list of its own (the caller may add to it); without a network the
 * request ends with onNetError instead of finish.
 */
public class TabListRequest extends BasePresenter {
    interface TabApi {
        @GET("culturaltourism/api/circle/tabs")
        Observable<Result<List<Tab>>> getTabs();
    }

    public interface Callback extends LoadListener {
        void onLoaded(List tabs);

        void error(int code, String message);
    }

    private final Callback callback;
    private boolean netError;

    public TabListRequest(Callback callback, BaseFragment fragment, Activity activity) {
        super(activity, fragment);
        this.callback = callback;
    }

    public void load() {
        // The reset keeps an earlier network failure from suppressing finish on this attempt.
        netError = false;
        subscribe(ApiClient.getInstance(context).getRetrofit().create(TabApi.class).getTabs());
    }

    @Override
    public void onResult(Result result) {
        if (result.getCode() == 200) {
            // Always a fresh ArrayList, even when the data is null, so the caller can add to it
            // without changing the response's own list. Null data gives an empty list, never null.
            callback.onLoaded(result.getData() == null ? new ArrayList() : new ArrayList((List) result.getData()));
        } else if (result.getCode() == -1) {
            netError = true;
            callback.onNetError();
        } else {
            // Other failures still end with finish, because netError stays false.
            callback.error(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onClose() {
        // Skipped after a network error, where onNetError has already ended the request.
        if (!netError) {
            callback.finish();
        }
    }
}
