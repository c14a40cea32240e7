/*
 * Loads one page of an article's interaction records and shows them through a RecordListView.
 * loadRecords builds the ArticleApi call with the default Retrofit and passes it to the inherited
 * subscribe. onResult unwraps the PageItem records, and onClose forwards finish.
 */
package app.circle;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.PageItem;
import com.selveno.bdconnector.entity.Result;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import b3.ApiClient;
import e3.BasePresenter;

/**
 * 加载文章的交互记录
 */
public class RecordListPresenter extends BasePresenter {

    /**
     * This presenter declares its own view interface, with its own finish, instead of using the
     * shared callback types.
     */
    public interface RecordListView {
        void showRecords(List records);
        void error(int code, String msg);
        void finish();
    }

    public final RecordListView view;

    public RecordListPresenter(Context context, LifecycleOwner owner, RecordListView view) {
        super(context, owner);
        this.view = view;
    }

    @Override
    public void onClose() {
        if (view != null) {
            view.finish();
        }
    }

    @Override
    public void onResult(Result result) {
        // A 200 with null data goes to error with code 200.
        if (result.getCode() == 200 && result.getData() != null) {
            if (view != null) {
                view.showRecords(((PageItem) result.getData()).getRecords());
            }
        } else {
            if (view != null) {
                view.error(result.getCode(), result.getMsg());
            }
        }
    }

    /**
     * 加载文章的交互记录
     */
    public void loadRecords(String articleId, int pageNum, int pageSize) {
        ArticleApi api = ApiClient.getInstance(context)
                .getRetrofit()
                .create(ArticleApi.class);
        // pageNum and pageSize are passed through unchecked.
        Observable observable = api.getRecords(articleId,pageNum, pageSize);
        subscribe(observable);
    }
}
