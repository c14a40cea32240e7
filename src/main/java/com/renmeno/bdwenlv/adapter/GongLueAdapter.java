/*
 * Feeds a two-column card list of CircleTheme posts, where each card shows a cover, the poster's
 * avatar and name, and a title. Card width is computed from the screen width in the constructor
 * and again in updateScreenWidth. onBindViewHolder derives the cover height from that width and
 * from the width and height stored as JSON on the theme, so each cover keeps the shape of its
 * media. Type 2 themes use the video cover and the video click callback, and every other type uses
 * the first image and the item click callback.
 */
package com.renmeno.bdwenlv.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdviews.image.CircleImageView;
import com.selveno.bdviews.image.PartCornerImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CircleTheme;

import imageloader.ImageLoader;
import display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongLueAdapter extends RecyclerView.Adapter<GongLueAdapter.GongLueViewHolder> {
    private final Context context;
    private ArrayList items;


    public GongLueAdapter(Activity activity) {
        this.context = activity;
        items = new ArrayList();
        // The screen width minus dp2px(33), halved, gives two cards per row. For example, a 1080
        // width with dp2px returning 99 gives (1080 - 99) / 2 = 490.
        cardWidth = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 33.0F)) / 2;
    }

    @Override
    public GongLueViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.wl_gonglue_item, viewGroup, false);
        return new GongLueViewHolder(view);
    }

    public void setItems(List items) {
        // Only an ArrayList or null is accepted, and anything else fails the cast. The caller's
        // list itself becomes the data, so later changes to it reach the adapter without a notify.
        this.items = (ArrayList) (items == null ? new ArrayList<>() : items);
        notifyDataSetChanged();
    }

    public void addItems(List items) {
        if (items == null) {
            return;
        }
        // The old size is the first new index, so with 10 rows and 3 added, rows 10, 11 and 12 are
        // announced one at a time.
        int size = this.items.size();
        this.items.addAll(items);
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                notifyItemInserted(size + i);
            }
        }
    }

    public ArrayList getItems() {
        return this.items;
    }

    private int cardWidth;

    private GongLueClickListener clickListener;

    public void setClickListener(GongLueClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(GongLueViewHolder viewHolder, final int position) {
        final CircleTheme theme = (CircleTheme) items.get(position);

        //根据图片计算图片区域宽高
        ViewGroup.LayoutParams params = viewHolder.cover.getLayoutParams();
        // Video branch: the height follows the videoMsg JSON object. It falls back to cardWidth *
        // 4 / 3 (653 for a 490 card) when the JSON is empty, unparsable, missing a key or has a
        // zero side.
        if (theme.getType() == 2 && theme.getVideoCover() != null) {
            String videoMsg = theme.getVideoMsg();
            if (TextUtils.isEmpty(videoMsg)) {
                params.height = cardWidth * 4 / 3;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(videoMsg);
                    int videoWidth = jsonObject.getInt("width");
                    int videoHeight = jsonObject.getInt("height");
                    if (videoWidth == 0 || videoHeight == 0) {
                        params.height = cardWidth * 4 / 3;
                    } else {
                        // The multiply comes first in integer math, so a 720x1280 video on a 490
                        // card gives 490 * 1280 / 720 = 871.
                        params.height = cardWidth * videoHeight / videoWidth;
                    }
                } catch (JSONException e) {
                    params.height = cardWidth * 4 / 3;
                }
            }
            // The params are set back on every bind because a recycled holder still has the height
            // of its previous row.
            viewHolder.cover.setLayoutParams(params);
            ImageLoader.loadImage(context, theme.getVideoCover(), viewHolder.cover,
                    com.selveno.bdbase.R.mipmap.pic_loading, com.selveno.bdbase.R.mipmap.pic_loading);
        } else {
            // Image branch: the first element of the imgMsg JSON array sizes the cover. A null
            // string, an empty array, bad JSON or a zero side gives a square card.
            String imgMsg = theme.getImgMsg();
            if (imgMsg == null) {
                params.height = cardWidth;
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(imgMsg);
                    if (jsonArray.length() == 0) {
                        params.height = cardWidth;
                    } else {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        int imgWidth = jsonObject.getInt("width");
                        int imgHeight = jsonObject.getInt("height");
                        if (imgWidth == 0 || imgHeight == 0) {
                            params.height = cardWidth;
                        } else {
                            // An 800x600 image on a 490 card gives 490 * 600 / 800 = 367.
                            params.height = cardWidth * imgHeight / imgWidth;
                        }
                    }
                } catch (JSONException e) {
                    params.height = cardWidth;
                }
            }
            viewHolder.cover.setLayoutParams(params);

            if (theme.getImgBean() != null && theme.getImgBean().size() > 0) {
                ImageLoader.loadImage(context, theme.getImgBean().get(0), viewHolder.cover,
                        com.selveno.bdbase.R.mipmap.pic_loading, com.selveno.bdbase.R.mipmap.pic_loading);
            } else {
                // With no image URL the placeholder is set directly, so the recycled cover cannot
                // keep another post's picture.
                viewHolder.cover.setImageResource(com.selveno.bdbase.R.mipmap.pic_loading);
            }
        }
        ImageLoader.loadAvatar(context, theme.getUserPhoto(), viewHolder.headPic);
        viewHolder.userName.setText(theme.getUserName());
        // Videos always show their content. Other posts show their name, or their content when the
        // name is empty.
        if (theme.getType() == 2) {
            viewHolder.title.setText(theme.getContent());
        } else {
            if (TextUtils.isEmpty(theme.getName())) {
                viewHolder.title.setText(theme.getContent());
            } else {
                viewHolder.title.setText(theme.getName());
            }
        }
        // Both the listener and the position are read at click time, so the listener may be set
        // after binding and the position stays right after rows are inserted.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (theme.getType() == 2) {
                    if (clickListener != null) {
                        clickListener.onVideoClick(viewHolder.getAbsoluteAdapterPosition());
                    }
                } else {
                    if (clickListener != null) {
                        clickListener.onItemClick(viewHolder.getAbsoluteAdapterPosition());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void updateScreenWidth(int width) {
        // This uses the constructor's formula with the new width, then rebinds every row because
        // every cover height depends on cardWidth.
        this.cardWidth = (width - DisplayUtils.dp2px(context, 33.0F)) / 2;
        notifyDataSetChanged();
    }

    public static class GongLueViewHolder extends RecyclerView.ViewHolder {
        public PartCornerImageView cover;
        public TextView title;
        public TextView userName;
        public CircleImageView headPic;

        public GongLueViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.wl_cover);
            title = itemView.findViewById(R.id.wl_title);
            userName = itemView.findViewById(R.id.wl_username);
            headPic = itemView.findViewById(R.id.wl_headpic);
        }
    }

    public interface GongLueClickListener {
        void onItemClick(int position);

        void onVideoClick(int position);
    }

}
