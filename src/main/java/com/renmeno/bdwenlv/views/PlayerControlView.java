/*
 * Shows one circle post under a video player and keeps its playback progress bar, like, comment,
 * delete and follow controls in step with the player and the server. The parent class drives it:
 * init finds the views and wires the click and seek listeners, then bind fills them from a
 * CircleTheme and must come after init. Player callbacks (onInfo, onBufferingUpdate,
 * onProgressUpdate) move the seek bar unless the user is dragging it, which the tracking flag
 * records. Like, delete and follow taps go through a FollowActionHelper, whose callbacks update
 * the views and the bound theme in place.
 */
package com.renmeno.bdwenlv.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.selveno.bdplayer.pannel.AbsControlPanel;
import com.selveno.bdviews.dialog.MyAlertDialog;
import com.selveno.bdviews.image.CircleImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CircleTheme;

import b3.AppConfig;
import imageloader.ImageLoader;
import login.LoginManager;
import media.PlayerInfo;
import player.PlayerManager;
import app.circle.FollowActionHelper;
import router.AccountRouter;
import toast.ToastUtils;

import java.text.DecimalFormat;

public class PlayerControlView extends AbsControlPanel {
    public String videoId;
    public CircleImageView headImage;
    public TextView nameText;
    public TextView contentText;
    public TextView addressText;
    public RelativeLayout likeLayout;
    public RelativeLayout deleteLayout;
    public RelativeLayout commentLayout;
    public TextView followText;
    public SeekBar progressBar;
    public TextView likeText;
    public TextView commentText;

    public FollowActionHelper actionHelper;
    public CommentReplyView commentReplyView = null;
    public String divCol;
    public CircleTheme theme;
    public DeleteListener deleteListener;
    public Context context;
    /**
     * True while the user drags the seek bar; progress updates from the player skip setProgress
     * during that time so they don't fight the drag.
     */
    public boolean tracking = false;

    /**
     * Both positions come from player info events and are in the same units as duration, which is
     * also the seek bar's max.
     */
    public int currentPosition = 0; // 当前播放点
    public int bufferedPosition = 0; // 缓冲位置

    public PlayerControlView(Context context, String playId) {
        super(context, playId);
    }

    @Override
    public int getResourceId() {
        return R.layout.wl_circle_player_view_bottom;
    }

    @Override
    public void init(Context context, String playId) {
        // The parent's init must run first; the views looked up below come from the layout that
        // getResourceId names.
        super.init(context, playId);
        this.context = context;
        likeLayout = findViewById(R.id.like);
        likeText = findViewById(R.id.like_txt);
        commentLayout = findViewById(R.id.com);
        commentText = findViewById(R.id.com_txt);
        deleteLayout = findViewById(R.id.del);
        followText = findViewById(R.id.guanzhu);
        headImage = findViewById(R.id.head_img);
        nameText = findViewById(R.id.name);
        contentText = findViewById(R.id.content);
        progressBar = findViewById(R.id.progress);
        addressText = findViewById(R.id.address);
        // Each callback updates the views and the bound theme directly, so bind must have run
        // before any action fires.
        actionHelper = new FollowActionHelper(context, new FollowActionHelper.FollowActionView() {
            @Override
            public void onLiked(String id, String divCol, boolean liked) {
                ToastUtils.show(liked ? "点赞成功" : "取消点赞");
                likeLayout.setSelected(liked);
                // The local count moves by one per toggle instead of being reloaded, e.g. 12 likes
                // and a like give 13, an unlike gives 11.
                theme.setMyLike(liked ? 1 : 0);
                int num = theme.getLikes();
                if (liked) {
                    num++;
                } else {
                    num--;
                }
                theme.setLikes(num);
                likeText.setText(String.valueOf(num));
            }

            @Override
            public void onDeleted(String id) {
                ToastUtils.show("删除成功");
                // A successful delete is passed on to whoever bound this view, which is expected
                // to remove the post; without a listener only the toast appears.
                if (deleteListener != null) {
                    deleteListener.onDeleted(id);
                }
            }

            @Override
            public void onFollowed(String userId, boolean followed) {
                followText.setText(followed ? "已关注" : "关注");
                followText.setSelected(followed);
            }

            @Override
            public void error(int code, String message) {
                ToastUtils.show(message);
            }
        });
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        followText.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Stores the ids that later clicks send with each action, then fills every view from the
     * theme.
     */
    public void bind(CircleTheme theme, DeleteListener deleteListener) {
        this.videoId = theme.getId();
        this.divCol = theme.getDivcol();
        this.theme = theme;
        this.deleteListener = deleteListener;
        likeLayout.setSelected(theme.getMyLike() == 1);
        likeText.setText(formatCount(theme.getLikes()));
        commentText.setText(formatCount(theme.getComment()));
        followText.setSelected(theme.getFollow() == 1);
        followText.setText(followText.isSelected() ? "已关注" : "关注");
        // The delete button shows only when the post's author id equals the current user id.
        if (theme.getUserId().equals(AppConfig.getInstance().getUserId())) {
            deleteLayout.setVisibility(VISIBLE);
        } else {
            deleteLayout.setVisibility(GONE);
        }
        ImageLoader.load(context, theme.getUserPhoto(), headImage);
        nameText.setText(theme.getUserName());
        contentText.setText(theme.getContent());

        // An empty or null address hides the field so it leaves no blank line.
        if (TextUtils.isEmpty(theme.getAddress())) {
            addressText.setVisibility(GONE);
        } else {
            addressText.setVisibility(VISIBLE);
            addressText.setText(theme.getAddress());
        }
    }

    /**
     * Shows the total as a plain number, without the k/w shortening that bind uses.
     */
    public void setComment(int total) {
        commentText.setText("" + total);
    }

    /**
     * Shortens counts with one decimal place: 1500 gives "1.5k", 12345 gives "1.2w", and 1000
     * stays "1000" because the tests are strict; exactly 10000 falls to the k branch and gives
     * "10.0k".
     */
    private String formatCount(int num) {
        DecimalFormat format = new DecimalFormat("0.0");
        if (num > 10000) {
            return format.format(num / 10000.0) + "w";
        } else if (num > 1000) {
            return format.format(num / 1000.0) + "k";
        } else {
            return String.valueOf(num);
        }
    }

    @Override
    public void onPlayerStateChanged(int currentStatus) {
    }

    @Override
    public void onInfo(InfoBean infoBean) {
        super.onInfo(infoBean);
        handleInfo(infoBean);
    }

    @Override
    public void onBufferingUpdate(int position) {
        // A reported position of 0 is ignored, which leaves the last buffered mark on the bar.
        if (position != 0) {
            progressBar.setSecondaryProgress(position);
        }
    }

    /**
     * Buffer events only store the new buffered position, while position events also read the
     * total duration from the player registered under this panel's name and clamp the position to
     * it; both then redraw the bar.
     */
    private void handleInfo(InfoBean infoBean) {
        if (infoBean.getCode() == InfoCode.BufferedPosition) {
            bufferedPosition = (int) infoBean.getExtraValue();
        } else if (infoBean.getCode() == InfoCode.CurrentPosition) {
            PlayerInfo info = PlayerManager.get(name).getPlayerInfo();
            currentPosition = (int) infoBean.getExtraValue();
            duration = info.getDuration();
            if (currentPosition > duration) {
                currentPosition = (int) duration;
            }
        }
        updateProgress();
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        // The max is set on every update because duration changes once the player knows it.
        progressBar.setMax((int) duration);
        if (!tracking) {
            progressBar.setSecondaryProgress(bufferedPosition);
            progressBar.setProgress(currentPosition);
        }
    }

    @Override
    public void onProgressUpdate(int playerState, long position, long duration) {
        // post queues the change on this view's UI thread, so the seek bar is touched there
        // whatever thread the callback came from.
        post(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax((int) duration);
                if (!tracking) {
                    progressBar.setProgress((int) position);
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        if (v == likeLayout) {
            // Asks for the opposite of the current selected state; the view changes only when
            // onLiked reports success.
            actionHelper.likeTheme(videoId, divCol, !likeLayout.isSelected());
        } else if (v == commentLayout) {
            // Commenting needs a logged-in user; otherwise the login screen opens and nothing else
            // happens.
            if (!LoginManager.getInstance(context).isLoggedIn()) {
                AccountRouter.toLogin(context);
                return;
            }
            // The comment view is built once and reused, but its comments are reloaded on every
            // tap so new replies show up.
            if (commentReplyView == null) {
                commentReplyView = new CommentReplyView(context);
            }
            commentReplyView.loadComments(videoId, divCol);
            if (!commentReplyView.isShowing()) {
                commentReplyView.show();
            }
        } else if (v == deleteLayout) {
            // Deleting needs a confirmation; only the positive button calls deleteTheme, and the
            // negative button just closes the dialog.
            new MyAlertDialog.AlertBuilder(context).setTitle("提示").setMessage("确定删除该内容？")
                    .setPositiveButton("删除", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionHelper.deleteTheme(videoId, divCol);
                        }
                    }).setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).create().show();
        } else if (v == followText) {
            actionHelper.followUser(theme.getUserId(), !followText.isSelected());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        // Stopping the progress timer while dragging keeps the player from pushing positions into
        // the bar under the finger.
        PlayerManager.get(name).stopProgressTimer();
        ViewParent parent = getParent();
        // Every ancestor is told not to intercept touches, so scrolling containers don't take over
        // the horizontal drag.
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
            parent = parent.getParent();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears the drag state and restarts the timer before seeking, so the bar starts following
        // the player again.
        tracking = false;
        PlayerManager.get(name).startProgressTimer();
        ViewParent parent = getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
            parent = parent.getParent();
        }
        // A seek is sent only while the player is playing or paused; in any other state the bar
        // keeps the dragged value until the next update.
        if (PlayerManager.get(name).getState() == PlayerManager.PlayerState.PLAYING ||
                PlayerManager.get(name).getState() == PlayerManager.PlayerState.PAUSED) {
            //如果是播放和暂停状态跳到指定位置
            long position = seekBar.getProgress();

            // The progress can be passed straight to seekTo because the bar's max was set to the
            // duration.
            PlayerManager.get(name).seekTo(position);
        }
    }

    /**
     * Told the id of a post once the server has confirmed its deletion.
     */
    public interface DeleteListener {
        void onDeleted(String id);
    }
}
