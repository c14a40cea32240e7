/*
 * Shows one article in a web view, with a bottom comment bar and a share popup. initData reads the
 * article id and column from a deep-link URI's query or from a parcelable article extra, and
 * builds the interaction and article-state presenters. initPage sets up the web view and asks the
 * presenter to load the article. The presenter's showArticle callback stores the article and calls
 * bindArticle, which derives the page URL, share URL, trimmed summary and cover, loads the page
 * and wires the buttons. Share, copy, refresh and report go through showShareMenu, and finish
 * always returns result code 200 with the list position.
 */
package com.renmeno.bdwenlv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.selveno.bdbase.entity.ShareItem;
import com.selveno.bdbase.view.ShareAdapter;
import com.selveno.bdbase.view.SharePopup;
import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdconnector.data.SharedPreferencesUtil;
import com.selveno.bdreport.views.ReportDialog;
import com.selveno.bdviews.dialog.MyAlertDialog;
import com.selveno.bdviews.image.BaseImageView;
import com.selveno.bdviews.loading.LoadingView;
import com.selveno.webview.MyWebView;
import com.selveno.webview.activity.BaseLinkActivity;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;

import router.AccountRouter;

import java.util.ArrayList;
import java.util.List;

import share.ShareHelper;

import app.circle.ArticleStatePresenter;
import app.circle.InteractionHelper;

import bridge.JsBridge;

import login.LoginManager;
import toast.ToastUtils;
import b3.AppConfig;
import immersive.ImmersiveUtil;
import checker.GpsChecker;
import api.ApiConfig;
import platform.PlatformManager;
import util.UrlUtil;

public class ArticleActivity extends BaseLinkActivity {

    /**
     * 当前文稿对象
     */
    private Article article;

    /**
     * List position passed in by the caller; it stays -1 when the activity is opened through
     * start() or a deep link, and finish hands it back.
     */
    private int position;

    /**
     * 评论框
     */
    private EditText remarkText;

    /**
     * 分享按钮
     */
    private BaseImageView shareBtn;

    /**
     * 评论按钮
     */
    private BaseImageView commentBtn;

    /**
     * 后退按钮
     */
    private BaseImageView backBtn;

    /**
     * 顶部分享按钮
     */
    private BaseImageView shareBtnTop;

    /**
     * 底部布局
     */
    private RelativeLayout bottomLayout;

    /**
     * 文稿互动操作
     */
    private InteractionHelper interactionHelper;

    /**
     * 当前文稿ID
     */
    private String articleId;

    /**
     * 当前栏目ID
     */
    private String divcol;

    /**
     * 加载文稿
     */
    private ArticleStatePresenter articleLoader;


    /**
     * Web view text zoom in percent, set from the saved text style in initData and applied in
     * initPage; it stays 100 when no style is stored.
     */
    private int textZoom = 100;

    /**
     * Link shared or copied from the share menu; it is set in bindArticle and is null until the
     * first article is bound.
     */
    private String shareUrl;

    private String coverImage;

    private String summary;

    private String articleTitle;

    private ShareHelper shareHelper;

    private SharePopup sharePopup;

    private ReportDialog reportDialog;

    private long startTime;

    /**
     * Called from the presenter's showArticle callback after the article field is replaced, so
     * article is non-null here. Each call recomputes the URLs, summary and cover, and registers
     * the click and focus listeners again, replacing the earlier ones.
     */
    private void bindArticle(boolean refresh_page) {
        if (webView == null) return;

        // Type 3 articles open their own URL and hide the comment bar; every other type opens the
        // app's article page on the configured host, keyed by id.
        if (article.getType() == 3) {
            currentUrl = article.getUrl();
            bottomLayout.setVisibility(View.GONE);
        } else {
            currentUrl = "https://" + AppConfig.getInstance().getHost() + ApiConfig.ARTICLE_PATH + "?id=" + article.getId();
            bottomLayout.setVisibility(View.VISIBLE);
        }

        if (article.getType() == 3) {
            shareUrl = article.getUrl();
        } else {
            // The share link uses a second path and also carries the column, so for id 42 and
            // column 7 it ends in "?id=42&divcol=7".
            shareUrl = "https://" + AppConfig.getInstance().getHost() + ApiConfig.ARTICLE_DIVCOL_PATH + "?id=" + article.getId() + "&divcol=" + article.getDivcol();
        }

        summary = article.getSummary();
        articleTitle = article.getTitle();

        // Only summaries longer than 21 characters are cut: a 30-character summary becomes its
        // first 20 characters plus an ellipsis, while one of exactly 21 is kept whole.
        if (summary != null && summary.length() > 21) {
            summary = summary.substring(0, 20) + "…";
        }
        // A cover is taken only when covers is non-empty and style is not 0. It is the first entry
        // of a comma list, so "a.jpg,b.jpg" gives "a.jpg". Otherwise the article shares no cover.
        if (!TextUtils.isEmpty(article.getCovers()) && article.getStyle() != 0) {
            coverImage = article.getCovers().split(",")[0];
        } else {
            coverImage = null;
        }
        // The URL fields are set before loadPage runs, so the page load sees the new currentUrl.
        if(refresh_page) {
            loadPage(true);
        }
        remarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRemark();
            }
        });

        // Focusing the comment box also opens the comment screen, so the box itself is never typed
        // into here.
        remarkText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openRemark();
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu();
            }
        });

        shareBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu();
            }
        });

        // Opens the comment list by calling a function inside the loaded page; the returned value
        // is ignored.
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开评论列表
                webView.evaluateJavascript("linktopinglun()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });

        // The article is marked read on every bind, including rebinds after loadArticle or
        // retryLoad.
        interactionHelper.markRead(articleId, -1);
    }

    /**
     * 打开发表评论
     */
    private void openRemark() {
        // An empty stored user id is treated as logged out and sends the user to the login screen
        // without animation instead of opening the comment form.
        if("".equals(AccountStore.getUserId(this))) {
            AccountRouter.startLogin(this, Intent.FLAG_ACTIVITY_NO_ANIMATION);
        } else {
            Intent intent = new Intent(this, RemarkActivity.class);
            intent.putExtra("artid", article.getId());
            intent.putExtra("divcol", article.getDivcol());
            intent.putExtra("title", article.getTitle());
            // The comment screen gets the article id, column and title; a result code of 200
            // reloads the page so a new comment shows up.
            launchForResult(intent, new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == 200) {
                        webView.reload();
                    }
                }
            });
        }
    }

    /**
     * Builds the popup's item list, dims this window while the popup is open and runs the chosen
     * action.
     */
    private void showShareMenu() {

        List<ShareItem> items = new ArrayList<>();
        // The login test here is a non-empty token from LoginManager, unlike openRemark, which
        // checks the stored user id.
        boolean isLogin = !TextUtils.isEmpty(LoginManager.getUser(ArticleActivity.this).getToken());
        // The two share-to-platform items, with types 2 and 1, are offered only to logged-in
        // users; refresh, copy and report are always listed.
        if(isLogin) {
            items.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_pengyouquan, "朋友圈", 2));
            items.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_wechat, "微信", 1));
        }
        items.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_refresh, "刷新", 4));
        items.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_copy, "复制", 5));
        items.add(new ShareItem(com.selveno.bdreport.R.mipmap.report_icon, "举报", 9));


        // Window alpha drops to 0.6 while the popup shows and is set back to 1 in the dismiss
        // listener.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha=0.6f;
        getWindow().setAttributes(lp);

        sharePopup = new SharePopup(ArticleActivity.this, items);
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp=getWindow().getAttributes();
                lp.alpha=1f;
                getWindow().setAttributes(lp);
            }
        });

        sharePopup.setOnShareClickListener(new ShareAdapter.OnShareClickListener() {

            @Override
            public void onClick(int shareType) {
                // Types 1 and 2 share through shareArticle with targets 0 and 1. Both first
                // require location to be enabled, otherwise they show the location tip.
                // shareHelper is built here if initData skipped it because location was off at
                // start.
                switch (shareType) {
                    case 1:
                        if(!GpsChecker.isGpsEnabled(ArticleActivity.this)) {
                            showLocationTip();
                        } else {
                            if(shareHelper == null) {
                                shareHelper = new ShareHelper(ArticleActivity.this, PlatformManager.getInstance().getShareConfig());
                            }
                            shareArticle(0);
                        }
                        break;
                    case 2:
                        if(!GpsChecker.isGpsEnabled(ArticleActivity.this)) {
                            showLocationTip();
                        } else {
                            if(shareHelper == null) {
                                shareHelper = new ShareHelper(ArticleActivity.this, PlatformManager.getInstance().getShareConfig());
                            }
                            shareArticle(1);
                        }
                        break;
                    case 4:
                        webView.reload();
                        break;
                    case 5:
                        // The success toast appears only when the copy call returns true.
                        if (UrlUtil.copy(shareUrl, ArticleActivity.this)) {
                            ToastUtils.show("复制成功");
                        }
                        break;
                    case 9:
                        // The report dialog is created on first use and reused for later reports
                        // of the current article id and column.
                        if(reportDialog == null) {
                            reportDialog = new ReportDialog(ArticleActivity.this, 1, "1663225440690");
                        }
                        reportDialog.report(articleId, divcol);
                        break;
                }
                // The popup is dismissed after every click, also for a type not handled above,
                // which restores the window alpha.
                sharePopup.dismiss();
            }
        });
    }

    /**
     * Starts the activity with the article under the "data" extra and no position.
     */
    public static void start(Context context, Article article) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("data", article);
        context.startActivity(intent);
    }

    /**
     * 加载页面
     */
    @Override
    public void initPage() {
        // Needs initView and initData to have run, since webView, textZoom and articleLoader come
        // from them.
        super.initPage();

        startTime = System.currentTimeMillis();

        initWebView();

        // Exposes a JsBridge to the page under the name "ArticleJS".
        webView.addJavascriptInterface(new JsBridge(this), "ArticleJS");

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        jsBridge.backEnable(false);

        webView.getSettings().setTextZoom(textZoom);

        //载入文稿
        articleLoader.loadArticleState(articleId, true);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            // A view intent gives only id and column from the URI query, so article stays null
            // until the presenter returns it; otherwise the article and position come from the
            // extras.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri data = intent.getData();
                if(data != null) {
                    articleId = data.getQueryParameter("id");
                    divcol = data.getQueryParameter("divcol");
                }
            } else {
                article = intent.getParcelableExtra("data");
                position = intent.getIntExtra("position", -1);
                if (article != null) {
                    articleId = article.getId();
                    divcol = article.getDivcol();
                }
            }
        }

        // The success callback ignores every action type; only errors are shown, as a toast.
        interactionHelper = new InteractionHelper(this, this, new InteractionHelper.ActionListener() {
            @Override
            public void onSuccess(InteractionHelper.ActionType type, String msg, int id) {
                switch (type) {
                    case READ:
                        break;
                    case APPROVE:
                        break;
                    case UNAPPROVE:
                        break;
                }
            }

            @Override
            public void error(int code, String msg) {
                ToastUtils.show(msg);
            }
        });

        // On success the presenter's article replaces the current one and is bound. On error the
        // loading view is hidden and an alert is shown whose button closes the activity.
        articleLoader = new ArticleStatePresenter(this, this, new ArticleStatePresenter.ArticleStateView() {
            @Override
            public void showArticle(Article article, boolean refresh_page) {
                ArticleActivity.this.article = article;
                bindArticle(refresh_page);
            }

            @Override
            public void error(int code, String msg) {
                loadingView.setVisibility(View.GONE);
                new MyAlertDialog.AlertBuilder(ArticleActivity.this)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // The share helper is built up front only when location is enabled; otherwise the share
        // menu creates it later.
        if(GpsChecker.isGpsEnabled(this)) {
            shareHelper = new ShareHelper(this, PlatformManager.getInstance().getShareConfig());
        }

        // Maps the stored style to a zoom: small 85, big 114, super 128, any other value 100. A
        // null result leaves the field at 100.
        String textStyle = SharedPreferencesUtil.getString(this, "textStyle", "type");
        if (textStyle != null) {
            switch (textStyle) {
                case "small":
                    textZoom = 85;
                    break;
                case "big":
                    textZoom = 114;
                    break;
                case "super":
                    textZoom = 128;
                    break;
                default:
                    textZoom = 100;
                    break;
            }
        }

        try {
            // Turns on hardware acceleration for this window; any exception is swallowed so the
            // page still opens.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 布局
     */
    @Override
    public void initView() {
        // Sets the layout and an immersive, transparent status bar, then looks up the views used
        // by the other methods.
        setContentView(R.layout.activity_wl_article);
        ImmersiveUtil.enableImmersive(this);
        ImmersiveUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        webView = findViewById(R.id.web);
        remarkText = findViewById(R.id.remark_text);
        shareBtn = findViewById(R.id.share_btn);
        commentBtn = findViewById(R.id.comment_btn);
        backBtn = findViewById(R.id.back_btn);
        shareBtnTop = findViewById(R.id.share_btn_top);
        bottomLayout = findViewById(R.id.bottom);
        loadingView = findViewById(R.id.loading);
    }

    @Override
    public void retryLoad() {
        // Repeats the load done in initPage with the current article id.
        articleLoader.loadArticleState(articleId, true);
    }

    /**
     * 加载文稿
     */
    public void loadArticle(String artid, String divcol) {
        this.articleId = artid;
        this.divcol = divcol;
        articleLoader.loadArticleState(articleId, true);
    }

    /**
     * 分享文稿
     */
    public void shareArticle(int share_type) {

        // Needs shareHelper and the share fields set earlier by showShareMenu and bindArticle.
        shareHelper.share(this, share_type, articleTitle, shareUrl, summary, coverImage);

    }

    @Override
    public void finish() {
        // Every exit returns result code 200 with the position, so the caller can update the item
        // at that position.
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(200, intent);
        super.finish();
    }

    @Override
    public void onAccessDenied() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the article stored under "article" by onSaveInstanceState.
        article = savedInstanceState.getParcelable("article");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("article", article);
    }

    @Override
    public void exitImmersiveMode() {
        // Reverses the immersive setup from initView: system UI becomes visible again and the
        // status bar turns white.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ImmersiveUtil.disableImmersive(this);
        ImmersiveUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.white);
    }
}
