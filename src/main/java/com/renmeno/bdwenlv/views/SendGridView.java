/*
 * Lets the user pick media for a post: up to nine images or a single video, shown in a
 * three-column grid. fileList holds the picks and is also what the adapter reads. It may end in
 * the shared addItem, an add tile that stays there while room remains. The grid and adapter are
 * set up in a posted runnable once the view has a width, so the add and delete methods need that
 * runnable to have run before they notify the adapter. Tapping an image or video opens a viewer,
 * tapping the add tile calls the listener, and a long press asks before removing a pick.
 */
package com.renmeno.bdwenlv.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selveno.bdviews.adapter.decoration.SpaceItemDecoration;
import com.selveno.bdviews.dialog.MyAlertDialog;
import com.selveno.bdviews.list.NoScrollListview;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.activity.ImageWatchActivity;
import com.renmeno.bdwenlv.activity.VideoWatchActivity;

import java.util.ArrayList;
import java.util.List;

import screen.StateHelper;
import imageloader.ImageLoader;

public class SendGridView extends LinearLayout {

	/**
	 * type takes one of the MediaAdapter constants; thumbnail is set only for videos and captured
	 * is stored as the caller passed it.
	 */
	public static class MediaItem {
		public Uri uri;
		public Uri thumbnail;
		public int type;
		public boolean captured;

		public MediaItem(Uri uri, int type, boolean captured) {
			this.uri = uri;
			this.type = type;
			this.captured = captured;
		}

		public MediaItem(Uri uri, Uri thumbnail, int type, boolean captured) {
			this.uri = uri;
			this.thumbnail = thumbnail;
			this.type = type;
			this.captured = captured;
		}
	}

	public SendGridView(Context context) {
		this(context, null);
	}

	public SendGridView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SendGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public SendGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Media in display order, with addItem last whenever it is present.
	 */
	public final List<MediaItem> fileList = new ArrayList<>();
	public Context context;
	/**
	 * One shared add tile, found and removed by identity.
	 */
	public final MediaItem addItem = new MediaItem(null, MediaAdapter.ADD_ITEM, false);
	public int itemSize;
	public NoScrollListview gridView;
	public MediaAdapter adapter;
	public OnAddClickListener listener;

	public List<MediaItem> getFileList() {
		return fileList;
	}

	public final int maxCount = 9;

	/**
	 * A video leaves no room. Otherwise the add tile, while present, is not counted: 3 images
	 * plus the add tile give 9 - 4 + 1 = 6, and 9 images give 0.
	 */
	public int getRemainCount() {
		if (fileList.size() > 0 && fileList.get(0).type == MediaAdapter.VIDEO_ITEM) {
			return 0;
		}
		return maxCount - fileList.size() + (fileList.contains(addItem) ? 1 : 0);
	}

	/**
	 * Builds the URI strings of the images only, for the image viewer.
	 */
	private ArrayList<String> getUriList() {
		final ArrayList<String> uris = new ArrayList<>();
		for (MediaItem item : fileList) {
			if (item.type == MediaAdapter.IMG_ITEM) {
				uris.add(item.uri.toString());
			}
		}
		return uris;
	}

	public void addImage(Uri uri, boolean captured) {
		// The add tile is taken off first so the new image goes in front of it.
		fileList.remove(addItem);
		fileList.add(new MediaItem(uri, MediaAdapter.IMG_ITEM, captured));
		// With 8 images, the ninth fills the grid and the add tile is not put back. The slot the
		// add tile held, now the image, changes, and the add tile moves into a new last slot.
		if (fileList.size() < maxCount) {
			fileList.add(addItem);
			adapter.notifyItemChanged(fileList.size() - 2);
			adapter.notifyItemInserted(fileList.size() - 1);
		} else {
			adapter.notifyItemRangeChanged(fileList.size() - 1, 1);
		}
	}

	/**
	 * Extra URIs past nine items are dropped, e.g. 7 images plus 5 new give 9 images, 3 dropped
	 * and no add tile; the whole grid is then redrawn.
	 */
	public void addImages(List<Uri> uris) {
		fileList.remove(addItem);
		for (Uri uri : uris) {
			if (fileList.size() < maxCount) {
				fileList.add(new MediaItem(uri, MediaAdapter.IMG_ITEM, false));
			} else {
				break;
			}
		}
		if (fileList.size() < maxCount) {
			fileList.add(addItem);
		}
		adapter.notifyDataSetChanged();
	}

	public void setVideo(Uri uri, Uri thumbnail, boolean captured) {
		// Clearing also drops the add tile, so a video stands alone and getRemainCount reports 0.
		fileList.clear();
		fileList.add(new MediaItem(uri, thumbnail, MediaAdapter.VIDEO_ITEM, captured));
		adapter.notifyDataSetChanged();
	}

	/**
	 * A list holding only the add tile counts as empty; a lone image or video counts as media.
	 */
	public boolean hasMedia() {
		return fileList.size() > 1 || (fileList.size() == 1 && fileList.get(0).type != MediaAdapter.ADD_ITEM);
	}

	public final void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_send_grid, this);
		gridView = findViewById(R.id.send_grid);
		post(new Runnable() {
			@Override
			public void run() {
				// Each tile is a third of the width left after 20dp of spacing, e.g. 380dp wide
				// gives (380 - 20) / 3 = 120dp of tile size in pixels.
				itemSize = (getWidth() - StateHelper.dpToPx(context, 20.0F)) / 3;
				// The add tile goes in before the adapter exists, so the grid's first frame
				// already offers it.
				fileList.add(addItem);
				adapter = new MediaAdapter();
				gridView.setAdapter(adapter);
				gridView.addItemDecoration(new SpaceItemDecoration(10));
				gridView.setLayoutManager(new GridLayoutManager(context, 3));
			}
		});
	}

	public class MediaAdapter extends RecyclerView.Adapter {
		/**
		 * These values are stored in MediaItem.type; getItemViewType isn't overridden, so every
		 * tile uses one layout.
		 */
		static final int ADD_ITEM = 2;
		static final int IMG_ITEM = 0;
		static final int VIDEO_ITEM = 1;

		@Override
		public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wl_item_send_select, parent, false);
			return new MediaViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return fileList.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((MediaViewHolder) holder, position);
		}

		public void bindItem(MediaViewHolder holder, int position) {
			// Every tile is given the same height as the computed width share.
			holder.itemView.getLayoutParams().height = itemSize;
			final MediaItem item = fileList.get(position);
			switch (item.type) {
				case IMG_ITEM:
					holder.videoIcon.setVisibility(GONE);
					holder.addIcon.setVisibility(GONE);
					ImageLoader.load(context, item.uri, holder.imageView);
					break;
				case VIDEO_ITEM:
					holder.videoIcon.setVisibility(VISIBLE);
					holder.addIcon.setVisibility(GONE);
					ImageLoader.load(context, item.thumbnail, holder.imageView);
					break;
				default:
					holder.videoIcon.setVisibility(GONE);
					holder.addIcon.setVisibility(VISIBLE);
					// Clearing the image keeps a recycled holder from showing an old picture on
					// the add tile.
					Glide.with(context).clear(holder.imageView);
					break;
			}
			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.type == IMG_ITEM) {
						// The adapter position is passed as the start index in the image list,
						// which lines up when images are the only items before the add tile.
						ImageWatchActivity.launch(context, getUriList(), holder.getAbsoluteAdapterPosition());
					} else if (item.type == VIDEO_ITEM) {
						VideoWatchActivity.start(context, item.uri.toString());
					} else {
						if (listener != null) {
							listener.onAddClick();
						}
					}
				}
			});

			holder.itemView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The long press is always consumed; showDeleteDialog itself ignores the add
					// tile.
					showDeleteDialog(item);
					return true;
				}
			});
		}
	}

	public void setListener(OnAddClickListener addClickListener) {
		this.listener = addClickListener;
	}

	public static class MediaViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public ImageView videoIcon;
		public ImageView addIcon;

		public MediaViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.is_img);
			videoIcon = itemView.findViewById(R.id.is_video);
			addIcon = itemView.findViewById(R.id.is_add);
		}
	}

	public interface OnAddClickListener {
		void onAddClick();
	}

	public final void showDeleteDialog(MediaItem item) {
		// The add tile can't be deleted, so no dialog opens for it.
		if (item.type == MediaAdapter.ADD_ITEM) {
			return;
		}
		new MyAlertDialog.AlertBuilder(context)
				.setTitle("提示")
				.setMessage("是否要删除该" + (item.type == MediaAdapter.IMG_ITEM ? "图片" : "视频") + "?")
				.setPositiveButton("是", new OnClickListener() {
					@Override
					public void onClick(View v) {
						fileList.remove(item);
						// Puts the add tile back after a removal if there is room and it is gone,
						// e.g. deleting one of 9 images leaves 8 plus the add tile, and deleting a
						// video leaves only the add tile.
						if (fileList.size() < maxCount && !fileList.contains(addItem)) {
							fileList.add(addItem);
						}
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("否", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				})
				.create().show();
	}
}
