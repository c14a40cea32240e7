/*
 * Shows short videos in a two-column staggered grid, paged and filtered by type, optional city and
 * search text, and opens a player when a card is tapped. Refresh, load-more and search all end in
 * loadData, whose lazily created presenter replaces or appends the adapter's articles and moves
 * page forward. Tapping a card passes the loaded articles, the filter and the paging state to the
 * player. From onCreate to onDestroy the fragment listens on the default EventBus and passes
 * comment and approve events to the adapter.
 */
package com.renmeno.bdwenlv.fragment;

import toast.ToastUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.circle.FilteredListPresenter;

import c3.ContentCallback;

import com.selveno.bdviews.adapter.decoration.SpaceItemDecoration;
import com.selveno.bdviews.loading.LoadingView;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.activity.ShortVideoPlayerActivity;
import com.renmeno.bdwenlv.adapter.ShortVideoAdapter;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import screen.StateHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.ApproveEvent;
import event.CommentEvent;

public class ShiPinListFragment extends WListBaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private CustomSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ShortVideoAdapter adapter;
    private LoadingView loadingView;
    private ImageView noDataView;
    private FilteredListPresenter presenter;
    private int type;

    /**
     * The next page to load, one more than the pages already loaded. It is also handed to the
     * player on item click, which loads its next page from the same number.
     */
    private int page = 1;
    private final int pageSize = 10;

    /**
     * -1 means no city filter; loadData sends it as null.
     */
    private int cityId = -1;
    private String searchText = "";

    /**
     * Uses refreshLayout and recyclerView, so initView must have bound them first.
     */
    private void initRecyclerView() {
        //流式布局
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(9));
        adapter = new ShortVideoAdapter(activity);

        adapter.setClickListener(new ShortVideoAdapter.ShortVideoClickListener() {
            @Override
            public void onItemClick(int index) {
                // Example: after two full pages the adapter holds 20 articles and page is 3.
                // Tapping the fourth card passes index 3 and page 3.
                ShortVideoPlayerActivity.startWithArticles(activity, adapter.getArticles(), type, cityId, page, pageSize, searchText, index);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    public static ShiPinListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        ShiPinListFragment fragment = new ShiPinListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shipin_list;
    }

    @Override
    public void initParams(Bundle arguments) {
        // Each key falls back to the field's current value when it is absent.
        type = arguments.getInt("type", type);
        cityId = arguments.getInt("cityId", cityId);
        searchText = arguments.getString("searchText", searchText);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        page = 1;
        initRecyclerView();
        loadData();
    }

    @Override
    public void initView(View view) {
        refreshLayout = view.findViewById(R.id.article_refresh);
        recyclerView = view.findViewById(R.id.article_list);
        loadingView = view.findViewById(R.id.loading);
        noDataView = view.findViewById(R.id.no_data);
    }

    @Override
    public void onWideScreen() {
        // Dropped until initData has built the adapter.
        if (adapter != null && activity != null) {
            adapter.updateScreenWidth(StateHelper.getWideScreenWidth(activity));
        }
    }

    @Override
    public void onNarrowScreen() {
        if (adapter != null && activity != null) {
            adapter.updateScreenWidth(StateHelper.getNarrowScreenWidth(activity));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check avoids the exception EventBus throws when the same subscriber
        // registers twice. Because registration happens before any view exists, the handlers check
        // adapter for null.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a fragment that is being
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Stores the filter in the fields and the arguments. Once views exist, autoRefresh triggers
     * onRefresh, which reloads from page 1.
     */
    @Override
    public void search(String searchText, int cityId) {
        this.searchText = searchText;
        this.cityId = cityId;
        // Kept in the arguments as well, so a page the system recreates keeps the search.
        getArguments().putInt("cityId", cityId);
        getArguments().putString("searchText", searchText);
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        loadData();
    }

    /**
     * Delivered on the main thread, so the adapter can be changed directly. Skipped while no
     * adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doCommentSuccessEvent(CommentEvent event) {
        if (adapter != null) {
            adapter.onCommentAdded(event);
        }
    }

    /**
     * Same main-thread delivery and null guard as the comment handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doApproveSuccessEvent(ApproveEvent event) {
        if (adapter != null) {
            adapter.onApproveChanged(event);
        }
    }

    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Resetting page first makes the callback replace the articles instead of appending to
        // them.
        page = 1;
        loadData();
    }

    private void loadData() {
        if (presenter == null) {
            // Built once. The callback reads page when results arrive, not when the request is
            // sent.
            presenter = new FilteredListPresenter(activity, this, new ContentCallback() {
                @Override
                public void onSuccess(List list) {
                    if (list == null) {
                        return;
                    }
                    // Page 1 replaces the grid and any later page appends to it.
                    if (page == 1) {
                        adapter.setArticles(list);
                    } else {
                        adapter.addArticles(list);
                    }
                    // An empty page leaves page unchanged, so the next load-more asks for the same
                    // page again.
                    if (list.size() > 0) {
                        page++;
                    }
                }

                @Override
                public void error(int errorCode, String msg) {
                    ToastUtils.show(msg);
                }

                @Override
                public void finish() {
                    noDataView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    // Fades the loading view over 500 ms and only removes it from layout when the
                    // fade ends. Nothing in the shown code restores its alpha afterwards.
                    loadingView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
        // Maps the -1 sentinel to null and passes any other city id as an Integer.
        presenter.loadFiltered(type, cityId == -1 ? null : cityId, searchText, page, pageSize);
    }
}
