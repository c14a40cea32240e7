/*
 * Shows one article's video together with its title, source, play count, approve toggle, comments
 * and a share sheet. The article id comes from a VIEW link's "id" and "divcol" query parameters or
 * from a parcelable "data" extra. loadData then asks ArticleStatePresenter for the article, and
 * its showArticle callback stores the result and runs bindArticle to fill the views and start
 * playback. Player state lives in the PlayerManager entry keyed by videoTag, and the orientation
 * hooks and lifecycle methods all act on that same entry. finish always returns result code 200
 * with the position it was given.
 */
package com.renmeno.bdwenlv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.entity.ShareItem;
import com.selveno.bdbase.view.ShareAdapter;
import com.selveno.bdbase.view.SharePopup;
import com.selveno.bdplayer.pannel.ControlPanel;
import com.selveno.bdplayer.view.VideoView;
import com.selveno.bdreport.views.ReportDialog;
import com.selveno.bdviews.dialog.MyAlertDialog;
import com.selveno.bdviews.image.BaseImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;
import com.renmeno.bdwenlv.views.VideoPageScrollView;

import login.LoginManager;
import checker.GpsChecker;
import b3.AppConfig;
import immersive.ImmersiveUtil;
import listener.ChangeScreenListener;
import listener.OrientationChangeListener;
import listener.VideoSizeListener;
import player.PlayerManager;
import playerconfig.AltPlayerConfig;
import playerconfig.VideoPlayerConfig;
import app.circle.ArticleStatePresenter;
import app.circle.InteractionHelper;
import router.AccountRouter;
import screen.StateHelper;
import api.ApiConfig;
import platform.PlatformManager;
import share.ShareHelper;
import toast.ToastUtils;
import util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends BaseActivity {
    /**
     * Starts as the class name; initView appends the current time, so separate instances normally
     * key separate PlayerManager entries.
     */
    private String videoTag = VideoDetailActivity.class.getName(); //播放器走 静态获取
    private Article article;
    /**
     * -1 when the caller passed no "position" extra; it is echoed back unchanged by finish.
     */
    private int position;
    private String articleId;
    /**
     * Travels with articleId to comment loading and to the report dialog.
     */
    private String divcol;

    /**
     * Current approve state; it decides whether toggleApprove sends 1 or 0, and is set by
     * bindArticle and the presenter's success callback.
     */
    private boolean approved;
    private EditText remarkText;
    private InteractionHelper approvePresenter;
    private ArticleStatePresenter articlePresenter;
    private BaseImageView approveButton;
    private BaseImageView shareButton;
    private BaseImageView commentButton;
    private BaseImageView backButton;
    private VideoView videoView;
    private TextView titleView;
    private TextView sourceView;
    private TextView playNumView;
    private VideoPageScrollView scrollView;
    private ReportDialog reportPopup;
    private SharePopup sharePopup;
    private ShareHelper shareHelper;
    /**
     * The share fields stay null until bindArticle fills them from a loaded article.
     */
    private String shareUrl;
    private String title;
    private String summary;
    private String coverUrl;
    /**
     * Both stay 0 until the player reports a size, and resizeVideo does nothing while either is 0.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Only "data" is put, so a page opened this way reads position as -1.
     */
    public static void start(Context context, Article article) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("data", article);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        // A listener and a default config are registered before the article is known; setupPlayer
        // later resets the player and picks the config by URL type.
        PlayerManager.get(videoTag).setOnOrientationChangeListener(new OrientationChangeListener());
        PlayerManager.get(videoTag).setConfig(new VideoPlayerConfig(this, videoTag));
        Intent intent = getIntent();
        if (intent != null) {
            // A VIEW link carries only ids, so article stays null until loadData's callback
            // supplies it.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    articleId = uri.getQueryParameter("id");
                    divcol = uri.getQueryParameter("divcol");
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

        // The share helper is built up front only when the GPS check passes; otherwise the WeChat
        // share cases build it on first use.
        if (GpsChecker.isGpsEnabled(this)) {
            shareHelper = new ShareHelper(this, PlatformManager.getInstance().getShareConfig());
        }

        // On success, only APPROVE and UNAPPROVE change the flag and the icon; any other action
        // type leaves both untouched.
        approvePresenter = new InteractionHelper(this, this, new InteractionHelper.ActionListener() {
            @Override
            public void onSuccess(InteractionHelper.ActionType actionType, String message, int code) {
                switch (actionType) {
                    case APPROVE:
                        approved = true;
                        approveButton.setImageDrawable(getResources().getDrawable(R.mipmap.wl_content_btn_appreciate_sel));
                        break;
                    case UNAPPROVE:
                        approved = false;
                        approveButton.setImageDrawable(getResources().getDrawable(R.mipmap.wl_content_btn_appreciate_nor));
                        break;
                }
            }

            @Override
            public void error(int code, String message) {
                ToastUtils.show(message);
            }
        });

        // showArticle replaces any article that came in the intent with the loaded one. Any error
        // shows a deletion notice whose button closes the page through finish.
        articlePresenter = new ArticleStatePresenter(this, this, new ArticleStatePresenter.ArticleStateView() {
            @Override
            public void showArticle(Article article, boolean shouldRecord) {
                VideoDetailActivity.this.article = article;
                bindArticle();
            }

            @Override
            public void error(int code, String message) {
                new MyAlertDialog.AlertBuilder(VideoDetailActivity.this)
                        .setTitle("提示")
                        .setMessage("该文章已被删除")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
        });
        // init attaches listeners to views found in initView, so initView must already have run.
        init();
    }

    @Override
    public void initView() {

        setContentView(R.layout.activity_wl_video_detail);
        // The timestamp makes this instance's player tag differ from earlier ones; every later
        // PlayerManager.get call here uses the suffixed tag.
        videoTag += System.currentTimeMillis();
        //沉浸栏
        ImmersiveUtil.transparentStatusBar(this);
        ImmersiveUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);


        remarkText = findViewById(R.id.remark_text);
        approveButton = findViewById(R.id.approve_btn);
        shareButton = findViewById(R.id.share_btn);
        commentButton = findViewById(R.id.comment_btn);
        videoView = findViewById(R.id.player);
        titleView = findViewById(R.id.title);
        sourceView = findViewById(R.id.source);
        playNumView = findViewById(R.id.play_num);
        backButton = findViewById(R.id.back_btn);
        scrollView = findViewById(R.id.scroll_view);
    }

    private void init() {
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshScroll();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopup();
            }
        });

        // This fires on both gaining and losing focus, so either change opens the remark screen.
        remarkText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                openRemark();
            }
        });

        remarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRemark();
            }
        });

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleApprove();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Needs a loaded article. A user who is not logged in is sent to login; otherwise
     * RemarkActivity opens, and comments are reloaded only when it returns result code 200.
     */
    private void openRemark() {
        if (article == null) {
            return;
        }
        if (!LoginManager.getInstance(this).isLogin()) {
            AccountRouter.toLogin(this, Intent.FLAG_ACTIVITY_NO_ANIMATION);
            return;
        }
        Intent it = new Intent(this, RemarkActivity.class);
        it.putExtra("artid", article.getId());
        it.putExtra("title", article.getTitle());
        launchForResult(it, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == 200) {

                    scrollView.loadComments(articleId, divcol);
                }

            }
        });
    }


    /**
     * When the user is not logged in, this calls approve instead of the toggle. When logged in, it
     * passes 1 if the article is currently approved and 0 otherwise.
     */
    private void toggleApprove() {
        if (article == null) {
            return;
        }
        if (!LoginManager.getInstance(this).isLogin()) {
            approvePresenter.approve(article.getId(), -1);
            return;
        }
        approvePresenter.toggleApprove(article.getId(), approved ? 1 : 0, -1);
    }

    @Override
    public void loadData() {
        // articleId is null when the intent had neither a link id nor an article.
        articlePresenter.loadArticleState(articleId, false);
    }

    /**
     * The player's current VideoView is preferred, falling back to this page's own. Fullscreen
     * locks to sensor landscape, anything else to portrait. The listener is then re-registered and
     * resizeVideo is given the screen height as the width.
     */
    @Override
    public void setPortraitOrientation() {

        videoView.setReqOrientation(true);
        VideoView currentVideoView = PlayerManager.get(videoTag).getCurrentVideoView();
        if (currentVideoView != null) {
            currentVideoView.setReqOrientation(true);
            if (currentVideoView.getWindowType() == VideoView.WindowType.FULLSCREEN) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (videoView.getWindowType() == VideoView.WindowType.FULLSCREEN) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        PlayerManager.get(videoTag).setOnOrientationChangeListener(new OrientationChangeListener());
        resizeVideo(StateHelper.getScreenHeight(this));
    }

    /**
     * 释放横竖屏
     */
    @Override
    public void setSensorOrientation() {

        // Frees rotation, clears the orientation request on both views, drops the listener and
        // resizes to the screen width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        VideoView currentVideoView = PlayerManager.get(videoTag).getCurrentVideoView();
        if (currentVideoView != null) {
            currentVideoView.setReqOrientation(false);
        }
        videoView.setReqOrientation(false);
        PlayerManager.get(videoTag).setOnOrientationChangeListener(null);
        resizeVideo(StateHelper.getScreenWidth(this));
    }


    /**
     * 屏幕放生变化时候需要重新调整声明接口的宽计算，保证屏幕的宽高比
     *
     * @param screenWidth 播放器的宽度
     */
    private void resizeVideo(int screenWidth) {

        // The guard avoids division by zero before a size is known. Multiplying first keeps
        // precision: width 1080 with a 1920x1080 video gives 1080*1080/1920 = 607, truncated from
        // 607.5.
        if (videoWidth > 0 && videoHeight > 0) {
            int height = screenWidth * videoHeight / videoWidth;
            videoView.resize(screenWidth, height);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Every exit, including the back button and the deletion dialog, reports 200 plus the
        // original position to the caller.
        Intent data = new Intent();
        data.putExtra("position", position);
        setResult(200, data);
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // When the player consumes the back press, the activity stays open.
        if (PlayerManager.get(videoTag).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {

        // Frees this instance's PlayerManager entry before the activity is torn down.
        PlayerManager.release(videoTag, this);
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        PlayerManager.get(videoTag).pause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After returning to the page, system bar visibility is reapplied to match whether the
        // current player is fullscreen.
        VideoView videoView = PlayerManager.get(videoTag).getCurrentVideoView();
        if (videoView != null) {
            if (videoView.getWindowType() == VideoView.WindowType.FULLSCREEN) {
                ImmersiveUtil.hideSystemBars(getWindow());
            } else {
                ImmersiveUtil.showSystemBars(getWindow());
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only article and position are restored; articleId and divcol are not saved, so they are
        // not restored here.
        article = savedInstanceState.getParcelable("data");
        position = savedInstanceState.getInt("position", -1);
        // SaveInstanceState存进去『数值』 ，上面方法是从该『数值』中取出来
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        outState.putParcelable("data", article);
        //onSaveInstanceState方法调用时机，在 Activity 被系统回收之前调用
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Starts playback, marks the article read, fills the text and icon, prepares the share fields,
     * then loads comments.
     */
    private void bindArticle() {
        if (videoView != null) {
            setupPlayer();
        }
        approvePresenter.markRead(articleId, -1);
        titleView.setText(article.getTitle());
        sourceView.setText(article.getSource());
        playNumView.setText(article.getReadedNum() + "播放量");
        approved = article.isApproved();
        if (approved) {
            approveButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.wl_content_btn_appreciate_sel, getTheme()));
        } else {
            approveButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.wl_content_btn_appreciate_nor, getTheme()));
        }
        // The share link is built from the configured host, the article path and the article id.
        shareUrl = "https://" + AppConfig.getInstance().getHost() + ApiConfig.ARTICLE_PATH + "?id=" + article.getId();
        summary = article.getSummary();
        title = article.getTitle();
        // Summaries longer than 21 characters keep their first 20 plus an ellipsis, so a
        // 30-character summary becomes 21 characters and a 21-character one is left whole.
        if (summary != null && summary.length() > 21) {
            summary = summary.substring(0, 20) + "…";
        }
        // Uses the first comma-separated cover; with no covers, coverUrl keeps its earlier value,
        // which is null on first bind.
        if (!TextUtils.isEmpty(article.getCovers())){
            coverUrl = article.getCovers().split(",")[0];
        }

        scrollView.loadComments(articleId, divcol);
    }

    /**
     * Resets the tagged player, picks a config by URL type, listens for size changes, attaches a
     * fresh control panel with the cover, then loads the URL and starts playback.
     */
    private void setupPlayer() {
        videoView.setName(videoTag);
        videoView.setChangeScreenListener(new ChangeScreenListener() {
            @Override
            public void onScreenChanged() {
                // On a screen change, this clears the fullscreen flag and reapplies the
                // transparent status bar set in initView.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ImmersiveUtil.transparentStatusBar(VideoDetailActivity.this);
                ImmersiveUtil.setStatusBarColor(VideoDetailActivity.this, com.selveno.bdviews.R.color.trans_0);
            }
        });
        ControlPanel panel = new ControlPanel(VideoDetailActivity.this, videoTag);
        PlayerManager.get(videoTag).reset();
        // The null check comes first because comparing a null Integer with 1 would throw on
        // unboxing; urlType 1 selects the alternate config and panel mode.
        if (article.getUrlType() != null && article.getUrlType() == 1) {
            PlayerManager.get(videoTag).setConfig(new AltPlayerConfig(this, videoTag));
            panel.applyAltMode();
        } else {
            PlayerManager.get(videoTag).setConfig(new VideoPlayerConfig(this, videoTag));
        }
        PlayerManager.get(videoTag).setVideoSizeChangedListener(new VideoSizeListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                // Each reported size is stored and the view is resized to the current screen
                // width.
                resizeVideo((StateHelper.getScreenWidth(VideoDetailActivity.this)));
            }
        });
        panel.initControls();
        panel.initListeners();
        panel.setCover(article.getCovers());
        videoView.setControlPanel(panel);
        videoView.setUp(article.getUrl());
        videoView.start();
    }


    private void refreshScroll() {
        scrollView.scrollToTop();
    }

    private void showSharePopup() {
        if (article == null) {
            return;
        }
        // The two WeChat items appear only when a login token exists. Each item's number is the
        // type that the click switch below acts on.
        List<ShareItem> list = new ArrayList<>();
        //判断朋友圈 和微信，是否有登录
        String token = LoginManager.getInstance(this).getToken();
        if (!TextUtils.isEmpty(token)) {
            list.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_pengyouquan, "朋友圈", 2));
            list.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_wechat, "微信", 1));
        }
        list.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_refresh, "刷新", 4));
        list.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_copy, "复制", 5));
        list.add(new ShareItem(com.selveno.bdreport.R.mipmap.report_icon, "举报", 9));


        //设置背景颜色渐变
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the page while the sheet is open; the dismiss listener restores alpha to 1.0.
        lp.alpha = 0.6f;// 0.0-1.0
        getWindow().setAttributes(lp);
        sharePopup = new SharePopup(this, list);

        sharePopup.setOutsideTouchable(true);

        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        sharePopup.setOnShareClickListener(new ShareAdapter.OnShareClickListener() {
            @Override
            public void onClick(int type) {
                switch (type) {
                    // Types 1 (WeChat) and 2 (Moments) first check GPS and show a tip instead of
                    // sharing. They pass share targets 0 and 1 respectively.
                    case 1:
                        if (!GpsChecker.isGpsEnabled(VideoDetailActivity.this)) {
                            showLocationTip();
                            break;
                        }
                        if (shareHelper == null) {
                            shareHelper = new ShareHelper(VideoDetailActivity.this, PlatformManager.getInstance().getShareConfig());
                        }
                        shareHelper.share(VideoDetailActivity.this, 0, title, shareUrl, summary, coverUrl);
                        break;
                    case 2:
                        if (!GpsChecker.isGpsEnabled(VideoDetailActivity.this)) {
                            showLocationTip();
                            break;
                        }
                        if (shareHelper == null) {
                            shareHelper = new ShareHelper(VideoDetailActivity.this, PlatformManager.getInstance().getShareConfig());
                        }
                        shareHelper.share(VideoDetailActivity.this, 1, title, shareUrl, summary, coverUrl);
                        break;
                    case 4:
                        // The refresh item re-runs init, which re-attaches the click listeners.
                        init();
                        break;
                    case 5:
                        // A toast is shown only when the copy reports success.
                        if (UrlUtil.copyText(shareUrl, VideoDetailActivity.this)) {
                            ToastUtils.show("复制成功");
                        }
                        break;
                    case 9:
                        //举报
                        if (reportPopup == null) {
                            reportPopup = new ReportDialog(VideoDetailActivity.this, 1, "1663225440690");
                        }
                        reportPopup.report(articleId, divcol);
                        break;
                }
                // The sheet is dismissed after any choice, which also restores the window alpha.
                sharePopup.dismiss();

            }
        });
    }

}
