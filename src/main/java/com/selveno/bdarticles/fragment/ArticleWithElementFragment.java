/*
 * Shows items loaded in batches through ElementLoader, with load-more only and no pull-to-refresh.
 * Paging uses a cursor: lastOrderTime holds the order time of the last Article in the previous
 * batch, starting at -1, and firstLoad stays true until a batch comes back non-empty. The loading
 * flag lets only one request run at a time; loadArticles sets it and the loader's finish callback
 * clears it. Load-more gestures and reaching the list bottom both trigger loads, while a timer
 * thread and the scroll listener share lastScrollTime to report scrolling or idle to
 * programRefresher. EventBus events update follow state and read counts of shown items.
 */
package com.selveno.bdarticles.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdarticles.R;
import com.selveno.bdarticles.adapter.DigitalElementAdapter;
import com.renmeno.bdwenlv.entity.Article;
import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdviews.adapter.decoration.DividerLine;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import event.FollowSuccessEvent;
import event.ReadSuccessEvent;
import event.RegionFollowSuccessEvent;
import event.ScribeSuccessEvent;

import program.ProgramRefresher;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import loader.ElementLoader;

import screen.StateHelper;

import toast.ToastUtils;

public class ArticleWithElementFragment extends BaseFragment implements OnLoadMoreListener {

    // 新闻列表view
    private RecyclerView articleList;

    // 下拉刷新view
    private CustomSmartRefreshLayout refreshLayout;
    // 列表管理器
    private LinearLayoutManager layoutManager;
    // 列表适配器
    private DigitalElementAdapter articleAdapter;
    // 滑动停止检测定时器
    private ScheduledExecutorService refreshScheduler;
    // 上次滑动时间
    private volatile long lastScrollTime;
    // 文章加载器
    private ElementLoader articleLoader;
    // 请求使用的id
    private int channelId;
    // 页面id
    private int pageId;

    // 加载中标记
    private boolean loading = false;

    // 最后一篇文章的发布时间，用于下次加载文章
    private long lastOrderTime = -1L;

    // 第一次加载标记
    private boolean firstLoad = true;

    private int scrollPosition = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_article_with_element;
    }

    @Override
    public void initView(View rootView) {
        articleList = rootView.findViewById(R.id.artlist);
        refreshLayout = rootView.findViewById(R.id.refresh);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        // The check avoids the EventBus error on a second registration when the view is built
        // again; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Resets the cursor and first-load flag so the load started in initList begins from the
        // start again.
        lastOrderTime = -1L;
        firstLoad = true;
        // 初始化列表
        initList();
    }

    @Override
    public void initParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing keys give 0 for both ids.
            channelId = savedInstanceState.getInt("id");
            pageId = savedInstanceState.getInt("pageid");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getInt("id");
            pageId = savedInstanceState.getInt("pageid");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys that onCreate and initParams read.
        outState.putInt("id", channelId);
        outState.putInt("pageid", pageId);
    }

    @Override
    public void onNightMode() {
        if (articleAdapter != null && activity != null) {
            articleAdapter.setState(StateHelper.getNightState(activity));
        }
    }

    @Override
    public void onDayMode() {
        if (articleAdapter != null && activity != null) {
            articleAdapter.setState(StateHelper.getDayState(activity));
        }
    }

    /**
     * Ignored while a load is running, through the loading guard in loadArticles.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // 加载文章列表
        loadArticles();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doScribeSuccess(ScribeSuccessEvent scribeSuccessEvent) {
        // Three follow event types all go to the adapter's updateFollow; events that arrive before
        // the adapter exists are dropped.
        if (articleAdapter != null) {
            articleAdapter.updateFollow(scribeSuccessEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doRegionFollowSuccess(RegionFollowSuccessEvent regionFollowEvent) {
        if (articleAdapter != null) {
            articleAdapter.updateFollow(regionFollowEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doFollowSuccess(FollowSuccessEvent followEvent) {
        if (articleAdapter != null) {
            articleAdapter.updateFollow(followEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doReadSuccessEvent(ReadSuccessEvent readSuccessEvent) {
        if (articleAdapter != null) {
            // Every Article whose id equals the event id gets its read count raised by one, e.g.
            // 41 becomes 42, and the whole list is redrawn once per match.
            List data = articleAdapter.getItems();

            for (Object object : data) {
                if (object instanceof Article) {
                    Article article = (Article) object;
                    if (article.getId().equals(readSuccessEvent.getId())) {
                        long readNum = article.getReadedNum();
                        article.setReadedNum(readNum + 1);
                        articleAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (refreshScheduler != null) {
            refreshScheduler.shutdown();
        }
        super.onDestroy();
    }

    /**
     * 初始化列表
     */
    private void initList() {
        // Pull-to-refresh is off, so the list only grows; the cursor fields are reset only in
        // initData.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        layoutManager = new LinearLayoutManager(activity);
        articleList.setLayoutManager(layoutManager);
        articleAdapter = new DigitalElementAdapter(activity, null);
        articleList.setAdapter(articleAdapter);
        // Divider padding comes from the artLinePadding integer resource.
        articleList.addItemDecoration(new DividerLine(activity, getResources().getInteger(R.integer.artLinePadding)));
        articleList.setFocusableInTouchMode(false);
        articleList.requestFocus();
        articleLoader = new ElementLoader(activity, this, new ElementLoader.Callback() {
            @Override
            public void success(List data, boolean isNext) {
                // Keeps the order time of the last Article in the batch and skips other item
                // types: for a batch [Article at 500, other item, Article at 300], lastOrderTime
                // ends at 300.
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i ++) {
                        Object object = data.get(i);
                        if (object instanceof Article) {
                            Article article = (Article) object;
                            lastOrderTime = article.getOrdertime();
                        }
                    }
                    // Only a non-empty batch ends the first load, so after an empty first reply
                    // the next request still sends firstLoad true.
                    firstLoad = false;
                }
                // The batch is appended whether or not it is empty; data is used without a null
                // check.
                articleAdapter.appendItems(data);
            }

            @Override
            public void error(int statusCode, String message) {
                articleAdapter.appendItems(null);
                ToastUtils.show(message);
            }

            @Override
            public void finish() {
                // Clearing the flag here reopens loadArticles; until finish runs, every load
                // attempt returns early.
                loading = false;
                // Ends the load-more indicator shown during the request.
                refreshLayout.finishLoadMore();
            }
        });
        // The timer and scroll listener are set up before the first request.
        initScrollAndTimer();
        loadArticles();
    }

    /**
     * 加载文章内容
     */
    private void loadArticles() {
        if (loading) {
            // 正在加载中，不做处理
            return;
        }
        // Set before the request so a bottom-reached event while it runs does not start a second
        // one.
        loading = true;
        // Passes the cursor, channel, first-load flag and page id; on the first call the cursor is
        // -1 and firstLoad is true.
        articleLoader.load(lastOrderTime, channelId, firstLoad, pageId);
    }

    // 初始化监听
    public final void initScrollAndTimer() {
        // 停止滑动超过2秒后通知
        lastScrollTime = System.currentTimeMillis();
        // One background thread checks every second. Once 2000 ms pass without a scroll, it
        // reports update(false, …) on every tick until scrolling resumes. A view made again
        // replaces the timer of the view before it.
        if (refreshScheduler != null) {
            refreshScheduler.shutdown();
        }
        refreshScheduler = Executors.newScheduledThreadPool(1);
        refreshScheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                // Strict comparison: 2000 ms after the last scroll nothing happens, and 2001 ms
                // after, idle is reported.
                if (System.currentTimeMillis() - lastScrollTime > 2000) {
                    // Read once so the check and the call use the same reference.
                    ProgramRefresher refresher = programRefresher;

                    if (refresher != null) {
                        refresher.update(false, ArticleWithElementFragment.this);
                    }
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
        articleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 向下滚动时加载数据
                if (!loading && !recyclerView.canScrollVertically(1)) {
                    // This fires on a scroll-state change once the list cannot scroll further
                    // down, meaning it has reached its bottom, and nothing is loading.
                    loadArticles();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll restarts the idle window and reports update(true, …); a call with no
                // movement comes after a layout and is no scroll.
                if (dx == 0 && dy == 0) {
                    return;
                }
                // Written on the main thread and read by the timer thread through the volatile
                // field.
                lastScrollTime = System.currentTimeMillis();
                ProgramRefresher refresher = programRefresher;

                if (refresher != null) {
                    refresher.update(true, ArticleWithElementFragment.this);
                }
            }
        });
    }
}
