/*
 * Requests one page of a channel's filtered article list through BasePresenter's subscribe. It
 * hands the PageItem's records to the callback, or the code and message to error. load stores the
 * page number so that onResult, which receives only the Result, can tell whether this was the
 * first page. onClose always ends with finish.
 */
package loader;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.selveno.bdconnector.entity.PageItem;
import com.selveno.bdconnector.entity.Result;

import java.util.List;

import app.circle.ArticleApi;
import b3.ApiClient;
import c3.BaseCallback;
import e3.BasePresenter;

/**
 * Loads a channel's articles a page at a time.
 */
public class ArticleLoader extends BasePresenter {
    public interface Callback extends BaseCallback {
        /**
         * @param isContinue true for the first page, whose articles start the list over
         */
        void success(List articles, boolean isContinue);
    }

    private final Callback callback;
    private int page;

    public ArticleLoader(Activity activity, Fragment fragment, Callback callback) {
        super(activity, fragment);
        this.callback = callback;
    }

    public void load(int page, int pageSize, int channelId) {
        // Kept because the Result handed to onResult does not carry the page number; a later load
        // overwrites it.
        this.page = page;
        subscribe(ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class)
                .getFilteredList(channelId, null, null, page, pageSize, 1));
    }

    @Override
    public void onResult(Result result) {
        // A 200 with null data is reported as an error with that code rather than as an empty
        // page.
        if (result.getCode() == 200 && result.getData() != null) {
            callback.success(((PageItem) result.getData()).getRecords(), page == 1);
        } else {
            callback.error(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onClose() {
        callback.finish();
    }
}
