/*
 * Loads an article's state and hands it to an ArticleStateView together with a favorite flag that
 * comes from the caller, not from the response. loadArticleState stores the flag in a field before
 * subscribing, and onResult reads it back when the response arrives. The flag matches its own
 * request only if no second call has overwritten it in between.
 */
package app.circle;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.Result;
import com.renmeno.bdwenlv.entity.Article;

import io.reactivex.rxjava3.core.Observable;

import b3.ApiClient;
import e3.BasePresenter;

/**
 * 加载文章并连同 favorite 标记一起回调
 */
public class ArticleStatePresenter extends BasePresenter {

    public interface ArticleStateView {
        void showArticle(Article article, boolean favorite);
        void error(int code, String msg);
    }

    public final ArticleStateView view;

    /**
     * Set by loadArticleState and read in onResult; it is never reset, so it keeps the last value
     * passed.
     */
    public boolean favorite;

    public ArticleStatePresenter(Context context, LifecycleOwner owner, ArticleStateView view) {
        super(context, owner);
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onResult(Result result) {
        // Only code 200 is success; the favorite flag is not passed on the error path.
        if (result.getCode() == 200) {
            if (view != null) {
                view.showArticle((Article) result.getData(),favorite);
            }
        } else {
            if (view != null) {
                view.error(result.getCode(), result.getMsg());
            }
        }
    }

    /**
     * 加载文章，favorite 原样回传给回调
     */
    public void loadArticleState(String articleId, boolean favorite) {
        // Stored before the request is built so it is in place when onResult runs. If the calls
        // pass true and then false, and both responses arrive after the second call, both report
        // false.
        this.favorite = favorite;
        ArticleApi api = ApiClient.getInstance(context)
                .getRetrofit()
                .create(ArticleApi.class);
        Observable observable = api.getArticleState(articleId);
        subscribe(observable);
    }
}
