/*
 * Binds the parallel lists of a Program to rows of a list. Row i takes name i, a time range built
 * from start and end stamps i, and a state derived from playingIndex. The selected row's name is
 * drawn in blue. setSelectedPosition and setPlayingIndex redraw every row, and a tap reports the
 * row's current position to one listener.
 */
package com.selveno.bdlive.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdlive.R;
import com.selveno.bdlive.entity.Program;

import helper.DateHelper;

/**
 * The programmes of one day: name, time and state (live now, playback, not started), the selected one
 * highlighted. The playing index follows the schedule (-1 before it starts, 999 after it ended).
 */
public class SingleDomainItemAdapter extends RecyclerView.Adapter<SingleDomainItemAdapter.ProgramHolder> {
    public interface OnItemClickListener {
        void onClick(int position);
    }

    private final Activity activity;
    private final Program program;
    /**
     * Index into the day's programmes, or -1 or 999 as described above.
     */
    private int playingIndex;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public SingleDomainItemAdapter(Activity activity, Program program, int playingIndex) {
        this.activity = activity;
        this.program = program;
        this.playingIndex = playingIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws every row, because both the old and the new selection have to change colour.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProgramHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProgramHolder(LayoutInflater.from(activity).inflate(R.layout.item_program, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramHolder holder, int position) {
        holder.name.setText(program.getName().get(position));
        holder.time.setText(time(program.getStartTimeStamp().get(position)) + "-" + time(program.getEndTimeStamp().get(position)));
        // For playingIndex 2: row 2 is live, rows 0 and 1 are playback, and rows 3 and up have not
        // started. At -1 every row has not started; at 999 every row (below 999) is playback.
        if (position == playingIndex) {
            holder.state.setText("直播中");
        } else if (playingIndex == 999 || position < playingIndex) {
            holder.state.setText("回看");
        } else {
            holder.state.setText("未开始");
        }
        // The selected row is blue (30, 136, 229); all others are dark gray.
        holder.name.setTextColor(position == selectedPosition ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the tap happens, so it is still right after rows
                // shift. It can be -1 (NO_POSITION) if the row was just removed.
                listener.onClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the name list; the time lists must be at least as long, or binding
        // throws IndexOutOfBoundsException.
        return program.getName().size();
    }

    private static String time(String seconds) {
        // Seconds times 1000 gives milliseconds, so "1714594500" becomes 1714594500000 ms. A
        // non-numeric string throws NumberFormatException.
        return new DateHelper(Long.parseLong(seconds) * 1000).format("HH:mm");
    }

    static class ProgramHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView state;

        ProgramHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.program_name);
            time = itemView.findViewById(R.id.program_time);
            state = itemView.findViewById(R.id.program_state);
        }
    }
}
