/*
 * Plays a vertical feed of CircleTheme videos using three reused players, named tag plus 0, 1 or 2
 * and picked by position % 3, so neighbouring rows hold different players. The constructor resets
 * and configures those players and installs listeners that choose crop or default scaling from the
 * video size. Binding prepares each row, and only the player for currentPosition is enabled, while
 * playAt moves that position and starts the stored holder. removeItem, triggered from a row's
 * control view, drops items by id and plays at the kept or clamped position, and pauseAll and
 * releaseAll act on all three players.
 */
package com.renmeno.bdwenlv.adapter;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdplayer.view.VideoView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.renmeno.bdwenlv.views.PlayerControlView;

import player.PlayerManager;
import listener.VideoSizeListener;
import playerconfig.VideoPlayerConfig;
import playerscale.ScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoPlayAdapter extends RecyclerView.Adapter<VideoPlayAdapter.VideoPlayViewHolder> {
    private final List items;
    private int currentPosition = -1;
    /**
     * Row holders keyed by their last bound position, used by playAt, refreshItem and
     * seekCurrentToStart.
     */
    private final Map holders = new HashMap<>();
    private final Context context;

    private final String tag;
    private int screenWidth;
    private int screenHeight;

    public VideoPlayAdapter(Context context, int currentPosition, String tag, List items,
                            int screenWidth, int screenHeight) {
        this.context = context;
        this.tag = tag;
        this.currentPosition = currentPosition;
        // A null list becomes an empty one. Otherwise the caller's list is kept and later changed
        // in place by setItems, addItems and removeItem.
        this.items = items == null ? new ArrayList() : items;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // The players are reset and configured before the listeners are installed on them.
        initPlayers();
        setupAllPlayers();
    }

    private void initScaleAll() {
        applyScale(0);
        applyScale(1);
        applyScale(2);
    }

    private void applyScale(int key) {
        Size videoSize = PlayerManager.get(tag + key).getVideoSize();
        // This compares width-to-height ratios. A 720x1280 video (0.5625) on a 1080x2340 screen
        // (about 0.4615) differs by about 0.10, which is within 0.25, so it is center-cropped. A
        // 1280x720 video (about 1.78) differs by more and uses the default scale.
        double videoScale = videoSize.getWidth() * 1.0 / videoSize.getHeight();
        double screenScale = screenWidth * 1.0 / screenHeight;
        double deltaScale = Math.abs(videoScale - screenScale);
        if (deltaScale <= 0.25) {
            PlayerManager.get(tag + key).setScaleType(ScaleType.SCALE_CENTER_CROP);
        } else {
            PlayerManager.get(tag + key).setScaleType(ScaleType.DEFAULT);
        }
    }

    @Override
    public VideoPlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.wl_circle_video_play_item, parent, false);
        return new VideoPlayViewHolder(view);
    }

    public void addItems(List items) {
        int pos = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(pos, items.size());
    }

    public CircleTheme getItem(int position) {
        return (CircleTheme) items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoPlayViewHolder holder, int position) {
        CircleTheme theme = (CircleTheme) items.get(position);
        //复用视频播放控制器
        //根据位置的不同,复用不同的播放器
        int key = position % 3;

        holder.controlView = new PlayerControlView(context, tag + key);
        holder.controlView.bind(theme, new PlayerControlView.DeleteListener() {
            @Override
            public void onDeleted(String id) {
                // A delete from the control view removes the item by id and then plays at the kept
                // position.
                removeItem(id);
            }
        });
        holder.player.setName(tag + key);
        holder.player.setControlPanel(holder.controlView);
        holder.player.setUp(theme.getVideo());
        if (currentPosition == position) {
            // Other rows are prepared but stay disabled, so only the current row's player can
            // start.
            PlayerManager.get(tag + key).setPlayEnabled(true);
        }
        holder.player.prepare();
        holders.put(position, holder);
    }

    public void setupAllPlayers() {
        setupPlayer(0);
        setupPlayer(1);
        setupPlayer(2);
    }

    public void setupPlayer(int key) {
        PlayerManager.get(tag + key).setLooping(true);
        PlayerManager.get(tag + key).setOnOrientationChangeListener(null);
        PlayerManager.get(tag + key).setVideoSizeChangedListener(new VideoSizeListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // A video taller than 1.2 times its width is cropped. For 720x1280, 1280 > 864, so
                // it is cropped, while for 1280x720, 720 > 1536 is false, so it uses the default
                // scale.
                if (height > width * 1.2) {
                    PlayerManager.get(tag + key).setScaleType(ScaleType.SCALE_CENTER_CROP);
                } else {
                    PlayerManager.get(tag + key).setScaleType(ScaleType.DEFAULT);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class VideoPlayViewHolder extends RecyclerView.ViewHolder {
        public VideoView player;
        public PlayerControlView controlView;

        public VideoPlayViewHolder(@NonNull View itemView) {
            super(itemView);
            player = itemView.findViewById(R.id.player);
        }
    }

    public void pauseAll() {
        PlayerManager.get(tag + 0).pause();
        PlayerManager.get(tag + 1).pause();
        PlayerManager.get(tag + 2).pause();
        PlayerManager.get(tag + 0).setPlayEnabled(false);
        PlayerManager.get(tag + 1).setPlayEnabled(false);
        PlayerManager.get(tag + 2).setPlayEnabled(false);
    }

    public void releaseAll() {
        PlayerManager.release(tag + 0, context);
        PlayerManager.release(tag + 1, context);
        PlayerManager.release(tag + 2, context);
    }

    public void initPlayers() {
        initPlayer(0);
        initPlayer(1);
        initPlayer(2);
    }

    public void initPlayer(int key) {
        // The player is reset and disabled before it gets a new config built for its name, so it
        // stays disabled until a bind of the current row or playAt enables it.
        PlayerManager.get(tag + key).reset();
        PlayerManager.get(tag + key).setPlayEnabled(false);
        VideoPlayerConfig config = new VideoPlayerConfig(context, tag + key);
        PlayerManager.get(tag + key).setConfig(config);
    }

    public void refreshItem(int position) {
        VideoPlayViewHolder holder = (VideoPlayViewHolder) holders.get(position);
        if (holder == null) {
            return;
        }
        // Sets this row's video again on its stored holder and calls restart on it.
        CircleTheme theme = (CircleTheme) items.get(position);
        holder.player.setUp(theme.getVideo());
        holder.player.restart();
    }

    public void setItems(List items) {
        this.items.clear();
        // This clears and refills the same list object, so a list shared at construction changes
        // too, and items must not be null.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes every item with the id. An empty result goes to the listener without a refresh.
     * Otherwise currentPosition is kept, or moves back to the last row when it is now past the end,
     * so whichever row now sits at that index plays, if its holder is stored.
     */
    public void removeItem(String id) {
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            CircleTheme item = (CircleTheme) iterator.next();
            if (item.getId().equals(id)) {
                iterator.remove();
            }
        }
        // With no emptyListener, an empty list still takes the else path: playAt(min(current, -1))
        // sets currentPosition to -1 and finds no holder there.
        if (items.size() == 0 && emptyListener != null) {
            emptyListener.onEmpty();
        } else {
            notifyDataSetChanged();
            // For example, with five rows, row 4 playing and one row removed, min(4, 3) = 3, which
            // is the new last row.
            playAt(Math.min(currentPosition, items.size() - 1));
        }
    }

    public void setScreenWidth(int screenWidth) {
        // Only the width changes here, and screenHeight keeps its constructor value when the
        // scales are recomputed.
        this.screenWidth = screenWidth;
        initScaleAll();
    }

    public void seekCurrentToStart() {
        VideoPlayViewHolder holder = (VideoPlayViewHolder) holders.get(currentPosition);
        if (holder == null) {
            return;
        }
        holder.player.seekTo(0L);
    }

    private EmptyListener emptyListener;

    public void setEmptyListener(EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public interface EmptyListener {
        void onEmpty();
    }

    public void playAt(int position) {
        // The position is stored before the lookup so that a later bind of this row enables its
        // player.
        currentPosition = position;
        VideoPlayViewHolder holder = (VideoPlayViewHolder) holders.get(position);
        if (holder == null) {
            return;
        }
        // pauseAll disabled every player, and a disabled player does not start.
        PlayerManager.get(tag + position % 3).setPlayEnabled(true);
        holder.player.start();
    }
}
