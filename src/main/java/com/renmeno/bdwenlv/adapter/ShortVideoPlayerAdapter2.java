/*
 * Pages through short-video articles with one VideoView per row. Every VideoView is named with the
 * same tag, so all of them share the player that PlayerManager.get(tag) returns. Only the row at
 * playingPosition plays: playPosition records it and starts the stored holder at once, or, if that
 * row is not bound yet, onBindViewHolder starts it later. Each start also reports the play through
 * ArticleApi and posts a PlayingEvent when the answer code is 200.
 */
package com.renmeno.bdwenlv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import b3.ApiClient;
import b3.ApiObserver;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdplayer.view.VideoView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;
import com.renmeno.bdwenlv.views.BottomView;
import com.renmeno.bdwenlv.views.RightView;

import player.PlayerManager;

import app.circle.ArticleApi;

import event.PlayingEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortVideoPlayerAdapter2 extends RecyclerView.Adapter<ShortVideoPlayerAdapter2.PlayerViewHolder> {
    private final List articles;
    private int playingPosition;
    private final String tag;
    private final Context context;

    public ShortVideoPlayerAdapter2(List articles, String tag, Context context) {
        this.articles = articles;
        // -1 matches no row, so nothing plays until playPosition is called.
        playingPosition = -1;
        this.tag = tag;
        this.context = context;
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.wl_short_video_player, viewGroup, false);
        return new PlayerViewHolder(view);
    }

    public void addArticles(List articles) {
        if (articles == null) {
            return;
        }
        this.articles.addAll(articles);
        // The start index is the new size minus the added count, so 5 rows plus 3 gives a range
        // that starts at 5 and has length 3.
        notifyItemRangeInserted(this.articles.size() - articles.size(), articles.size());
    }

    public Article getArticle(int position) {
        // A position at or past the end gives null, but a negative one still reaches get and
        // throws.
        if (position < articles.size()) {
            return (Article) articles.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        Article article = (Article) articles.get(position);
        // A new bottom control panel is built on each bind, carries this row's article and is set
        // on the player.
        BottomView bottomView = new BottomView(context, tag);
        bottomView.setData(article);
        holder.rightView.setData(article);
        holder.videoView.setName(tag);
        holder.videoView.setControlPanel(bottomView);

        // Playback is enabled on the shared player only for the chosen row, and only then does it
        // start.
        if (playingPosition == position) {
            holder.videoView.setUp(article.getUrl());
            PlayerManager.get(tag).setPlayEnabled(true);
            holder.videoView.start();
            reportPlay(article);
        }
        // Each holder is stored under the position it was last bound to, so playPosition can reach
        // a row that is already bound.
        viewHolders.put(position, holder);
    }

    private final Map viewHolders = new HashMap<>();

    private void reportPlay(Article article) {
        if (article == null) {
            return;
        }
        // The request runs on the io scheduler and its result is handled on the main thread.
        ArticleApi articleApi = ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class);
        articleApi.reportPlay(article.getId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void handleResult(Object o) {
                        // This passes the untyped callback to the Result overload, and a result of
                        // any other type fails the cast.
                        handleResult((Result) o);
                    }

                    public void handleResult(Result result) {
                        // A counted play is told to the article lists.
                        if (result.getCode() == 200) {
                            EventBus.getDefault().post(new PlayingEvent(article.getId()));
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public static class PlayerViewHolder extends RecyclerView.ViewHolder {
        public VideoView videoView;
        public BottomView bottomView;
        public RightView rightView;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.player);
            bottomView = itemView.findViewById(R.id.bottom_view);
            rightView = itemView.findViewById(R.id.right_view);
        }
    }


    public void playPosition(int position) {
        // The position is recorded before the lookup so that a later bind of this row starts it.
        playingPosition = position;
        if (viewHolders.get(position) == null) {
            return;
        }
        ((PlayerViewHolder) viewHolders.get(position)).videoView.setUp(((Article) articles.get(position)).getUrl());
        ((PlayerViewHolder) viewHolders.get(position)).videoView.start();
        reportPlay((Article) articles.get(position));
    }
}
