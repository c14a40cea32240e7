/*
 * Shows a paged comment list inside a scroll view with pull-to-refresh and load-more, backed by a
 * RecordListPresenter. loadComments stores the target and restarts at page 1; refresh reloads the
 * same target, and load-more requests the next page. The presenter's showRecords callback replaces
 * or appends rows by page, advances page when rows arrive, and toggles the empty view and
 * load-more, while finish stops both spinners. No request is made until a target has been set.
 */
package com.renmeno.bdwenlv.views;

import toast.ToastUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.adapter.CommentAdapter;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import app.circle.RecordListPresenter;

public class VideoPageScrollView extends LinearLayout implements OnRefreshListener, OnLoadMoreListener {


    public NestedScrollView scrollView;
    public TextView titleView;
    public RecyclerView commentList;
    public NoCommentView noCommentView;
    public CommentAdapter adapter;
    public CustomSmartRefreshLayout refreshLayout;

    /**
     * Next page to request; it advances only after a non-empty result.
     */
    public int page = 1;
    public int pageSize = 10;
    public RecordListPresenter loader;

    public String targetId;
    public String targetType;


    public VideoPageScrollView(Context context) {
        this(context, null);
    }

    public VideoPageScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPageScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VideoPageScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.wl_view_video_page_scroll, this);

        commentList = findViewById(R.id.comment_list);
        scrollView = findViewById(R.id.out_scroll);
        refreshLayout = findViewById(R.id.refresh);
        noCommentView = findViewById(R.id.no_comment);
        titleView = findViewById(R.id.comment_title);

        adapter = new CommentAdapter(context);
        commentList.setLayoutManager(new LinearLayoutManager(context));
        commentList.setAdapter(adapter);

        loader = new RecordListPresenter(context, null, new RecordListPresenter.RecordListView() {
            @Override
            public void showRecords(List items) {
                // Example: loadComments sets page 1, 10 rows replace the list and page becomes 2,
                // and the next load-more asks for page 2 and appends.
                if (page == 1) {
                    adapter.setComments(items);
                } else {
                    adapter.addComments(items);
                }
                // Advance to the next page only when this one returned items
                if (items.size() > 0) {
                    page++;
                }
                // page has already been advanced, so this is true only when the first page came
                // back empty; an empty later page keeps the rows and leaves load-more on.
                if (page == 1 && items.size() == 0) {
                    noCommentView.setVisibility(VISIBLE);
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    noCommentView.setVisibility(GONE);
                    refreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void error(int code, String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void finish() {
                // Both are stopped because one callback serves both refresh and load-more
                // requests.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Without a target the spinner is ended at once, since no presenter call would reach
        // finish.
        if (targetId == null || targetType == null) {
            this.refreshLayout.finishLoadMore();
            return;
        }
        // targetType is only checked for null here; the request takes targetId, page and pageSize.
        loader.loadRecords(targetId, page, pageSize);
    }

    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        if (targetId == null || targetType == null) {
            this.refreshLayout.finishRefresh();
            return;
        }
        loadComments(targetId, targetType);
    }

    public void scrollToTop() {
        // Scrolls to the comment title's top offset as measured within its parent.
        scrollView.scrollTo(0, titleView.getTop());
    }

    public void loadComments(String targetId, String targetType) {
        this.targetId = targetId;
        this.targetType = targetType;
        page = 1;
        loader.loadRecords(targetId, page, pageSize);
    }

}
