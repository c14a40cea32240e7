package com.selveno.bdarticles.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c3.ContentCallback;

import com.selveno.bdarticles.R;
import com.selveno.bdarticles.adapter.SearchArticleAdapter;
import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import loader.SearchLoader;

import toast.ToastUtils;

/**
 * 文章搜索fragment
 */
public class ArticleSearchFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {


    private RecyclerView searchList;
    private CustomSmartRefreshLayout searchRefreshLayout;
    private SearchLoader searchLoader;
    private String searchText;
    private TextView noInfoView;

    private SearchArticleAdapter searchAdapter;

    private int page = 1;
    private int pageSize = 20;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_article_search;
    }

    @Override
    public void initView(View rootView) {
        searchList = rootView.findViewById(R.id.search_list);
        searchRefreshLayout = rootView.findViewById(R.id.search_refresh);
        noInfoView = rootView.findViewById(R.id.no_info);
    }

    @Override
    public void initListener() {

    }

    /**
     * Page is reset to 1 before any request, so the first response replaces the list instead of
     * appending to it.
     */
    @Override
    public void initData() {
        page = 1;
        searchAdapter = new SearchArticleAdapter(hostActivity);
        searchList.setAdapter(searchAdapter);
        searchList.setLayoutManager(new LinearLayoutManager(hostActivity));
        searchRefreshLayout.setOnLoadMoreListener(this);
        searchRefreshLayout.setOnRefreshListener(this);
        searchRefreshLayout.autoRefresh();
    }

    @Override
    public void initParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString("text");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString("text");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text", searchText);
    }

    public static ArticleSearchFragment newInstance(String searchText){
        ArticleSearchFragment fragment = new ArticleSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", searchText);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The refresh layout exists only after initView. Earlier calls just store the text, which the
     * first load then uses.
     */
    @Override
    public void onSearch(String searchText){
        this.searchText = searchText;
        if (searchRefreshLayout != null) {
            searchRefreshLayout.autoRefresh();
        }
    }

    /**
     * Page 1 makes the success callback replace the results rather than append them.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadSearchResults();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        loadSearchResults();
    }

    public final void loadSearchResults(){
        if (hostActivity == null) {
            return;
        }
        // The loader and its callback are created once and reused. The callback reads page when
        // the response arrives, so page must not change while a search is in flight.
        if (searchLoader == null) {
            searchLoader = new SearchLoader(hostActivity, this, new ContentCallback() {
                @Override
                public void success(@NonNull List data) {
                    // Page advances only on non-empty results. E.g. page 2 returning 20 items
                    // moves to 3; an empty page 2 stays at 2, and the next load-more repeats it.
                    if (page == 1) {
                        searchAdapter.setData(data);
                    } else {
                        searchAdapter.addData(data);
                    }
                    if (data.size() > 0) {
                        page ++;
                    }
                }

                @Override
                public void error(int statusCode, @NonNull String message) {
                    ToastUtils.show(message);
                }

                @Override
                public void finish() {
                    searchRefreshLayout.finishRefresh();
                    searchRefreshLayout.finishLoadMore();
                    // The empty hint is only ever made visible here.
                    if (searchAdapter.getItemCount() == 0) {
                        noInfoView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Requests pageSize (20) results for the stored text at the current page.
        searchLoader.search(searchText, page, pageSize);
    }
}
