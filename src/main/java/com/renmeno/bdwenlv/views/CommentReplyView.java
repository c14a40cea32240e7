/*
 * Bottom-sheet dialog that lists the comments on one content item, pages through them, and posts
 * top-level comments or replies. A CommentLoader fills the CommentDialogFirstAdapter through its
 * view callback and advances pageIndex only when a page returns items. A CommentSubmitter posts
 * the text typed into an InputTextMsgDialog and, on success, reloads either the top-level list or
 * one parent's replies. Pull-to-refresh and load-more both reuse the stored contentId and
 * contentType, so loadComments must run first to set them; the loader's finish callback stops both
 * refresh animations.
 */
package com.renmeno.bdwenlv.views;

import toast.ToastUtils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import c3.ActionCallback;

import com.selveno.bdviews.dialog.BaseDialog;
import com.selveno.bdviews.dialog.InputTextMsgDialog;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.adapter.CommentDialogFirstAdapter;
import com.renmeno.bdwenlv.entity.CommentItem;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import router.AccountRouter;

import login.LoginManager;

import java.util.List;

import t7.CommentResult;
import app.circle.CommentLoader;
import app.circle.CommentSubmitter;

public class CommentReplyView extends BaseDialog
        implements OnLoadMoreListener, OnRefreshListener {

    public final Context context; // 上下文对象

    public CommentLoader commentPresenter; // 评论数据加载器
    public CommentSubmitter replyPresenter; // 评论提交器（负责发送评论）

    public RecyclerView recyclerView; // 评论列表容器
    public CommentDialogFirstAdapter adapter; // 评论列表适配器
    public CustomSmartRefreshLayout refreshLayout; // 刷新加载组件

    public String contentId; // 当前评论内容的ID
    public String contentType; // 当前评论内容的类型
    /**
     * Next top-level page to request. It starts at 1 and is raised by onComments only when a page
     * returns items, so an empty page is asked for again on the next load-more.
     */
    public int pageIndex = 1; // 当前评论页码（用于分页）
    public int pageSize = 10; // 每页评论数量
    /**
     * Page size for the replies under one comment; it also sizes the reload after a reply is
     * posted.
     */
    public int childPageSize = 5; // 每页子评论数量（用于二级回复）

    /**
     * Built again by showReplyInput for each reply target, and released by dismissInputDialog.
     */
    public InputTextMsgDialog inputDialog; // 输入框弹窗（用于输入评论）

    public CommentReplyView(Context context) {
        super(context, R.style.WLCommentReplyAnimDialog); // 设置对话框样式
        ToastUtils.init(context); // 初始化提示工具类
        this.context = context; // 保存上下文
        // initViews runs in the constructor, so the views, presenters and adapter all exist before
        // show() is called.
        initViews(); // 初始化界面控件
    }

    // 显示输入框
    private void showInputDialog() {
        // inputDialog must already be built; showReplyInput builds it just before calling this.
        inputDialog.show();
    }

    private void dismissInputDialog() {
        if (inputDialog != null) {
            if (inputDialog.isShowing())
                inputDialog.dismiss();
            // The dialog is cancelled after dismiss and the field is nulled, so the next
            // showReplyInput builds a new dialog whose listener captures the new reply target.
            inputDialog.cancel();
            inputDialog = null;
        }
    }

    // 初始化评论的加载器和发送器
    private void initPresenters() {
        // 评论数据加载器
        commentPresenter = new CommentLoader(context, new CommentLoader.CommentLoaderView() {

            @Override
            public void onComments(List items, boolean refresh) {
                // The refresh flag comes from the loader: a full reload replaces the list, and a
                // page load appends to the rows already shown.
                if (refresh) {
                    // 刷新则重置评论列表
                    adapter.setItems(items);
                } else {
                    // 否则追加更多评论
                    adapter.appendItems(items);
                }
                // Example: page 1 returns 10 items, so pageIndex becomes 2; if page 2 then returns
                // nothing, pageIndex stays at 2.
                if (items.size() > 0) {
                    // 仅当有返回评论时才推进页码
                    pageIndex++;
                }
            }

            @Override
            public void onChildComments(String parentId, List items, boolean refresh) {
                // 更新子评论
                adapter.updateChildren(parentId, items, refresh);
            }

            @Override
            public void error(int code, String msg) {
                ToastUtils.show(msg);
            }

            // Both animations are stopped because this same callback ends both a pull-to-refresh
            // and a load-more request.
            @Override
            public void finish() {
                // 结束加载，停止上拉下拉动画
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });

        replyPresenter = new CommentSubmitter(context, new ActionCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The result is cast to CommentResult, and handleResult picks which list to
                // reload.
                handleResult((CommentResult) obj);
            }

            public void handleResult(CommentResult commentResult) {
                ToastUtils.show("发表评论成功");
                // A null parent id means a top-level comment, so all pages loaded so far are
                // fetched again from page 1 in one request; for example, pageIndex 3 and pageSize
                // 10 ask for page 1 with 30 items.
                if (commentResult.getParentId() == null) {
                    // 一级评论刷新
                    commentPresenter.loadCommentsPage(contentId, contentType, 1, pageIndex * pageSize);
                } else {
                    // 回复了评论，则重新加载其子评论
                    int childrenPage = adapter.getChildrenPage(commentResult.getParentId());
                    // For a reply, the parent's replies are reloaded only if the adapter reports
                    // at least one loaded page for that parent. For example, childrenPage 2 asks
                    // for page 1 with 10 items; with 0, nothing is reloaded.
                    if (childrenPage > 0) {
                        commentPresenter.loadChildComments(commentResult.getParentId(), commentResult.getParentDivcol(), 1, childrenPage * childPageSize);
                    }
                }
            }

            @Override
            public void error(int code, String msg) {
                // Code 102 is shown as accepted and awaiting review, not as a failure.
                if (code == 102) {
                    ToastUtils.show("提交成功，请耐心等待审核");
                } else {
                    ToastUtils.show(msg);
                }
            }

            // This callback does not close the input dialog.
            @Override
            public void finish() {
            }
        });
    }


    // 初始化评论界面组件
    private void initViews() {
        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.dialog_wl_circle_comment); // 加载评论界面布局

        // 评论主体布局容器
        LinearLayout rootLayout = findViewById(R.id.rootLayout);

        // 设置评论对话框的高度为70%屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // The cast truncates; for example, a screen height of 2340 px gives a dialog height of
        // 1638 px.
        int dialogHeight = (int) (screenHeight * 0.7); // 70%高度
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight); // 重新设置布局参数
        rootLayout.setLayoutParams(layoutParams); // 更新视图高度

        // 获取关闭按钮和评论列表
        ImageView ivClose = findViewById(R.id.dialog_bottomsheet_iv_close);
        recyclerView = findViewById(R.id.dialog_bottomsheet_rv_lists);

        // 获取“写评论”提示区域
        RelativeLayout rl_comment = findViewById(R.id.rl_comment);
        refreshLayout = findViewById(R.id.dialog_comment_refresh); // 获取刷新布局

        setupWindow(true, Gravity.BOTTOM); // 设置对话框显示在底部

        // The listeners are attached before initPresenters runs, but a user can only trigger a
        // refresh after construction, by which time commentPresenter is set.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        // The presenters are created before the adapter; their callbacks only touch adapter when
        // results arrive.
        initPresenters(); // 初始化评论相关加载器
        ivClose.setOnClickListener(this::onCloseClick); // 关闭按钮点击事件
        rl_comment.setOnClickListener(this::onReplyClick); // 点击“写评论”区域时触发输入框

        adapter = new CommentDialogFirstAdapter(context); // 初始化适配器

        // 设置评论区域的监听回调
        adapter.setListener(new CommentDialogFirstAdapter.OnCommentActionListener() {
            @Override
            public void onUserClick(String userId) {
                AccountRouter.openUserPage(context, userId); // 打开用户页面
            }

            // Asks for the reply page after the one the adapter reports for this item; for
            // example, childrenPage 1 loads page 2 with 5 items.
            @Override
            public void onMoreRepliesClick(CommentItem item) {
                // 加载更多子评论
                commentPresenter.loadChildComments(
                        item.getId(), item.getDivcol(), item.getChildrenPage() + 1, childPageSize);
            }

            @Override
            public void onItemClick(CommentItem item) {
                // 点击评论条目后触发输入
                showReplyInput(item);
            }
        });

        // A fixed size lets the list skip re-measuring itself when its items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext())); // 使用线性布局
        configureAnimator(recyclerView); // 禁用动画
        recyclerView.setAdapter(adapter); // 设置评论适配器
    }

    // 点击“写评论”后触发输入评论
    private void onReplyClick(View view) {
        // Logged-out users are sent to login and no input opens; the item-click path calls
        // showReplyInput without this check.
        if (!LoginManager.getInstance(context).isLoggedIn()) {
            AccountRouter.toLogin(context);
            ToastUtils.show("请先登录");
        } else {
            showReplyInput(null);
        }
    }

    // 关闭对话框
    private void onCloseClick(View view) {
        dismiss();
    }

    // 加载指定内容ID和类型的评论数据
    public void loadComments(String contentId, String contentType) {
        this.contentId = contentId;
        this.contentType = contentType;
        pageIndex = 1;
        commentPresenter.loadCommentsPage(contentId, contentType, 1, pageSize); // 加载第一页评论
    }

    // 上拉加载更多评论
    @Override
    public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Asks for pageIndex, which onComments has already moved past the last non-empty page.
        commentPresenter.loadCommentsPage(contentId, contentType, pageIndex, pageSize); // 加载下一页
    }

    // 下拉刷新评论
    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // pageIndex is reset before the request, so a non-empty first page moves it to 2.
        pageIndex = 1; // 页码重置
        commentPresenter.loadCommentsPage(contentId, contentType, 1, pageSize); // 加载最新评论
    }

    /**
     * Sets every item animation duration to zero so list updates appear at once. Returns early on
     * a null list. The cast relies on the animator being a SimpleItemAnimator, which the default
     * DefaultItemAnimator is.
     */
    public void configureAnimator(RecyclerView recycler) {
        if (recycler == null) {
            return;
        }
        recycler.getItemAnimator().setAddDuration(0); // 添加动画为0
        recycler.getItemAnimator().setChangeDuration(0); // 改变动画为0
        recycler.getItemAnimator().setMoveDuration(0); // 移动动画为0
        recycler.getItemAnimator().setRemoveDuration(0); // 删除动画为0
        ((SimpleItemAnimator) recycler.getItemAnimator()).setSupportsChangeAnimations(false); // 禁用变化动画
    }

    // 弹出输入框用于写评论（顶级或回复）
    public final void showReplyInput(final CommentItem replyTo) {
        // Dismissing first leaves inputDialog null, so the check below always builds a new dialog
        // bound to this replyTo.
        dismissInputDialog();
        if (inputDialog == null) {
            inputDialog = new InputTextMsgDialog(getContext(), com.selveno.bdviews.R.style.asdk_dialog_center);
            inputDialog.setOnTextSendListener(new InputTextMsgDialog.TextSendListener() {
                @Override
                public void onTextSend(String msg) {
                    // There are three cases. A null target posts a top-level comment. A target
                    // with both a parent id and a parent divcol is itself a reply, so the post
                    // goes under its parent and names the target. Any other target is top-level
                    // and is passed as both the parent and the target.
                    if (replyTo == null) {
                        // 发送一级评论
                        replyPresenter.buildSimpleComment(contentId, contentType, msg);
                    } else if (replyTo.getParentId()!=null && replyTo.getParentDivcol()!=null) {
                        // 回复子评论，带上其父评论
                        replyPresenter.buildComment(contentId, contentType, msg,
                                replyTo.getParentId(),
                                replyTo.getParentDivcol(),
                                replyTo.getId(),
                                replyTo.getDivcol());
                    } else {
                        // 回复一级评论
                        replyPresenter.buildComment(contentId, contentType, msg,
                                replyTo.getId(),
                                replyTo.getDivcol(),
                                replyTo.getId(),
                                replyTo.getDivcol());
                    }
                }

                // Closing the input without sending needs no action here.
                @Override
                public void dismiss(String msg) {
                }
            });
        }
        showInputDialog();
    }
}
