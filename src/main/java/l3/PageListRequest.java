/*
 * Wraps one Retrofit GET of the page list for a style and routes its Result to a Callback. load
 * clears the netError flag and subscribes through BasePresenter, and the answer arrives in
 * onResult. onResult may set netError, and onClose reads it to decide whether finish is called.
 */
package l3;

import android.app.Activity;

import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdconnector.entity.Result;
import com.selveno.bdelements.entity.Page;

import java.util.List;

import b3.ApiClient;
import e3.BasePresenter;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import u4.LoadListener;

/**
 * 某种页面样式的页面列表。An empty list ends with onEmpty instead of onLoaded; without a network the request
 * ends with onNetError instead of finish.
 */
public class PageListRequest extends BasePresenter {
    interface PageApi {
        @GET("culturaltourism/api/page/list")
        Observable<Result<List<Page>>> getPages(@Query("style") int style);
    }

    public interface Callback extends LoadListener {
        void onLoaded(List entries);

        void error(int code, String message);
    }

    private final Callback callback;
    private boolean netError;

    public PageListRequest(Activity activity, BaseFragment fragment, Callback callback) {
        super(activity, fragment);
        this.callback = callback;
    }

    public void load(int style) {
        // Cleared on every load, so a network error from an earlier request does not keep finish
        // from being called for this one.
        netError = false;
        subscribe(ApiClient.getInstance(context).getRetrofit().create(PageApi.class).getPages(style));
    }

    @Override
    public void onResult(Result result) {
        // Code 200 counts as success and -1 as no network; any other code goes to error together
        // with the server's message.
        if (result.getCode() == 200) {
            List pages = (List) result.getData();
            // A null data field counts as empty, so onLoaded never gets null or an empty list.
            if (pages == null || pages.isEmpty()) {
                callback.onEmpty();
            } else {
                callback.onLoaded(pages);
            }
        } else if (result.getCode() == -1) {
            netError = true;
            callback.onNetError();
        } else {
            callback.error(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onClose() {
        if (!netError) {
            callback.finish();
        }
    }
}
