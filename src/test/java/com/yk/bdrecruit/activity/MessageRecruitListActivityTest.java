/*
 * Robolectric tests of MessageRecruitListActivity, launched through Host.launch after 1001's
 * conversations are deleted on the ChatServer. They cover row rendering and opening a room,
 * falling back to cached rooms when offline, reloads after pulls, a restart and a server push, the
 * long-press pin, unpin and delete menu, and the signed-out case. Each test seeds conversations
 * with Host.send, opens the screen and waits for a row count; helpers find rows by shown name,
 * read pin state from the row's background colour and count local database rows with raw SQL. The
 * host and database are reset after each test.
 */
package com.yk.bdrecruit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Host.call;
import static support.Host.launch;
import static support.Host.mainThreadList;
import static support.Host.rows;
import static support.Host.send;
import static support.Host.set;
import static support.Host.signIn;
import static support.Host.texts;
import static support.Host.until;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import chat.MessageRepository;
import chat.api.DeleteConversationPresenter;
import chat.api.MessageListPresenter;
import chat.api.TopMessagePresenter;
import chatserver.ChatServer;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.yk.bdrecruit.R;
import com.yk.bdrecruit.db.ChatDataBase;
import com.yk.bdrecruit.entity.Messages;
import config.AppConfig;
import network.RetrofitProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The conversation list as the launcher starts it, signed in as 1001, against the
 * chat server stand-in (each test first deletes 1001's conversations there).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRecruitListActivityTest {
    /**
     * Milliseconds in a day, used to seed a message three days old.
     */
    private static final long DAY = 86_400_000L;
    /** The shown name of 1002, 星河科技招聘部. */
    private static final String XINGHE = "星河科技...";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fixed once per test so seeded send times and the formatted times the rows show agree.
     */
    private final long now = System.currentTimeMillis();
    /**
     * Captured when the test is built so close can restore it after tests that change it.
     */
    private final String host = AppConfig.getInstance().getHost();
    private ActivityController<?> controller;
    private MessageRecruitListActivity list;

    @Before
    public void clearConversations() throws Exception {
        ChatServer.start();
        signIn(context, "1001");
        for (String other : new String[]{"1002", "1003", "1004"}) {
            // Deletes 1001's conversation with each party so every test starts from an empty list.
            call(DeleteConversationPresenter.DeleteConversationCallback.class, done -> new DeleteConversationPresenter(context, done).deleteConversation(other));
        }
    }

    @After
    public void close() throws Exception {
        set(AppConfig.getInstance(), "host", host);
        // Null when the signed-out test already destroyed its own controller.
        if (controller != null) controller.destroy();
        support.Host.closeDatabase(context);
    }

    @Test
    public void showsTheServersConversationsAndOpensOneWithItsParty() throws Exception {
        // Seeds types 1, 2 and 5; types 2 and 5 show as labels in place of their comma-separated
        // file names.
        send(context, "1002", "1001", 1, "您好，我们正在招聘Java工程师", now);
        send(context, "1001", "1003", 2, "a.png,a.png", now - 3 * DAY);
        send(context, "1004", "1001", 5, "c.png,v.mp4", now);
        open(3);
        String today = new SimpleDateFormat("HH:mm").format(now);
        // Today's rows show HH:mm and the older one MM-dd HH:mm; the trailing 1 is an unread
        // count, absent on 1003's row, which 1001 sent.
        assertEquals(List.of("蓝海物流... | 蓝海物流集团 | [视频] | " + today + " | 1",
                "陈静怡 | [图片] | " + new SimpleDateFormat("MM-dd HH:mm").format(now - 3 * DAY),
                "星河科技... | 星河科技有... | 您好，我们正在招聘Java工程师 | " + today + " | 1"), rows(list.recyclerView));

        // Waits for the signed-in user's own photo url so the room intent carries it.
        assertTrue(until(() -> list.photoUrl != null, 5000));
        // Child 2 is 1002's row in the order asserted above.
        list.recyclerView.getChildAt(2).performClick();
        Intent room = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageRoomActivity.class.getName(), room.getComponent().getClassName());
        // The extras carry the party's uid, phone, photo, full name and account type 1, then
        // 1001's own photo.
        assertEquals("1002 13800000002 https://localhost/files/1002.png 星河科技招聘部 1 https://localhost/files/1001.png",
                String.join(" ", room.getStringExtra("sendUid"), room.getStringExtra("phone"), room.getStringExtra("sendUidPhoto"),
                        room.getStringExtra("sendUidName"), "" + room.getIntExtra("accountType", 0), room.getStringExtra("anotherPhoto")));
        list.findViewById(R.id.back_btn).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void showsTheCachedRoomsWhenTheServerIsDown() throws Exception {
        send(context, "1002", "1001", 1, "面试时间定在周三", now - 60_000);
        send(context, "1003", "1001", 2, "a.png,a.png", now);
        open(2);
        List<String> shown = rows(list.recyclerView);
        // Waits until both conversations are cached in the rooms table before the server goes
        // away.
        assertTrue(until(() -> count("select * from rooms") == 2, 5000));
        controller.destroy();

        set(AppConfig.getInstance(), "host", "offline.invalid");
        set(RetrofitProvider.getInstance(context), "retrofit", null);
        // Built without setup so the messages list can be swapped before the screen starts.
        controller = Robolectric.buildActivity(MessageRecruitListActivity.class);
        list = (MessageRecruitListActivity) controller.get();
        boolean[] offMain = {false};
        // This list records in offMain any change made off the main thread.
        list.messages = mainThreadList(offMain);
        controller.setup();
        assertTrue(until(() -> list.recyclerView.getChildCount() == 2, 10_000));
        // The rebuilt screen must show the same rows it showed while online.
        assertEquals(shown, rows(list.recyclerView));
        // The cached rooms, read on an io thread, join the shown list on the main thread.
        assertFalse(offMain[0]);
    }

    @Test
    public void pullLoadMoreReturnAndPushReload() throws Exception {
        send(context, "1002", "1001", 1, "早上好", now);
        open(1);
        // Each step pins or unpins 1002 on the server, then the action must make the screen show
        // it.
        reloadsAfter(() -> drag(600));
        reloadsAfter(() -> drag(-600));
        // A load more ends: pulling down and up reloads again.
        reloadsAfter(() -> drag(600));
        reloadsAfter(() -> drag(-600));
        // A stop and restart through the lifecycle also reloads.
        reloadsAfter(() -> controller.pause().stop().restart().start().resume());
        // 1002's own device sends: the saved user stays 1001 while the screen reloads.
        new OkHttpClient().newCall(new Request.Builder().url("https://" + host + "/rms/api/message/create").header("token", "1002")
                .post(RequestBody.create("{\"recipientUid\": \"1001\", \"type\": 6, \"message\": \"{}\", \"sendTime\": " + now + "}",
                        MediaType.get("application/json"))).build()).execute().close();
        // 1002's type-6 push shows a label, today's time and an unread count of 2.
        String pushed = "[简介] | " + new SimpleDateFormat("HH:mm").format(now) + " | 2";
        assertTrue(until(() -> rows(list.recyclerView).get(0).endsWith(pushed), 5000));
    }

    @Test
    public void longPressPinsUnpinsAndDeletes() throws Exception {
        send(context, "1002", "1001", 1, "在吗", now - 60_000);
        send(context, "1003", "1001", 1, "你好", now);
        // Three local messages, two with 1002 and one with 1003, so deleting 1002's conversation
        // must leave one.
        new MessageRepository(context).insertMessages(stored("m1", "1002", "1001"), stored("m2", "1001", "1002"), stored("m3", "1003", "1001"));
        open(2);
        // The unpinned row offers pin then delete; tapping item 0 pins it, so it turns grey and
        // moves to the top.
        assertEquals(List.of("置顶", "删除"), menu(XINGHE, 0));
        assertTrue(until(() -> grey(XINGHE) && list.recyclerView.getChildAt(0) == row(XINGHE), 5000));
        // Now it offers unpin; tapping it restores the plain background and second place.
        assertEquals(List.of("取消置顶", "删除"), menu(XINGHE, 0));
        assertTrue(until(() -> !grey(XINGHE) && list.recyclerView.getChildAt(1) == row(XINGHE), 5000));

        // Delete removes the row, 1002's local messages and cached room, and the server
        // conversation.
        menu(XINGHE, 1);
        assertTrue(until(() -> row(XINGHE) == null && count("select * from messages") == 1, 5000));
        assertEquals(1, count("select * from messages where sender_uid = ?", "1003"));
        assertEquals(0, count("select * from rooms where id = ?", "1002"));
        // The server list then holds only the 1003 conversation.
        assertEquals(1, ((List<?>) call(MessageListPresenter.MessageListCallback.class, done -> new MessageListPresenter(context, done).loadMessageList())).size());
    }

    @Test
    public void withoutSignInSaysSoAndStillCloses() throws Exception {
        signIn(context, null);
        open(0);
        // Signed out, the screen shows the sign-in toast and creates no websocket client.
        assertTrue(ShadowToast.showedToast("请先登录"));
        assertNull(list.webSocketClient);
        list.findViewById(R.id.back_btn).performClick();
        controller.destroy();
        // Nulled so close does not destroy the controller a second time.
        controller = null;
    }

    interface Action {
        void run() throws Exception;
    }

    private void open(int rows) throws Exception {
        controller = launch(context);
        list = (MessageRecruitListActivity) controller.get();
        // Waits up to ten seconds for the expected number of rows.
        assertTrue(until(() -> list.recyclerView.getChildCount() == rows, 10_000));
    }

    /** Pins or unpins 1002 on the server behind the screen's back; the action shows the change. */
    private void reloadsAfter(Action action) throws Exception {
        boolean grey = grey(XINGHE);
        call(TopMessagePresenter.TopMessageCallback.class, done -> new TopMessagePresenter(context, done).loadTopMessage("1002"));
        // Right after the server change the row is still unchanged, so the later change comes from
        // the action.
        assertEquals(grey, grey(XINGHE));
        action.run();
        assertTrue(until(() -> grey(XINGHE) != grey, 5000));
    }

    /** Pulls the list down (dy > 0) or up, as a finger does. */
    private void drag(int dy) throws InterruptedException {
        // Waits for the layout to be idle so the previous refresh or load more has ended.
        assertTrue(until(() -> list.refreshLayout.getState() == RefreshState.None, 5000));
        long t = SystemClock.uptimeMillis();
        View view = list.refreshLayout;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves 10 ms apart, each a twentieth of dy: for dy 600 that is 30 px a step,
            // ending at y 900.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** The shown row of the party whose shown name is given, or null. */
    private View row(String name) {
        List<String> rows = rows(list.recyclerView);
        for (int i = 0; i < rows.size(); i++) {
            // Row text starts with the shown name and a space, so a prefix of another name cannot
            // match.
            if (rows.get(i).startsWith(name + " ")) return list.recyclerView.getChildAt(i);
        }
        return null;
    }

    private boolean grey(String name) {
        // A pinned row's background is the gray_f1 colour; the cast assumes the row background is
        // a ColorDrawable.
        return ((ColorDrawable) row(name).getBackground()).getColor() == context.getColor(com.selveno.bdviews.R.color.gray_f1);
    }

    /** Long-presses a row and taps an item of the menu that opens; the menu's labels. */
    private List<String> menu(String name, int item) {
        row(name).performLongClick();
        // The labels are gathered before the tap, which dismisses the dialog.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        List<String> labels = new ArrayList<>();
        texts(content, labels);
        ((ViewGroup) content.getChildAt(0)).getChildAt(item).performClick();
        return labels;
    }

    private int count(String sql, Object... args) {
        // Counts rows with raw SQL on the open helper, bypassing the DAOs.
        try (Cursor cursor = ChatDataBase.getInstance(context).getOpenHelper().getReadableDatabase().query(sql, args)) {
            return cursor.getCount();
        }
    }

    private static Messages stored(String id, String from, String to) {
        Messages message = new Messages();
        message.setId(id);
        message.setSender_uid(from);
        message.setRecipient_uid(to);
        // The minimal send time "1" is enough for rows only counted and deleted.
        message.setSend_time("1");
        return message;
    }
}
