/*
 * Posts a comment on an article and tells a ReportView whether it was accepted. submitReport fills
 * a ReportParam with the article id and the text. sendReport turns it into an ArticleApi report
 * call that goes to the inherited subscribe. onResult calls onReported on code 200 and error
 * otherwise.
 */
package app.circle;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.Result;

import io.reactivex.rxjava3.core.Observable;

import b3.ApiClient;
import e3.BasePresenter;
import t7.ReportParam;

/**
 * 文章评论
 * 提交评论并回调结果
 */
public class ReportPresenter extends BasePresenter {

    /**
     * Has no finish method, so the presenter has nothing to forward when it closes.
     */
    public interface ReportView {
        void onReported();
        void error(int code, String msg);
    }

    public final ReportView view;

    public ReportPresenter(Context context, LifecycleOwner owner, ReportView view) {
        super(context, owner);
        this.view = view;
    }

    @Override
    public void onClose() {
        // 无关闭操作，保留占位
    }

    @Override
    public void onResult(Result result) {
        // The response data is not read; success carries no payload.
        if (result.getCode() == 200) {
            if (view != null) {
                view.onReported();
            }
        } else {
            if (view != null) {
                view.error(result.getCode(), result.getMsg());
            }
        }
    }

    /**
     * 提交文章评论
     */
    public void submitReport(String articleId, String content) {
        // Only the article id and the comment text are set. Every other ReportParam field keeps its
        // default.
        ReportParam param = new ReportParam();
        param.setArticleId(articleId);
        param.setContent(content);
        sendReport(param);
    }

    /**
     * 执行评论请求
     */
    public void sendReport(ReportParam param) {
            // Can be called directly with a fully filled ReportParam, bypassing submitReport.
            ArticleApi api = ApiClient.getInstance(context)
                    .getRetrofit()
                    .create(ArticleApi.class);
            Observable observable = api.report(param);
            subscribe(observable);
    }
}
