/*
 * Binds Article rows into a RecyclerView in one of three holder shapes: text only, a single cover
 * image, or a row of three covers. getItemViewType returns a layout resource id, which
 * onCreateViewHolder inflates directly and also uses to pick the holder; onBindViewHolder then
 * branches on the holder class. Every shape shows a title, a source line that falls back to the
 * author, and an optional publish time, and a tap opens the article through ArticleNavigator.
 * Image sizes are derived from screenWidth, which setScreenWidth can change to rebind all rows.
 */
package com.renmeno.bdwenlv.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import imageloader.ImageLoader;

import device.DeviceUtils;

import com.selveno.bdviews.image.NiceImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;

import display.DisplayUtils;

import java.util.List;

import helper.DateHelper;
import util.UrlUtil;

import helper.ArticleNavigator;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Fixed at construction by DeviceUtils. When false, every row hides its date view.
     */
    public final boolean showPubTime;
    /**
     * Pixel width that all computed image sizes start from.
     */
    public int screenWidth;

    /**
     * Held by reference, not copied. getItemCount and binding both need it to be non-null.
     */
    public List<Article> articles = null;

    /**
     * Replaces the list reference and rebinds everything. Later addArticles calls append into this
     * same list, so it must be mutable.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list; a null batch is ignored.
     */
    public void addArticles(List<Article> articles) {
        if (articles == null) return;
        this.articles.addAll(articles);
        notifyDataSetChanged();
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids double as view types, so onCreateViewHolder needs no separate lookup table.
        Article article = articles.get(position);

        // 视频类型
        if (article.getType() == 2 || article.getType() == 9) return R.layout.wl_article_video;

        // A null style counts as 0, and 0 or any value outside 1–4 gets the no-picture layout. For
        // example, type 1 with style 3 gives the three-picture layout, while type 9 with style 3
        // still gets the video layout.
        int style = article.getStyle() == null ? 0 : article.getStyle();
        switch (style) {
            case 1:
                return R.layout.wl_article_small_pic;
            case 2:
                return R.layout.wl_article_long_pic;
            case 3:
                return R.layout.wl_article_three_pic;
            case 4:
                return R.layout.wl_article_video;
        }
        return R.layout.wl_article_no_pic;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Article article = articles.get(position);

        if (holder instanceof ArticleImageHolder) {
            ArticleImageHolder imageHolder = (ArticleImageHolder)(holder);
            imageHolder.title.setText(article.getTitle());
            String source = article.getSource();
            // A null or empty source falls back to the author. If that is empty too, the source
            // view is hidden.
            if (source == null | TextUtils.isEmpty(source)) source = article.getAuthor();
            if (source != null && !"".equals(source)) {
                source = UrlUtil.toDisplayText(source);
                imageHolder.source.setVisibility(View.VISIBLE);
                imageHolder.source.setText(source);
            } else {
                imageHolder.source.setVisibility(View.GONE);
            }
            // A null pubtime clears the text instead of hiding the view, so a recycled row never
            // keeps an older date.
            if (showPubTime) {
                if (article.getPubtime() != null) {
                    imageHolder.date.setText(new DateHelper(article.getPubtime()).toDisplayText());
                } else {
                    imageHolder.date.setText("");
                }
            } else {
                imageHolder.date.setVisibility(View.GONE);
            }
            // Only video types and long-picture style with both dimensions known get a computed
            // height. Other image rows keep the size from their layout.
            if ((article.getType() == 2 || article.getType() == 9 || article.getStyle() == 2)
                    && article.getPicWidth() != null && article.getPicHeight() != null) {
                // Full-width image keeping the picture's aspect ratio
                ViewGroup.LayoutParams layoutParams = imageHolder.image.getLayoutParams();
                // Width is the screen width minus 24dp, and height keeps the picture's ratio.
                // Example at density 3 on a 1080 px screen: the width is 1008 px, px2dp gives 336
                // dp, an 800×600 picture gives 252 dp, and that converts back to about 756 px.
                int cellWidth = screenWidth - DisplayUtils.dp2px(context, 24);
                layoutParams.width = cellWidth;
                layoutParams.height = DisplayUtils.dp2px(context, DisplayUtils.px2dp(context, cellWidth * 1.0f) *
                        article.getPicHeight() / article.getPicWidth());
                // Full-width images pass 6 instead of 4 as the last loadRounded argument.
                ImageLoader.loadRounded(context, article.getCovers(), imageHolder.image,
                        com.selveno.bdbase.R.mipmap.pic_loading, 6);
            } else {
                ImageLoader.loadRounded(context, article.getCovers(), imageHolder.image,
                        com.selveno.bdbase.R.mipmap.pic_loading, 4);
            }

            // The listener is set again on every bind, so a recycled view opens the article now
            // bound to it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArticleNavigator.open(article, context);
                }
            });
        } else if (holder instanceof ArticleThreePicHolder) {
            ArticleThreePicHolder threePicHolder = (ArticleThreePicHolder) holder;
            threePicHolder.title.setText(article.getTitle());
            String source = article.getSource();
            if (source == null | TextUtils.isEmpty(source)) source = article.getAuthor();
            if (source != null && !"".equals(source)) {
                source = UrlUtil.toDisplayText(source);
                threePicHolder.source.setVisibility(View.VISIBLE);
                threePicHolder.source.setText(source);
            } else {
                threePicHolder.source.setVisibility(View.GONE);
            }
            if (showPubTime) {
                // Unlike the other shapes, the date here also requires getReadedNum() to be
                // non-negative; otherwise the text is cleared.
                if (article.getPubtime() != null && article.getReadedNum() >= 0) {
                    threePicHolder.date.setText(new DateHelper(article.getPubtime()).toDisplayText());
                } else {
                    threePicHolder.date.setText("");
                }
            } else {
                threePicHolder.date.setVisibility(View.GONE);
            }

            // covers is a comma-separated string. Missing entries stay as empty strings, and
            // entries after the third are ignored.
            String cover1 = "", cover2 = "", cover3 = "";
            if (article.getCovers() != null) {
                String[] covers = article.getCovers().split(",");
                if (covers.length > 0) cover1 = covers[0];
                if (covers.length > 1) cover2 = covers[1];
                if (covers.length > 2) cover3 = covers[2];
            }
            // Three equal cells in a row with a 4:3 ratio
            int cellWidth = (screenWidth - DisplayUtils.dp2px(context, 36)) / 3, cellHeight =
                    DisplayUtils.dp2px(context, DisplayUtils.px2dp(context, cellWidth * 1.0f) * 3f / 4f);

            // Each cell is one third of the screen width minus 36dp, using integer division, with
            // a 4:3 width-to-height ratio. Example at density 3 on a 1080 px screen: (1080−108)/3
            // = 324 px wide; px2dp gives 108 dp, and 108 × 3/4 = 81 dp, about 243 px high.
            ViewGroup.LayoutParams layoutParams = threePicHolder.image1.getLayoutParams();
            layoutParams.width = cellWidth;
            layoutParams.height = cellHeight;
            threePicHolder.image1.setLayoutParams(layoutParams);
            layoutParams = threePicHolder.image2.getLayoutParams();
            layoutParams.width = cellWidth;
            layoutParams.height = cellHeight;
            threePicHolder.image2.setLayoutParams(layoutParams);
            layoutParams = threePicHolder.image3.getLayoutParams();
            layoutParams.width = cellWidth;
            layoutParams.height = cellHeight;
            threePicHolder.image3.setLayoutParams(layoutParams);

            ImageLoader.loadRounded(context, cover1, threePicHolder.image1, com.selveno.bdbase.R.mipmap.pic_loading, 4);
            ImageLoader.loadRounded(context, cover2, threePicHolder.image2, com.selveno.bdbase.R.mipmap.pic_loading, 4);
            ImageLoader.loadRounded(context, cover3, threePicHolder.image3, com.selveno.bdbase.R.mipmap.pic_loading, 4);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArticleNavigator.open(article, context);
                }
            });
        } else {
            // Any holder that is neither of the image holders is treated as text, matching the
            // fallback in onCreateViewHolder.
            ArticleTextHolder textHolder = (ArticleTextHolder)(holder);
            textHolder.title.setText(article.getTitle());
            String source = article.getSource();
            if (source == null | TextUtils.isEmpty(source)) source = article.getAuthor();
            if (source != null && !"".equals(source)) {
                source = UrlUtil.toDisplayText(source);
                textHolder.source.setVisibility(View.VISIBLE);
                textHolder.source.setText(source);
            } else {
                textHolder.source.setVisibility(View.GONE);
            }
            if (showPubTime) {
                if (article.getPubtime() != null) {
                    textHolder.date.setText(new DateHelper(article.getPubtime()).toDisplayText());
                } else {
                    textHolder.date.setText("");
                }
            } else {
                textHolder.date.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArticleNavigator.open(article, context);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id chosen by getItemViewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Video rows reuse the single-image holder, so the wl_article_video layout must carry the
        // same title, source, date and image ids.
        if (viewType == R.layout.wl_article_small_pic || viewType == R.layout.wl_article_long_pic
                || viewType == R.layout.wl_article_video) {
            return new ArticleImageHolder(view);
        }
        if (viewType == R.layout.wl_article_three_pic) {
            return new ArticleThreePicHolder(view);
        }
        return new ArticleTextHolder(view);
    }

    /**
     * 无图样式
     */
    public static class ArticleTextHolder extends RecyclerView.ViewHolder {
        public TextView title, source, date;
        public ArticleTextHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            source = itemView.findViewById(R.id.source);
            date = itemView.findViewById(R.id.date);
        }
    }

    /**
     * 单图
     */
    public static class ArticleImageHolder extends RecyclerView.ViewHolder {
        public TextView title, source, date;
        public NiceImageView image;
        public ArticleImageHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            source = itemView.findViewById(R.id.source);
            date = itemView.findViewById(R.id.date);
            image = itemView.findViewById(R.id.image);
        }
    }

    /**
     * 三图
     */
    public static class ArticleThreePicHolder extends RecyclerView.ViewHolder {
        public TextView title, source, date;
        public LinearLayout imageList;
        public NiceImageView image1, image2, image3;
        public ArticleThreePicHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            source = itemView.findViewById(R.id.source);
            date = itemView.findViewById(R.id.date);
            imageList = itemView.findViewById(R.id.imglist);
            image1 = itemView.findViewById(R.id.image1);
            image2 = itemView.findViewById(R.id.image2);
            image3 = itemView.findViewById(R.id.image3);
        }
    }

    /**
     * Takes its width from DisplayUtils.getScreenWidth.
     */
    public ArticleAdapter(List<Article> articles, Activity context) {
        this.articles = articles;
        this.context = context;
        this.showPubTime = DeviceUtils.shouldShowTime(context);
        this.screenWidth = DisplayUtils.getScreenWidth(context);
    }

    /**
     * Uses a width supplied by the caller instead of measuring the screen.
     */
    public ArticleAdapter(List<Article> articles, Context context, int screenWidth) {
        this.articles = articles;
        this.context = context;
        this.showPubTime = DeviceUtils.shouldShowTime(context);
        this.screenWidth = screenWidth;
    }
}
