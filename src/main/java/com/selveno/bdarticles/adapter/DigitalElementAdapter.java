/*
 * Feeds a RecyclerView a mixed list of articles and rendered page elements, choosing one of five
 * layouts per row. getItemViewType returns a layout resource id, which onCreateViewHolder inflates
 * and maps to one of four holder classes, and onBindViewHolder then fills that holder from the
 * item at the same position. Element rows are drawn by ElementRenderer and the resulting view is
 * cached on the item, so rebinding reuses it until updateFollow clears the cache. Read and play
 * events raise an article's read count in place, and setState switches the title colour for night
 * mode on the next bind.
 */
package com.selveno.bdarticles.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import element.ElementRenderer;

import com.selveno.bdarticles.ArticleSdkConfig;
import com.selveno.bdarticles.R;
import com.renmeno.bdwenlv.entity.Article;
import com.selveno.bdarticles.entity.ElementWithView;
import com.selveno.bdbase.entity.Element;
import com.selveno.bdviews.image.NiceImageView;
import com.selveno.bdviews.text.FontTextView;

import imageloader.ImageLoader;
import device.DeviceUtils;
import display.DisplayUtils;
import fontsize.FontSizeManager;
import helper.DateHelper;
import util.UrlUtil;
import format.NumberFormatter;
import helper.ArticleNavigator;

import event.PlayingEvent;
import event.ReadSuccessEvent;

import java.util.ArrayList;
import java.util.List;

public class DigitalElementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds Element rows and Article rows together; getItemViewType treats any non-Element as an
     * Article, so no other type may be added.
     */
    public final List items = new ArrayList();
    /**
     * Set from DeviceUtils.isTablet, so publish time and read count appear only on tablets.
     */
    public final boolean showPubtime;
    public final Activity activity;
    public final boolean isCompact;//紧凑模式
    public String keyword;
    public final int maxLines;
    public final int titleColor;
    public final float titleSize;
    /**
     * When true, the media name replaces source and author as the row's source text, even if it is
     * empty.
     */
    public boolean useMediaName = false;
    /**
     * Built once per adapter; addElement registers extra entries in its registry, and every
     * element row is rendered through it.
     */
    public final ElementRenderer elementRenderer;
    /** Configuration.UI_MODE_NIGHT_YES at night: titles are white then, titleColor by day. */
    private int state;

    public DigitalElementAdapter(Activity activity, String keyword) {
        this.activity = activity;
        // These values are read once here, so later font size or config changes reach existing
        // rows only through setState or a new adapter.
        this.showPubtime = DeviceUtils.isTablet(activity);
        this.isCompact = DeviceUtils.isCompact(activity);
        this.keyword = keyword;
        this.maxLines = ArticleSdkConfig.getInstance().getMaxLines();
        this.titleColor = ResourcesCompat.getColor(activity.getResources(), com.selveno.bdviews.R.color.gray_3, activity.getTheme());
        // Falls back to 17 when FontSizeManager reports zero or a negative size.
        this.titleSize = FontSizeManager.getInstance().getFontSize() > 0 ? FontSizeManager.getInstance().getFontSize() : 17f;
        this.elementRenderer = new ElementRenderer();
        // Masking uiMode keeps only the night bits, so the value compares directly with
        // UI_MODE_NIGHT_YES in createTitleView.
        this.state = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * Builds a fresh title view on every bind; the callers clear the title container first, so
     * titles never pile up in a reused holder.
     */
    private TextView createTitleView(String title) {
        TextView titleView = new FontTextView(activity);
        titleView.setMaxLines(maxLines);
        titleView.setTextSize(titleSize);
        titleView.setTextColor(state == Configuration.UI_MODE_NIGHT_YES ? Color.WHITE : titleColor);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);
        return titleView;
    }

    /**
     * A null list adds nothing and notifies nothing.
     */
    public void appendItems(List list) {
        if (list == null) {
            return;
        } else {
            // Inserted positions start at the old size, so appending 3 items to 5 notifies
            // positions 5, 6 and 7.
            int old = items.size();
            this.items.addAll(list);
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    this.notifyItemInserted(old + i);
                }
            }
        }
    }

    public List getItems() {
        return items;
    }

    /**
     * Copies into the adapter's own list rather than keeping the caller's list, then redraws every
     * row; a null list is not guarded here.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Changing the renderer's registry may change how any element row draws, so every row is
     * refreshed.
     */
    public void addElement(Object element) {
        elementRenderer.getRegistry().add(element);
        this.notifyDataSetChanged();
    }

    /**
     * Expects a Configuration.UI_MODE_NIGHT_* value; rows are rebound so each title view is
     * rebuilt with the new colour.
     */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public void updateRead(ReadSuccessEvent event) {
        countRead(event.getId());
    }

    /** A counted play counts as a read of the article. */
    public void updatePlaying(PlayingEvent event) {
        countRead(event.getId());
    }

    /**
     * Every Article whose id matches is counted and refreshed, so duplicate entries each gain one;
     * a null count becomes 1 rather than null plus one.
     */
    private void countRead(String articleId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Article && ((Article) items.get(i)).getId().equals(articleId)) {
                Article article = (Article) items.get(i);
                article.setReadedNum(article.getReadedNum() == null ? 1 : article.getReadedNum() + 1);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * After a follow (of a user, a region or a subscription) the elements are rendered again, so that
     * they show the new state.
     */
    public void updateFollow(Object event) {
        // The event argument is not read; clearing each cached view forces onBindViewHolder to
        // call the renderer again for that row.
        for (Object item : items) {
            if (item instanceof ElementWithView) {
                ((ElementWithView) item).setView(null);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = this.items.get(position);
        // Layout resource ids double as view types, so onCreateViewHolder can inflate the type
        // directly.
        if (item instanceof Element) {
            return R.layout.article_element_container;
        } else {
            Article article = (Article) items.get(position);
            // Article types 2 and 9 use the video layout whatever their style.
            if (article.getType() == 2 || article.getType() == 9) {//视频
                return R.layout.article_video;
            } else {
                // A null style counts as 0 and, like any value outside 1 to 4, falls to the
                // no-picture layout.
                int style = article.getStyle() == null ? 0 : article.getStyle();
                if (style == 1) {//小图
                    return R.layout.article_small_pic;
                } else if (style == 2) {//大图
                    return R.layout.article_long_pic;
                } else if (style == 3) {//三图
                    return R.layout.digital_three_pic;
                } else if (style == 4) {//视频
                    return R.layout.article_video;
                } else {
                    return R.layout.article_no_pic;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.article_element_container) {
            return new ContainerViewHolder(itemView);
        } else {
            // Small, long and video layouts share one holder, so these layouts must all define the
            // title, source, date, readnum and image ids.
            if (viewType == R.layout.article_small_pic || viewType == R.layout.article_long_pic || viewType == R.layout.article_video) {
                return new ArticleViewHolder(itemView);
            } else if (viewType == R.layout.digital_three_pic) {//三图
                return new ThreePicViewHolder(itemView);
            } else {
                return new NoPicViewHolder(itemView);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContainerViewHolder) {
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
            // A recycled holder may still carry the view of another element, so it is emptied and
            // made visible again before this row is drawn.
            containerViewHolder.container.removeAllViews();
            holder.itemView.setVisibility(View.VISIBLE);
            ElementWithView elementWithView = (ElementWithView) items.get(position);
            // A view is cached only after a non-null render, so rows with no config or a null
            // render stay hidden and are tried again on each bind.
            if (elementWithView.getView() == null) {//没有渲染
                if (elementWithView.getConfig() != null) {
                    View childView = elementRenderer.render(elementWithView, activity, containerViewHolder.container);
                    if (childView == null) {
                        holder.itemView.setVisibility(View.GONE);
                    } else {
                        elementWithView.setView(childView);
                        containerViewHolder.container.addView(childView);
                    }
                } else {
                    holder.itemView.setVisibility(View.GONE);
                }
            } else {
                // A cached view can still sit in the container of an older holder; a View may have
                // only one parent, and addView would throw if it were not detached first.
                if (elementWithView.getView().getParent() instanceof ViewGroup) {
                    ((ViewGroup) elementWithView.getView().getParent()).removeView(elementWithView.getView());
                }
                containerViewHolder.container.addView(elementWithView.getView());
            }
        } else if (holder instanceof ArticleViewHolder) {
            final Article article = (Article) items.get(position);
            ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            articleViewHolder.title.removeAllViews();
            articleViewHolder.title.addView(createTitleView(article.getTitle()));
            String source = article.getSource();
            // Source text is the media name when useMediaName is set, otherwise the source, or the
            // author when the source is null or empty.
            if (useMediaName) {
                source = article.getMediaName();
            } else if (source == null | TextUtils.isEmpty(source)) {
                source = article.getAuthor();
            }
            // An empty result hides the source field; otherwise the text shown is what
            // UrlUtil.getDomain returns for it.
            if (source == null || "".equals(source)) {
                articleViewHolder.source.setVisibility(View.GONE);
            } else {
                articleViewHolder.source.setVisibility(View.VISIBLE);
                articleViewHolder.source.setText(UrlUtil.getDomain(source));
            }

            // Publish time and read count appear only on tablets. The read count is shown only when
            // it is greater than zero.
            if (this.showPubtime) {
                articleViewHolder.date.setText(new DateHelper(article.getPubtime()).format());
                if (article.getReadedNum() != null && article.getReadedNum() > 0) {
                    articleViewHolder.readNum.setText("浏览：" + NumberFormatter.format(article.getReadedNum()));
                } else {
                    articleViewHolder.readNum.setText("");
                }
            } else {
                articleViewHolder.date.setVisibility(View.GONE);
                articleViewHolder.readNum.setVisibility(View.GONE);
            }
            // Video rows and style 2 rows with known picture size are stretched to the screen
            // width less 24dp, keeping the picture's aspect ratio.
            if ((article.getType() == 2 || article.getType() == 9 || article.getStyle() == 2) &&
                    article.getPicWidth() != null && article.getPicHeight() != null) {
                ViewGroup.LayoutParams params = articleViewHolder.image.getLayoutParams();
                params.width = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 24F);
                // Example: a 1080px screen at density 3 gives width 1080 - 72 = 1008px, which is
                // 336dp; a 800x600 picture gives 336 * 600 / 800 = 252dp, so height is 756px.
                params.height = DisplayUtils.dp2px(activity, (float) (DisplayUtils.px2dp(activity, params.width * 1f) * article.getPicHeight() / article.getPicWidth()));
                ImageLoader.load(activity, article.getCovers(), articleViewHolder.image, com.selveno.bdbase.R.mipmap.pic_loading, 6);
            } else {
                ImageLoader.load(activity, article.getCovers(), articleViewHolder.image, com.selveno.bdbase.R.mipmap.pic_loading, 4);
            }
            // The listener is replaced on every bind so a reused holder always opens the article
            // of its current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleNavigator.open(article, activity);
                }
            });
        } else if (holder instanceof ThreePicViewHolder) {
            final Article article = (Article) items.get(position);
            ThreePicViewHolder threePicViewHolder = (ThreePicViewHolder) holder;
            threePicViewHolder.title.removeAllViews();
            threePicViewHolder.title.addView(createTitleView(article.getTitle()));
            String source = article.getSource();
            if (useMediaName) {
                source = article.getMediaName();
            } else if (source == null | TextUtils.isEmpty(source)) {
                source = article.getAuthor();
            }
            if (source == null || "".equals(source)) {
                threePicViewHolder.source.setVisibility(View.GONE);
            } else {
                threePicViewHolder.source.setVisibility(View.VISIBLE);
                threePicViewHolder.source.setText(UrlUtil.getDomain(source));
            }

            // Same tablet-only rule as the single-image rows, with the same label and formatting.
            if (this.showPubtime) {
                threePicViewHolder.date.setText(new DateHelper(article.getPubtime()).format());
                if (article.getReadedNum() != null && article.getReadedNum() > 0) {
                    threePicViewHolder.readNum.setText("浏览：" + NumberFormatter.format(article.getReadedNum()));
                } else {
                    threePicViewHolder.readNum.setText("");
                }
            } else {
                threePicViewHolder.date.setVisibility(View.GONE);
                threePicViewHolder.readNum.setVisibility(View.GONE);
            }
            // Covers is a comma-separated list; missing entries become empty strings, so "a,b"
            // fills the first two images and passes "" for the third.
            String image1 = "", image2 = "", image3 = "";
            if (article.getCovers() != null) {
                String[] images = article.getCovers().split(",");
                image1 = images.length > 0 ? images[0] : "";
                image2 = images.length > 1 ? images[1] : "";
                image3 = images.length > 2 ? images[2] : "";
            }
            // Three equal images share the screen width less 36dp; on a 1080px screen at density 3
            // that is (1080 - 108) / 3 = 324px each.
            int width = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 36F)) / 3;
            // Height is three quarters of the width in dp: 324px is 108dp, times 3/4 gives 81dp,
            // which is 243px at density 3.
            int height = DisplayUtils.dp2px(activity, DisplayUtils.px2dp(activity, width * 1f) * 3f / 4f);
            ViewGroup.LayoutParams params1 = threePicViewHolder.image1.getLayoutParams();
            params1.width = width;
            params1.height = height;
            threePicViewHolder.image1.setLayoutParams(params1);

            ViewGroup.LayoutParams params2 = threePicViewHolder.image2.getLayoutParams();
            params2.width = width;
            params2.height = height;
            threePicViewHolder.image2.setLayoutParams(params2);

            ViewGroup.LayoutParams params3 = threePicViewHolder.image3.getLayoutParams();
            params3.width = width;
            params3.height = height;
            threePicViewHolder.image3.setLayoutParams(params3);

            // The layout params are set before loading, so each image is sized to the computed
            // width and height ahead of the picture load.
            ImageLoader.load(activity, image1, threePicViewHolder.image1, com.selveno.bdbase.R.mipmap.pic_loading, 4);
            ImageLoader.load(activity, image2, threePicViewHolder.image2, com.selveno.bdbase.R.mipmap.pic_loading, 4);
            ImageLoader.load(activity, image3, threePicViewHolder.image3, com.selveno.bdbase.R.mipmap.pic_loading, 4);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleNavigator.open(article, activity);
                }
            });
        } else {
            final Article article = (Article) items.get(position);
            NoPicViewHolder noPicViewHolder = (NoPicViewHolder) holder;
            noPicViewHolder.title.removeAllViews();
            noPicViewHolder.title.addView(createTitleView(article.getTitle()));
            String source = article.getSource();
            if (useMediaName) {
                source = article.getMediaName();
            } else if (source == null | TextUtils.isEmpty(source)) {
                source = article.getAuthor();
            }
            if (source == null || "".equals(source)) {
                noPicViewHolder.source.setVisibility(View.GONE);
            } else {
                noPicViewHolder.source.setVisibility(View.VISIBLE);
                noPicViewHolder.source.setText(UrlUtil.getDomain(source));
            }

            // Unlike the picture rows, this read count label also gets a trailing suffix after the
            // formatted number.
            if (this.showPubtime) {
                noPicViewHolder.date.setText(new DateHelper(article.getPubtime()).format());
                if (article.getReadedNum() != null && article.getReadedNum() > 0) {
                    noPicViewHolder.readNum.setText("浏览：" + NumberFormatter.format(article.getReadedNum()) + "阅读");
                } else {
                    noPicViewHolder.readNum.setText("");
                }
            } else {
                noPicViewHolder.date.setVisibility(View.GONE);
                noPicViewHolder.readNum.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleNavigator.open(article, activity);
                }
            });
        }
    }

    /**
     * Holds the LinearLayout with id container into which the element's rendered view is placed.
     */
    public static class ContainerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public ContainerViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Shared by the small picture, long picture and video layouts; image is resized only for video
     * and style 2 rows.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout title;
        public TextView source;
        public TextView date;
        public TextView readNum;
        public NiceImageView image;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            source = itemView.findViewById(R.id.source);
            date = itemView.findViewById(R.id.date);
            readNum = itemView.findViewById(R.id.readnum);
            image = itemView.findViewById(R.id.image);
        }
    }

    /**
     * Looks up three images by fixed ids; the binder sizes all three alike and fills them from the
     * first three cover entries.
     */
    public static class ThreePicViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout title;
        public TextView source;
        public TextView date;
        public TextView readNum;
        public LinearLayout imageList;
        public NiceImageView image1;
        public NiceImageView image2;
        public NiceImageView image3;

        public ThreePicViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            source = itemView.findViewById(R.id.source);
            date = itemView.findViewById(R.id.date);
            readNum = itemView.findViewById(R.id.readnum);
            imageList = itemView.findViewById(R.id.imglist);
            image1 = itemView.findViewById(R.id.image1);
            image2 = itemView.findViewById(R.id.image2);
            image3 = itemView.findViewById(R.id.image3);
        }
    }

    /**
     * Has no image field, so the no-picture layout only needs the title, source, date and readnum
     * ids.
     */
    public static class NoPicViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout title;
        public TextView source;
        public TextView date;
        public TextView readNum;

        public NoPicViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            source = itemView.findViewById(R.id.source);
            date = itemView.findViewById(R.id.date);
            readNum = itemView.findViewById(R.id.readnum);
        }
    }

}
