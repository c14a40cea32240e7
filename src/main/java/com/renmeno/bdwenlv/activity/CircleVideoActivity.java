/*
 * Shows circle posts as a paged list of videos in a ViewPager2, plays only the selected page, and
 * offers share, copy-link and report actions for it. initView must run before initData, because
 * initData attaches listeners to the views initView finds and builds the VideoPlayAdapter from the
 * intent's posts and start index. On each page change the callback pauses everything, plays the
 * new page and refreshes its neighbours. Reaching the last page asks ThemeListLoader for the next
 * page, and the loader's callback appends the results. With listType 1 the list is instead
 * replaced by the single post that ThemeDetailLoader fetches by id and divcol.
 */
package com.renmeno.bdwenlv.activity;

import login.LoginManager;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.viewpager2.widget.ViewPager2;

import b3.AppConfig;

import c3.ActionCallback;
import c3.ContentCallback;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.entity.ShareItem;
import com.selveno.bdbase.view.ShareAdapter;
import com.selveno.bdbase.view.SharePopup;
import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;
import com.selveno.bdreport.views.ReportDialog;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.adapter.VideoPlayAdapter;
import com.renmeno.bdwenlv.entity.CircleTheme;

import immersive.ImmersiveUtil;

import toast.ToastUtils;

import screen.StateHelper;

import java.util.ArrayList;
import java.util.List;

import share.ShareHelper;

import platform.PlatformManager;

import presenter.ThemeDetailLoader;
import app.circle.ThemeListLoader;
import util.UrlUtil;

/**
 * 用于播放文旅圈发帖中的视频，以列表形式
 */
public class CircleVideoActivity extends BaseActivity implements View.OnClickListener {
  public final String tag = "CircleVideoActivity";
  /**
   * Posts from the intent's "data" extra; replaced by a one-item list when a single post is loaded
   * by id.
   */
  private ArrayList<CircleTheme> themes;

  private ImageView backButton;
  private ImageView shareButton;
  private ViewPager2 viewPager;
  private VideoPlayAdapter adapter;
  /**
   * Index to show first; once the pager is set up, the page callback reuses it to hold the last
   * selected page.
   */
  private int startPosition;

  private ShareHelper shareHelper;
  /**
   * These share fields are filled by loadCurrentTheme and read by the share click handler, so they
   * describe the post that was current when the popup opened.
   */
  private String content;
  private String circleName;
  private String videoCover;
  private String shareUrl;
  private SharePopup sharePopup;
  private ReportDialog reporter;

  // 通过文章id查询圈子信息
  private ThemeDetailLoader themeLoader;
  // 分页查询圈子文章列表
  private ThemeListLoader circleListLoader;

  /**
   * 1 loads one post by itemId and divcol; 0 uses the passed list and pages more in; other values
   * load nothing at start.
   */
  private int listType;
  /**
   * Next page to request; starts from the "page" extra (default 1) and advances only after a
   * non-empty result.
   */
  private int page;
  private int pageSize;
  private String itemId;
  private String divcol;

  /**
   * 加载当前视频的信息
   *
   * @return 当前显示的文章
   */
  public final CircleTheme loadCurrentTheme() {
    // 获取CircleTheme
    CircleTheme theme = this.adapter.getItem(this.viewPager.getCurrentItem());
    // 设置分享相关参数
    this.content = theme.getContent();
    this.circleName = theme.getCircleName();
    this.videoCover = theme.getVideoCover();
    // The link joins the configured host, a fixed path and the post's id and divcol as query
    // parameters; copy and both WeChat targets use it.
    shareUrl = "https://" + AppConfig.getInstance().getHost() + "/QZvisual/whf_wpl.html?id=" + theme.getId()
        + "&divcol=" + theme.getDivcol();
    return theme;
  }

  @Override
  public void initListener() {
  }

  @Override
  public void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      listType = intent.getIntExtra("listType", 0);
      itemId = intent.getStringExtra("id");
      divcol = intent.getStringExtra("divcol");
      startPosition = intent.getIntExtra("start", 0);
      themes = intent.getParcelableArrayListExtra("data");
      page = intent.getIntExtra("page", 1);
      pageSize = intent.getIntExtra("size", 6);
    }

    shareHelper = new ShareHelper(this, PlatformManager.getInstance().getShareConfig());

    themeLoader = new ThemeDetailLoader(this, new ActionCallback<CircleTheme>() {
      @Override
      public void onSuccess(CircleTheme theme) {
        // A fresh single-item list replaces whatever the adapter held, so the pager shows only the
        // fetched post.
        themes = new ArrayList<>();
        themes.add(theme);
        adapter.setItems(themes);
      }

      @Override
      public void error(int status, String msg) {
      }

      @Override
      public void finish() {
      }
    });

    circleListLoader = new ThemeListLoader(this, new ContentCallback() {
      @Override
      public void onLoaded(List list) {
        adapter.addItems(list);
        // An empty page leaves page unchanged, so reaching the last item again re-requests the
        // same page; for example, page 1 returning six items moves page to 2.
        if (list.size() > 0) {
          page++;
        }
      }

      @Override
      public void error(int status, String msg) {
      }

      @Override
      public void finish() {
      }
    });

    // These views come from initView, so they must already exist here.
    backButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);

    adapter = new VideoPlayAdapter(this, startPosition, tag, themes,
        StateHelper.getScreenWidth(CircleVideoActivity.this),
        StateHelper.getScreenHeight(CircleVideoActivity.this));
    // When the adapter reports it has no items, result code 1 is set for the caller and the screen
    // closes.
    adapter.setEmptyListener(new VideoPlayAdapter.EmptyListener() {
     @Override
      public void onEmpty() {
       setResult(1);
       finish();
     }
    });
    viewPager.setAdapter(adapter);
    viewPager.setOffscreenPageLimit(1);
    // The pager moves without animation, the start video is played and its neighbours refreshed
    // here, because the page callback is not yet registered and later ignores reselecting this
    // same index.
    if (startPosition >= 0) {
      viewPager.setCurrentItem(startPosition, false);

      adapter.playAt(startPosition);
      if (startPosition - 1 >= 0) {
        adapter.refreshItem(startPosition - 1);
      }
      if (startPosition + 1 < adapter.getItemCount()) {
        adapter.refreshItem(startPosition + 1);
      }
    }

    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
      }

      @Override
      public void onPageSelected(int position) {
        // startPosition holds the last selected index. Re-selecting that page does nothing, so the
        // playing video is not restarted.
        if (startPosition >= 0 && startPosition != position) {
          // 最后一条
          if (position == adapter.getItemCount() - 1) {
            // Requests the next page with the current page and pageSize; both calls in this class
            // pass 0 and an empty string for the last two arguments.
            circleListLoader.buildThemeQuery(
                page,
                pageSize,
                0,
                ""
            );
          }
          // 暂停所有视频播放
          adapter.pauseAll();
          // 选中页面发生更改
          // 播放选中页面的内容
          if (position >= 0) {
            adapter.playAt(position);
          }
          // 刷新前一个页面
          if (position - 1 >= 0) {
            adapter.refreshItem(position - 1);
          }
          // 刷新后一个页面
          if (position + 1 < adapter.getItemCount()) {
            adapter.refreshItem(position + 1);
          }
        }
        // Remember the selected page so the next selection is compared against it. After a
        // negative start the pager's own first selection is kept without playing it.
        startPosition = position;
      }
    });
    if (listType == 1) {
      themeLoader.loadTheme(itemId, divcol);
    } else if (listType == 0) {
      // The start page never triggers the last-item check in the callback, so opening on the last
      // post fetches the next page at once; with three posts, start 2 loads now while start 1
      // waits until the user reaches index 2.
      if (startPosition == adapter.getItemCount() - 1) {
        circleListLoader.buildThemeQuery(
            page,
            pageSize,
            0,
            ""
        );
      }
    }
  }

  @Override
  public void initView() {
    // Keeps the screen on while videos play.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_wl_circle_video);
    ImmersiveUtil.setTranslucent(this);
    ImmersiveUtil.setStatusBarColor(this, com.selveno.tools.R.color.trans_0);
    ImmersiveUtil.setWindowStyle(getWindow());

    backButton = findViewById(R.id.back);
    shareButton = findViewById(R.id.share);
    viewPager = findViewById(R.id.view_pager);
  }

  @Override
  public void setPortraitOrientation() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    if (adapter != null) {
      // Gives the adapter the portrait width to size video by; the null check covers calls made
      // before initData built the adapter.
      adapter.setScreenWidth(StateHelper.getPortraitWidth(this));
    }
  }

  @Override
  public void setSensorOrientation() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    if (adapter != null) {
      // In sensor mode the full current screen width is used instead of the portrait width.
      adapter.setScreenWidth(StateHelper.getScreenWidth(this));
    }
  }

  @Override
  public void onClick(View v) {
    if (v == backButton) {
      finish();
    } else if (v == shareButton) {
      showSharePopup();
    }
  }

  /**
   * 显示分享新闻内容的弹出框
   */
  private void showSharePopup() {
    // Called first so the share fields the click handler reads match the post on screen now.
    CircleTheme theme = loadCurrentTheme();
    // 分享选项
    List<ShareItem> destinationList = new ArrayList<>();
    // The WeChat targets are listed only when a login token exists, while copy is always offered.
    if (!TextUtils.isEmpty(LoginManager.getInstance(this).getToken())) {
      destinationList.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_pengyouquan, "朋友圈", 2));
      destinationList.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_wechat, "微信", 1));
    }
    destinationList.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_copy, "复制", 5));

    User user = UserSave.getUser(this);
    // 非本人时显示举报
    {
      // The report entry appears when nobody is logged in or the post's author id differs from the
      // saved user's id, so users are not offered to report their own posts.
      if (user == null || !theme.getUserId().equals(user.getId())) {
        destinationList.add(new ShareItem(
            com.selveno.bdreport.R.mipmap.report_icon,
            "举报",
            9
        ));
      }
    }

    // 设置背景变暗
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // Dims the window to 0.6 opacity while the popup is open; the dismiss listener sets it back to
    // 1.
    params.alpha = 0.6f;
    getWindow().setAttributes(params);

    // 创建分享弹出框
    sharePopup = new SharePopup(this,
        destinationList);
    sharePopup.setOutsideTouchable(true);
    sharePopup.showAtLocation(getWindow().getDecorView(),
        Gravity.BOTTOM, 0, 0);
    // 监听弹出框取消
    sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
      }
    });
    // 处理弹出框点击
    sharePopup.setOnShareClickListener(new ShareAdapter.OnShareClickListener() {
      @Override
      public void onClick(int type) {
        // Types match the ShareItem codes above: 1 is WeChat, 2 is Moments, 5 is copy and 9 is
        // report; the two WeChat targets differ only in the second share argument.
        switch (type) {
          case 1:
            shareHelper.share(CircleVideoActivity.this, 0,
                content,
                shareUrl,
                circleName, videoCover);
            break;
          case 2:
            shareHelper.share(CircleVideoActivity.this, 1,
                content,
                shareUrl,
                circleName, videoCover);
            break;
          case 5:
            if (UrlUtil.copyText(shareUrl,
                CircleVideoActivity.this)) {
              ToastUtils.show("复制成功");
            }
            break;
          case 9:
            // 进行举报
            if (reporter == null) {
              reporter = new ReportDialog(CircleVideoActivity.this,
                  5,
                  "1663225440690");
            }
            // Uses the post captured when the popup opened, not whatever page is current at click
            // time.
            reporter.report(theme.getId(), theme.getDivcol());
            break;

        }
        // Dismissing also fires the listener that restores window opacity.
        sharePopup.dismiss();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    if (this.adapter != null) {
      // Rewinds the current video to its start when the screen comes back.
      this.adapter.seekCurrentToStart();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (this.adapter != null) {
      // Stops every player while the screen is in the background.
      this.adapter.pauseAll();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (this.adapter != null) {
      // Frees all players held by the adapter when the screen is destroyed.
      this.adapter.releaseAll();
    }
  }
}
