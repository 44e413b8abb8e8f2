/*
 * Runs one chat conversation between the signed-in user and the user named in the launch intent.
 * It shows messages in a bottom-anchored list, sends text, images and videos, and receives pushed
 * messages through a WebSocket client and the event bus. initView reads the intent and binds
 * views; initData then registers the socket handler and looks up the newest stored message, which
 * starts loadMessages to merge a local page with a server fetch. Every sent, pushed or
 * server-fetched message is saved through saveMessage and put into messageList, whose index 0 is
 * the newest row at the bottom. lastMessageId follows the newest known id for server fetches and
 * for the read report on pause.
 */
package com.yk.bdrecruit.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;
import com.selveno.bdfiles.entity.Files;
import com.selveno.bdviews.dialog.BottomSelectDialogButtonStyle;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.selveno.emjio.widget.EmojiBoard;
import com.yk.bdrecruit.R;
import com.yk.bdrecruit.adapter.MessageRecruitRUAdapter;
import com.yk.bdrecruit.entity.BlackUser;
import com.yk.bdrecruit.entity.MessageList;
import com.yk.bdrecruit.entity.Messages;

import chat.MessageRepository;
import chat.api.BlacklistPresenter;
import chat.api.ChatLogPresenter;
import chat.api.FileUploadPresenter;
import chat.api.MarkReadPresenter;
import chat.api.MessageSendPresenter;
import chat.api.MyPhotoPresenter;
import chat.api.ReplyNotificationPresenter;
import chat.api.SomeoneMessagePresenter;

import config.AppConfig;
import dialogs.ListDialogs;
import files.FilePathUtil;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import keyboard.KeyboardUtil;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import screen.ScreenUtil;
import socket.EventBus;
import socket.WebSocketClient;
import statusbar.StatusBarUtil;
import toast.ToastUtil;
import upload.FileUploadHelper;
import widget.ConfirmDialog;
import widget.KeyboardHeightWatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息详情聊天框
 */
public class MessageRoomActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, EasyPermissions.PermissionCallbacks {

    private LinearLayout pageOutLayout;
    private LinearLayout cloudInterviewLayout;
    private LinearLayout retestLayout;
    private RecyclerView messageRecycler;
    /**
     * Created lazily by the socket handler on event 100 or 101 and null until then, so onResume
     * and onDestroy only reconnect or close it once one exists.
     */
    private WebSocketClient socketClient;
    private ImageView emojiSwitch;
    private ImageView callingIcon;
    private ImageView morePlusButton;
    private Button sendButton;
    private EmojiBoard emojiBoard;
    private EditText messageInput;
    private LinearLayout roleShowLayout;
    private ImageView backButton;
    private CustomSmartRefreshLayout refreshLayout;
    private TextView titleView;
    private ImageView blackIcon;
    /**
     * senderPhoto is the other side's avatar and myPhoto the user's own; both are handed to the
     * adapter when it is built, so a new photo needs a new adapter, as the photo fetch in initView
     * does.
     */
    private String senderPhoto;
    private String myPhoto;
    private User currentUser;
    /**
     * Read from the "sendUid" extra; it is the other party, used to key local queries, filter
     * pushed messages, and in the blacklist, call and notification requests.
     */
    private String recipientUid;
    private String senderName;
    private int accountType = -1; //表示无值
    /**
     * Grows by 50 on every loadMessages call; only while it is 0 does loadMessages fetch from the
     * server, so later pull-to-refresh calls read local pages only.
     */
    private int loadOffset = 0;
    /**
     * Page size for local reads; the offset of each local page is messageList.size(), not
     * loadOffset.
     */
    private int loadLimit = 50;
    private int messageCount = 0;
    private String roomId;
    /**
     * Newest message id known: set from the local store, from the first element of server lists,
     * from successful sends and from pushed messages of this conversation; null until one of these
     * sets it.
     */
    private String lastMessageId;
    /**
     * Rows shown by the adapter, which holds this same list, so every change needs a notify call;
     * new messages go in at index 0 and older local pages are appended at the end.
     */
    private List messageList = new ArrayList();
    private MessageRecruitRUAdapter messageAdapter;
    /**
     * Set in initView to a quarter of the screen width; a watcher height above it counts as the
     * soft keyboard being open, e.g. 270 on a screen 1080 pixels wide.
     */
    private int keyboardThreshold = 0;
    private Handler socketHandler;
    private ConfirmDialog notifyDialog;
    private boolean firstLoad = true;
    private MessageRepository messageRepository;
    /**
     * Cleared while a send is in flight and set back in the sender's finish callback; while false,
     * sendMessage builds the message but drops it.
     */
    private boolean canSend = true;
    private FileUploadPresenter videoUploader;
    /**
     * The video being uploaded; the upload callback, built only once, reads it to pull the cover
     * frame.
     */
    private Uri videoUri;
    private BottomSelectDialogButtonStyle moreDialog;
    /**
     * Number from the intent, dialed by callPhone and again once the call permission is granted.
     */
    private String phone;
    // 触发切换自定义键盘
    private void toggleEmojiBoard() {
        // Focusing the input first keeps its cursor as the target for emoji inserts while the soft
        // keyboard is hidden.
        messageInput.requestFocus();
        View focusedView = getWindow().getDecorView().findFocus();
        if (focusedView != null) {
            KeyboardUtil.hideKeyboard(focusedView);
        }

        // The switch's selected state means the emoji panel is open; listenKeyboardHeight skips
        // its collapse while it is set, so the panel opened here survives the keyboard closing.
        if (emojiSwitch.isSelected()) {
            // 显示系统键盘，隐藏自定义表情
            emojiSwitch.setSelected(false);
            animateEmojiHeight(emojiBoard.getLayoutParams().height, 0);
        } else {
            // 关闭系统键盘，显示自定义表情
            emojiSwitch.setSelected(true);
            // Grows from whatever height the panel has now to 208dp, e.g. from a keyboard-sized
            // height left by the watcher, or from 0.
            animateEmojiHeight(emojiBoard.getLayoutParams().height, ScreenUtil.dp2px(this,208.0F));
        }
    }

    // 以动画改变表情面板的高度
    private void animateEmojiHeight(int startHeight, int endHeight) {
        // Animates from start to end over 150 ms; each frame writes the height straight into the
        // layout params, relayouts, and scrolls the list to position 0 so the newest message stays
        // in view as the panel changes.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                emojiBoard.getLayoutParams().height = (int) animation.getAnimatedValue();
                emojiBoard.requestLayout();
                messageRecycler.invalidate();
                messageRecycler.scrollToPosition(0);
            }
        });
        animator.setDuration(150);
        animator.start();
    }
    /**
     * Every view routes clicks to onClick, which tells them apart by identity; the refresh layout
     * also reports pulls to onRefresh.
     */
    @Override
    public void initListeners() {
        cloudInterviewLayout.setOnClickListener(this);
        retestLayout.setOnClickListener(this);
        emojiSwitch.setOnClickListener(this);
        callingIcon.setOnClickListener(this);
        morePlusButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        messageInput.setOnClickListener(this);
        backButton.setOnClickListener(this);
        pageOutLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        blackIcon.setOnClickListener(this);
        messageRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch on the list is fed to the refresh layout too, so taps on the messages
                // can reach its click handling in onClick, which hides the keyboard; returning
                // false leaves scrolling to the list.
                refreshLayout.onTouchEvent(event);
                return false;
            }
        });
        // 设置表情点击监听
        emojiBoard.setItemClickListener(new EmojiBoard.OnEmojiClickListener() {
            @Override
            public void onClick(String content) {
                // The panel's delete key arrives as the text "/DEL" and becomes a single DEL
                // key-down on the input, which handles it as a backspace; any other text is an
                // emoji to insert.
                if (content.equals("/DEL")) {
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    messageInput.dispatchKeyEvent(keyEvent);
                } else {
                    // Inserts at the selection start and then moves the cursor to the end of the
                    // text, so an emoji inserted mid-text leaves the cursor at the end rather than
                    // after the emoji.
                    messageInput.getText().insert(messageInput.getSelectionStart(), content);
                    messageInput.requestFocus();
                    messageInput.setSelection(messageInput.getText().length());
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input shows the plus button for images and videos; any text swaps it for
                // the send button, so the two are never visible together.
                if (messageInput.getText().length() > 0){
                    morePlusButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }else{
                    sendButton.setVisibility(View.GONE);
                    morePlusButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 保存消息
     * @param message 要保存到本地的消息
     */
    public void saveMessage(MessageList message) {
        // Copies the row into the local storage entity; the row's account type is not among the
        // copied fields.
        Messages messages = new Messages();
        messages.setMessage(message.getMessage());
        messages.setRecipient_uid(message.getRecipientUid());
        messages.setSender_uid(message.getSenderUid());
        messages.setId(message.getId());
        messages.setSend_time(message.getSendTime());
        messages.setType(message.getType());
        messageRepository.insertMessages(messages);
    }

    /**
     * Uses the repository, user and recipientUid set in initView. The socket handler is registered
     * before the first load so pushes arriving during it are handled.
     */
    @Override
    public void initData() {
        initSocket();
        loadLatestMessage();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        // Reverse layout draws index 0 at the bottom and stack-from-end keeps a short list at the
        // bottom too, matching messageList's newest-first order.
        linear.setReverseLayout(true);
        linear.setStackFromEnd(true);
        messageRecycler.setLayoutManager(linear);

        // The photo fetch started in initView may already have set an adapter; that one is kept
        // rather than replaced.
        if (messageAdapter == null) {
            messageAdapter = new MessageRecruitRUAdapter(this,messageList,senderPhoto,myPhoto);
            messageRecycler.setAdapter(messageAdapter);
            messageAdapter.setViewerRole(accountType);
        }
    }

    // 拨打电话的实现
    public final void callPhone() {
        // With the permission held it dials directly; otherwise it asks under request code 38915,
        // and onPermissionsGranted places the call once it is given. A denial does nothing.
        String[] permissions = {Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(MessageRoomActivity.this, permissions)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
            startActivity(intent);
        } else {
            EasyPermissions.requestPermissions(MessageRoomActivity.this, "请求拨打电话", 38915, permissions);
        }
    }
    @Override
    public void initView() {
        setContentView(R.layout.activity_message_room);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);
        keyboardThreshold = ScreenUtil.getScreenWidth(this) / 4;
        pageOutLayout = (LinearLayout) findViewById(R.id.page_out);
        cloudInterviewLayout = (LinearLayout)findViewById(R.id.cloud_interview);
        retestLayout = (LinearLayout)findViewById(R.id.retest);
        messageRecycler = (RecyclerView)findViewById(R.id.room_message);

        emojiSwitch = (ImageView)findViewById(R.id.emjio);
        callingIcon = (ImageView)findViewById(R.id.calling);
        morePlusButton = (ImageView)findViewById(R.id.more_plus);
        sendButton = (Button)findViewById(R.id.send);
        emojiBoard = (EmojiBoard)findViewById(R.id.emoji_board);
        messageInput = (EditText)findViewById(R.id.message_content);
        roleShowLayout = (LinearLayout) findViewById(R.id.role_show);
        backButton = (ImageView)findViewById(R.id.back_btn);
        refreshLayout = (CustomSmartRefreshLayout) findViewById(R.id.message_list_refresh);
        titleView = (TextView) findViewById(R.id.title);
        blackIcon = (ImageView) findViewById(R.id.is_black);
        // The extras are the ones written by start(): the value passed to start as myPhoto comes
        // back from "anotherPhoto", and accountType falls back to -1, meaning unknown.
        Intent intent = getIntent();
        roomId = intent.getStringExtra("id");
        recipientUid = intent.getStringExtra("sendUid");
        phone = intent.getStringExtra("phone");
        senderPhoto = intent.getStringExtra("sendUidPhoto");
        senderName = intent.getStringExtra("sendUidName");
        accountType = intent.getIntExtra("accountType", -1);
        myPhoto = intent.getStringExtra("anotherPhoto");
        // Without the user's own photo it is fetched; onSuccess and finish each build a fresh
        // adapter over the same messageList, so the rows stay while the avatar comes from the
        // current myPhoto.
        if (TextUtils.isEmpty(myPhoto)){
            if (myPhotoFetcher == null){
                myPhotoFetcher = new MyPhotoPresenter(this, new MyPhotoPresenter.MyPhotoCallback() {
                    @Override
                    public void onSuccess(String photo) {
                        myPhoto = photo;
                        messageAdapter = new MessageRecruitRUAdapter(MessageRoomActivity.this,messageList,senderPhoto,myPhoto);
                        messageRecycler.setAdapter(messageAdapter);
                        messageAdapter.setViewerRole(accountType);
                    }

                    @Override
                    public void error(int statusCode, String msg) {

                    }

                    @Override
                    public void finish() {
                        messageAdapter = new MessageRecruitRUAdapter(MessageRoomActivity.this,messageList,senderPhoto,myPhoto);
                        messageRecycler.setAdapter(messageAdapter);
                        messageAdapter.setViewerRole(accountType);
                    }
                });
            }
            myPhotoFetcher.loadMyPhoto();
        }
        // The role bar starts hidden; loadLatestMessage shows it for accountType 2.
        roleShowLayout.setVisibility(View.GONE);
        titleView.setText(senderName);
        listenKeyboardHeight();
        // Load-more at the list end is off; older messages come only through pull-to-refresh and
        // onRefresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        // initData reads messageRepository and currentUser, so both must be set before it runs.
        messageRepository = new MessageRepository(this);
        currentUser = UserSave.getUser(this);
    }
    private SomeoneMessagePresenter sessionMessageLoader;
    private ChatLogPresenter pagedMessageLoader;
    /**
     * 加载消息数据
     */
    public final void loadMessages(boolean isRefresh) {
        // The next stored page is the one after every row shown, sent, pushed or loaded from the server.
        messageRepository.getMessagesPage(recipientUid,UserSave.getUser(this).getId(),messageList.size(),loadLimit).subscribeOn(
                Schedulers.io()
        ).subscribe(new MaybeObserver<List<Messages>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@NonNull List<Messages> messages) {
                // Converts each stored entity back into a row; only sender, recipient, text, send
                // time and type are copied over, and the rows are joined to messageList only
                // inside runOnUiThread below.
                final List<MessageList> page = new ArrayList<>();
                for (Messages message : messages) {
                    MessageList messageList = new MessageList();
                    messageList.setSenderUid(message.getSender_uid());
                    messageList.setRecipientUid(message.getRecipient_uid());
                    messageList.setMessage(message.getMessage());
                    messageList.setSendTime(message.getSend_time());
                    messageList.setType(message.getType());
                    // The first row whose account type is known fills in an unknown accountType
                    // and passes it to the adapter; the check reads the newly built row, which
                    // shadows the field list.
                    if (accountType == -1 && messageList.getAccountType() != -1){
                        accountType = messageList.getAccountType();
                        messageAdapter.setViewerRole(accountType);
                    }
                    page.add(messageList);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page joins the shown rows here, on the thread that sends and pushes change them.
                        MessageRoomActivity.this.messageList.addAll(page);
                        if (messageAdapter != null){
                            // Scrolls to the newest row for the initial loads; on a
                            // pull-to-refresh with a nonzero offset, read when the page lands, the
                            // position is left so the reader stays in place.
                            if (!isRefresh || loadOffset == 0){
                                messageRecycler.scrollToPosition(0);
                            }
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // The refresh spinner stops right away, without waiting for the local page or the server
        // reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
            }
        });
        // Picks the server source. With a known last id, an advanced offset or rows already shown,
        // the server is asked only on the first call (offset 0) for the chat log after
        // lastMessageId, and its rows go in front as newer. With nothing known, the whole
        // conversation with recipientUid is requested and appended. Example: the second call, with
        // loadOffset 50, enters the first branch but skips the fetch, so only the local page
        // loads.
        if (!TextUtils.isEmpty(lastMessageId) || loadOffset != 0 || messageList.size() != 0) {
            if (loadOffset == 0) {
                if (pagedMessageLoader == null) {
                    pagedMessageLoader = new ChatLogPresenter(this, new ChatLogPresenter.ChatLogCallback() {
                        @Override
                        public void onSuccess(List<MessageList> list) {
                            if (list != null) {
                                // The list's first element becomes lastMessageId; an empty list
                                // leaves it unchanged.
                                if (!list.isEmpty()) lastMessageId = list.get(0).getId();
                                for (MessageList messages : list) {
                                    // Each row takes the current accountType and is stored
                                    // locally, so later local pages find it through the
                                    // repository.
                                    messages.setAccountType(accountType);
                                    saveMessage(messages);
                                }
                                // Inserted at index 0 so these rows sit below the shown ones, at
                                // the newest end of the reversed list.
                                messageList.addAll(0,list);
                                messageAdapter.notifyDataSetChanged();
                                if (!isRefresh || loadOffset == 0){
                                    messageRecycler.scrollToPosition(0);
                                }
                            }
                        }

                        @Override
                        public void error(int statusCode, String msg) {
                            ToastUtil.show(msg);
                        }

                        @Override
                        public void finish() {

                        }
                    });
                }
                pagedMessageLoader.loadChatLog(lastMessageId);
            }
        } else {
            if (sessionMessageLoader == null) {
                sessionMessageLoader = new SomeoneMessagePresenter(this, new SomeoneMessagePresenter.SomeoneMessageCallback() {
                    @Override
                    public void onSuccess(List<MessageList> list) {
                        if (list != null) {
                            if (!list.isEmpty()) lastMessageId = list.get(0).getId();
                            for (MessageList messages : list) {
                                messages.setAccountType(accountType);
                                saveMessage(messages);
                            }
                            messageList.addAll(list);
                            messageAdapter.notifyDataSetChanged();
                            if (!isRefresh || loadOffset == 0){
                                messageRecycler.scrollToPosition(0);
                            }
                        }
                    }

                    @Override
                    public void error(int statusCode, String msg) {

                    }

                    @Override
                    public void finish() {

                    }
                });
            }
            // Reached only with no last id, no offset and no shown rows, i.e. a first visit with
            // nothing stored yet.
            sessionMessageLoader.loadSomeoneMessages(recipientUid);
        }
        // The offset advances by 50 even when nothing loaded: 0 on the first call, 50 on the next,
        // and so on, so only the first call reaches the server.
        loadOffset = loadOffset + 50;
    }


    /**
     * 加载最近一条消息
     */
    public final void loadLatestMessage() {
        // accountType 2 reveals the role bar hidden in initView.
        if (accountType == 2){
            roleShowLayout.setVisibility(View.VISIBLE);
        }
        // A stored message sets lastMessageId in onSuccess; an empty store ends in onComplete with
        // it unset; either way loadMessages(false) follows and the id decides its server source.
        // On error nothing is loaded.
        messageRepository.getLastMessage(recipientUid,UserSave.getUser(this).getId()).subscribeOn(
                Schedulers.io()
        ).subscribe(new MaybeObserver<Messages>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@NonNull Messages message) {
                lastMessageId = message.getId();
                loadMessages(false);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {
                loadMessages(false);
            }
        });
    }

    @Override
    public void setPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Scans the installed packages for an exact name match; the answer depends on which packages
     * the platform lets this app see.
     */
    public final boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    private MyPhotoPresenter myPhotoFetcher;

    /**
     * The handler runs on the looper of the calling thread and is registered with EventBus; what
     * code 1 carries one pushed message as JSON text, 100 asks for a client and 101 asks for a
     * fresh connection.
     */
    private void initSocket() {
        socketHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            // A JSON error or a missing required key throws and is only logged, so
                            // that message is skipped; sendTime alone is optional.
                            String message = (String) msg.obj;
                            JSONObject jsonObject = new JSONObject(message);
                            MessageList messages = new MessageList();
                            messages.setMessage(jsonObject.getString("message"));
                            messages.setType(jsonObject.getInt("type"));
                            messages.setSenderUid(jsonObject.getString("senderUid"));
                            messages.setRecipientUid(jsonObject.getString("recipientUid"));
                            messages.setId(jsonObject.getString("id"));
                            if (jsonObject.has("sendTime")){
                                messages.setSendTime(jsonObject.getString("sendTime"));
                            }
                            messages.setAccountType(accountType);
                            // Every pushed message is saved, even one from another conversation;
                            // only those between recipientUid and the current user, in either
                            // direction, are shown.
                            saveMessage(messages);
                            if (( recipientUid.equals(messages.getSenderUid()) && currentUser.getId().equals(messages.getRecipientUid())) || currentUser.getId().equals( messages.getSenderUid()) && recipientUid.equals(messages.getRecipientUid())) {
                                //如果当前聊天对象与服务器返回的消息一致，则添加
                                lastMessageId = messages.getId();
                                // Inserted at index 0, the bottom of the reversed list, then
                                // scrolled into view.
                                MessageRoomActivity.this.messageList.add(0, messages);
                                messageAdapter.notifyItemInserted(0);
                                messageRecycler.scrollToPosition(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 100:
                        if (socketClient == null) {
                            // Only builds the client from the configured host with the user id as
                            // token; it connects later through event 101 or onResume.
                            socketClient = new WebSocketClient("wss://" + AppConfig.getInstance().getHost() + ":443/cloud/apis/nettywebsocket/rms?token=" + UserSave.getUser(MessageRoomActivity.this).getId());
                            return;
                        }
                        break;
                    case 101:
                        if (socketClient == null) {
                            socketClient = new WebSocketClient("wss://" + AppConfig.getInstance().getHost() + ":443/cloud/apis/nettywebsocket/rms?token=" + UserSave.getUser(MessageRoomActivity.this).getId());
                        }
                        // Closing first means connect always starts from a closed client, also
                        // when it was just created.
                        socketClient.close();
                        connectSocket();
                        break;
                }
            }
        };
        // Unregistered in onDestroy.
        EventBus.getDefault().register(socketHandler);
    }

    private void connectSocket() {
        socketClient.connect();
    }

    /**
     * Pull-to-refresh reads the next older local page; after the first load the server is not
     * asked.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadMessages(true);
    }

    private MessageSendPresenter messageSender;

    /**
     * 发送消息
     */
    public final void sendMessage(Files file,int type, Bitmap bitmap) {
        // Send time is the local clock in milliseconds as text; the message that is stored and
        // shown is the one the server returns in onSuccess, not this one.
        MessageList sendMessage = new MessageList();
        sendMessage.setSenderUid(currentUser.getId());
        sendMessage.setRecipientUid(recipientUid);
        sendMessage.setSendTime(String.valueOf(new Date().getTime()));
        // For files the text holds two values joined by a comma: for video (type 5) the cover
        // first and then the URL, for other types the URL first and then the cover value.
        if (file != null){
            if (type == 5){
                sendMessage.setMessage(file.getMcover() + "," +file.getUrl());
            }else{
                sendMessage.setMessage(file.getUrl() + "," +file.getMcover());
            }
        }else {
            sendMessage.setMessage(messageInput.getText().toString());
            // The 500-character limit covers text only and is checked before the send gate, so an
            // over-long message never blocks later sends.
            if (messageInput.getText().toString().length() > 500){
                ToastUtil.show("最多输入500个字");
                return;
            }
        }
        sendMessage.setType(type);
        // Only one send is in flight; a tap while canSend is false is dropped without notice.
        if (canSend){
            canSend = false;
            // The callback is built once and keeps the array from the first call; finish resets it
            // to true, so it serves every later send. If it is still true at finish, neither
            // onSuccess nor error ran, and a network failure is reported.
            final boolean[] error = {true};
            if (messageSender == null){
                messageSender = new MessageSendPresenter(this, new MessageSendPresenter.MessageSendCallback() {
                    @Override
                    public void onSuccess(MessageList list) {
                        error[0] = false;
                        // The server's copy, with its id, is stored and shown; the input is
                        // cleared only on success, so a failed text stays in place for another
                        // try.
                        saveMessage(list);
                        messageInput.setText("");
                        lastMessageId = list.getId();
                        messageList.add(0,list);
                        try {
                            messageAdapter.notifyItemInserted(0);
                            messageRecycler.scrollToPosition(0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void error(int status, String msg) {
                        error[0] = false;
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void finish() {
                        if (error[0]){
                            ToastUtil.show("发送失败，请检查您的网络连接");
                        }
                        error[0] = true;
                        canSend = true;
                    }
                });
            }
            messageSender.sendMessage(sendMessage);
        }
    }
    /**
     * 视频上传大小限制
     */
    private static final long MAX_VIDEO_SIZE = 128 * 1024 * 1024;
    /**
     * The part is named "file" and titled with the path resolved from the URI. Type 5 (video) goes
     * through the size check, the upload and a cover upload before sending; other types are
     * resolved by FileUploadHelper and sent at once with no bitmap.
     */
    public void uploadFile(final Uri uri, final int type) {
        // 创建 RequestBody
        RequestBody requestBody = FileUploadHelper.createRequestBody(this, MediaType.parse("multipart/form-data"), uri);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", FilePathUtil.getPath(this, uri), requestBody);
        if (type == 5) {
            try {
                // The limit is 128 × 1024 × 1024 = 134,217,728 bytes, inclusive; an IOException
                // while measuring is rethrown unchecked.
                if (!isFileSizeValid(body.body().contentLength())) {
                    ToastUtil.show("视频过大，无法上传");
                    return;
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (videoUploader == null){
                videoUploader = new FileUploadPresenter(this, new FileUploadPresenter.FileUploadCallback() {
                    @Override
                    public void success(final Files file) {
                        // The first frame (time 0) of the video at videoUri becomes the cover
                        // bitmap; it is uploaded on its own and its URL becomes the file's cover
                        // before the message goes out.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(MessageRoomActivity.this,videoUri);
                        final Bitmap bitmap = retriever.getFrameAtTime(0);
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FileUploadHelper.uploadCover(bitmap, MessageRoomActivity.this, new FileUploadHelper.UploadCallback() {
                            @Override
                            public void callback(Files files) {
                                file.setMcover(files.getUrl());
                                // type is the value captured when this single callback was
                                // created, which is 5 on this path.
                                sendMessage(file,type,bitmap);
                                ToastUtil.show("上传成功");
                            }

                            @Override
                            public void error(int errorCode, String body) {
                            }
                        });
                    }

                    @Override
                    public void error(int statusCode, String msg) {

                    }

                    @Override
                    public void finish() {

                    }
                });
            }
            // 上传回调只创建一次，封面需取自当前上传的视频
            videoUri = uri;
            videoUploader.uploadFile(body);
            ToastUtil.show("上传中，请稍后");
        }else {
            FileUploadHelper.resolveFile(uri, this, new FileUploadHelper.UploadCallback() {
                @Override
                public void callback(Files files) {
                    // Sent as soon as the file is resolved; no bitmap is involved for non-video
                    // types.
                    sendMessage(files,type,null);
                }

                @Override
                public void error(int errorCode, String body) {

                }
            });
        }

    }

    /**
     * Inclusive check: exactly 134,217,728 bytes passes, one byte more fails.
     */
    public boolean isFileSizeValid(long contentLength) {
        return contentLength <= MAX_VIDEO_SIZE;
    }


    /**
     * 选择文件 （图片或者视频）
     * @param mimeType 文件的 mimeType
     * @param type 消息类型
     */
    public final void pickFile(String mimeType, final int type) {
        // Opens the system content picker for one item of the given MIME type; a cancelled pick
        // returns no data and nothing is uploaded. type travels unchanged into uploadFile and on
        // to the message.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        //不允许多选
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        //设置读取URI的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launchActivityForResult(intent, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getData() != null) {
                    Uri fileUri = result.getData().getData();
                    uploadFile(fileUri,type);
                }
            }
        });
    }


    private BottomSelectDialogButtonStyle blackUserDialog;

    private BlacklistPresenter blackUserManager;
    private boolean canCheckBlack = true;

    /**
     * 操作黑名单
     */
    public final void toggleBlackUser() {
        // One callback serves the status check and the later add or remove: status 2 answers the
        // check and opens a one-button dialog offering the opposite of the current state, while 1
        // and 0 report removal and addition. canCheckBlack blocks a second check until finish, and
        // the error flag works as in sendMessage.
        final boolean[] error = {true};
        if (canCheckBlack) {
            canCheckBlack = false;
            if (blackUserManager == null) {
                blackUserManager = new BlacklistPresenter(this, new BlacklistPresenter.BlacklistCallback() {
                    @Override
                    public void onResult(Boolean isBlocked, int status) {
                        error[0] = false;
                        if (status == 2) {
                            List buttons = new ArrayList();
                            if (!isBlocked) {
                                buttons.add("加入黑名单");
                            } else {
                                buttons.add("解除黑名单");
                            }
                            blackUserDialog = new BottomSelectDialogButtonStyle(MessageRoomActivity.this, buttons);
                            // The click uses isBlocked from this check's answer to choose between
                            // adding and removing; the position is not read, since only one button
                            // exists.
                            blackUserDialog.setOnItemClickListener(new ListDialogs.OnItemClickListener() {
                                @Override
                                public void onClick(int position) {
                                    BlackUser blackUser = new BlackUser();
                                    blackUser.setBlackUserId(recipientUid);
                                    if (!isBlocked) {
                                        blackUserManager.addToBlacklist(blackUser);
                                    } else {
                                        blackUserManager.removeFromBlacklist(blackUser);
                                    }
                                    blackUserDialog.dismiss();
                                }
                            });
                            blackUserDialog.show();
                        } else if (status == 1) {
                            ToastUtil.show("该用户已解除黑名单");
                        } else if (status == 0) {
                            ToastUtil.show("该用户已加入黑名单");
                        }
                    }

                    @Override
                    public void error(int statusCode, String msg) {
                        error[0] = false;
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void finish() {
                        if (error[0]) {
                            ToastUtil.show("请检查网络");
                        }
                        error[0] = true;
                        canCheckBlack = true;
                    }
                });
            }
            blackUserManager.checkBlacklist(recipientUid);
        }
    }
    /**
     * 打开腾讯会议App
     */
    public final void joinMeeting() {
        // Launches the meeting app by package name in a new task; a null launch intent does
        // nothing, and a missing package shows a toast asking to install it.
        if (isAppInstalled("com.tencent.wemeet.app")) {
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.wemeet.app");
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            ToastUtil.show("请先安装腾讯会议App");
        }
    }
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Only request 38915, asked by callPhone, leads to a call; other codes are ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 38915){
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
            startActivity(intent);
        }
    }

    /**
     * 监听键盘高度 关闭键盘的时候面板按钮显示相应状态
     */
    public final void listenKeyboardHeight() {
        // A height above keyboardThreshold counts as the keyboard being open: the emoji switch is
        // cleared and the panel animates to that height. A lower height collapses the panel unless
        // the emoji switch is selected, e.g. right after toggleEmojiBoard opened it.
        KeyboardHeightWatcher keyboardHeightWatcher = new KeyboardHeightWatcher(this);
        keyboardHeightWatcher.start().setOnHeightChangedListener(new KeyboardHeightWatcher.OnHeightChangedListener() {
            @Override
            public void onHeightChanged(int visibleHeight) {
                //默认弹出键盘都会将自定义键盘收起，所以系统键盘使用中该状态一定为false
                if (visibleHeight > keyboardThreshold) {
                    emojiSwitch.setSelected(false);
                    animateEmojiHeight(emojiBoard.getLayoutParams().height, visibleHeight);
                }else {
                    if (!emojiSwitch.isSelected()){
                        animateEmojiHeight(emojiBoard.getLayoutParams().height, 0);
                    }
                }
            }
        });
    }

    /**
     * 点击消息输入框需要显示光标
     */
    public final void showCursor() {
        messageInput.setCursorVisible(true);
    }

    /**
     * 弹出图片视频选择的dialog
     */
    public final void showMorePlusDialog() {
        // Built once; position 0 picks images as type 2 and position 1 picks videos as type 5,
        // then the dialog closes.
        if (moreDialog == null){
            List buttons = new ArrayList();
            buttons.add("图片");
            buttons.add("视频");
            moreDialog = new BottomSelectDialogButtonStyle(this, buttons);
            moreDialog.setOnItemClickListener(new ListDialogs.OnItemClickListener() {
                @Override
                public void onClick(int i) {
                    switch (i){
                        case 0:
                            pickFile("image/*", 2);
                            break;
                        case 1:
                            pickFile("video/*", 5);
                            break;
                    }
                    moreDialog.dismiss();
                }
            });
        }
        moreDialog.show();
    }

    @Override
    public void setFullSensor() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Views are told apart by reference; the send button sends the typed text as type 1.
     */
    @Override
    public void onClick(View v) {
        if (v == cloudInterviewLayout) {
            joinMeeting();
        } else if (v == retestLayout){
            showRetestDialog();
        } else if (v == emojiSwitch){
            // 点击表情时，显示自定义键盘
            toggleEmojiBoard();
        } else if (v == callingIcon){
            callPhone();
        }else if (v == morePlusButton){
            showMorePlusDialog();
        } else if (v == sendButton){
            sendMessage(null, 1, null);
        } else if (v == messageInput){
            showCursor();
        } else if (v == backButton){
            finish();
        } else if (v == refreshLayout){
            //点击消息区域时收起键盘，表情面板打开时一并收起
            View focusedView = getWindow().getDecorView().findFocus();
            if (focusedView != null) {
                KeyboardUtil.hideKeyboard(focusedView);
            }
            // Closing goes through toggleEmojiBoard so the switch state and the panel height
            // change together.
            if (emojiSwitch.isSelected()) {
                toggleEmojiBoard();
            }
        } else if (v == blackIcon) {
            toggleBlackUser();
        }
    }
    private ReplyNotificationPresenter notifyRequester;

    /**
     * 显示复试通知确认对话框
     */
    public final void showRetestDialog() {
        // Built once; confirming sends the notification for recipientUid and closes at once
        // without waiting, and the reply shows as a toast. It is shown only when not already on
        // screen.
        if (notifyDialog == null) {
            notifyDialog = new ConfirmDialog(this);
            notifyDialog.setTitle("复试通知");
            notifyDialog.setMessage("确认进行复试通知？");

            notifyDialog.setPositiveButton("确定", new ConfirmDialog.PositiveCallback() {
                @Override
                public void onConfirm() {
                    if (notifyRequester == null){
                        notifyRequester = new ReplyNotificationPresenter(MessageRoomActivity.this, new ReplyNotificationPresenter.ReplyNotificationCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.show("通知复试成功");
                            }

                            @Override
                            public void error(int statusCode, String msg) {
                                ToastUtil.show(msg);
                            }

                            @Override
                            public void finish() {

                            }
                        });
                    }
                    notifyRequester.notifyReply(recipientUid);
                    notifyDialog.dismiss();
                }
            });

            notifyDialog.setNegativeButton("取消", new ConfirmDialog.NegativeCallback() {
                @Override
                public void onCancel() {
                    notifyDialog.dismiss();
                }
            });
        }

        if (notifyDialog != null && !notifyDialog.isShowing()) {
            notifyDialog.show();
        }
    }
    private MarkReadPresenter readReporter;

    /**
     * Unregistering keeps pushed events from reaching the handler of a finished activity; the
     * client is closed only if one was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(socketHandler);
        if (socketClient != null) {
            socketClient.close();
        }
    }

    /**
     * Each pause reports lastMessageId as read, i.e. the newest id seen through loads, sends or
     * pushes at that moment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (readReporter == null) {
            readReporter = new MarkReadPresenter(this, new MarkReadPresenter.MarkReadCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void error(int statusCode, String msg) {

                }

                @Override
                public void finish() {

                }
            });
        }

        readReporter.markRead(lastMessageId);
    }

    /**
     * An existing client is closed and reconnected on every resume; before the first event 100 or
     * 101 there is no client and nothing happens.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (socketClient != null) {
            socketClient.close();
            connectSocket();
        }
    }

    /**
     * Writes the extras read back in initView: myPhoto goes under "anotherPhoto", and sendUid is
     * the other party, whose id becomes recipientUid.
     */
    public static void start(Context context,String id,String sendUid,String phone, String sendUidPhoto,String sendUidName, int accountType, String myPhoto){
        Intent intent = new Intent(context,MessageRoomActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("sendUid",sendUid);
        intent.putExtra("phone",phone);
        intent.putExtra("sendUidPhoto",sendUidPhoto);
        intent.putExtra("sendUidName",sendUidName);
        intent.putExtra("accountType",accountType);
        intent.putExtra("anotherPhoto",myPhoto);
        context.startActivity(intent);
    }
}
