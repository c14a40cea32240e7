/*
 * Binds one MessageList per row and wires each row's send button. The typed reply is trimmed,
 * wrapped as an HTML paragraph addressed to the room's id and handed to OnSendListener, in the
 * form RecruitApi.send expects for html. The list is held by reference, so its owner changes it
 * and notifies the adapter; setPhoto is the only change the adapter announces itself.
 */
package com.yk.bdrecruit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.yk.bdrecruit.R;
import com.yk.bdrecruit.entity.MessageList;

import imageloader.ImageLoader;

import java.util.List;

/**
 * The recruit chat rooms: the other party's name and company, the last message, its time and the
 * unread count, and a reply box with the user's own photo. A reply goes to the room's other party.
 */
public class MessageRecruitListAdapter extends RecyclerView.Adapter<MessageRecruitListAdapter.ViewHolder> {

    public interface OnSendListener {
        /**
         * @param html the reply as one HTML paragraph whose data-to attribute is the room's id
         */
        void onSend(String html);
    }

    public final Context context;
    public final List<MessageList> messages;
    public final OnSendListener listener;
    /**
     * Null until setPhoto is called; the same URL is loaded into every row.
     */
    public String photo;

    public MessageRecruitListAdapter(Context context, List<MessageList> messages, OnSendListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    /**
     * The user's photo, shown beside every reply box.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
        // The photo appears in every row, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message_recruit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MessageList room = messages.get(position);
        holder.name.setText(room.getName());
        holder.company.setText(room.getCompanyName());
        // The last message is HTML, like the replies this adapter builds, so it is rendered
        // instead of shown as markup.
        holder.message.setText(HtmlCompat.fromHtml(room.getMessage(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        holder.time.setText(room.getSendTime());
        holder.count.setText(String.valueOf(room.getCount()));
        // A count of 0 or below hides the badge. Its text is set first, so a recycled view never
        // shows an old number when it becomes visible.
        holder.count.setVisibility(room.getCount() > 0 ? View.VISIBLE : View.GONE);
        ImageLoader.load(context, photo, holder.photo);
        // A new listener on every bind replaces the one a recycled holder carried, so a click
        // always goes to the room bound at this position; that room is captured here, not looked
        // up at click time.
        holder.send.setOnClickListener(v -> {
            String text = holder.reply.getText().toString().trim();
            // A reply of only spaces is dropped, and the box is not cleared.
            if (!text.isEmpty()) {
                holder.reply.setText("");
                // htmlEncode turns characters such as < and & into entities, while the room id
                // goes in as it is. Example: id 42 and text a<b give <p data-to="42">a&lt;b</p>.
                listener.onSend("<p data-to=\"" + room.getId() + "\">" + TextUtils.htmlEncode(text) + "</p>");
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView company;
        final TextView message;
        final TextView time;
        final TextView count;
        final ImageView photo;
        final EditText reply;
        final TextView send;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            company = view.findViewById(R.id.company);
            message = view.findViewById(R.id.msg);
            time = view.findViewById(R.id.time);
            count = view.findViewById(R.id.count);
            photo = view.findViewById(R.id.photo);
            reply = view.findViewById(R.id.reply);
            send = view.findViewById(R.id.send);
        }
    }
}
