/*
 * Lists the user's chat rooms in a pull-to-refresh list and keeps them in step with the server, a
 * local MessageService store and a websocket. Refresh and load-more both call loadRoomList, whose
 * RoomLoader callback replaces the shared messages list, saves each room locally and clears
 * needRefresh; in finish, when no server list arrived, the stored rooms are read on an io thread
 * and bound instead, and both spinners stop. A main-thread Handler registered with
 * MessageDispatcher re-runs the refresh when a message arrives and reconnects the socket on code
 * 101. connectSocket opens the socket for the logged-in user and loads the photo that onDestroy
 * writes back onto the user, and the adapter's send action posts through SenderLoader and
 * refreshes on success.
 */
package com.yk.bdrecruit.activity;

import toast.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdbase.activity.NeedLoginActivity;
import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.yk.bdrecruit.R;
import com.yk.bdrecruit.adapter.MessageRecruitListAdapter;
import com.yk.bdrecruit.entity.MessageList;
import com.yk.bdrecruit.entity.MessageRoom;

import b3.AppConfig;

import database.MessageService;

import immersive.ImmersiveUtil;

import websocket.MessageDispatcher;
import websocket.WebSocketClient;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.yk.bdrecruit.loader.MessageLoader;
import loader.RoomLoader;
import loader.SenderLoader;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class MessageRecruitListActivity extends NeedLoginActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    public ImageView backButton;
    public CustomSmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public MessageRecruitListAdapter adapter;

    /**
     * Set in connectSocket and read in onDestroy to store the loaded photo path.
     */
    public User user;

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageRecruitListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initListener() {
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        // autoRefresh fires onRefresh, which runs loadRoomList, so the first load needs no
        // separate call in initData.
        refreshLayout.autoRefresh();
        backButton.setOnClickListener(this);
        // Looper.myLooper() is the looper of the calling thread, the main thread here, so
        // handleMessage may touch the refresh layout and adapter directly.
        messageHandler = new Handler(Looper.myLooper()) {
            // 1: a message arrived; 101: the socket is closed and connected again
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        onRefresh(refreshLayout);
                        break;
                    case 101:
                        // The socket exists only after connectSocket has run, so a reconnect
                        // request before that is ignored.
                        if (webSocket == null) break;
                        webSocket.close();
                        webSocket.connect();
                        break;
                }

            }
        };
        // Removed again in onDestroy, so the dispatcher stops delivering to this activity.
        MessageDispatcher.getInstance().addHandler(messageHandler);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_message_recruit_list);
        ImmersiveUtil.setTransparent(this);
        ImmersiveUtil.setStatusColor(this, com.selveno.bdviews.R.color.trans_0);
        backButton = findViewById(R.id.back_btn);
        refreshLayout = findViewById(R.id.message_r_list_refresh);
        recyclerView = findViewById(R.id.message_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the messages list itself, so clearing and refilling that list followed
        // by notifyDataSetChanged is enough to redraw; the field is filled at construction, before
        // initView runs.
        adapter = new MessageRecruitListAdapter(this, messages, new MessageRecruitListAdapter.OnSendListener() {

            @Override
            public void onSend(String html) {
                // The sender is created on the first send and reused for later ones.
                if (sender == null) {
                    sender = new SenderLoader(MessageRecruitListActivity.this, new SenderLoader.Callback() {
                        @Override
                        public void onSuccess(String html) {
                            // A successful send reloads the room list so the new message shows.
                            onRefresh(refreshLayout);
                        }

                        @Override
                        public void error(int code, String message) {
                            ToastUtils.show(message);
                        }

                        @Override
                        public void finish() {

                        }
                    });
                }
                sender.send(html);
            }
        });
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The room callback saves through this service, so it must exist before the first load
        // finishes.
        messageService = new MessageService(this);
    }

    @Override
    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setSensorOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    public Handler messageHandler;

    /**
     * The one backing list shared with the adapter; loadRoomList and bindRooms both replace its
     * contents.
     */
    public List<MessageList> messages = new ArrayList<>();

    @Override
    public void connectSocket() {

        // Kept for onDestroy, which writes the loaded photo path onto this object.
        user = UserSave.getUser(this);

        // The socket is built once, with the host and the current user id as token, and reused on
        // later calls.
        if (webSocket == null) {
            webSocket = new WebSocketClient("wss://" + AppConfig.getInstance().getHost()
                    + "/cloud/apis/nettywebsocket/rms?token=" + UserSave.getUser(this).getId());
        }

        webSocket.connect();

        loadPhoto();

    }

    public WebSocketClient webSocket;

    public MessageService messageService;

    public RoomLoader roomLoader;

    /**
     * The loader and its callback are created once; refresh and load-more both reload the whole
     * list through it, with no paging.
     */
    public final void loadRoomList() {

        if (roomLoader == null) {
            roomLoader = new RoomLoader(this, new RoomLoader.Callback() {
                @Override
                public void onSuccess(List<MessageList> messageList) {
                    // A null list returns early and leaves needRefresh true, so finish falls back
                    // to the local rooms.
                    if (messageList == null)
                        return;

                    messages.clear();
                    messages.addAll(messageList);
                    adapter.notifyDataSetChanged();
                    // Tells finish that server data was shown and the local fallback is not
                    // needed.
                    needRefresh = false;

                    // Every room is stored locally so it can be shown later when the server list
                    // is unavailable.
                    for (MessageList item : messageList) {
                        MessageRoom messageRoom = new MessageRoom();
                        messageRoom.setMessage(item.getMessage());
                        messageRoom.setName(item.getName());
                        messageRoom.setCount(item.getCount());
                        messageRoom.setSend_time(item.getSendTime());
                        messageRoom.setType(item.getType());
                        messageRoom.setRecipient_uid(item.getRecipientUid());
                        messageRoom.setSender_uid(item.getSenderUid());
                        messageRoom.setCompanyName(item.getCompanyName());

                        // The stored id is the other party's uid: for current user 7, sender 7 and
                        // recipient 9, the id is 9, while for sender 9 and recipient 7 it is also
                        // 9.
                        if (UserSave.getUser(MessageRecruitListActivity.this).getId().equals(item.getSenderUid())) {
                            messageRoom.setId(item.getRecipientUid());
                        } else {
                            messageRoom.setId(item.getSenderUid());
                        }

                        messageService.save(messageRoom);
                    }
                }

                @Override
                public void error(int code, String message) {

                    ToastUtils.show(message);
                }

                @Override
                public void finish() {
                    // Without a fresh server list the locally stored rooms are shown
                    if (needRefresh) {
                        // The store is read on an io thread and results arrive on the main thread;
                        // an empty result completes without onSuccess, so nothing is bound then.
                        messageService.loadRooms(UserSave.getUser(MessageRecruitListActivity.this).getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new MaybeObserver<List<MessageRoom>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onSuccess(List<MessageRoom> rooms) {

                                        bindRooms(rooms);
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                    // Reset so the next load falls back to local rooms unless the server again
                    // delivers a list.
                    needRefresh = true;

                    // Both spinners are stopped because the same method serves refresh and
                    // load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            });
        }

        roomLoader.load();

    }

    /**
     * Reverses the conversion in loadRoomList, applying the same other-party id rule.
     */
    private void bindRooms(List<MessageRoom> messageRooms) {
        messages.clear();
        for (MessageRoom messageRoom : messageRooms) {
            MessageList messageList = new MessageList();
            messageList.setMessage(messageRoom.getMessage());
            messageList.setName(messageRoom.getName());
            messageList.setCount(messageRoom.getCount());
            messageList.setSendTime(messageRoom.getSend_time());
            messageList.setType(messageRoom.getType());
            messageList.setRecipientUid(messageRoom.getRecipient_uid());
            messageList.setSenderUid(messageRoom.getSender_uid());
            messageList.setCompanyName(messageRoom.getCompanyName());
            if (UserSave.getUser(MessageRecruitListActivity.this).getId().equals(messageList.getSenderUid())) {
                messageList.setId(messageRoom.getRecipient_uid());
            } else {
                messageList.setId(messageRoom.getSender_uid());
            }
            messages.add(messageList);
        }
        // runOnUiThread runs the update at once when already on the main thread, as it is after
        // observeOn.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Filled by MessageLoader and copied onto the user in onDestroy.
     */
    public String photoPath;

    public MessageLoader messageLoader;

    /**
     * The loader is created once and reused; on success the photo is stored and handed to the
     * adapter.
     */
    public final void loadPhoto() {
        if (messageLoader == null) {
            messageLoader = new MessageLoader(MessageRecruitListActivity.this, new MessageLoader.Callback() {
                @Override
                public void onSuccess(String photo) {
                    photoPath = photo;
                    adapter.setPhoto(photo);
                }

                @Override
                public void error(int code, String message) {
                    ToastUtils.show(message);
                }

                @Override
                public void finish() {

                }
            });
        }

        messageLoader.load();
    }

    @Override
    public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {

        loadRoomList();

    }

    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {

        loadRoomList();

    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * True means the last server load delivered no list, so finish binds the locally stored rooms.
     */
    public boolean needRefresh = true;

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    public SenderLoader sender;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null or empty path leaves the user's photo unchanged.
        if (!TextUtils.isEmpty(photoPath))
            user.setPhoto(photoPath);
        if (webSocket != null) webSocket.close();

        // Removing the handler stops the dispatcher from calling into this destroyed activity.
        MessageDispatcher.getInstance().removeHandler(messageHandler);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to the screen reloads the room list.
        onRefresh(refreshLayout);
    }
}
