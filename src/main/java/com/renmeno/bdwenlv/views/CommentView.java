/*
 * Bottom-sheet dialog that lists the comments for one content id and posts new ones. onCreate
 * binds the views, then initViews builds the adapter, a ReportPresenter for posting and a
 * RecordListPresenter for loading, and starts the first load. The loading flag, cleared by the
 * loader's finish callback, lets only one load run at a time, and page advances only when a page
 * returns items. Scrolling to the last row loads the next page; a successful post resets to page
 * 1, reloads, notifies the listener and posts a CommentEvent on the default EventBus.
 */
package com.renmeno.bdwenlv.views;

import toast.ToastUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdviews.dialog.BaseDialog;
import com.selveno.bdviews.dialog.InputTextMsgDialog;
import com.selveno.bdviews.image.BaseImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.adapter.ShortVideoCommentAdapter;

import router.AccountRouter;

import com.selveno.bdconnector.data.AccountStore;

import java.util.ArrayList;
import java.util.List;

import event.CommentEvent;

import app.circle.RecordListPresenter;
import app.circle.ReportPresenter;

public class CommentView extends BaseDialog {
    // 评论列表区域
    public RecyclerView recyclerView;
    public ShortVideoCommentAdapter adapter;
    public LinearLayoutManager layoutManager;

    // 无评论提示视图
    public TextView noRemarkView;

    // 发评论按钮
    public TextView remarkText;

    // 关闭按钮
    public BaseImageView closeButton;

    // 控制加载状态和页码
    public boolean loading = false;
    /**
     * Next page to request; a successful post sets it back to 1.
     */
    public int page = 1;

    // 内容ID
    public final String contentId;

    // 上下文
    public final Context context;

    // 输入评论弹窗
    public InputTextMsgDialog inputDialog;

    // 当前滚动偏移量
    public int scrollOffset;

    // 回调接口
    public OnCommentPostedListener listener;

    // 评论数据
    public final List comments = new ArrayList<>();

    // 评论提交器
    public ReportPresenter commentSender;

    // 评论加载器
    public RecordListPresenter commentLoader;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param id      内容ID
     */
    public CommentView(@NonNull Context context, String id) {
        // No views are built here; they are bound in onCreate, so the view fields stay null until
        // the dialog is created.
        super(context, R.style.WLBottomSheetDialogStyle);
        this.contentId = id;
        ToastUtils.init(context);
        this.context = context;
    }

    /**
     * 显示输入框
     */
    private void showInput() {
        inputDialog.show();
    }

    /**
     * 提交评论内容
     *
     * @param msg 评论文本
     */
    private void sendComment(String msg) {
        // Opens the login page, and sends nothing, when no token is stored.
        if (TextUtils.isEmpty(AccountStore.getToken(getContext()))) {
            AccountRouter.toLogin(getContext());
            return;
        }
        // The content id and message go to the presenter, and its onReported callback handles
        // success.
        commentSender.submitReport(contentId, msg);
    }

    /**
     * 释放输入弹窗资源
     */
    private void releaseInputDialog() {
        if (inputDialog != null) {
            if (inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
            // The dialog is cancelled and the field nulled, so showInputFor always builds a new
            // dialog.
            inputDialog.cancel();
            inputDialog = null;
        }
    }

    /**
     * 初始化评论视图和逻辑
     */
    private void initViews() {
        // This runs from onCreate after recyclerView is bound, which setLayoutManager below needs.
        // The adapter is given the comments list as its data.
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new ShortVideoCommentAdapter(comments, getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setupScrollListener();

        // 初始化评论发送器
        commentSender = new ReportPresenter(getContext(), null, new ReportPresenter.ReportView() {

            @Override
            public void error(int code, String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void onReported() {
                // The input closes only on success; on an error it stays open and the message is
                // shown.
                releaseInputDialog();
                ToastUtils.show("发表评论成功");
                page = 1; // 重置分页
                // If a load is still running, loadComments returns without sending a request, and
                // the list keeps its current rows.
                loadComments(); // 刷新评论列表
                if (listener != null) {
                    listener.onCommentPosted(); // 回调监听
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new CommentEvent(contentId));// 通知其他模块
            }
        });

        // 初始化评论加载器
        commentLoader = new RecordListPresenter(getContext(), null, new RecordListPresenter.RecordListView() {

            @Override
            public void showRecords(List list) {
                // page is 1 on the first load and after a post, so the list is replaced; later
                // pages are appended.
                if (page == 1) {
                    adapter.setComments(list); // 首页
                } else {
                    adapter.addComments(list); // 分页添加
                }
                // Example: page 1 returns 10 items, so page moves to 2. An empty page leaves page
                // unchanged and leaves the empty-state view as it was.
                if (list.size() > 0) {
                    noRemarkView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    page++;
                }
            }

            @Override
            public void finish() {
                // Clearing the flag lets the next scroll-to-end or post start a new load.
                loading = false; // 加载结束
            }

            @Override
            public void error(int code, String msg) {
                ToastUtils.show(msg);
            }
        });


        loadComments();
    }

    /**
     * 加载评论内容
     */
    private void loadComments() {
        // Drops overlapping requests, so repeated scrolls to the end send only one request at a
        // time.
        if (loading) return;
        loading = true;
        commentLoader.loadRecords(contentId, page, 10);
    }

    /**
     * 显示输入框，并获取当前滚动偏移量用于列表滚动回复
     */
    private void showInputFor(View view) {
        // 释放之前的输入框
        releaseInputDialog();

        // 获取view顶部的滚动偏移量
        if (view != null) {
            // getTop is measured from the view's parent, so scrolling by it moves that row toward
            // the top of the list.
            scrollOffset = view.getTop();
            scrollListBy(scrollOffset);  // 用于定位列表到指定评论
        }

        // 创建新的输入框
        if (inputDialog == null) {
            inputDialog = new InputTextMsgDialog(getContext(), com.selveno.bdviews.R.style.asdk_dialog_center);
            inputDialog.setOnTextSendListener(new InputTextMsgDialog.TextSendListener() {

                @Override
                public void dismiss(String msg) {
                    // Scrolls back by the stored amount to undo the shift made when the input
                    // opened; with a null view, the offset is whatever was stored before.
                    scrollListBy(-scrollOffset);
                }

                @Override
                public void onTextSend(String msg) {
                    // 提交评论
                    sendComment(msg);
                }
            });
        }

        showInput();
    }

    /**
     * 设置滚动监听，自动加载更多评论
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滚动，并且滚动到底部，则加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With an empty adapter this returns -1, so -1 + 1 equals 0 and a load still
                    // fires.
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItem + 1 == adapter.getItemCount()) {
                        loadComments();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 滚动列表一定的距离（全局偏移）
     */
    public void scrollListBy(int offset) {
        try {
            // Any exception is caught and printed, so a failed scroll does not interrupt opening
            // or closing the input.
            recyclerView.smoothScrollBy(0, offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置评论发布后的监听器
     */
    public void setListener(OnCommentPostedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wl_short_video_comment_view); // 设置主布局

        // 绑定视图
        recyclerView = findViewById(R.id.recyclerview);
        noRemarkView = findViewById(R.id.no_remark);
        remarkText = findViewById(R.id.remark_text);
        closeButton = findViewById(R.id.close_btn);

        setupWindow(true, Gravity.BOTTOM); // 显示在底部

        remarkText.setOnClickListener(new View.OnClickListener() { // 点击评论输入框
            @Override
            public void onClick(View v) {
                showInputFor(null);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() { // 点击关闭按钮
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // This must come after the findViewById calls, because initViews uses recyclerView and the
        // first load touches noRemarkView.
        initViews(); // 初始化评论视图
    }

    /**
     * 评论发布成功后的回调接口
     */
    public interface OnCommentPostedListener {
        /**
         * Called after a successful post, once the list reload has been requested.
         */
        void onCommentPosted();
    }
}
