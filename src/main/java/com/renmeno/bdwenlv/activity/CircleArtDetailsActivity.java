/*
 * Shows one circle post passed in the launching intent under "theme": author, date, image banner,
 * title, text, address and like and comment counts. The viewer can follow the author, like,
 * comment, share, report, or delete the post if it is their own. initListener reads the post and
 * the signed-in user id and creates a FollowActionHelper whose callbacks update the buttons.
 * initData binds the post, so it depends on initListener having run first. Follow, like and
 * comment send a logged-out user to the login screen instead of acting. Result code 1 is set after
 * a delete, or when the activity launched through the title view returns.
 */
package com.renmeno.bdwenlv.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.entity.ShareItem;
import com.selveno.bdbase.view.ShareAdapter;
import com.selveno.bdbase.view.SharePopup;
import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;
import com.selveno.bdreport.views.ReportDialog;
import com.selveno.bdviews.dialog.MyAlertDialog;
import com.selveno.bdviews.image.CircleImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.renmeno.bdwenlv.views.CircleTitleView;
import com.renmeno.bdwenlv.views.CommentReplyView;
import com.renmeno.bdwenlv.views.SimpleImageBanner;
import com.bumptech.glide.Glide;

import app.circle.FollowActionHelper;

import login.LoginManager;
import toast.ToastUtils;
import b3.AppConfig;
import immersive.ImmersiveUtil;
import display.DisplayUtils;
import platform.PlatformManager;
import router.AccountRouter;
import share.ShareHelper;
import screen.StateHelper;
import util.UrlUtil;

import transform.AvatarTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

public class CircleArtDetailsActivity extends BaseActivity implements View.OnClickListener {

    private CircleTitleView titleView;
    private CircleImageView headImage;
    private TextView nameView;
    private TextView dateView;
    private Button focusButton;
    private ImageView shareButton;
    private SimpleImageBanner banner;
    private TextView titleTextView;
    private TextView contentView;
    private LinearLayout commentLayout;
    private LinearLayout likeLayout;
    private LinearLayout deleteLayout;
    private ImageView likeImage;
    private TextView praiseNumView;
    private TextView commentNumView;
    private TextView addressView;
    /**
     * Id of the signed-in user, or an empty string when no user is saved; it is compared with the
     * post's author id to decide between the owner and visitor controls.
     */
    private String currentUserId;
    private FollowActionHelper socialTask;
    private CircleTheme theme;
    private ShareHelper shareHelper;
    private SharePopup sharePopup;
    /**
     * Author id of the shown post, set in bindTheme and used for following, opening the profile
     * and hiding the report entry on one's own post.
     */
    private String userId;
    private String content;
    /**
     * First banner image, passed to the share helper as the preview picture; it stays null when
     * the post has no images.
     */
    private String firstImage;
    private String title;
    private String shareUrl;
    /**
     * Registered as a field initializer so registration happens during construction, before the
     * activity starts, as the result API requires. Whatever comes back, result 1 is set so the
     * caller reloads.
     */
    private final ActivityResultLauncher shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            setResult(1);
        }
    });
    private ReportDialog reportDialog;

    /**
     * Created on the first comment click and then reused, so later clicks reload into the same
     * dialog.
     */
    private CommentReplyView commentDialog = null;

    @Override
    public void initView() {
        ImmersiveUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);
        ImmersiveUtil.applyImmersive(this);
        setContentView(R.layout.activity_wl_circle_art);
        titleView = findViewById(R.id.title_view);
        headImage = findViewById(R.id.imgHead);
        nameView = findViewById(R.id.tvName);
        dateView = findViewById(R.id.tvDate);
        focusButton = findViewById(R.id.btFocus);
        shareButton = findViewById(R.id.btShare);
        banner = findViewById(R.id.bannerView);
        titleTextView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        commentLayout = findViewById(R.id.btComment);
        likeLayout = findViewById(R.id.btLikeLayout);
        deleteLayout = findViewById(R.id.btDelete);
        likeImage = findViewById(R.id.imgLike);
        praiseNumView = findViewById(R.id.tvPraiseNum);
        commentNumView = findViewById(R.id.tvCommentNum);
        addressView = findViewById(R.id.tvAddress);

        // Changes the banner's existing layout params in place so the banner uses the display
        // helper's banner height before the first layout pass.
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = DisplayUtils.getBannerHeight(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setPortraitOrientation() {
        // The banner height is reset for each orientation mode, so switching modes also resizes
        // the image area.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = StateHelper.getPortraitHeight(this);
    }

    @Override
    public void setSensorOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = StateHelper.getFullSensorHeight(this);
    }

    @Override
    public void initListener() {
        titleView.setListener(new CircleTitleView.OnBackListener() {
            @Override
            public void onBack() {
                finish();
            }
        });
        titleView.setActivityResultLauncher(shareLauncher);
        // The post must be read here because initData's bindTheme dereferences this field; a
        // launch without the "theme" extra leaves it null.
        theme = this.getIntent().getParcelableExtra("theme");
        shareHelper = new ShareHelper(this, PlatformManager.getInstance().getShareConfig());
        User user = UserSave.getUser(this);
        // An empty id never equals a real author id, so a logged-out viewer always gets the
        // visitor controls.
        currentUserId = user == null ? "" : user.getId();
        socialTask = new FollowActionHelper(this, new FollowActionHelper.FollowActionView() {
            @Override
            public void error(int code, String message) {
                ToastUtils.show(message);
            }

            @Override
            public void onFollowed(String otherUserId, boolean isFollow) {
                // The button's selected state mirrors the follow state; onClick sends its inverse
                // as the requested action.
                focusButton.setText(isFollow ? "已关注" : "关注");
                focusButton.setSelected(isFollow);
            }

            @Override
            public void onLiked(String themeId, String circleId, boolean isLike) {
                ToastUtils.show(isLike ? "点赞成功" : "取消点赞");
                likeImage.setSelected(isLike);
                int plusNum = isLike ? 1 : -1;
                // Adjusts the shown count rather than refetching it, and relies on the text being
                // the plain integer that bindTheme wrote. For example, "12" becomes "13" on like
                // and "11" on unlike.
                int likeNum = Integer.valueOf(praiseNumView.getText().toString()) + plusNum;
                praiseNumView.setText(String.valueOf(likeNum));
            }

            // Reached after the delete dialog's confirm calls deleteTheme. Result 1 lets the
            // caller know the post is gone.
            @Override
            public void onDeleted(String themeId) {
                ToastUtils.show("删除成功");
                setResult(1);
                CircleArtDetailsActivity.this.finish();
            }
        });

        focusButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    @Override
    public void initData() {
        bindTheme(theme);
    }

    public void bindTheme(CircleTheme data) {
        // The circle name goes in the title bar, while the post's own name, if any, goes in the
        // title text below the banner.
        titleView.setTitle(data.getCircleName());
        if (TextUtils.isEmpty(data.getAddress())) {
            addressView.setText("");
        } else {
            addressView.setText(data.getAddress());
        }
        userId = data.getUserId();
        // The owner sees delete in place of follow; everyone else sees follow and no delete.
        if (userId.equals(currentUserId)) {
            deleteLayout.setVisibility(View.VISIBLE);
            focusButton.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.GONE);
            focusButton.setVisibility(View.VISIBLE);
        }

        // A post without a name uses its content as the share title, so shares always have a title
        // line.
        if(TextUtils.isEmpty(data.getName())) {
            title = data.getContent();
        } else title = data.getName();
        content = data.getContent();
        // The share link combines the configured host with the post id and divcol as query
        // parameters. It is the same link that the copy entry puts on the clipboard.
        shareUrl = "https://" + AppConfig.getInstance().getHost() + "/NRpaisss/cwplwfx_yhf.html?id=" + theme.getId() + "&divcol=" + theme.getDivcol();

        Glide.with(this).load(data.getUserPhoto()).apply(RequestOptions.bitmapTransform(new AvatarTransformation())).into(headImage);
        nameView.setText(data.getUserName());
        // Shows only the two-digit month and day of the creation timestamp, in the device's
        // default time zone; the year is dropped.
        dateView.setText(new SimpleDateFormat("MM-dd").format(new Date(data.getCreateTime())));

        // A follow value of 1 means already followed; any other value shows the plain follow
        // label.
        focusButton.setSelected(data.getFollow() == 1);
        focusButton.setText(data.getFollow() == 1 ? "已关注" : "关注");

        likeImage.setSelected(data.getMyLike() == 1);

        // An empty or null image list hides the banner entirely instead of showing an empty pager.
        if (data.getImgBean() != null && data.getImgBean().size() > 0) {
            firstImage = data.getImgBean().get(0);
            banner.setImages(data.getImgBean(), false);
            banner.setListener(new SimpleImageBanner.OnImageClickListener() {
                @Override
                public void onImageClick(int position) {
                    // Opens the full-screen viewer on the tapped image. The cast assumes the
                    // post's image list is an ArrayList.
                    ImageWatchActivity.launch(CircleArtDetailsActivity.this, (ArrayList<String>) data.getImgBean(), position);
                }
            });
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(data.getName())) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(data.getName());
        }
        contentView.setText(data.getContent());

        praiseNumView.setText(String.valueOf(data.getLikes()));
        commentNumView.setText(String.valueOf(data.getComment()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btFocus) {
            if (!LoginManager.getInstance(this).isLogin()) {
                // All three login prompts use the same flag.
                AccountRouter.startLogin(this, Intent.FLAG_ACTIVITY_NO_ANIMATION);
                return;
            }
            // Requests the opposite of the state the button shows, so one button both follows and
            // unfollows; onFollowed updates it when the request completes.
            socialTask.followUser(userId, !focusButton.isSelected());
        } else if (id == R.id.btLikeLayout) {
            if (!LoginManager.getInstance(this).isLogin()) {
                AccountRouter.startLogin(this, Intent.FLAG_ACTIVITY_NO_ANIMATION);
                return;
            }
            // Toggles like the same way, from the icon's selected state; the count changes only in
            // the onLiked callback.
            socialTask.likeTheme(theme.getId(), theme.getDivcol(), !likeImage.isSelected());
        } else if (id == R.id.btShare) {
            showShareMenu();
        } else if (id == R.id.btComment) {
            if (!LoginManager.getInstance(this).isLogin()) {
                AccountRouter.startLogin(this, Intent.FLAG_ACTIVITY_NO_ANIMATION);
                return;
            }

            if (null == commentDialog) {
                commentDialog = new CommentReplyView(this);
            }
            // Comments are reloaded on every tap, even when the dialog already exists, and show is
            // skipped if it is still open.
            commentDialog.loadComments(theme.getId(), theme.getDivcol());
            if (!commentDialog.isShowing()) commentDialog.show();
        } else if (id == R.id.imgHead) {
            // Tapping the avatar opens the author's user page, with no login check.
            AccountRouter.startUserPage(this, userId);
        } else if (id == R.id.btDelete) {
            showDeleteDialog();
        }
    }

    /**
     * Confirmation before deleting: confirm starts the delete request, cancel only closes the
     * dialog. The screen closes only when onDeleted reports success.
     */
    private void showDeleteDialog() {
        new MyAlertDialog.AlertBuilder(this).setTitle("提示").setMessage("确定删除这篇文章？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialTask.deleteTheme(theme.getId(), theme.getDivcol());
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).create().show();
    }

    private void showShareMenu() {
        List<ShareItem> items = new ArrayList<>();
        // The two WeChat entries appear only when a WeChat app id is configured; copy is always
        // offered.
        if (!TextUtils.isEmpty(LoginManager.getInstance(this).getWechatAppId())) {
            items.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_pengyouquan, "朋友圈", 2));
            items.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_wechat, "微信", 1));
        }
        items.add(new ShareItem(com.selveno.bdbase.R.mipmap.share_icon_copy, "复制", 5));
        // Report is left out of the menu on the viewer's own post.
        if (!userId.equals(currentUserId))
            items.add(new ShareItem(com.selveno.bdreport.R.mipmap.report_icon, "举报", 9));

        //activity变暗
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Dims the whole screen to 60% opacity while the menu is open; the dismiss listener below
        // sets it back to full.
        params.alpha = 0.6f;
        this.getWindow().setAttributes(params);
        // A new popup is built on each open, so the dismiss and click listeners below are attached
        // to that instance.
        sharePopup = new SharePopup(this, items);
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        //窗口消失，activity变亮
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = CircleArtDetailsActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                CircleArtDetailsActivity.this.getWindow().setAttributes(params);
            }
        });
        //点击事件
        sharePopup.setOnShareClickListener(new ShareAdapter.OnShareClickListener(){
            @Override
            public void onClick(int shareType) {
                // item ids: 2 moments, 1 WeChat, 5 copy link, 9 report
                switch (shareType) {
                    case 2:
                        // The moments entry passes target 1 to the share helper and the WeChat
                        // entry passes 0, with the same title, link, text and preview image.
                        shareHelper.share(CircleArtDetailsActivity.this, 1, title, shareUrl, content, firstImage);
                        break;
                    case 1:
                        shareHelper.share(CircleArtDetailsActivity.this, 0, title, shareUrl, content, firstImage);
                        break;
                    case 5:
                        // The success toast shows only when the copy helper reports success.
                        if (UrlUtil.copyText(shareUrl, CircleArtDetailsActivity.this)) {
                            ToastUtils.show("复制成功");
                        }
                        break;
                    case 9:
                        // The report dialog is built on the first report and reused after that.
                        if (reportDialog == null)
                            reportDialog = new ReportDialog(CircleArtDetailsActivity.this, 5, "1663225440690");
                        reportDialog.report(theme.getId(), theme.getDivcol());
                        break;
                }
                // Every choice, including an unmatched type, closes the popup, which in turn
                // restores the window brightness.
                sharePopup.dismiss();
            }
        });
    }
}
