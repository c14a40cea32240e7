/*
 * Sends likes, theme deletions and user follows, and reports each outcome to one FollowActionView.
 * Like and follow each guard against repeated taps with a boolean that is set before the request
 * and cleared only in the observer's onFinish. A second call while the flag is set is refused with
 * error code 0 and a fixed message. Requests run on the io scheduler and results arrive on the
 * main thread. A successful follow also posts a FollowSuccessEvent on the default EventBus before
 * the view is told.
 */
package app.circle;

import android.content.Context;

import com.selveno.bdconnector.entity.CommonParam;
import com.selveno.bdconnector.entity.Result;
import com.selveno.bdprofile.entity.FollowParam;

import b3.ApiClient;
import b3.ApiObserver;
import c3.BaseCallback;
import event.FollowSuccessEvent;
import p4.FollowApi;

import org.greenrobot.eventbus.EventBus;

/**
 * 关注操作帮助类
 * 用于处理点赞和关注功能的业务逻辑
 */
public class FollowActionHelper {

    /**
     * 点赞操作的回调接口
     */
    public interface FollowActionView extends BaseCallback {
        /**
         * liked is the value the caller passed into likeTheme, echoed back unchanged; the response
         * does not set it.
         */
        void onLiked(String themeId, String divcol, boolean liked); // 点赞成功回调
        void onDeleted(String themeId);
        /**
         * isFollowed is likewise the caller's value echoed back.
         */
        void onFollowed(String userId, boolean isFollowed);         // 关注成功回调
    }


    public final Context context;
    public final FollowActionView view;

    //防止重复操作的标志位
    public boolean liking = false;
    /**
     * The two flags are independent, so a like and a follow can be in flight together. deleteTheme
     * uses neither flag and has no repeat guard.
     */
    public boolean following = false;

    public FollowActionHelper(Context context, FollowActionView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 点赞或取消点赞
     * @param themeId 主题ID
     * @param divcol 类别
     * @param liked 是否已点赞
     */
    public void likeTheme(String themeId, String divcol, boolean liked) {
        // 防止重复操作
        if (liking) {
            // A refused call still reaches error, with code 0, and sends no request.
            if (view != null) {
                view.error(0, "请不要频繁操作");
            }
            return;
        }
        // Set before sending, so a tap while the request is running hits the check above.
        liking = true;

        // 准备请求参数
        CommonParam commonParam = new CommonParam();
        // The like body carries only id and divcol; liked is not sent.
        commonParam.setId(themeId);
        commonParam.setDivcol(divcol);

        // 发送点赞请求
        ApiClient.getInstance(context)
                .getRetrofit(false, false)
                .create(CircleApi.class)
                .like(commonParam)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {
                    @Override
                    public void handleResult(Object data) {
                        Result result = (Result) data;
                        if (result.getCode() == 200) {
                            if (view != null) {
                                view.onLiked(themeId, divcol, liked);
                            }
                        } else {
                            if (view != null) {
                                view.error(result.getCode(), result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This is the only place liking is cleared; until it runs, every likeTheme
                        // call is refused.
                        liking = false;
                    }
                });
    }

    /**
     * 删除主题
     * @param themeId 主题ID
     * @param divcol 类别
     */
    public void deleteTheme(String themeId, String divcol) {

        // 发送删除请求
        ApiClient.getInstance(context)
                .getRetrofit(false, false)
                .create(CircleApi.class)
                .deleteTheme(themeId,divcol)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {
                    @Override
                    public void handleResult(Object data) {
                        Result result = (Result) data;
                        // Success reports only themeId; divcol is not passed back.
                        if (result.getCode() == 200) {
                            if (view != null) {
                                view.onDeleted(themeId);
                            }
                        } else {
                            if (view != null) {
                                view.error(result.getCode(), result.getMsg());
                            }
                        }
                    }

                    // Nothing to clear, because deleteTheme sets no flag.
                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 关注或取消关注用户
     * @param userId 用户ID
     * @param isFollowed 是否已关注
     */
    public void followUser(String userId, boolean isFollowed) {
        // 防止重复操作
        if (following) {
            if (view != null) {
                // Same refusal as for likes: code 0, fixed message, no request.
                view.error(0, "请不要频繁操作");
            }
            return;
        }
        // Set before sending, so a second follow while this one is running is refused.
        following = true;

        // 准备请求参数
        FollowParam followParam = new FollowParam();
        // Only the user id is sent. isFollowed is not part of the request, so follow and unfollow
        // use the same call.
        followParam.setUserId(userId);

        ApiClient.getInstance(context)
                .getRetrofit(false, false)
                .create(FollowApi.class)
                .follow(followParam)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {
                    @Override
                    public void handleResult(Object data) {
                        Result result = (Result) data;
                        if (result.getCode() == 200) {
                            // Posted only on code 200 and before the view callback, so EventBus
                            // subscribers hear of the change even when view is null.
                            EventBus.getDefault().post(new FollowSuccessEvent());
                            if (view != null) {
                                view.onFollowed(userId, isFollowed);
                            }
                        } else {
                            if (view != null) {
                                view.error(result.getCode(), result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This is the only place following is cleared; until it runs, every
                        // followUser call is refused.
                        following = false;
                    }
                });
    }
}
