/*
 * Sends approve, unapprove and mark-read requests for an article and reports each outcome to an
 * ActionListener with the article id and list position. Each public action builds an ArticleApi
 * Observable and passes it to dispatch. dispatch subscribes either directly or, when an owner was
 * given, bound through AutoDispose to that owner's lifecycle. Both paths share the same handling:
 * success posts a ReadSuccessEvent for reads and then calls the listener, failure passes the code
 * and message on, and finishAction clears busy only for approve types.
 */
package app.circle;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.Result;

import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.core.Observable;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;

import b3.ApiClient;
import b3.ApiObserver;

import event.ReadSuccessEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 阅读页交互帮助类
 * 负责处理文章交互相关的网络请求，如赞同、标记已读等
 */
public class InteractionHelper {

    public final Context context;
    public final ActionListener listener;
    /**
     * May be null; dispatch then uses the unbound subscription.
     */
    public final LifecycleOwner owner;

    public InteractionHelper(Context context, LifecycleOwner owner, ActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.owner = owner;
    }

    /**
     * Guards only approve and toggleApprove; markRead neither checks nor sets it.
     */
    public boolean busy = false; // 标记是否正在执行交互操作，防止重复点击


    /**
     * 赞同 toggle（正向 <-> 取消）
     * @param articleId 文章ID
     * @param currentVote 当前投票值 (1=已赞同，其他=未赞同)
     * @param position 当前文章在列表中的位置
     */
    public void toggleApprove(String articleId, Integer currentVote, int position) {
        // A repeated tap returns silently here, with no error callback, unlike FollowActionHelper.
        if (busy) return; // 如果正在操作，直接返回
        busy = true;
        Observable observable = ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class).toggleApprove(articleId, currentVote);
        // The reported type is the opposite of the current vote: currentVote 1 gives UNAPPROVE,
        // any other value gives APPROVE. currentVote must be non-null, because comparing it with 1
        // unboxes it.
        ActionType actionType = currentVote ==1? ActionType.UNAPPROVE : ActionType.APPROVE;
        dispatch(observable, actionType, articleId, position);
    }

    public void approve(String articleId, int position) {
        if (busy) return; // 如果正在操作，直接返回
        busy = true;
        Observable observable = ApiClient.getInstance(context)
                .getRetrofit()
                .create(ArticleApi.class)
                .approve(articleId);
        // APPROVE, so finishAction clears busy when this request ends.
        dispatch(observable, ActionType.APPROVE,articleId,position);
    }

    /**
     * 标记文章已读
     * @param articleId 文章ID
     */
    public void markRead(String articleId,int position) {
        // No busy check, so several reads can be in flight, even alongside an approve.
        Observable observable = ApiClient.getInstance(context)
                .getRetrofit()
                .create(ArticleApi.class)
                .markRead(articleId);
        dispatch(observable, ActionType.READ,articleId,position);
    }

    // ====================================================================
    //  内部分发与错误处理方法
    // ====================================================================

    /**
     * 根据是否有生命周期拥有者来分发网络请求
     */
    public final void dispatch(Observable observable, ActionType type,String articleId,int position) {
        // owner is final, so one helper always takes the same path.
        if (owner == null) {
            subscribeDirect(observable, type,articleId,position);
        } else {
            subscribeWithLifecycle(observable, type,articleId,position);
        }
    }

    /**
     * 直接订阅（无生命周期管理）
     */
    public final void subscribeDirect(Observable observable, ActionType type,String articleId,int position) {
        // Not bound to any lifecycle, so this subscription is not disposed together with the
        // screen.
        observable
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {
                    @Override
                    public void handleResult(Object data) {
                        Result result = (Result) data;
                        if (result.getCode() == 200) {
                            notifySuccess(type,articleId,position);
                        } else {
                            reportError(result);
                        }
                    }

                    @Override
                    public void onFinish() {
                        finishAction(type);
                    }
                });
    }

    /**
     * 带生命周期管理的订阅
     */
    public final void subscribeWithLifecycle(Observable observable, ActionType type,String articleId,int position) {
        ((ObservableSubscribeProxy) observable
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner)))
        ).subscribe(new ApiObserver(context) {
            // Same handling as subscribeDirect; only how the subscription is disposed differs.
            @Override
            public void handleResult(Object data) {
                Result result = (Result) data;
                if (result.getCode() == 200) {
                    notifySuccess(type,articleId,position);
                } else {
                    reportError(result);
                }
            }

            @Override
            public void onFinish() {
                finishAction(type);
            }
        });
    }

    /**
     * 处理成功结果的回调
     */
    public final void notifySuccess(ActionType type,String articleId,int position) {
        // A counted read is told to the article lists.
        if (type == ActionType.READ) {
            // Posted before the listener call and whether or not a listener is set.
            EventBus.getDefault().post(new ReadSuccessEvent(articleId));
        }
        if (listener != null) {
            listener.onSuccess(type,articleId,position);
        }
    }

    /**
     * 处理错误结果的回调
     */
    public final void reportError(Result result) {
        if (listener != null) {
            listener.error(result.getCode(), result.getMsg());
        }
    }

    /**
     * 收尾工作：清除忙碌标记
     */
    public final void finishAction(ActionType type) {
        // READ passes through the switch untouched, because markRead never sets busy.
        switch (type) {
            // 对于赞同/取消操作，清除忙碌标记
            case APPROVE:
            case UNAPPROVE:
                busy = false;
                break;
        }
    }

    // ====================================================================
    //  内部类定义
    // ====================================================================

    /** 操作类型枚举 */
    public enum ActionType {
        APPROVE,
        READ,
        UNAPPROVE,
    }

    /**
     * 交互操作监听接口
     */
    public interface ActionListener {
        void onSuccess(ActionType actionType, String articleId, int position);
        void error(int code, String msg);
    }
}
