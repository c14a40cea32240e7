/*
 * Implements a drop-down picker of CircleDetail entries: a RecyclerView list and an overlay view
 * that grow and fade in together on show() and shrink and fade out on hide(). setList swaps the
 * data and sizes maxHeight from the item count. Both animators read maxHeight on every frame, so a
 * later setList changes the height of the next show or hide. A tap on a row stores that entry in
 * select and passes it to the listener, while setSelect picks one by index without calling the
 * listener. Call setList before show so the height fits the rows rather than the 500dp start
 * value.
 */
package com.renmeno.bdwenlv.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CircleDetail;

import imageloader.ImageLoader;
import display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SendTopSelectView extends LinearLayout {

    public Context context;
    public RecyclerView recyclerView;
    public View outView;
    /**
     * Pixel height the list reaches at the end of show(); the animators read it on each frame
     * instead of capturing it when they are built.
     */
    public int maxHeight;
    public final long duration = 300;
    public ValueAnimator showAnimator;
    public ValueAnimator hideAnimator;
    /**
     * Shared with CircleAdapter, which reads it for the count and for binding; setList replaces
     * this reference with the caller's list.
     */
    public List<CircleDetail> items = new ArrayList<>();
    public CircleDetail select;
    public OnSelectListener listener;

    public SendTopSelectView(Context context) {
        this(context, null);
    }

    public SendTopSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendTopSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SendTopSelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.dailog_wl_send_top_select, this);
        recyclerView = findViewById(R.id.select_list);
        outView = findViewById(R.id.out);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new CircleAdapter());

        // Starting cap of 500dp; setList fits it to each list, never above 500dp.
        maxHeight = DisplayUtils.dp2px(context, 500);
    }


    public void show() {
        // A hide still running would set the view gone on its last frame.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        setVisibility(VISIBLE);
        // Built once and reused, so later calls restart the same 0 to 1 animator over duration
        // milliseconds.
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0, 1);
            showAnimator.setDuration(duration);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();

                    // Truncated to int, e.g. maxHeight 600px at value 0.5 gives 300px; the list's
                    // layout params are resized and laid out again each frame, and the overlay
                    // alpha follows the same value.
                    int h = (int) (maxHeight * value);
                    recyclerView.getLayoutParams().height = h;
                    recyclerView.requestLayout();
                    outView.setAlpha(value);
                }
            });
        }
        showAnimator.start();
    }

    public void hide() {
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1, 0);
            hideAnimator.setDuration(duration);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    int h = (int) (maxHeight * value);
                    recyclerView.getLayoutParams().height = h;
                    recyclerView.requestLayout();
                    outView.setAlpha(value);
                    // Truncation makes h reach 0 once maxHeight * value drops below 1, so the view
                    // goes gone in the last frames; with maxHeight 0 (an empty list) it goes gone
                    // on the first frame.
                    if (h == 0) {
                        SendTopSelectView.this.setVisibility(GONE);
                    }
                }
            });
        }
        hideAnimator.start();
    }

    public void setList(List<CircleDetail> items) {
        // A null list is ignored, leaving the old rows and the old height.
        if (items == null) {
            return;
        }
        this.items = items;
        // After the refresh, maxHeight is fitted, e.g. 3 items give 240dp, 8 items would give
        // 640dp and are capped at 500dp, and an empty list gives 0.
        recyclerView.getAdapter().notifyDataSetChanged();
        // Fit the list height to its items (80dp each), never above 500dp
        maxHeight = Math.min(items.size() * DisplayUtils.dp2px(context, 80), DisplayUtils.dp2px(context, 500));
    }

    public CircleDetail getSelect() {
        return select;
    }

    public void setSelect(int position) {
        // Throws IndexOutOfBoundsException when position is outside the current list, and does not
        // call the listener.
        this.select = this.items.get(position);
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Binds rows from the enclosing view's items, so it holds no list of its own.
     */
    public class CircleAdapter extends RecyclerView.Adapter<CircleViewHolder> {

        @NonNull
        @Override
        public CircleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wl_item_circle_top_select, parent, false);
            return new CircleViewHolder(view);
        }

        public void bind(CircleViewHolder holder, int position) {
            CircleDetail detail = items.get(position);
            ImageLoader.load(context, detail.getIcon(), holder.icon);
            holder.name.setText(detail.getName());
            holder.describes.setText(detail.getDescribes());

            // Each bind sets a fresh click listener that captures this row's detail, so a recycled
            // holder reports its current entry.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the callback so getSelect already returns it inside onSelect.
                    select = detail;
                    if (listener != null) {
                        listener.onSelect(select);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CircleViewHolder holder, int position) {
            bind(holder, position);
        }
    }

    public static class CircleViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public TextView describes;


        public CircleViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ct_img);
            name = view.findViewById(R.id.ct_t1);
            describes = view.findViewById(R.id.ct_t2);
        }
    }

    public interface OnSelectListener {
        void onSelect(CircleDetail detail);
    }
}
