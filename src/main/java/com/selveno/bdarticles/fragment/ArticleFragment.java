/*
 * Shows one channel's articles in a scrolling list with pull-to-refresh and load-more, fetched
 * page by page through ArticleLoader. initData resets the page to 1 and calls initList. initList
 * sets up the refresh listeners, adapter, idle timer, scroll listener and loader, then makes the
 * first loadArticles call. The loader callback fills the adapter, moves the page on after a
 * non-empty result, and closes the refresh, load-more and loading views. A background timer and
 * the scroll listener share lastScrollTime to tell the inherited programRefresher whether the list
 * is scrolling or idle, while EventBus events update read and playing marks on items already
 * shown.
 */
package com.selveno.bdarticles.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdarticles.R;
import com.selveno.bdarticles.adapter.DigitalElementAdapter;
import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdviews.adapter.decoration.DividerLine;
import com.selveno.bdviews.loading.LoadingView;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import event.PlayingEvent;
import event.ReadSuccessEvent;

import program.ProgramRefresher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import loader.ArticleLoader;

import screen.StateHelper;

import toast.ToastUtils;

/**
 * 展示文章列表的Fragment
 */
public class ArticleFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    // 显示加载状态的view
    private LoadingView loadingView;

    // 没有数据时的提示图片view
    private ImageView noDataView;

    // 新闻列表view
    private RecyclerView articleList;

    // 下拉刷新view
    private CustomSmartRefreshLayout refreshLayout;

    // 新闻列表的适配器
    private DigitalElementAdapter articleAdapter;

    // 新闻列表
    private final List articles = new ArrayList();

    // 滑动停止检测定时器
    private ScheduledExecutorService refreshScheduler;

    // 上次滑动时间
    private volatile long lastScrollTime;

    // 文章加载器
    private ArticleLoader articleLoader;

    // 配置信息（JSON）
    private String configJson;

    // 渠道id
    private int channelId = 0;

    // 页码
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_article;
    }

    @Override
    public void initView(View rootView) {
        // All four views must be found here before initList and the loader callback run, since
        // those use them without null checks.
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        articleList = rootView.findViewById(R.id.artlist);
        loadingView = rootView.findViewById(R.id.loading);
        noDataView = rootView.findViewById(R.id.no_data);
    }

    /**
     * Takes the config and channel from the arguments and saved state. The "ids" value in the
     * config JSON, when present and parseable, then overrides that channel id; on a parse error
     * that id stays.
     */
    @Override
    public void initParams(Bundle savedInstanceState) {
        // 配置信息恢复
        if (savedInstanceState != null) {
            // Bundle.getString gives null and getInt gives 0 when a key is missing, so a bundle
            // without these keys leaves no config and channel 0.
            configJson = savedInstanceState.getString("config");
            channelId = savedInstanceState.getInt("channelid");
        }
        // 获取渠道ID
        if (configJson != null) {
            try {
                JSONObject object = new JSONObject(configJson);
                // getInt throws JSONException when "ids" is missing or not a number; the catch
                // below then keeps the channelId restored above.
                channelId = object.getInt("ids");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // EventBus throws if the same subscriber registers twice, so the check lets this method
        // run again; registration is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void initListener() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same keys as initParams, so the values are in place whichever of the two runs
        // first.
        if (savedInstanceState != null) {
            configJson = savedInstanceState.getString("config");
            channelId = savedInstanceState.getInt("channelid");
        }
    }

    /**
     * Each new view starts over from page 1 and gets a fresh adapter, timer and loader in initList
     * before the first request.
     */
    @Override
    public void initData() {
        // 加载页码重置
        page = 1;
        // 初始化列表
        initList();
        // 加载数据
        loadArticles();
    }

    @Override
    public void onNightMode() {
        // The adapter is null until initList runs and activity is null while detached; theme
        // changes arriving then are ignored.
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
     * Load-more asks for the current page, which a non-empty result has already moved past the
     * last page shown; after pages 1 and 2 came back with items, page is 3.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // 加载文章列表
        loadArticles();
    }

    /**
     * Only the page resets here; whether the result replaces or extends the list follows the
     * loader's isContinue flag in success.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // 刷新页面重置
        page = 1;
        // 加载文章列表
        loadArticles();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate and initParams.
        outState.putInt("channelid", channelId);
        outState.putString("config", configJson);
    }

    /**
     * Delivered on the main thread, so the adapter can be touched directly; events that arrive
     * before initList creates the adapter are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doReadSuccessEvent(ReadSuccessEvent readSuccessEvent) {
        if (articleAdapter != null) {
            articleAdapter.updateRead(readSuccessEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doPlayingEvent(PlayingEvent playingEvent) {
        if (articleAdapter != null) {
            articleAdapter.updatePlaying(playingEvent);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops events reaching this fragment, and shutdown stops further idle
        // ticks; a tick already running may still finish.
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
        // The fragment handles both gestures itself; since this method runs to its end on the main
        // thread, articleLoader below is set before either gesture can call loadArticles.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        articleList.setLayoutManager(layoutManager);
        // The adapter is made anew on each initList, so items shown by an earlier view are not
        // carried over.
        articleAdapter = new DigitalElementAdapter(activity, null);
        articleList.setAdapter(articleAdapter);
        articleList.addItemDecoration(new DividerLine(activity, 12));
        // 停止滑动超过2秒后通知
        lastScrollTime = System.currentTimeMillis();
        // One background thread, not the main thread. The first check runs 1 s after setup, then 1
        // s after each run ends. Once 2000 ms pass without a scroll, every tick calls
        // update(false, …) again until the next scroll, so the refresher gets repeated idle calls,
        // not a single one. A view made again replaces the timer of the view before it.
        if (refreshScheduler != null) {
            refreshScheduler.shutdown();
        }
        refreshScheduler = Executors.newScheduledThreadPool(1);
        refreshScheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                // Strictly more than 2000 ms: with the last scroll at 10000 ms, a tick at 12000
                // does nothing and one at 12001 reports idle.
                if (System.currentTimeMillis() - lastScrollTime > 2000) {
                    // Reads the inherited field once, so the null check and the call use the same
                    // reference even if the field changes on another thread.
                    ProgramRefresher refresher = programRefresher;

                    if (refresher != null) {
                        refresher.update(false, ArticleFragment.this);
                    }
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
        articleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A scroll restarts the 2000 ms idle window and reports update(true, …). A call with
                // no movement is the list's report after a layout, not a scroll.
                if (dx == 0 && dy == 0) {
                    return;
                }
                // Written here on the main thread and read by the timer thread; the field is
                // volatile so the timer sees the new time.
                lastScrollTime = System.currentTimeMillis();
                ProgramRefresher refresher = programRefresher;

                if (refresher != null) {
                    refresher.update(true, ArticleFragment.this);
                }
            }
        });
        articleLoader = new ArticleLoader(activity, this, new ArticleLoader.Callback() {
            @Override
            public void success(List articles, boolean isContinue) {
                // A null list changes nothing, not even page.
                if (articles == null) {
                    return;
                }
                // True replaces every shown item with this result; false adds it after them.
                if (isContinue) {
                    articleAdapter.setItems(articles);
                } else {
                    articleAdapter.appendItems(articles);
                }
                // An empty result leaves page where it is, so the next load-more asks for the same
                // page again.
                if (articles.size() > 0) {
                    page++;
                }
            }

            @Override
            public void error(int statusCode, String message) {
                ToastUtils.show(message);
            }

            @Override
            public void finish() {
                // Decided from what the adapter holds after the load, so a failed load with items
                // already shown keeps the hint hidden.
                noDataView.setVisibility(articleAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                // 加载完成后，关闭刷新
                refreshLayout.finishLoadMore();
                // Both indicators are closed whichever gesture started the load.
                refreshLayout.finishRefresh();
                // 加载完成后隐藏加载动画
                loadingView.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the fade the view leaves the layout; it stays at alpha 0, so later
                        // loads fading it again change nothing visible.
                        loadingView.setVisibility(View.GONE);
                    }
                });

            }
        });
    }


    /**
     * 加载文章内容
     */
    private void loadArticles() {
        // While detached no request is sent, so nothing from this call reaches the loader
        // callback.
        if (activity == null) {
            return;
        }
        // Requests page number page, 5 items per page, for channelId.
        articleLoader.load(page, 5, channelId);
    }

    /**
     * 通过配置对象创建fragment对象
     */
    public static ArticleFragment newInstanceWithArgs(Bundle bundle) {
        // Arguments set here are kept by the fragment framework when the fragment is recreated.
        ArticleFragment articleFragment = new ArticleFragment();
        articleFragment.setArguments(bundle);
        return articleFragment;
    }

    /**
     * 通过渠道ID创建fragment对象
     *
     * @param channelId 渠道ID
     * @return 文章fragment
     */
    public static ArticleFragment newInstanceByChannel(int channelId) {
        Bundle bundle = new Bundle();
        // Stores the channel under "channelid", the same key onSaveInstanceState writes.
        bundle.putInt("channelid", channelId);
        return newInstanceWithArgs(bundle);
    }
}
