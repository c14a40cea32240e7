/*
 * Shows a list of OptionItem rows in a RecyclerView, each inflated from item_option and bound to
 * its icon, name and description. setOptions replaces the adapter's own copy of the items and
 * redraws every row. A tap on a row passes that row's id to whichever listener is registered at
 * that moment. The gravity given at construction is applied to every row's layout.
 */
package m5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdviews.R;
import com.selveno.bdviews.entity.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of options (icon, name, description); a tap hands the option's id to the listener.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {
    public interface OnOptionClickListener {
        void onClick(int id);
    }

    /**
     * The adapter keeps its own list, so later changes to the list passed to setOptions do not
     * show until setOptions is called again.
     */
    private final List<OptionItem> options = new ArrayList<>();
    /**
     * A gravity value for the row's LinearLayout, set again on every bind because rows are reused.
     */
    private final int gravity;
    private OnOptionClickListener listener;

    public OptionAdapter(int gravity) {
        this.gravity = gravity;
    }

    public void setOptions(List<OptionItem> options) {
        this.options.clear();
        this.options.addAll(options);
        notifyDataSetChanged();
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        OptionItem option = options.get(position);
        ((LinearLayout) holder.itemView).setGravity(gravity);
        holder.icon.setImageResource(option.icon);
        holder.name.setText(option.name);
        holder.description.setText(option.description);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read when the tap happens, so one set after binding still receives
            // taps, and with none set a tap does nothing.
            if (listener != null) {
                listener.onClick(option.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView description;

        OptionHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.option_icon);
            name = itemView.findViewById(R.id.option_name);
            description = itemView.findViewById(R.id.option_description);
        }
    }
}
