/*
 * Fetches a live room's message list with a MessageLoader and shows each message as a row in a
 * RecyclerView. Each completed load replaces the message list and builds a fresh MessageAdapter
 * over it, so the adapter exists only after the first load returns a list. appendMessage and
 * scrollToLatest work through that adapter, and the adapter and this fragment share one list
 * object. The adapter fills each row with avatar, name, sex icon, time and content from a
 * LiveMessage, reading its views through the ViewHolder's static getters.
 */
package com.selveno.bdlive.fragment;

import loader.MessageLoader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import imageloader.ImageLoader;

import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdlive.R;
import com.selveno.bdlive.entity.LiveMessage;
import com.selveno.bdlive.entity.OperationMessage;

import java.util.ArrayList;
import java.util.List;

public class OperationChartListFragment extends BaseFragment {
    public String liveId;
    public MessageLoader messageLoader;

    public RecyclerView messageList;
    public MessageAdapter adapter;
    /**
     * Replaced by each successful load and shared with the adapter, so appends made through the
     * adapter appear here too.
     */
    public List messages = new ArrayList();

    public OperationChartListFragment() {
    }

    /** Constructor with live ID */
    public OperationChartListFragment(String liveId) {
        this.liveId = liveId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_operation_chart_list;
    }

    @Override
    public void initParams(Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
        // Load initial messages
        loadMessages();
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initView(View view) {
        // Initialize RecyclerView with a linear layout
        messageList = view.findViewById(R.id.chart_list);
        // Only the layout manager is set here; the adapter is attached later by the load callback.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        messageList.setLayoutManager(layoutManager);
    }

    // ===================== 消息加载 =====================

    /** Append a single message and scroll to bottom */
    public void appendMessage(LiveMessage message) {
        // Requires a finished load, because the adapter is assigned only in onLoaded.
        adapter.appendAndScroll(message, messageList);
    }

    /** Load operation messages and populate the list */
    public void loadMessages() {
        if (messageLoader == null) {
            messageLoader = new MessageLoader(activity, this, new MessageLoader.MessageCallback() {
                @Override
                public void onLoaded(OperationMessage msg) {
                    List<LiveMessage> messages = msg.getLt();
                    if (messages != null) {
                        // A load replaces the list and the adapter rather than merging, so the
                        // view is rebuilt from the new result. A null result leaves the current
                        // list and adapter in place.
                        OperationChartListFragment.this.messages = messages;
                        adapter = new MessageAdapter(activity, OperationChartListFragment.this.messages);
                        messageList.setAdapter(adapter);
                    }
                }

                @Override
                public void error(int code, String msg) {
                }

                @Override
                public void finish() {
                }
            });
        }
        messageLoader.load(liveId);
    }

    /** Scroll RecyclerView to the last message */
    public void scrollToLatest() {
        if (messageList == null || adapter == null) return;
        messageList.invalidate();
        // Example: with 10 items the list scrolls to position 9, the last row.
        messageList.scrollToPosition(MessageAdapter.getItems(adapter).size() - 1);
    }

    // ===================== RecyclerView Adapter =====================

    /** Adapter for live messages */
    public static class MessageAdapter extends RecyclerView.Adapter {
        public List items;
        public Context context;

        public MessageAdapter(Context context, List items) {
            this.items = items;
            this.context = context;
        }

        /**
         * Static accessor that scrollToLatest uses to read the adapter's list size.
         */
        public static List getItems(MessageAdapter adapter) {
            return adapter.items;
        }

        /** Add message to list and scroll to bottom */
        public void appendAndScroll(LiveMessage message, RecyclerView recyclerView) {
            // Example: with 4 items the message becomes position 4; that insertion is notified and
            // the list scrolls there. If notify or scroll throws, the trace is printed but the
            // item stays in the list.
            items.add(message);
            try {
                this.notifyItemInserted(items.size() - 1);
                recyclerView.scrollToPosition(items.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_operation_message, parent, false);
            return new MessageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates MessageViewHolder instances.
            bindMessage((MessageViewHolder) holder, position);
        }

        /** Bind message data to ViewHolder and load the avatar */
        public void bindMessage(MessageViewHolder holder, int position) {
            // The avatar is fetched by ImageLoader from the message's user photo and placed into
            // the row's head image.
            ImageLoader.loadImage(context,
                    ((LiveMessage) items.get(position)).getUserPhoto(), MessageViewHolder.getHeadImage(holder));

            MessageViewHolder.getUserName(holder).setText(((LiveMessage) items.get(position)).getUserName());
            // A sex value of 0 shows the sex_nan icon, and any other value shows sex_nv.
            if (((LiveMessage) items.get(position)).getSex().intValue() == 0) {
                MessageViewHolder.getSexIcon(holder).setImageResource(R.mipmap.sex_nan);
            } else {
                MessageViewHolder.getSexIcon(holder).setImageResource(R.mipmap.sex_nv);
            }

            MessageViewHolder.getTimeText(holder).setText(((LiveMessage) items.get(position)).getCreateTimeString());

            MessageViewHolder.getContentText(holder).setText(((LiveMessage) items.get(position)).getContent());
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so rows added by appendAndScroll are included.
            return items.size();
        }

        /** ViewHolder caching avatar, name, sex icon, time, and content views */
        public static class MessageViewHolder extends RecyclerView.ViewHolder {
            public ImageView headImage;
            public ImageView sexIcon;
            public TextView userName;
            public TextView timeText;
            public TextView contentText;

            /**
             * Views are looked up once per holder, so each bind reuses them without searching the
             * row again.
             */
            public MessageViewHolder(View itemView) {
                super(itemView);
                headImage = itemView.findViewById(R.id.imgHead);
                userName = itemView.findViewById(R.id.user_name);
                sexIcon = itemView.findViewById(R.id.user_sex);
                timeText = itemView.findViewById(R.id.user_time);
                contentText = itemView.findViewById(R.id.user_content);
            }

            public static ImageView getHeadImage(MessageViewHolder holder) {
                return holder.headImage;
            }

            public static TextView getUserName(MessageViewHolder holder) {
                return holder.userName;
            }

            public static ImageView getSexIcon(MessageViewHolder holder) {
                return holder.sexIcon;
            }

            public static TextView getTimeText(MessageViewHolder holder) {
                return holder.timeText;
            }

            public static TextView getContentText(MessageViewHolder holder) {
                return holder.contentText;
            }
        }
    }
}
