/*
 * Loads paged top-level comments of a theme and paged replies under one comment, and reports both
 * to a CommentLoaderView. Each method builds a CircleApi request, runs it on the io scheduler,
 * observes it on the main thread, and unwraps the PageItem records before calling the view. The
 * page number sets the fresh flag: page 1 is reported as true and any other page as false. Only
 * the top-level load calls finish; the reply load does not.
 */
package app.circle;

import android.content.Context;

import com.selveno.bdconnector.entity.PageItem;
import com.selveno.bdconnector.entity.Result;

import java.util.List;

import b3.ApiClient;
import b3.ApiObserver;
import c3.BaseCallback;

/**
 * 评论加载器
 * 用于加载帖子的评论
 */
public class CommentLoader {

    /**
     * Extends BaseCallback, whose error and finish methods the loader also calls.
     */
    public interface CommentLoaderView extends BaseCallback {
        /**
         * isFresh is true only when pageNum was 1.
         */
        void onComments(List comments,boolean isFresh);
        /**
         * parentId is echoed back so the view can tell which comment the replies belong to; first
         * is true only when pageNum was 1.
         */
        void onChildComments(String parentId,List comments,boolean first);
    }

    public final Context context;
    public final CommentLoaderView view;

    public CommentLoader(Context context, CommentLoaderView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 加载评论
     * @param themeId 主题ID
     * @param divcol 栏目ID
     * @param pageNum 页码
     * @param pageSize 每页大小
     */
    public void loadCommentsPage(String themeId, String divcol, int pageNum, int pageSize) {
            ApiClient.getInstance(context)
                    .getRetrofit(false, false)
                    .create(CircleApi.class)
                    .getCommentList(themeId, divcol, pageNum, pageSize)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver(context) {
                        @Override
                        public void handleResult(Object data) {
                            Result result = (Result) data;
                            // A 200 with null data takes the error branch, so error receives code
                            // 200 and the server message.
                            if (result.getCode() == 200 && result.getData() != null) {
                                if (view != null) {
                                    // pageNum is captured from the method argument: pageNum 1
                                    // gives true, pageNum 2 gives false.
                                    view.onComments(((PageItem) result.getData()).getRecords(), pageNum == 1);
                                }
                            } else {
                                if (view != null) {
                                    view.error(result.getCode(), result.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            // This is the only signal that a top-level load is over; the reply
                            // load sends none.
                            if (view != null) {
                                view.finish();
                            }
                        }
                    });
    }

    /**
     * 加载子评论
     * @param parentId 父评论ID
     * @param divcol 栏目ID
     * @param pageNum 页码
     * @param pageSize 每页大小
     */
    public void loadChildComments(String parentId, String divcol, int pageNum, int pageSize) {
            // parentId is sent as the query parameter id.
            ApiClient.getInstance(context)
                    .getRetrofit(false, false)
                    .create(CircleApi.class)
                    .getCommentChild(parentId, divcol, pageNum, pageSize)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver(context) {
                        @Override
                        public void handleResult(Object data) {
                            Result result = (Result) data;
                            // Same null check as the top-level load, so a 200 without data is
                            // reported through error.
                            if (result.getCode() == 200 && result.getData() != null) {
                                if (view != null) {
                                    view.onChildComments(parentId,((PageItem) result.getData()).getRecords(), pageNum == 1);
                                }
                            } else {
                                if (view != null) {
                                    view.error(result.getCode(), result.getMsg());
                                }
                            }
                        }

                        // Empty, so no finish follows a reply load, unlike loadCommentsPage.
                        @Override
                        public void onFinish() {

                        }
                    });
}
}
