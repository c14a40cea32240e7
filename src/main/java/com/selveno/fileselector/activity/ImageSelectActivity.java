/*
 * Grid picker over MediaStore. The start methods pass the maxCount, pictures and videos extras.
 * initData asks for read permission, loads the chosen tables into media, sorts them and refreshes
 * the four-column grid. Each tap goes to onTap, which either returns a video at once or toggles
 * the picture in selected. The order of selected sets the numbers on the ticks, and the confirm
 * button returns it.
 */
package com.selveno.fileselector.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdbase.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;
import n6.UriUtils;
import net.taldelia.app.R;
import toast.ToastUtils;

/**
 * Picks pictures or one video from the device's media (MediaStore), newest first. The choice reaches
 * the caller's onActivityResult with requestCode 37888: "type" 1 with the pictures' Uris (ArrayList
 * "image_selects"), or "type" 2 with the video's Uri ("image_selects") and its cover ("cover_selects").
 * Tapping a video returns it at once; pictures are ticked and returned with the confirm button.
 */
public class ImageSelectActivity extends BaseActivity {
    /**
     * Everything the grid shows, in display order. Adapter positions index straight into this
     * list.
     */
    private final List<Media> media = new ArrayList<>();
    /**
     * Ticked picture Uris in tap order, where an item's index plus one is the number on its tick.
     * It is an ArrayList because putParcelableArrayListExtra takes one.
     */
    private final ArrayList<Uri> selected = new ArrayList<>();
    private int maxCount;
    private TextView confirmView;
    private MediaAdapter adapter;

    /**
     * One grid entry. date holds the DATE_ADDED value in seconds since the epoch, so pictures and
     * videos sort on one scale.
     */
    private static class Media {
        final Uri uri;
        final boolean video;
        final long date;

        Media(Uri uri, boolean video, long date) {
            this.uri = uri;
            this.video = video;
            this.date = date;
        }
    }

    /**
     * @param mode 1 pictures only, 0 pictures or one video
     */
    public static void startSelect(Activity activity, int maxCount, int mode) {
        // Pictures are always offered. Only mode 0 adds videos, so any other mode means pictures
        // only.
        activity.startActivityForResult(new Intent(activity, ImageSelectActivity.class)
                .putExtra("maxCount", maxCount).putExtra("pictures", true).putExtra("videos", mode == 0), 37888);
    }

    /**
     * @param type 1 pictures, 2 one video
     */
    public static void startSelectByType(Activity activity, int type) {
        // A type other than 1 or 2 turns on neither table and leaves the grid empty. The picture
        // limit here is fixed at 9.
        activity.startActivityForResult(new Intent(activity, ImageSelectActivity.class)
                .putExtra("maxCount", 9).putExtra("pictures", type == 1).putExtra("videos", type == 2), 37888);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_image_select);
        // confirmView is set here and used by initListener, so this method has to run before it.
        confirmView = findViewById(R.id.select_confirm);
        RecyclerView list = findViewById(R.id.select_list);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new MediaAdapter();
        list.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        findViewById(R.id.select_back).setOnClickListener(v -> finish());
        confirmView.setOnClickListener(v -> {
            if (!selected.isEmpty()) {
                setResult(RESULT_OK, new Intent().putExtra("type", 1).putParcelableArrayListExtra("image_selects", selected));
                finish();
            }
        });
    }

    @Override
    public void initData() {
        maxCount = getIntent().getIntExtra("maxCount", 9);
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermissionsForResult(permissions, granted -> {
            // granted maps each permission to its answer, and a single refusal closes the picker
            // with a toast.
            if (granted.containsValue(false)) {
                ToastUtils.show("需要读取相册的权限");
                finish();
                return;
            }
            if (getIntent().getBooleanExtra("pictures", true)) {
                // Both queries append to media, and the single sort below interleaves pictures and
                // videos by date.
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
            }
            if (getIntent().getBooleanExtra("videos", false)) {
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
            }
            media.sort((a, b) -> Long.compare(b.date, a.date));
            adapter.notifyDataSetChanged();
        });
    }

    private void query(Uri table, boolean video) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_ADDED};
        // try-with-resources closes the cursor. A null cursor skips the loop and is not closed.
        try (Cursor cursor = getContentResolver().query(table, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection order, _ID then DATE_ADDED. The item's Uri
                // is the table Uri with the id appended.
                media.add(new Media(ContentUris.withAppendedId(table, cursor.getLong(0)), video, cursor.getLong(1)));
            }
        }
    }

    private void onTap(Media item) {
        // A video ends the activity right away, and any ticked pictures are dropped.
        if (item.video) {
            setResult(RESULT_OK, new Intent().putExtra("type", 2).putExtra("image_selects", item.uri)
                    .putExtra("cover_selects", UriUtils.getVideoCover(this, item.uri)));
            finish();
            return;
        }
        // remove returns true when the Uri was ticked, which unticks it. Otherwise the Uri is
        // added if there is room. E.g. with maxCount 3 and three pictures ticked, a fourth tap
        // shows the limit toast and changes nothing.
        if (!selected.remove(item.uri)) {
            if (selected.size() == maxCount) {
                ToastUtils.show("最多选择" + maxCount + "张");
                return;
            }
            selected.add(item.uri);
        }
        confirmView.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + ")");
        // The whole grid is refreshed because unticking one picture renumbers every picture ticked
        // after it.
        adapter.notifyDataSetChanged();
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaHolder> {
        @NonNull
        @Override
        public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_select, parent, false);
            // A quarter of the parent's width matches the four columns and makes the cells square,
            // e.g. a 1080px-wide list gives 270px cells.
            view.getLayoutParams().height = parent.getWidth() / 4;
            return new MediaHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
            Media item = media.get(position);
            ImageLoader.load(ImageSelectActivity.this, item.uri, holder.image);
            holder.videoMark.setVisibility(item.video ? View.VISIBLE : View.GONE);
            // indexOf gives -1 for an unticked Uri, so an order of 0 means no number and an
            // unselected tick.
            int order = selected.indexOf(item.uri) + 1;
            holder.check.setText(order > 0 ? String.valueOf(order) : "");
            holder.check.setVisibility(item.video ? View.GONE : View.VISIBLE);
            holder.check.setSelected(order > 0);
            holder.itemView.setOnClickListener(v -> onTap(item));
        }

        @Override
        public int getItemCount() {
            return media.size();
        }
    }

    private static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView videoMark;
        final TextView check;

        MediaHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.select_image);
            videoMark = itemView.findViewById(R.id.select_video);
            check = itemView.findViewById(R.id.select_check);
        }
    }
}
