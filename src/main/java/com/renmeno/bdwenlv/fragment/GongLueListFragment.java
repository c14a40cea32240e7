/*
 * Shows a two-column staggered grid of circle themes, paged and filtered by an optional city and
 * search text, and lets a logged-in user start a new post. initData wires the views bound in
 * initView. Refresh, load-more and search all reach loadData, whose single lazily built loader
 * feeds the adapter and moves the shared page counter forward. The detail, video and publish
 * screens all open through one result launcher, and any of them returning result code 1 triggers a
 * refresh. The publish dialog is built on first use and reused after that.
 */
package com.renmeno.bdwenlv.fragment;

import login.LoginManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import toast.ToastUtils;

import app.circle.ThemeListLoader;

import c3.ContentCallback;

import com.selveno.bdviews.adapter.decoration.SpaceItemDecoration;
import com.selveno.bdviews.loading.LoadingView;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.activity.CircleArtDetailsActivity;
import com.renmeno.bdwenlv.activity.CircleVideoActivity;
import com.renmeno.bdwenlv.activity.SendActivity;
import com.renmeno.bdwenlv.adapter.GongLueAdapter;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.renmeno.bdwenlv.views.DialogChoosePhoto;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import router.AccountRouter;

import java.util.ArrayList;
import java.util.List;

import screen.StateHelper;

public class GongLueListFragment extends WListBaseFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    private CustomSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GongLueAdapter adapter;
    private LoadingView loadingView;
    private ImageView noDataView;
    private ThemeListLoader presenter;
    private RelativeLayout pubButton;

    /**
     * -1 means no city is chosen. Unlike in the other lists, it goes to the loader unchanged.
     */
    private int cityId = -1;
    private String searchText = "";

    /**
     * Next page to request. It is reset to 1 in initData and onRefresh, and only a non-empty
     * result moves it forward.
     */
    private int page = 1;
    private final int pageSize = 10;
    /**
     * Built on the first tap of the publish button and kept for later taps.
     */
    private DialogChoosePhoto photoDialog = null;

    /**
     * Registered as a field initializer, so it exists before the fragment starts, which AndroidX
     * requires. Every later launch from clicks or the dialog reuses it.
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only result code 1 refreshes the grid. Any other code, including a cancelled
                    // screen, leaves the list as it is.
                    if (result.getResultCode() == 1) {
                        if (refreshLayout != null) {
                            refreshLayout.autoRefresh();
                        }
                    }
                }
            });

    /**
     * Besides the list, this also wires the publish button, so initView must have bound pubButton
     * first.
     */
    private void initRecyclerView() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        pubButton.setOnClickListener(this);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GongLueAdapter(activity);
        // Click positions index adapter.getItems(), so they must match the adapter's current
        // contents.
        adapter.setClickListener(new GongLueAdapter.GongLueClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, CircleArtDetailsActivity.class);
                // The item is cast to Parcelable so it can travel as the theme extra.
                intent.putExtra("theme", (Parcelable) adapter.getItems().get(position));
                launcher.launch(intent);
            }

            @Override
            public void onVideoClick(int position) {
                // The player takes a list; here it gets a one-element list holding only the tapped
                // theme, with listType 2.
                Intent intent = new Intent(activity, CircleVideoActivity.class);
                ArrayList<CircleTheme> data = new ArrayList<>();
                data.add((CircleTheme) adapter.getItems().get(position));
                intent.putExtra("listType", 2);
                intent.putParcelableArrayListExtra("data", data);
                launcher.launch(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(9));
    }

    /**
     * Starts with an empty bundle, so search can later write cityId and searchText into it.
     */
    public static GongLueListFragment newInstance() {
        Bundle bundle = new Bundle();
        GongLueListFragment fragment = new GongLueListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gonglue_list;
    }

    @Override
    public void initParams(Bundle arguments) {
        // Missing keys keep the defaults, -1 and empty text.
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
        pubButton = view.findViewById(R.id.pub_btn);
    }

    @Override
    public void onWideScreen() {
        // Skipped until initData has created the adapter.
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
    }

    /**
     * Saves the filter in the fields and the arguments. Once the views exist, autoRefresh runs
     * onRefresh, which restarts from page 1.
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
        // Resetting page first makes the callback replace the grid instead of appending to it.
        page = 1;
        loadData();
    }

    public final void loadData() {
        if (presenter == null) {
            // Created once and reused. The callback reads page at the moment results arrive.
            presenter = new ThemeListLoader(activity, new ContentCallback() {
                @Override
                public void onSuccess(List list) {
                    if (list == null) {
                        return;
                    }
                    // Example: a first load of 10 themes sets the items and page becomes 2; a
                    // later empty result appends nothing and leaves page at 2.
                    if (page == 1) {
                        adapter.setItems(list);
                    } else {
                        adapter.addItems(list);
                    }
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
                    // Shows the no-data image only when the grid is empty after this request, and
                    // closes whichever indicator is running.
                    noDataView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    loadingView.hide();
                }
            });
        }
        // Here page and size come first and cityId is passed raw, -1 included, unlike the
        // loadFiltered calls in the other lists.
        presenter.buildThemeQuery(page, pageSize, cityId, searchText);
    }

    /**
     * Requires a logged-in user. Otherwise it shows a login prompt toast, opens the login screen
     * through AccountRouter and returns.
     */
    public void showPublishDialog() {
        if (!LoginManager.getInstance(activity).isLoggedIn()) {
            ToastUtils.show("请先登录");
            AccountRouter.toLogin(activity);
            return;
        }

        // On later calls the existing dialog is told to updateVisibility instead of being rebuilt.
        if (photoDialog == null) {
            photoDialog = new DialogChoosePhoto(activity) {

                // Each option starts SendActivity with its own startType through launcher, so a
                // return code of 1 from that screen refreshes the grid.
                @Override
                public void onPickBySelect() {
                    Intent intent = new Intent(activity, SendActivity.class);
                    intent.putExtra("startType", 6);
                    launcher.launch(intent);
                }

                @Override
                public void onPickByTake() {
                    Intent intent = new Intent(activity, SendActivity.class);
                    intent.putExtra("startType", 3);
                    launcher.launch(intent);
                }

                @Override
                public void onWriteLongWord() {
                    Intent intent = new Intent(activity, SendActivity.class);
                    intent.putExtra("startType", 0);
                    launcher.launch(intent);
                }

                @Override
                public void onCancel() {

                }
            };
        } else {
            photoDialog.updateVisibility();
        }
        // Stops a second tap from calling show on a dialog that is already visible.
        if (!photoDialog.isShowing()) {
            photoDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // In the shown code, only the publish button is registered with this listener.
        if (v == pubButton) {
            showPublishDialog();
        }
    }
}
