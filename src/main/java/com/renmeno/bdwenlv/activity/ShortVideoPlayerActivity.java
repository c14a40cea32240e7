/*
 * Plays a list of short-video articles one full-screen page at a time in a ViewPager2. Its adapter
 * starts playback of the selected page through a PlayerManager entry keyed by this screen's
 * instanceTag. initData reads the list, filter values, page and position from intent extras, and
 * onSaveInstanceState saves them so a recreated screen can rebuild from them. Selecting the last
 * page asks a FilteredListPresenter for the next page, which the adapter appends. The more button
 * opens a share popup for the current article with chat sharing, link copying and reporting.
 */
package com.renmeno.bdwenlv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.entity.ShareItem;
import com.selveno.bdbase.view.SharePopup;
import com.selveno.bdreport.views.ReportDialog;
import com.selveno.bdviews.image.BaseImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.adapter.ShortVideoPlayerAdapter2;
import com.renmeno.bdwenlv.entity.Article;

import app.circle.FilteredListPresenter;

import b3.AppConfig;

import c3.ContentCallback;

import player.PlayerManager;

import checker.GpsChecker;

import login.LoginManager;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import share.ShareHelper;

import playerconfig.VideoPlayerConfig;

import network.NetworkUtils;

import util.UrlUtil;

import api.ApiConfig;

import platform.PlatformManager;

public class ShortVideoPlayerActivity extends BaseActivity{
    /**
     * Adding the creation time to the class name gives each instance its own PlayerManager entry,
     * which onDestroy releases.
     */
    public final String instanceTag = ShortVideoPlayerActivity.class.getName()+System.currentTimeMillis();
    public ViewPager2 viewPager;
    public BaseImageView backButton,moreButton;
    public ShortVideoPlayerAdapter2 adapter;
    public ArrayList<Article> articles = new ArrayList<>();
    /**
     * position is the page on screen. page is the next page number to request, and it only
     * advances after a non-empty result.
     */
    public int position, page;
    /**
     * A type below 0 turns off loading more pages. A cityId of -1 means no city filter and is sent
     * as null.
     */
    public int type, cityId, pageSize;
    public String searchText;
    public FilteredListPresenter dataLoader;
    /**
     * hasPosition is true only when the caller passed a "position" extra (a recreated screen
     * always has the one it saved); without it loadData never fetches more pages.
     */
    public boolean loading = false,hasPosition = false;
    public SharePopup sharePopup;
    public ShareHelper shareHelper;
    public ReportDialog reportHelper;

    /**
     * No type extra is passed, so type defaults to -1 and no further pages load.
     */
    public static void startWithArticle(Context context, Article article) {
        Intent intent = new Intent(context, ShortVideoPlayerActivity.class);
        ArrayList<Article> list = new ArrayList<>();
        list.add(article);
        intent.putParcelableArrayListExtra("data", list);
        context.startActivity(intent);
    }

    /**
     * searchText travels under the key title. These keys are the ones initData reads and
     * onSaveInstanceState writes.
     */
    public static void startWithArticles(Context context, ArrayList<Article> articles, int type, int cityId, int page, int size, String searchText, int position) {
        Intent intent = new Intent(context, ShortVideoPlayerActivity.class);
        intent.putParcelableArrayListExtra("data", articles);
        intent.putExtra("type", type);
        intent.putExtra("cityId", cityId);
        intent.putExtra("page",page);
        intent.putExtra("size",size);
        intent.putExtra("title",searchText);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            articles = intent.getParcelableArrayListExtra("data");
            // A missing or empty list ends the screen with a toast before init runs, so init can
            // assume at least one article.
            if (articles != null&&articles.size()!=0) {
                searchText = intent.getStringExtra("title");
                type = intent.getIntExtra("type", -1);
                cityId = intent.getIntExtra("cityId", -1);
                page = intent.getIntExtra("page", 1);
                pageSize = intent.getIntExtra("size", 10);
                // When the key is absent, position keeps its current value and hasPosition blocks
                // paging.
                if (intent.hasExtra("position")) {
                    position = intent.getIntExtra("position", 0);
                    hasPosition = true;
                }else {
                    hasPosition =false;
                }
                init();
            } else {
                ToastUtils.show("出错了");
                finish();
            }
        }
    }

    private void init() {
        // position is read when the button is clicked, so the share targets whichever page is
        // selected at that moment.
        moreButton.setOnClickListener(v ->{
                showShareMenu(adapter.getArticle(position));
        });
        adapter = new ShortVideoPlayerAdapter2(articles, instanceTag, this);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);//设置1后实现viewpager不能预加载2个viewpager
        // The same reset, setConfig and playPosition sequence runs here and on each page change,
        // so every page starts with a freshly configured player.
        if (position >= 0) {
            viewPager.setCurrentItem(position, false);
            PlayerManager.get(instanceTag).reset();
            PlayerManager.get(instanceTag).setConfig(new VideoPlayerConfig(this,instanceTag));
            adapter.playPosition(position);
        }
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Reaching the last page fetches more for any type from 0 up, as the opening check
                // does; loadData adds its own guards.
                if (position == adapter.getItemCount() - 1&&type>=0)
                    loadData();
                // Stored before playback starts, so the share button and the saved state both
                // refer to the page now shown.
                ShortVideoPlayerActivity.this.position = position;
                PlayerManager.get(instanceTag).reset();
                PlayerManager.get(instanceTag).setConfig(new VideoPlayerConfig(ShortVideoPlayerActivity.this,instanceTag));
                adapter.playPosition(position);
            }
        });
        // The callback was registered after setCurrentItem, so it did not see the opening page;
        // this check covers opening on the last item.
        if (position == articles.size() - 1&&type>=0)
            loadData();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state holds the intent's keys: a recreated screen is built from the list, page
        // and position it saved, not from the list it was first opened with.
        if (savedInstanceState != null) {
            // The saved values are merged before super.onCreate, so anything that reads getIntent
            // during creation sees them.
            getIntent().putExtras(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-reads the keys onSaveInstanceState wrote, overwriting these fields after creation.
        searchText = savedInstanceState.getString("title");
        articles = savedInstanceState.getParcelableArrayList("data");
        type = savedInstanceState.getInt("type", 1);
        cityId = savedInstanceState.getInt("cityId", -1);
        position = savedInstanceState.getInt("position", 0);
        page = savedInstanceState.getInt("page", 1);
        pageSize = savedInstanceState.getInt("size", 10);
    }

    @Override
    public void onStop() {
        PlayerManager.get(instanceTag).pause();
        super.onStop();
    }

    @Override
    public void onPause() {
        // Pauses whenever the screen leaves the foreground; onStop pauses again.
        PlayerManager.get(instanceTag).pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Frees only the player entry tied to this instance's tag.
        PlayerManager.release(instanceTag, this);
        super.onDestroy();
    }

    @Override
    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setSensorOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void initListener() {
        // Prepares this instance's player: playback enabled, state reset, config installed and the
        // orientation listener cleared.
        PlayerManager.get(instanceTag).setPlayEnabled(true);
        PlayerManager.get(instanceTag).reset();
        PlayerManager.get(instanceTag).setConfig(new VideoPlayerConfig(this,instanceTag));
        PlayerManager.get(instanceTag).setOnOrientationChangeListener(null);
        // The share helper is built here only when the GPS check passes. The share actions create
        // it on first use otherwise.
        if (GpsChecker.isGpsEnabled(this))
            shareHelper = new ShareHelper(this,PlatformManager.getInstance().getShareConfig());
       backButton.setOnClickListener(view -> finish());
    }

    @Override
    public void initView() {
        // The theme is set before setContentView so the layout inflates with the full-screen
        // style.
        setTheme(com.selveno.tools.R.style.SimpleFullScreenTheme);
        setContentView(R.layout.activity_wl_short_video_player);
        getWindow().setNavigationBarColor(Color.BLACK);
        viewPager = findViewById(R.id.view_pager);
        backButton = findViewById(R.id.back_btn);
        moreButton = findViewById(R.id.more_btn);
        NetworkUtils.init(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the keys that onCreate merges back into the intent, so a recreated screen resumes
        // with the same article list, position, page and filters.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("data",articles);
        outState.putInt("type",type);
        outState.putInt("cityId",cityId);
        outState.putInt("position",position);
        outState.putInt("page",page);
        outState.putInt("size",pageSize);
        outState.putString("title",searchText);
    }

    public final void loadData() {
        // loading is set before the request and cleared only in the callback's finish, so repeated
        // page selections while a request is pending send nothing.
        if (!hasPosition)return;
        if (loading||type<0) return;
        loading = true;
        // The presenter and its callback are built once and reused for every later page.
        if (dataLoader == null)
            dataLoader = new FilteredListPresenter(this,this, new ContentCallback() {
                @Override
                public void onSuccess(List list) {
                    // A null or empty result leaves page unchanged, so the next attempt asks for
                    // the same page again.
                    if (list!=null&&list.size()!=0){
                        adapter.addArticles(list);
                        page++;
                    }
                }

                @Override
                public void error(int code, String msg) {
                    ToastUtils.show(msg);
                }

                @Override
                public void finish() {
                    loading = false;
                }
            });
        // For type 2, cityId -1, page 3 and pageSize 10, the call is loadFiltered(2, null,
        // searchText, 3, 10), and a non-empty result makes page 4.
        dataLoader.loadFiltered(type,cityId == -1 ? null : cityId,searchText,page,pageSize);
    }


    /**
     * 显示分享菜单
     */
    public void showShareMenu(Article article) {
        // Playback stays paused after the popup closes, since nothing below resumes it.
        PlayerManager.get(instanceTag).pause();
        String weburl =  "https://"+AppConfig.getInstance().getHost()+ApiConfig.ARTICLE_PATH+ "?id=" + article.getId();
        List<ShareItem> items = new ArrayList<>();
        // The two chat items appear only when a login token is present, while copy and report
        // always appear. Their numbers are the codes the click switch below matches.
        if (!TextUtils.isEmpty(LoginManager.getInstance(this).getToken())) {
            items.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_pengyouquan, "朋友圈", 2));
            items.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_wechat, "微信", 1));
        }
        items.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_copy, "复制", 5));
        items.add(new ShareItem(com.selveno.bdreport.R.mipmap.report_icon, "举报", 9));
        //显示PopupWindow
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().setAttributes(params);
        sharePopup = new SharePopup(this, items);
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        sharePopup.setOnDismissListener(() -> {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.alpha = 1.0f;
            getWindow().setAttributes(p);
        });
        sharePopup.setOnShareClickListener(itemType -> {
            // Every branch, and any unmatched code, reaches dismiss, so the popup closes after
            // each choice.
            switch (itemType) {
                case 1://分享微信
                    // Codes 1 and 2 differ only in the channel argument, 0 and 1. Both need the
                    // GPS check to pass, or showLocationTip runs instead.
                    if (!GpsChecker.isGpsEnabled(this))
                        showLocationTip();
                    else {
                        if (shareHelper == null)
                            shareHelper = new ShareHelper(this, PlatformManager.getInstance().getShareConfig());
                        shareHelper.share(this, 0, article.getTitle(), weburl, article.getSummary(), article.getCovers());
                    }
                    break;
                case 2://分享朋友圈
                    if (!GpsChecker.isGpsEnabled(this))
                        showLocationTip();
                    else {
                        if (shareHelper == null)
                            shareHelper = new ShareHelper(this, PlatformManager.getInstance().getShareConfig());
                        shareHelper.share(this, 1, article.getTitle(), weburl, article.getSummary(), article.getCovers());
                    }
                    break;
                case 5://复制链接
                    if (UrlUtil.copyToClipboard(weburl, this))
                        ToastUtils.show("复制成功");
                    break;
                case 9:
                    // The report dialog is created once and reused for later reports.
                    if (reportHelper == null)
                        reportHelper = new ReportDialog(ShortVideoPlayerActivity.this, 1, "1663225440690");
                    reportHelper.report(article.getId(), article.getDivcol());
                    break;
            }
            sharePopup.dismiss();
        });
    }


}
