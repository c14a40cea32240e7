/*
 * Sends a keyword, a page number and a page size to the article search endpoint and forwards the
 * resulting page's records to the ContentCallback's onListLoaded. A 200 without data, or any other
 * code, goes to error with the code and message, and onClose always ends with finish. The page
 * number and size are passed through unchanged, so the caller keeps track of which page comes
 * next.
 */
package loader;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.renmeno.bdwenlv.entity.Article;
import com.selveno.bdconnector.entity.PageItem;
import com.selveno.bdconnector.entity.Result;

import b3.ApiClient;
import c3.ContentCallback;
import e3.BasePresenter;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Searches the articles of every channel whose title holds the text, a page at a time.
 */
public class SearchLoader extends BasePresenter {
    interface SearchApi {
        @GET("culturaltourism/api/article/search")
        Observable<Result<PageItem<Article>>> search(@Query("keyword") String keyword, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }

    private final ContentCallback callback;

    public SearchLoader(Activity activity, Fragment fragment, ContentCallback callback) {
        super(activity, fragment);
        this.callback = callback;
    }

    public void search(String text, int page, int pageSize) {
        subscribe(ApiClient.getInstance(context).getRetrofit().create(SearchApi.class).search(text, page, pageSize));
    }

    @Override
    public void onResult(Result result) {
        if (result.getCode() == 200 && result.getData() != null) {
            // Only getRecords of the PageItem reaches the callback.
            callback.onListLoaded(((PageItem) result.getData()).getRecords());
        } else {
            callback.error(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onClose() {
        callback.finish();
    }
}
