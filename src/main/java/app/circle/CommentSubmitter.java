/*
 * Posts a comment or reply and tells an ActionCallback whether the server accepted it. Both build
 * methods fill a CommentResult and end in submitComment. submitComment sends the object on the io
 * scheduler and handles the answer on the main thread. On success the view receives the very
 * object that was sent, not anything from the response body.
 */
package app.circle;

import android.content.Context;

import com.selveno.bdconnector.entity.Result;

import b3.ApiClient;
import b3.ApiObserver;
import c3.ActionCallback;
import t7.CommentResult;

/**
 * 评论提交器
 * 用于处理评论的网络请求逻辑
 */
public class CommentSubmitter {

    public final Context context;
    public final ActionCallback view;

    public CommentSubmitter(Context context, ActionCallback view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 提交评论
     */
    public void submitComment(CommentResult comment) {
            ApiClient.getInstance(context)
                    .getRetrofit(false, false)
                    .create(CircleApi.class)
                    .comment(comment)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver(context) {
                        @Override
                        public void handleResult(Object data) {
                            Result result = (Result) data;
                            // Only code 200 succeeds; the response data is not read on success.
                            if (result.getCode() == 200) {
                                // 评论成功，回调提交的评论
                                if (view != null) {
                                    // comment is the captured argument, so the caller gets back
                                    // the same instance that was submitted, or the one a build
                                    // method created.
                                    view.onSuccess(comment);
                                }
                            } else {
                                // 回调错误信息
                                if (view != null) {
                                    view.error(result.getCode(), result.getMsg());
                                }
                            }
                        }

                        // Empty, so the view gets no finish after a submit.
                        @Override
                        public void onFinish() {
                        }
                    });
    }

    /**
     * 构建完整的评论对象并提交
     * @param themeId 主题id
     * @param divcol 栏目id
     * @param content 评论内容
     * @param parentId 所回复的一级评论id
     * @param parentDivcol 一级评论栏目
     * @param replyId 回复对象（评论id）
     * @param replyDivcol 回复对象栏目
     */
    public void buildComment(String themeId, String divcol, String content, String parentId, String parentDivcol, String replyId, String replyDivcol) {
        // 构建评论对象
        CommentResult comment = new CommentResult();
        // The fields are copied straight from the arguments, nulls included; nothing is checked
        // before sending.
        comment.setThemeId(themeId);
        comment.setDivcol(divcol);
        comment.setContent(content);
        comment.setParentId(parentId);
        comment.setParentDivcol(parentDivcol);
        comment.setReplyId(replyId);
        comment.setReplyDivcol(replyDivcol);

        // The request is sent right away; the build and the submit happen in one call.
        submitComment(comment);
    }

    /**
     * 构建只含主题、栏目和内容的评论对象并提交
     * @param themeId 主题id
     * @param divcol 栏目id
     * @param content 评论内容
     */
    public void buildSimpleComment(String themeId, String divcol, String content) {
        // Only theme, divcol and content are set. parentId, parentDivcol, replyId and replyDivcol
        // keep their defaults.
        CommentResult comment = new CommentResult();
        // Same order and submit path as buildComment; only the set of fields differs.
        comment.setThemeId(themeId);
        comment.setDivcol(divcol);
        comment.setContent(content);
        submitComment(comment);
    }
}
