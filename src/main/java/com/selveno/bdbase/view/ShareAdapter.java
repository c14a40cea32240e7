/*
 * Binds a list of ShareItem to grid cells, each showing a drawable and a label. A tap passes the
 * entry's type to one listener, which can be set at any time; with no listener, taps do nothing.
 */
package com.selveno.bdbase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdbase.R;
import com.selveno.bdbase.entity.ShareItem;

import java.util.List;

/**
 * The entries of the share menu, each an icon over its label; a click reports the entry's type.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareHolder> {
    /**
     * Stored as given with no copy; whoever changes the list must tell the adapter.
     */
    private final List<ShareItem> items;
    /**
     * Read when the tap happens, not when the row is bound, so a listener set after binding still
     * gets every click.
     */
    private OnShareClickListener listener;

    public interface OnShareClickListener {
        void onClick(int type);
    }

    public ShareAdapter(List<ShareItem> items) {
        this.items = items;
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ShareHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShareHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShareHolder holder, int position) {
        ShareItem item = items.get(position);
        // icon is a drawable resource id, not a bitmap.
        holder.icon.setImageResource(item.icon);
        holder.name.setText(item.name);
        // The lambda captures this row's item; rebinding a recycled holder replaces the listener,
        // so a click always reports the item shown.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(item.type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ShareHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ShareHolder(View itemView) {
            super(itemView);
            // These ids must exist in share_item, or the fields stay null and binding throws.
            icon = itemView.findViewById(R.id.share_icon);
            name = itemView.findViewById(R.id.share_name);
        }
    }
}
