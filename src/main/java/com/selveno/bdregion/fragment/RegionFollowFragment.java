/*
 * initView finds the refresh layout and the list. initData sets up a two-column staggered grid,
 * the adapter and a ThemeListLoader, then checks the login. A refresh resets page to 1 before
 * loading, while load-more asks for the current page. The loader callback replaces the items when
 * page is 1 and appends them otherwise, and advances page only after a non-empty answer. Its
 * finish ends both the refresh and the load-more animations.
 */
package com.selveno.bdregion.fragment;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renmeno.bdwenlv.activity.CircleArtDetailsActivity;
import com.renmeno.bdwenlv.adapter.GongLueAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.selveno.bdbase.fragment.CheckLoginFragment;
import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;

import net.taldelia.app.R;

import java.util.List;

import app.circle.ThemeListLoader;
import c3.ContentCallback;
import t7.ThemeListParam;
import toast.ToastUtils;

/**
 * 关注：the posts of the users the logged-in user follows, newest first, a page at a time; a tapped post
 * opens. Without a login the list stays empty until the user logs in.
 */
public class RegionFollowFragment extends CheckLoginFragment implements OnRefreshListener, OnLoadMoreListener {
    private CustomSmartRefreshLayout refreshLayout;
    private RecyclerView list;
    private GongLueAdapter adapter;
    private ThemeListLoader loader;
    /**
     * The number of the next page to request; it starts at 1.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_region_follow;
    }

    @Override
    public void initView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.follow_refresh);
        list = rootView.findViewById(R.id.follow_list);
    }

    @Override
    public void initData() {
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new GongLueAdapter(activity);
        adapter.setClickListener(new GongLueAdapter.GongLueClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap on the item and a tap on its video open the same details screen.
                open(position);
            }

            @Override
            public void onVideoClick(int position) {
                open(position);
            }
        });
        list.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        loader = new ThemeListLoader(activity, new ContentCallback() {
            @Override
            public void onSuccess(List data) {
                // Page 1 means a refresh, so the old posts are dropped rather than kept above the
                // new ones.
                if (page == 1) {
                    adapter.setItems(data);
                } else {
                    adapter.addItems(data);
                }
                // An empty page leaves the counter unchanged, so the next load-more asks for the
                // same page again. After pages 1 and 2, page is 3, and an empty answer keeps it at
                // 3.
                if (data.size() > 0) {
                    page++;
                }
            }

            @Override
            public void error(int code, String msg) {
                // On error only the message is shown; the items and the page counter stay as they
                // were.
                ToastUtils.show(msg);
            }

            @Override
            public void finish() {
                // Both are finished because the callback cannot tell whether a refresh or a
                // load-more started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
        refreshLoginState();
    }

    /** Loads the list again from its first page once a user is logged in. */
    @Override
    public void refreshLoginState() {
        if (AccountStore.isLoggedIn(activity)) {
            // autoRefresh plays the refresh animation and calls onRefresh, which reloads from page
            // 1. While logged out nothing loads at all.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        load();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        load();
    }

    private void load() {
        ThemeListParam param = new ThemeListParam();
        param.setFollow(true);
        param.setPageNum(page);
        // Ten posts per page.
        param.setPageSize(10);
        loader.loadThemes(param);
    }

    private void open(int position) {
        Intent intent = new Intent(activity, CircleArtDetailsActivity.class);
        // The item at the tapped position must be Parcelable to travel in the Intent as the
        // "theme" extra.
        startActivity(intent.putExtra("theme", (Parcelable) adapter.getItems().get(position)));
    }
}
