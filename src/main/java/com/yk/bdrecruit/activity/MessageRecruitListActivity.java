/*
 * Shows the signed-in user's chat conversations in a pull-to-refresh list, fetched from the server
 * and mirrored into a local room table so they can still be shown when the server load fails.
 * initView builds the list and its adapter, and initListeners wires the refresh layout, whose
 * autoRefresh starts the first loadMessageList. connect opens the WebSocket and fetches the user's
 * own photo, which the adapter later passes to the chat screen. The messages list is shared with
 * the adapter, so every reload clears and refills it and then notifies the adapter. A Handler
 * registered on the EventBus lets other code trigger a reload or a socket reconnect, and onDestroy
 * closes the socket and unregisters it.
 */
package com.yk.bdrecruit.activity;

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

import chat.api.MessageListPresenter;
import chat.api.MyPhotoPresenter;
import chat.api.TopMessagePresenter;

import chat.RoomRepository;

import com.selveno.bdbase.activity.NeedLoginActivity;
import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.yk.bdrecruit.R;
import com.yk.bdrecruit.adapter.MessageRecruitListAdapter;
import com.yk.bdrecruit.entity.MessageList;
import com.yk.bdrecruit.entity.MessageRoom;

import config.AppConfig;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import statusbar.StatusBarUtil;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import toast.ToastUtil;

import socket.WebSocketClient;
import socket.EventBus;

public class MessageRecruitListActivity extends NeedLoginActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    public WebSocketClient webSocketClient;
    public MessageRecruitListAdapter adapter;
    /**
     * The adapter holds this same list instance, so clearing and refilling it here, followed by
     * notifyDataSetChanged, is what changes the rows shown, and the adapter's deletions shrink it
     * as well.
     */
    public List messages;
    public RecyclerView recyclerView;
    public RoomRepository roomRepository;
    public Handler handler;
    public CustomSmartRefreshLayout refreshLayout;

    public User user;
    public ImageView backButton;
    /**
     * Stays true until a server load returns non-null data; while it is true, the loader's finish
     * callback falls back to the rooms cached in roomRepository.
     */
    public boolean firstLoad = true;
    public MessageListPresenter roomListLoader;
    /**
     * Set only by loadUserInfo's success callback, which runs after connect has assigned user, so
     * onDestroy can write it back to user.
     */
    public String photoUrl;
    public MyPhotoPresenter userInfoLoader;
    public TopMessagePresenter pinToggler;

    public MessageRecruitListActivity() {
        messages = new ArrayList();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageRecruitListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The listeners are attached before autoRefresh, so the automatic refresh reaches
        // onRefresh and performs the first server load.
        refreshLayout.autoRefresh();
        backButton.setOnClickListener(this);

        // Handles two codes on the current thread's looper: 1 reloads the list, and 101 closes and
        // reopens the WebSocket. Any other code is ignored.
        handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        onRefresh(refreshLayout);
                        break;
                    case 101:
                        webSocketClient.close();
                        webSocketClient.connect();
                        break;
                }
            }
        };
        // Registered so that posted messages reach this handler; onDestroy unregisters the same
        // instance.
        EventBus.getDefault().register(handler);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_message_recruit_list);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);

        backButton = findViewById(R.id.back_btn);

        refreshLayout = findViewById(R.id.message_r_list_refresh);
        recyclerView = findViewById(R.id.message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // onPinToggled pins or unpins. The presenter is built once on first use and
        // reused for later calls.
        adapter = new MessageRecruitListAdapter(this, messages, new MessageRecruitListAdapter.OnRoomActionListener() {
            @Override
            public void onPinToggled(String id) {
                if (pinToggler == null) {
                    pinToggler = new TopMessagePresenter(MessageRecruitListActivity.this, new TopMessagePresenter.TopMessageCallback() {
                        @Override
                        public void onSuccess(String message) {
                            // 刷新列表
                            onRefresh(refreshLayout);
                        }

                        @Override
                        public void error(int code, String message) {
                            ToastUtil.show(message);
                        }

                        @Override
                        public void finish() {

                        }
                    });
                }
                pinToggler.loadTopMessage(id);
            }
        });
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Local store of conversations: it is written after each successful load and read back
        // when no server load has succeeded yet.
        roomRepository = new RoomRepository(this);
    }

    @Override
    public void setPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setFullSensor() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void connect() {
        user = UserSave.getUser(this);
        if (webSocketClient == null) {
            // The address combines the configured host with the signed-in user's id, which is
            // passed as the token query parameter.
            webSocketClient = new WebSocketClient("wss://" + AppConfig.getInstance().getHost() + ":443/cloud/apis/nettywebsocket/rms?token=" + UserSave.getUser(this).getId());
        }
        webSocketClient.connect();
        loadUserInfo();
    }

    /**
     * 刷新消息
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadMessageList();
    }

    /**
     * 获取消息列表
     */
    public final void loadMessageList() {
        // The presenter and its callbacks are built on the first call and reused afterwards, so
        // every refresh or load-more goes through the same callbacks.
        if (roomListLoader == null) {
            roomListLoader = new MessageListPresenter(this, new MessageListPresenter.MessageListCallback() {
                @Override
                public void onSuccess(List data) {
                    if (data != null) {
                        messages.clear();
                        messages.addAll(data);
                        adapter.notifyDataSetChanged();
                        // Cleared only when data arrives, so the cache fallback in finish is
                        // skipped from then on.
                        firstLoad = false;

                        // 绑定room表
                        for (Iterator iterator = data.iterator(); iterator.hasNext(); ) {
                            MessageList row = (MessageList) iterator.next();
                            MessageRoom room = new MessageRoom();
                            room.setMessage(row.getMessage());
                            room.setName(row.getName());
                            room.setCount(row.getCount());
                            room.setSend_time(row.getSendTime());
                            room.setType(row.getType());
                            room.setRecipient_uid(row.getRecipientUid());
                            room.setSender_uid(row.getSenderUid());
                            room.setCompanyName(row.getCompanyName());
                            // The room id is the other party's uid. For example, with my id "7", a
                            // row with sender "7" and recipient "9" gets room id "9", while a row
                            // sent by "9" to "7" also gets "9".
                            if (UserSave.getUser(MessageRecruitListActivity.this).getId().equals(row.getSenderUid())) {
                                room.setId(row.getRecipientUid());
                            } else {
                                room.setId(row.getSenderUid());
                            }
                            roomRepository.insertRoom(room);
                        }
                    }
                }

                @Override
                public void error(int code, String message) {
                    ToastUtil.show(message);
                }

                @Override
                public void finish() {
                    if (firstLoad) {
                        //服务端列表未加载成功时，读取本地缓存的会话
                        roomRepository.queryRooms(UserSave.getUser(MessageRecruitListActivity.this).getId()).subscribeOn(Schedulers.io()).subscribe(new MaybeObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Object o) {
                                bindRooms((List) o);
                            }

                            // Maps each cached MessageRoom back into a MessageList row, choosing
                            // the other party's uid as the id by the same rule used when saving.
                            private void bindRooms(List entities) {
                                final List rows = new ArrayList();
                                for (Iterator iterator = entities.iterator(); iterator.hasNext(); ) {
                                    MessageRoom room = (MessageRoom) iterator.next();
                                    MessageList row = new MessageList();
                                    row.setMessage(room.getMessage());
                                    row.setName(room.getName());
                                    row.setCount(room.getCount());
                                    row.setSendTime(room.getSend_time());
                                    row.setType(room.getType());
                                    row.setRecipientUid(room.getRecipient_uid());
                                    row.setSenderUid(room.getSender_uid());
                                    row.setCompanyName(room.getCompanyName());
                                    if (UserSave.getUser(MessageRecruitListActivity.this).getId().equals(row.getSenderUid())) {
                                        row.setId(room.getRecipient_uid());
                                    } else {
                                        row.setId(room.getSender_uid());
                                    }
                                    rows.add(row);
                                }

                                // The query result may not arrive on the main thread, so the
                                // shown list changes and the adapter is notified on the UI thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        messages.clear();
                                        messages.addAll(rows);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                        firstLoad = true;
                    }
                    // Both indicators are stopped because this one callback serves both
                    // pull-to-refresh and load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            });
        }
        // Every call requests the whole list again; nothing here tracks pages.
        roomListLoader.loadMessageList();
    }

    /**
     * 加载我的用户信息
     */
    public final void loadUserInfo() {
        // Built once on first use; the success callback stores the photo and hands it to the
        // adapter.
        if (userInfoLoader == null) {
            userInfoLoader = new MyPhotoPresenter(this, new MyPhotoPresenter.MyPhotoCallback() {
                @Override
                public void onSuccess(String photo) {
                    photoUrl = photo;
                    // The adapter reads this field when a row is clicked, so rows that are already
                    // bound pick it up without being rebound.
                    adapter.setSelfPhoto(photoUrl);
                }

                @Override
                public void error(int code, String message) {
                    ToastUtil.show(message);
                }

                @Override
                public void finish() {

                }
            });
        }
        userInfoLoader.loadMyPhoto();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Load-more reuses the full reload, so pulling up refetches and replaces the whole list.
        loadMessageList();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Copies the loaded photo onto the user object fetched in connect, and skips this when no
        // photo has arrived.
        if (!TextUtils.isEmpty(photoUrl)) {
            user.setPhoto(photoUrl);
        }
        if (webSocketClient != null) webSocketClient.close(); // null when nobody signed in: connect never ran
        EventBus.getDefault().unregister(handler);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads whenever the activity comes back to the foreground, so changes made on other
        // screens appear in the list.
        onRefresh(refreshLayout);
    }
}
