/*
 * Shows articles as cards with a wide cover, a title and a summary; tapping a card opens the
 * article through ArticleNavigator. The cover height comes from the screen width at construction.
 * setContainerWidth can recompute it for a given container width, and each bind applies the
 * current value to the cover. Rows are replaced with setArticles or extended with appendArticles.
 */
package com.renmeno.bdwenlv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdviews.image.PartCornerImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;

import imageloader.ImageLoader;
import display.DisplayUtils;
import helper.ArticleNavigator;

import java.util.ArrayList;
import java.util.List;

public class FeiYiAdapter extends RecyclerView.Adapter<FeiYiAdapter.FeiYiViewHolder> {
  public final Activity activity;
  public int coverHeight;
  public List<Article> articles = new ArrayList<>();

  public FeiYiAdapter(Activity activity) {
    this.activity = activity;
    // cover keeps a 702:340 aspect ratio within the padded width
    coverHeight = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 24.0F)) * 340 / 702;
  }

  public void setArticles(List<Article> articles) {
    // A null argument becomes an empty list, so getItemCount and appendArticles still have a list
    // to work on.
    this.articles = articles == null ? new ArrayList<Article>() : (ArrayList<Article>) articles;
    notifyDataSetChanged();
  }

  public void setContainerWidth(int containerWidth) {
    // Uses the same ratio as the constructor, but for the given width. For example, 1080 px minus
    // 72 px of padding (24 dp at density 3) gives 1008 * 340 / 702, which integer division
    // truncates to 488. Redrawing all rows makes bound covers pick up the new height.
    coverHeight = (containerWidth - DisplayUtils.dp2px(activity, 24.0F)) * 340 / 702;
    notifyDataSetChanged();
  }

  @Override
  public FeiYiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wl_feiyi_item, parent, false);
    return new FeiYiViewHolder(view);
  }

  @Override
  public void onBindViewHolder(FeiYiViewHolder holder, int position) {
    final Article article = articles.get(position);
    // The height is reapplied on every bind.
    holder.cover.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, coverHeight));
    // An empty string is passed when there is no cover. A covers value of "," splits into an empty
    // array, which the length check catches, so cover stays empty.
    String cover = "";
    if (article.getCovers() != null) {
      String[] covers = article.getCovers().split(",");
      if (covers.length > 0) {
        cover = covers[0];
      }
    }
    ImageLoader.loadImage(activity, cover, holder.cover, com.selveno.bdbase.R.mipmap.pic_loading, com.selveno.bdbase.R.mipmap.pic_loading);
    holder.title.setText(article.getTitle());
    holder.summary.setText(article.getSummary());
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ArticleNavigator.open(article, activity);
      }
    });
  }

  @Override
  public int getItemCount() {
    return articles.size();
  }

  public void appendArticles(List<Article> articles) {
    if (articles == null) {
      return;
    }
    // startPos is taken before addAll. With 4 rows and 3 new ones, the loop notifies positions 4,
    // 5 and 6.
    int startPos = this.articles.size();
    this.articles.addAll(articles);
    if (articles.size() > 0) {
      for (int i = 0; i < articles.size(); i++) {
        notifyItemInserted(startPos + i);
      }
    }
  }

  public static class FeiYiViewHolder extends RecyclerView.ViewHolder {
    public PartCornerImageView cover;
    public TextView title;
    public TextView summary;

    public FeiYiViewHolder(@NonNull View itemView) {
      super(itemView);
      cover = itemView.findViewById(R.id.fy_cover);
      title = itemView.findViewById(R.id.fy_title);
      summary = itemView.findViewById(R.id.fy_desc);
    }
  }
}
