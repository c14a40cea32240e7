/*
 * Requests a paged, filtered article list and passes its records to a ContentCallback.
 * loadFiltered is a shortcut that fixes placeFlag to 1. requestFiltered builds the ArticleApi call
 * with ApiClient's default Retrofit and hands it to the inherited subscribe. onResult unwraps the
 * PageItem records, and onClose forwards finish.
 */
package app.circle;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.PageItem;
import com.selveno.bdconnector.entity.Result;

import io.reactivex.rxjava3.core.Observable;

import b3.ApiClient;
import c3.ContentCallback;
import e3.BasePresenter;

/**
 * 文章列表
 * 加载文章列表并在成功后调用回调
 */
public class FilteredListPresenter extends BasePresenter {

    /**
     * Not final, so it can be replaced after construction; every use checks it for null.
     */
    public ContentCallback view;

    public FilteredListPresenter(Context context, LifecycleOwner owner, ContentCallback view) {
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
        // With a null view the whole result is dropped, errors included.
        if (view != null) {
            // A 200 with null data is reported as an error carrying code 200.
            if (result.getCode() == 200 && result.getData() != null) {
                view.onListLoaded(((PageItem) result.getData()).getRecords());
            } else {
                view.error(result.getCode(), result.getMsg());
            }
        }
    }

    /**
     * 调用 requestFiltered 加载文章列表，placeFlag 固定为 1
     */
    public void loadFiltered(int type, Integer cityId, String title, int pageNum, int pageSize) {
        // For example, loadFiltered(2, null, "x", 1, 20) becomes requestFiltered(2, null, "x", 1,
        // 20, 1).
        requestFiltered(type,cityId,title,pageNum,pageSize,1);
    }

    /**
     * 调用 API 加载文章列表
     */
    public void requestFiltered(int type, Integer cityId, String title, int pageNum, int pageSize,int placeFlag) {
        ArticleApi api = ApiClient.getInstance(context)
                .getRetrofit()
                .create(ArticleApi.class);
        // cityId is boxed, so a null value is handed to the API call as is.
        Observable observable = api.getFilteredList(type, cityId, title, pageNum, pageSize,placeFlag);
        subscribe(observable);
    }
}
