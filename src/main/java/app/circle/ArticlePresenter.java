/*
 * Loads one article by id and reports it to an ActionCallback. loadArticle builds an ArticleApi
 * request with ApiClient's default Retrofit and passes it to the subscribe inherited from
 * BasePresenter. The onResult override splits on the response code, and onClose forwards finish to
 * the view.
 */
package app.circle;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.Result;
import com.renmeno.bdwenlv.entity.Article;

import io.reactivex.rxjava3.core.Observable;

import b3.ApiClient;
import c3.ActionCallback;
import e3.BasePresenter;

/**
 * 加载文章并回调
 */
public class ArticlePresenter extends BasePresenter {

    /**
     * May be null; every callback site checks it first, so the presenter runs without a view.
     */
    public final ActionCallback view;

    public ArticlePresenter(Context context, LifecycleOwner owner, ActionCallback view) {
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
        // Only code 200 counts as success; any other code goes to error with the server's message.
        if (result.getCode() == 200) {
            if (view != null) {
                // The data is cast to Article without a check, so it must hold an Article whenever
                // the code is 200.
                view.onSuccess((Article) result.getData());
            }
        } else {
            if (view != null) {
                view.error(result.getCode(), result.getMsg());
            }
        }
    }

    /**
     * 加载文章
     * @param id  文章id
     */
    public void loadArticle(String id) {
        ArticleApi api = ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class);
        Observable observable = api.getArticle(id);
        subscribe(observable);
    }
}
