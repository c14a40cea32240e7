/*
 * Lists short-video Article items in two columns, each with a fixed-size cover, a title and, when
 * the device check allows, a formatted play count. Item width and height come from the screen
 * width, both in the constructor and in updateScreenWidth, and every bind applies them to the
 * cover. onApproveChanged and onCommentAdded apply event counts to the stored articles in place
 * and refresh the matching rows.
 */
package com.renmeno.bdwenlv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdviews.image.CornerImageView;
import com.selveno.bdviews.text.FontTextView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;

import imageloader.ImageLoader;
import device.DeviceUtils;
import display.DisplayUtils;
import event.ApproveEvent;
import event.CommentEvent;
import format.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoAdapter extends RecyclerView.Adapter<ShortVideoAdapter.ShortVideoViewHolder> {
    /**
     * This is read once at construction, and when it is false every bind hides the play count
     * view.
     */
    private final boolean showPlayCount;
    private ArrayList articles = new ArrayList<>();
    private final Activity activity;
    private int itemWidth;
    private int itemHeight;

    public ShortVideoAdapter(Activity activity) {
        this.activity = activity;
        this.showPlayCount = DeviceUtils.shouldShowPlayCount(activity);
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        // Half of the screen width after removing dp2px(33): a 1080 width with dp2px returning 99
        // gives 490, and the height then becomes 490 * 540 / 342 = 773.
        itemWidth = (screenWidth - DisplayUtils.dp2px(activity, 33.0F)) / 2;
        // covers keep a 342:540 aspect ratio
        itemHeight = itemWidth * 540 / 342;
    }

    @Override
    public ShortVideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.wl_video_item, viewGroup, false);
        return new ShortVideoViewHolder(view);
    }

    public void setArticles(List articles) {
        // Only an ArrayList or null is accepted, and the caller's list itself becomes the data.
        this.articles = (ArrayList) (articles == null ? new ArrayList<>() : articles);
        notifyDataSetChanged();
    }

    public void addArticles(List articles) {
        if (articles == null) {
            return;
        }
        // Appended rows are announced at their new indexes, starting at the old size.
        int pos = this.articles.size();
        this.articles.addAll(articles);
        if (articles.size() > 0) {
            for (int i = 0; i < articles.size(); i++) {
                notifyItemInserted(pos + i);
            }
        }
    }

    public ArrayList getArticles() {
        return articles;
    }

    private ShortVideoClickListener clickListener;

    public void setClickListener(ShortVideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ShortVideoViewHolder holder, final int position) {
        final Article article = (Article) articles.get(position);
        holder.title.setText(article.getTitle());
        if (showPlayCount) {
            // Shows the formatted read count followed by a fixed text suffix.
            holder.playCount.setText(NumberFormatter.format(article.getReadedNum()) + "次播放");
        } else {
            holder.playCount.setVisibility(View.GONE);
        }
        // A new params object on each bind pins the cover to the computed size and replaces
        // whatever size a recycled view had.
        holder.cover.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

        if (article.getCovers() != null) {
            // covers holds comma-separated URLs, and only the first one is shown.
            String[] urls = article.getCovers().split(",");
            ImageLoader.loadImage(activity, urls[0], holder.cover, com.selveno.bdbase.R.mipmap.pic_loading,
                    com.selveno.bdbase.R.mipmap.pic_loading);
        } else {
            // Loading nothing shows the placeholder instead of the cover that a recycled holder
            // still shows.
            ImageLoader.loadImage(activity, null, holder.cover, com.selveno.bdbase.R.mipmap.pic_loading,
                    com.selveno.bdbase.R.mipmap.pic_loading);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time so that it matches the row's current
                    // index.
                    clickListener.onItemClick(holder.getAbsoluteAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public void updateScreenWidth(int screenWidth) {
        // Both dimensions are recomputed with the constructor's formulas, and then every row is
        // rebound.
        itemWidth = (screenWidth - DisplayUtils.dp2px(activity, 33.0F)) / 2;
        itemHeight = itemWidth * 540 / 342;
        notifyDataSetChanged();
    }

    public static class ShortVideoViewHolder extends RecyclerView.ViewHolder {
        private final CornerImageView cover;
        private final FontTextView title;
        private final TextView playCount;


        public ShortVideoViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            playCount = itemView.findViewById(R.id.play_count);
        }
    }

    public interface ShortVideoClickListener {
        void onItemClick(int position);
    }

    public void onApproveChanged(ApproveEvent event) {
        // Every article with the event's id is updated: the approve count moves by one, up or
        // down, and the approved flag takes the event's value. The cast requires the list to hold
        // only Article objects.
        for (Article article : (ArrayList<Article>) articles) {
            if (article.getId().equals(event.getArticleId())) {
                if (event.isApproved()) {
                    article.setApproveNum(article.getApproveNum() + 1L);
                } else {
                    article.setApproveNum(article.getApproveNum() - 1L);
                }
                article.setApproved(event.isApproved());
                // indexOf returns the first element equal to this article, and that row is
                // refreshed.
                notifyItemChanged(articles.indexOf(article));
            }
        }
    }

    public void onCommentAdded(CommentEvent event) {
        for (Article article : (ArrayList<Article>) articles) {
            if (article.getId().equals(event.getArticleId())) {
                // Each matching article gains one comment and its row is refreshed, and this count
                // only ever rises.
                article.setCommentNum(article.getCommentNum() + 1L);
                notifyItemChanged(articles.indexOf(article));
            }
        }
    }
}
