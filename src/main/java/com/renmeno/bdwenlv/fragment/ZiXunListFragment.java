/*
 * Shows a paged list of articles filtered by a type, an optional city and a search text, with
 * pull-to-refresh and load-more. The filter comes from the fragment arguments in initParams.
 * initView binds the views, and initData then wires the list and issues the first load. Every load
 * goes through one lazily built FilteredListPresenter. Its callback replaces or appends items
 * depending on page, and advances page only after a non-empty result. In finish it shows the empty
 * view if needed, ends both refresh states and fades out the loading view; search stores a new
 * filter and asks the refresh layout to reload.
 */
package com.renmeno.bdwenlv.fragment;

import toast.ToastUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.circle.FilteredListPresenter;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import c3.ContentCallback;

import com.selveno.bdviews.adapter.decoration.DividerLine;
import com.selveno.bdviews.loading.LoadingView;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.adapter.ArticleAdapter;
import com.renmeno.bdwenlv.entity.Article;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import screen.StateHelper;

/**
 * 资讯列表
 */
public class ZiXunListFragment extends WListBaseFragment
    implements OnRefreshListener, OnLoadMoreListener
{

    private int type;
    /**
     * -1 means no city filter, and loadArticles sends null for it instead of a number.
     */
    private int cityId = -1;
    private String searchText = "";
    private CustomSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ArticleAdapter adapter;
    private LoadingView loadingView;
    private FilteredListPresenter articleRequest;
    private ImageView noDataView;

    /**
     * Next page to request: set to 1 by initData and onRefresh and raised only in onSuccess, so
     * after page 1 returns 10 items it becomes 2 and the next load-more asks for page 2.
     */
    private int page = 1;
    private final int pageSize = 10;
    /**
     * The same list instance is handed to the adapter in setupList; later content changes go
     * through setArticles and addArticles.
     */
    private final List<Article> articles = new ArrayList<>();

    public static ZiXunListFragment newInstance(int type)
    {
        Bundle args = new Bundle();
        // Only the type is stored here; cityId and searchText keep their field defaults until
        // search writes them into the arguments.
        args.putInt("type", type);
        ZiXunListFragment fragment = new ZiXunListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initParams(Bundle arguments) {
        // The current field values are the defaults, so a missing key keeps -1 for the city and an
        // empty search text.
        type = arguments.getInt("type", type);
        cityId = arguments.getInt("cityId", cityId);
        searchText = arguments.getString("searchText", searchText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zixun_list;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView(@NonNull View view) {
        refreshLayout = view.findViewById(R.id.article_refresh);
        recyclerView = view.findViewById(R.id.article_list);
        loadingView = view.findViewById(R.id.loading);
        noDataView = view.findViewById(R.id.no_data);
    }

    @Override
    public void initData() {
        page = 1;
        // setupList must run before loadArticles, because the callback uses adapter, refreshLayout
        // and the listeners set there.
        setupList();
        loadArticles();
    }

    private void setupList() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ArticleAdapter(articles, activity);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerLine(activity, 12));
    }

    private void loadArticles() {
        // The presenter and its callback are built once and reused; the callback reads page when a
        // result arrives, not when the request was made.
        if (articleRequest == null) {
            articleRequest = new FilteredListPresenter(activity, this, new ContentCallback(){
                @Override
                public void onSuccess(List list) {
                    // A null list leaves both the adapter and page untouched.
                    if (list == null) {
                        return;
                    }

                    // Page 1 replaces the adapter content, as a refresh does, and any later page
                    // is appended.
                    if (page == 1) {
                        adapter.setArticles(list);
                    } else {
                        adapter.addArticles(list);
                    }

                    // An empty page leaves page as it is, so the next load-more asks for the same
                    // page again.
                    if (list.size() > 0){
                        page++;
                    }
                }

                @Override
                public void error(int code, String msg) {
                    ToastUtils.show(msg);
                }

                @Override
                public void finish() {
                    // The count is read after the set or add, so a first page with no items shows
                    // the no-data image.
                    noDataView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);//显示 无数据布局
                    // Both states are ended, because the callback does not know whether a refresh
                    // or a load-more started this request.
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();

                    // 隐藏主Loading
                    loadingView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view is set to GONE only when the 500 ms fade ends, so it stays
                            // visible while fading and then stops taking layout space.
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }

        // cityId is boxed or replaced with null: -1 sends null, and 5 sends 5.
        articleRequest.loadFiltered(type, cityId == -1 ? null : cityId, searchText, page, pageSize);
    }

    @Override
    public void onWideScreen() {
        // Width changes before initData has built the adapter, or while no activity is attached,
        // are ignored.
        if(adapter != null && activity != null){
            adapter.setScreenWidth(StateHelper.getScreenWidth(activity));
        }
    }

    @Override
    public void onNarrowScreen() {
        if(adapter != null && activity != null){
            adapter.setScreenWidth(StateHelper.getNarrowScreenWidth(activity));
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more uses the current page, which the last non-empty result already advanced.
        loadArticles();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Going back to page 1 makes the result replace the list instead of adding to it.
        page = 1;
        loadArticles();
    }

    @Override
    public void search(String keyword, int cityId) {
        this.searchText = keyword;
        this.cityId = cityId;
        // Kept in the arguments as well, so a page the system recreates keeps the search.
        getArguments().putInt("cityId", cityId);
        getArguments().putString("searchText", searchText);
        // Before views are bound, the new filter is only stored, and the first load in initData
        // uses it.
        if(refreshLayout != null){
            refreshLayout.autoRefresh();
        }
    }
}
