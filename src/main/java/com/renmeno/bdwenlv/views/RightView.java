/*
 * Builds the side column of a short-video screen with approve, comment and share buttons for one
 * Article. setData stores the article, wires the clicks and either draws the counts at once or
 * fetches them first through an ArticlePresenter. A fetched result is copied into the same Article
 * object and marked collected, and that flag lets a later setData skip the fetch. Approve results
 * from the InteractionHelper change the article's count and icon and post an ApproveEvent so other
 * listeners can sync.
 */
package com.renmeno.bdwenlv.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdconnector.data.AccountStore;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.activity.ShortVideoPlayerActivity;
import com.renmeno.bdwenlv.entity.Article;

import bus.EventDispatcher;
import c3.ActionCallback;
import event.ApproveEvent;
import checker.GpsChecker;
import app.circle.ArticlePresenter;
import app.circle.InteractionHelper;
import toast.ToastUtils;

public class RightView extends LinearLayout {
    public TextView approveText;
    public TextView commentText;
    public TextView shareText;
    /**
     * The two icons swapped on the approve button; they need bounds because setCompoundDrawables
     * uses them as given.
     */
    public Drawable approvedIcon, unapprovedIcon;
    public InteractionHelper actionHelper;
    public CommentView commentView;
    /**
     * Created on the first fetch and reused for every later one.
     */
    public ArticlePresenter dataLoader;

    public Article article;

    public RightView(Context context) {
        super(context);
        initViews();
    }

    public RightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * onResult only copies the data into the current article; finish then calls updateCounts, so
     * the views are redrawn in finish.
     */
    private void loadCounts() {
        if (dataLoader == null) {
            dataLoader = new ArticlePresenter(getContext(), null, new ActionCallback() {
                @Override
                public void onResult(Object data) {
                    bindArticle((Article) data);
                }

                @Override
                public void error(int code, String message) {

                }

                @Override
                public void finish() {
                    updateCounts();
                }
            });
        }
        // Needs setData to have set article; it is only called from there.
        dataLoader.loadArticle(article.getId());
    }

    /**
     * approved is the current state, 1 if already approved and 0 if not, and toggleApprove gets -1
     * as the list position because this view is not in a list.
     */
    public final void sendApprove(Integer approved) {
        // Taps before setData do nothing.
        if (article == null) {
            return;
        }
        if (TextUtils.isEmpty(AccountStore.getToken(getContext()))) {
            actionHelper.approve(article.getId(), -1);
        }
        actionHelper.toggleApprove(article.getId(), approved, -1);
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wl_short_video_player_right, this, true);
        approveText = findViewById(R.id.approve);
        commentText = findViewById(R.id.comment);
        shareText = findViewById(R.id.share);
        // Both drawables are read at their minimum size so they line up above the text.
        approvedIcon = ResourcesCompat.getDrawable(getResources(),
                R.mipmap.viedio_appreciate_icon_sel, getContext().getTheme());
        approvedIcon.setBounds(0, 0, approvedIcon.getMinimumWidth(), approvedIcon.getMinimumHeight());
        unapprovedIcon = ResourcesCompat.getDrawable(getResources(),
                R.mipmap.viedio_appreciate_icon_nor, getContext().getTheme());
        // The unapproved icon takes the approved icon's size, so switching icons never moves the
        // text.
        unapprovedIcon.setBounds(0, 0, approvedIcon.getMinimumWidth(), approvedIcon.getMinimumHeight());
        actionHelper = new InteractionHelper(getContext(), null, new InteractionHelper.ActionListener() {

            @Override
            public void onSuccess(InteractionHelper.ActionType actionType, String articleId, int position) {
                // Each result changes the article's own fields, so a later updateCounts shows the
                // same numbers.
                switch (actionType) {
                    case APPROVE:
                        approveText.setCompoundDrawables(null, approvedIcon, null, null);
                        article.setApproveNum(article.getApproveNum() + 1);
                        article.setApproved(true);
                        approveText.setText(article.getApproveNum() + "");
                        EventDispatcher.getInstance().post(new ApproveEvent(article.getId(), true));
                        break;
                    case UNAPPROVE:
                        approveText.setCompoundDrawables(null, unapprovedIcon, null, null);
                        // The count never drops below zero, e.g. an unapprove on an article
                        // showing 0 leaves it at 0.
                        article.setApproveNum(article.getApproveNum() > 0 ? article.getApproveNum() - 1 : 0L);
                        article.setApproved(false);
                        approveText.setText(article.getApproveNum() + "");
                        EventDispatcher.getInstance().post(new ApproveEvent(article.getId(), false));
                        break;
                }
            }

            @Override
            public void error(int code, String message) {
                ToastUtils.show(message);
            }
        });

    }

    /**
     * An approved article never shows 0; when the stored count is 0 the button shows 1.
     */
    public final void updateCounts() {
        commentText.setText(article.getCommentNum() + "");
        if (article.isApproved()) {
            approveText.setCompoundDrawables(null, approvedIcon, null, null);
            approveText.setText((article.getApproveNum() > 0 ? article.getApproveNum() : 1) + "");
        } else {
            approveText.setCompoundDrawables(null, unapprovedIcon, null, null);
            approveText.setText(article.getApproveNum() + "");
        }
    }

    public void setData(Article data) {
        if (data == null) {
            return;
        }
        article = data;
        // collected is the flag bindArticle sets after a fetch, so an article that already went
        // through a fetch is drawn without a request.
        if (data.isCollected()) {
            updateCounts();
        } else {
            loadCounts();
        }
        // A new comment view is built for each article, bound to its id.
        commentView = new CommentView(getContext(), data.getId());
        commentView.setListener(new CommentView.OnCommentPostedListener() {
            @Override
            public void onCommentPosted() {
                // Raises the count by one locally after a successful post rather than fetching it
                // again.
                data.setCommentNum(data.getCommentNum() + 1);
                commentText.setText(data.getCommentNum() + "");
            }
        });
        // The listeners use data, the same object as article, so state copied by bindArticle is
        // what they read.
        approveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendApprove(data.isApproved() ? 1 : 0);
            }
        });
        shareText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Sharing only works when the view sits inside the short-video player screen;
                // elsewhere the tap does nothing.
                if (context instanceof ShortVideoPlayerActivity) {
                    ((ShortVideoPlayerActivity) context).showShareMenu(data);
                }
            }
        });

        commentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Commenting needs GPS on; without it a location hint is shown if the host is a
                // BaseActivity, and the comment view stays closed.
                if (!GpsChecker.isGpsEnabled(context)) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showLocationTip();
                    }
                    return;
                }
                commentView.show();
            }
        });
    }

    /**
     * Copies fields into the Article already held, rather than replacing it, so the listeners from
     * setData stay bound to the same object.
     */
    private void bindArticle(Article article) {
        this.article.setApproved(article.isApproved());
        this.article.setApproveNum(article.getApproveNum());
        this.article.setCommentNum(article.getCommentNum());
        this.article.setCollected(true);
    }
}
