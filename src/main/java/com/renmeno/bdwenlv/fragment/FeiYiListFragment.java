/*
 * Shows a vertically scrolling, paged list filtered by a type from the arguments plus an optional
 * city and search text. initView binds the views, and initData sets up the list and loads page 1.
 * Pull-to-refresh, load-more and search all lead into loadData. One presenter is built lazily and
 * reused; its callback replaces the list on page 1, appends on later pages, and moves the shared
 * page counter forward. The finish callback sets the no-data image, both refresh indicators and
 * the loading view.
 */
package com.renmeno.bdwenlv.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.circle.FilteredListPresenter;

import toast.ToastUtils;

import c3.ContentCallback;

import com.selveno.bdviews.adapter.decoration.VertSpaceItemDecoration;
import com.selveno.bdviews.loading.LoadingView;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.adapter.FeiYiAdapter;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import screen.StateHelper;

public class FeiYiListFragment extends WListBaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private CustomSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FeiYiAdapter adapter;
    private LoadingView loadingView;
    private ImageView noDataView;
    private FilteredListPresenter presenter;
    private int type;

    /**
     * Next page to request. initData and onRefresh reset it to 1, and only a non-empty result
     * moves it forward.
     */
    private int page = 1;
    private final int pageSize = 10;

    /**
     * -1 stands for no city filter; loadData sends it to the presenter as null.
     */
    private int cityId = -1;
    private String searchText = "";

    /**
     * Needs the views bound by initView, because it uses refreshLayout and recyclerView directly.
     * Registering this fragment as both listeners sends pull-down to onRefresh and pull-up to
     * onLoadMore.
     */
    private void initRecyclerView() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeiYiAdapter(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VertSpaceItemDecoration(8));
    }

    /**
     * Only type is stored at creation; search adds cityId and searchText to the same bundle later.
     */
    public static FeiYiListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        FeiYiListFragment fragment = new FeiYiListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feiyi_list;
    }

    @Override
    public void initParams(Bundle arguments) {
        // Each read falls back to the field's current value, so a missing key keeps the defaults
        // (-1 city, empty text).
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
        // The adapter exists only after initData, so a width change that arrives earlier is
        // dropped.
        if (adapter != null && activity != null) {
            adapter.setContainerWidth(StateHelper.getWideScreenWidth(activity));
        }
    }

    @Override
    public void onNarrowScreen() {
        if (adapter != null && activity != null) {
            adapter.setContainerWidth(StateHelper.getNarrowScreenWidth(activity));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the filter in both the fields and the arguments. Once the views are bound,
     * autoRefresh fires onRefresh, which starts again at page 1 with the new filter. Before that,
     * only the stored values change.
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

    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Resetting page first makes the callback replace the list instead of appending to it.
        page = 1;
        loadData();
    }

    public final void loadData() {
        if (presenter == null) {
            // Created once. The callback reads page and adapter when results arrive, not when the
            // request is made.
            presenter = new FilteredListPresenter(activity, this, new ContentCallback() {
                @Override
                public void onSuccess(List list) {
                    if (list == null) {
                        return;
                    }
                    // Example: the first load returns 10 items, so the list is set and page
                    // becomes 2.
                    if (page == 1) {
                        adapter.setArticles(list);
                    } else {
                        adapter.appendArticles(list);
                    }
                    // A load-more that returns 0 items leaves page unchanged, so the next pull
                    // asks for the same page again.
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
                    // Shows the no-data image only if the adapter holds nothing after this
                    // request, and stops whichever indicator, refresh or load-more, started it.
                    noDataView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    loadingView.hide();
                }
            });
        }
        // The boxed conditional turns the -1 sentinel into null and passes any real city id as an
        // Integer.
        presenter.loadFiltered(type, cityId == -1 ? null : cityId, searchText, page, pageSize);
    }
}
