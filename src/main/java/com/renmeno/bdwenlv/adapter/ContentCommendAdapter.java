/*
 * Lists recommended articles in two row layouts chosen by the article's style: style 0 uses a
 * layout without a picture, and any other style uses a layout with a cover. Display settings are
 * read once in the constructor: date and read-count visibility, title color and font size. Rows
 * bound later use those values until a new adapter is made. Each bind rebuilds the title view,
 * fills in the read count, source and date as the settings allow, and loads the first cover. It
 * also sets a click that opens the article through ArticleNavigator. setArticles swaps the list
 * reference and redraws every row.
 */
package com.renmeno.bdwenlv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdviews.image.CornerImageView;
import com.selveno.bdviews.text.FontTextView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;

import java.util.List;

import imageloader.ImageLoader;
import device.DeviceUtils;
import fontsize.FontSizeManager;
import helper.DateHelper;
import util.UrlUtil;
import helper.ArticleNavigator;
import format.NumberFormatter;

public class ContentCommendAdapter extends RecyclerView.Adapter<ContentCommendAdapter.ArticleViewHolder> {
    public final Context context;
    public final boolean showDate;
    public final boolean showReadNum;
    public final int titleColor;
    public final float titleSize;
    /**
     * Held by reference, not copied, so the caller's edits appear on the next bind or redraw.
     */
    public List<Article> articles;

    public ContentCommendAdapter(Context context, List<Article> articles) {
        this.context = context;
        this.articles = articles;
        this.showDate = DeviceUtils.isShowDate(context);
        this.showReadNum = DeviceUtils.isShowReadNum(context);
        this.titleColor = ResourcesCompat.getColor(context.getResources(), com.selveno.bdviews.R.color.gray_3, context.getTheme());
        // A stored size above zero wins; zero or less falls back to 17. For example, 0 gives 17
        // and 20 gives 20.
        this.titleSize = FontSizeManager.getInstance().getFontSize() > 0.0F ? FontSizeManager.getInstance().getFontSize() : 17.0F;
    }

    /**
     * Builds a fresh title of at most two lines that ends in an ellipsis when cut. The 23 is extra
     * spacing in pixels added to each line, with the multiplier left at 1.
     */
    private TextView createTitleView(String content) {
        FontTextView v = new FontTextView(context);
        v.setMaxLines(2);
        v.setTextSize(titleSize);
        v.setTextColor(titleColor);
        v.setLineSpacing(23.0f, 1.0f);
        v.setEllipsize(TextUtils.TruncateAt.END);
        v.setText(content);
        return v;
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // getItemViewType returns 1 for style 0 articles, which have no picture.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_wl_content_list_nopic_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_wl_content_list_item, parent, false);
        }
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
        final Article article = articles.get(position);

        // Removing the old views first keeps a recycled holder from stacking a new title under the
        // previous one.
        holder.titleContainer.removeAllViews();
        holder.titleContainer.addView(createTitleView(article.getTitle()));
        if (showReadNum) {
            // When the read count is null, the text is cleared.
            if (article.getReadedNum() != null) {
                holder.readNum.setText(NumberFormatter.compact(article.getReadedNum()) + "阅读");
            } else {
                holder.readNum.setText("");
            }
        } else {
            // showReadNum is fixed for the adapter's life, so a read count hidden here never needs
            // to be shown again.
            holder.readNum.setVisibility(View.GONE);
        }
        // Both a null and an empty source hide the view.
        if (article.getSource() != null && !TextUtils.isEmpty(article.getSource())) {
            holder.source.setVisibility(View.VISIBLE);
            holder.source.setText(UrlUtil.formatSource(article.getSource()));
        } else {
            holder.source.setVisibility(View.GONE);
        }

        // The date appears only when the article has a publish time and the setting allows dates.
        if (article.getPubtime() != null && showDate) {
            DateHelper helper = new DateHelper(article.getPubtime());
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(helper.format());
        } else {
            holder.date.setVisibility(View.GONE);
        }

        // Only the first of the comma-separated covers is used, so "a.jpg,b.jpg" loads "a.jpg".
        // Style 0 rows load nothing here.
        if (article.getCovers() != null && article.getStyle() != 0 && !TextUtils.isEmpty(article.getCovers())) {
            String[] pic = article.getCovers().split(",");

            ImageLoader.loadImage(context,
                    pic[0],
                    holder.cover,
                    com.selveno.bdbase.R.mipmap.pic_loading,
                    com.selveno.bdbase.R.mipmap.pic_loading);
        } else if (article.getStyle() != 0) {
            // Loading nothing shows the placeholder instead of the cover that a recycled holder
            // still shows.
            ImageLoader.loadImage(context, null, holder.cover, com.selveno.bdbase.R.mipmap.pic_loading,
                    com.selveno.bdbase.R.mipmap.pic_loading);
        }


        // The click captures this row's article, and each rebind replaces the listener, so a
        // recycled row opens the article it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleNavigator.open(article, context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Any nonzero style counts as a picture row, so styles 1, 2 and 3 all map to 0.
     */
    @Override
    public int getItemViewType(int position) {
        final Article article = articles.get(position);
        if (article.getStyle() != 0) {
            return 0;
        }
        //无图文章
        return 1;
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public CornerImageView cover;
        public LinearLayout titleContainer;
        public TextView source;
        public TextView date;
        public TextView readNum;

        public ArticleViewHolder(@NonNull View itemView) {
            super(itemView);

            this.cover = itemView.findViewById(R.id.image);
            this.titleContainer = itemView.findViewById(R.id.title);
            this.source = itemView.findViewById(R.id.source);
            this.date = itemView.findViewById(R.id.date);
            this.readNum = itemView.findViewById(R.id.readnum);
        }
    }

    /**
     * Keeps the given list itself and redraws all rows, since no per-row change is known.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }
}
