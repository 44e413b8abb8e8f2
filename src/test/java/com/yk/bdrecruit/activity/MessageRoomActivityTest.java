/*
 * Drives MessageRoomActivity under Robolectric against a local chat server started before each
 * test, opening the room as the conversation list would for user 1002 with user 1003. Each test
 * goes through open(), which signs in, starts the room from a blank activity's intent, swaps in a
 * list that records off-main-thread additions, and waits for the first load; closeRooms destroys
 * every controller open() kept and then closes the database. Server state is set and read over
 * HTTP with api() and post(), with the user id sent as the token, while until() polls a condition
 * up to a timeout. Checks compare the adapter's rows, the local messages table read by stored(),
 * and what the server reports.
 */
package com.yk.bdrecruit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Host.until;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chatserver.ChatServer;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;
import com.yk.bdrecruit.R;
import com.yk.bdrecruit.adapter.MessageRecruitRUAdapter;
import com.yk.bdrecruit.adapter.MessageRecruitRUAdapter.*;
import com.yk.bdrecruit.db.ChatDataBase;
import com.yk.bdrecruit.entity.MessageList;
import config.AppConfig;
import socket.EventBus;
import support.Host;
import socket.WebSocketClient;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The room as the list opens it for 1002 (a recruiter) with 1003 (a job seeker). */
@RunWith(RobolectricTestRunner.class)
public class MessageRoomActivityTest {
    /**
     * One client serves both api() calls and fetch() downloads of uploaded files.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each controller open() builds is kept here so closeRooms can destroy it; a test that
     * destroys a room itself removes it first so it is not destroyed twice.
     */
    private final List<ActivityController<MessageRoomActivity>> opened = new ArrayList<>();
    /** Whether a room opened here added rows off the main thread. */
    private final boolean[] offMain = {false};

    @Before
    public void startServer() throws Exception {
        // Started before every test, ahead of the two calls below that rely on it.
        ChatServer.start();
        // 1002 starts each test with no earlier messages of the conversation, then one from 1003.
        api("1002", "message/deleteMessageList/1003", "");
        // Two hours back, "hi" is older than anything the tests post later, and it is the single
        // row a fresh room shows; several tests therefore wait or loop while the room has one row.
        post("1003", "1002", 1, "hi", System.currentTimeMillis() - 7_200_000);
    }

    @After
    public void closeRooms() throws Exception {
        for (ActivityController<MessageRoomActivity> room : opened) room.destroy();
        // Runs after the rooms are destroyed, so they are gone before the database they and
        // stored() read is closed.
        Host.closeDatabase(app);
    }

    @Test
    public void opensWithServerMessagesThenStoredPageAndLaterOnesAndPullsOlderPages() throws Exception {
        // An hour back, the 55 messages sent one second apart are all newer than "hi" and older
        // than anything posted at the current time.
        long t = System.currentTimeMillis() - 3_600_000;
        for (int i = 0; i < 55; i++) post("1003", "1002", 1, "m" + i, t + i * 1000);
        MessageRoomActivity room = open();
        // 56 is the 55 new messages plus "hi": the first open shows everything from the server and
        // stores it all.
        assertTrue(until(() -> rows(room).size() == 56 && stored().size() == 56, 20_000));
        // Rows are newest first, so the last one sent, m54, is at index 0.
        assertEquals("m54", rows(room).get(0).getMessage());
        pull(room);
        // With everything already shown, a pull must add nothing within a second; until()
        // returning false is the pass.
        assertTrue(!until(() -> rows(room).size() > 56, 1000));
        opened.remove(0).destroy();

        // At t + 60 s this is newer than m54 at t + 54 s, so it becomes the newest row.
        String later = post("1003", "1002", 1, "later", t + 60_000);
        MessageRoomActivity again = open();
        // The second open shows only the server's new message plus one stored page: "later", then
        // m54 down to m5, which is 1 + 50 rows, while the store grows to 57.
        assertTrue(until(() -> rows(again).size() == 51 && stored().size() == 57, 20_000));
        assertEquals(later, rows(again).get(0).getId());
        assertEquals("m54", rows(again).get(1).getMessage());
        assertEquals("m5", rows(again).get(50).getMessage());
        pull(again);
        // The next pull brings the remaining stored rows, m4 to m0 and "hi", six more, so "hi"
        // ends last at index 56.
        assertTrue(until(() -> rows(again).size() == 57 && "hi".equals(rows(again).get(56).getMessage()), 10_000));
        pull(again);
        assertTrue(!until(() -> rows(again).size() > 57, 1000));
        // The stored pages, read on an io thread, join the shown rows on the main thread.
        assertFalse(offMain[0]);
    }

    @Test
    public void sendsTextUpToFiveHundredCharactersWithTheServersId() throws Exception {
        MessageRoomActivity room = open();
        EditText input = room.findViewById(R.id.message_content);
        View send = room.findViewById(R.id.send), more = room.findViewById(R.id.more_plus);
        // Any text, even over the limit, swaps the send button in for the more button.
        input.setText("x".repeat(501));
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.GONE, more.getVisibility());
        send.performClick();
        // Over 500 characters the send is refused with a toast and nothing is added.
        assertEquals("最多输入500个字", ShadowToast.getTextOfLatestToast());
        input.setText("你好");
        send.performClick();
        // Two rows are "hi" and the sent text, in both the list and the store.
        assertTrue(until(() -> rows(room).size() == 2 && stored().size() == 2, 10_000));
        JSONArray server = api("1002", "message/getSomeoneMessage?anotherUserId=1003", null).optJSONArray("data");
        assertEquals(2, server.length());
        // The shown row carries the id the server gave, matched against the newest entry the
        // server returns.
        assertEquals(server.getJSONObject(0).getString("id"), rows(room).get(0).getId());
        // After a send the input is cleared and, with it empty, the buttons swap back.
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, send.getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void sendsAPickedImageAndVideoWithTheirCoversAndRefusesAVideoOver128MB() throws Exception {
        MessageRoomActivity room = open();
        byte[] png = Files.readAllBytes(new File("stubs/server/chatserver/1001.png").toPath());
        // The picked image goes through the more dialog's image option and the picker's result.
        pick(room, "图片", file("photo.png", png));
        assertTrue(until(() -> rows(room).size() == 2, 10_000));
        // An image message (type 2) holds a URL and a cover URL separated by a comma; for a
        // picture both are the same, and downloading it returns the picked bytes unchanged.
        String[] image = rows(room).get(0).getMessage().split(",");
        assertEquals(2, rows(room).get(0).getType());
        assertEquals(image[0], image[1]);
        assertArrayEquals(png, fetch(image[0]));

        // Twelve bytes the upload must return unchanged.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        Uri clip = file("clip.mp4", video);
        // Gives the shadow retriever a 16 by 9 frame at time 0 for this file, from which the room
        // makes the video's cover.
        ShadowMediaMetadataRetriever.addFrame(app, clip, 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        pick(room, "视频", clip);
        assertTrue(until(() -> rows(room).size() == 3, 10_000));
        String[] sent = rows(room).get(0).getMessage().split(",");
        // A video message (type 5) holds the cover URL first and the video URL second.
        assertEquals(5, rows(room).get(0).getType());
        assertEquals((byte) 0xFF, fetch(sent[0])[0]); // a JPEG of the frame
        assertArrayEquals(video, fetch(sent[1]));

        // setLength gives the file one byte over 128 MiB without the test writing its contents.
        File big = new File(app.getCacheDir(), "big.mp4");
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            sparse.setLength(128L * 1024 * 1024 + 1);
        }
        pick(room, "视频", Uri.fromFile(big));
        // The toast is checked at once with no wait, so the refusal comes before any upload.
        assertEquals("视频过大，无法上传", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsStoresAndMarksReadAMessagePushedOverTheListsSocket() throws Exception {
        MessageRoomActivity room = open();
        // A connection as 1002, like the list's, over which the server pushes 1003's messages to
        // the open room.
        WebSocketClient socket = new WebSocketClient("wss://" + AppConfig.getInstance().getHost()
                + ":443/cloud/apis/nettywebsocket/rms?token=1002");
        try {
            socket.connect();
            // The socket may not be ready for the first post, so up to five posts are made, each
            // with a two-second wait, until one shows.
            for (int i = 0; i < 5 && rows(room).size() == 1; i++) {
                post("1003", "1002", 1, "pushed", System.currentTimeMillis());
                until(() -> rows(room).size() > 1, 2000);
            }
            assertEquals("pushed", rows(room).get(0).getMessage());
            // Another conversation's push is stored, but neither shown nor marked read on leaving.
            post("1004", "1002", 1, "elsewhere", System.currentTimeMillis());
            // Both pushes reach the store, whichever conversation they belong to.
            assertTrue(until(() -> stored().contains("pushed") && stored().contains("elsewhere"), 5000));
            assertEquals(2, rows(room).size());
            // My own message shows once, from the send's answer; the socket doesn't bring it again.
            ((EditText) room.findViewById(R.id.message_content)).setText("mine");
            room.findViewById(R.id.send).performClick();
            // Waits two full seconds so a socket echo of the sent message would have time to
            // arrive.
            until(() -> false, 2000);
            assertEquals(3, rows(room).size());
            // Pausing counts as leaving, which marks the conversation read on the server.
            opened.get(0).pause();
            assertTrue(until(() -> unread() == 0, 10_000));
        } finally {
            socket.close();
        }
    }

    @Test
    public void aLostConnectionHasTheRoomConnectItsOwnSocketWhichLeavingCloses() throws Exception {
        MessageRoomActivity room = open();
        // A connection that fails is lost, which every screen hears of after a pause.
        new WebSocketClient("wss://" + AppConfig.getInstance().getHost() + ":443/cloud/apis/nettywebsocket/rms?token=none").connect();
        // With the shared connection lost, only the room's own socket can deliver these, so up to
        // ten posts are tried with a second's wait each.
        for (int i = 0; i < 10 && rows(room).size() == 1; i++) {
            post("1003", "1002", 1, "pushed", System.currentTimeMillis());
            until(() -> rows(room).size() > 1, 1000);
        }
        assertEquals("pushed", rows(room).get(0).getMessage());
        // Leaving must close the room's socket, which the counter below checks.
        opened.remove(0).pause().stop().destroy();
        int[] pushes = {0};
        // Counts EventBus messages with what 1, the kind this test treats as a push.
        Handler counter = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) pushes[0]++;
            }
        };
        EventBus.getDefault().register(counter);
        try {
            // A half-second pause before posting, so the close has time to take effect.
            until(() -> false, 500);
            post("1003", "1002", 1, "after", System.currentTimeMillis());
            // No push within two seconds means no socket is left open to deliver "after".
            assertFalse(until(() -> pushes[0] > 0, 2000));
        } finally {
            EventBus.getDefault().unregister(counter);
        }
    }

    @Test
    public void emojiBoardOpensInsertsAtTheCursorDeletesAndCloses() throws Exception {
        MessageRoomActivity room = open();
        EditText input = room.findViewById(R.id.message_content);
        ViewGroup board = room.findViewById(R.id.emoji_board);
        View toggle = room.findViewById(R.id.emjio);
        input.setText("ab");
        // The cursor sits between a and b.
        input.setSelection(1);
        toggle.performClick();
        until(() -> false, 500);
        // When open the board is 208 dp tall, converted to pixels for the comparison.
        assertEquals(screen.ScreenUtil.dp2px(room, 208), board.getLayoutParams().height);
        board.getChildAt(0).performClick();
        // The first key's character, a surrogate pair, lands at the cursor and not at the end.
        assertEquals("a\uD83D\uDE00b", input.getText().toString());
        board.getChildAt(board.getChildCount() - 1).performClick();
        // The last key deletes: here the b goes and the inserted pair stays whole.
        assertEquals("a\uD83D\uDE00", input.getText().toString());
        toggle.performClick();
        until(() -> false, 500);
        // A second toggle shrinks the board to zero height.
        assertEquals(0, board.getLayoutParams().height);
    }

    @Test
    public void blacklistCheckOffersAddThenRemove() throws Exception {
        MessageRoomActivity room = open();
        // Each step names the dialog option and the toast that confirms it; adding first and
        // removing second leaves the user as they started.
        for (String[] step : new String[][]{{"加入黑名单", "该用户已加入黑名单"}, {"解除黑名单", "该用户已解除黑名单"}}) {
            room.findViewById(R.id.is_black).performClick();
            // The dialog appears only after the check, so the test waits for it to show.
            assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10_000));
            click(ShadowDialog.getLatestDialog(), step[0]);
            assertTrue(until(() -> step[1].equals(ShadowToast.getTextOfLatestToast()), 10_000));
        }
    }

    @Test
    public void callsOnceCallPermissionIsGrantedJoinsMeetingWhenInstalledAndNotifiesRetest() throws Exception {
        MessageRoomActivity room = open();
        room.findViewById(R.id.calling).performClick();
        // Without the permission the tap only asks for it, with this request code.
        assertEquals(38915, shadowOf(room).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(room).getNextStartedActivity().getAction());
        // Robolectric records the permission request as a started activity; nothing else has
        // started, so no call goes out before the grant.
        assertNull(shadowOf(room).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Delivers the grant by hand, which is what makes the room place the call.
        room.onRequestPermissionsResult(38915, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialed is the one open() passes to start.
        assertEquals("tel:13800000000", call.getDataString());

        room.findViewById(R.id.cloud_interview).performClick();
        // Without the meeting app installed, the tap only shows a toast.
        assertEquals("请先安装腾讯会议App", ShadowToast.getTextOfLatestToast());
        installMeetingApp();
        room.findViewById(R.id.cloud_interview).performClick();
        // Once installed, the tap launches that package.
        assertEquals("com.tencent.wemeet.app", shadowOf(room).getNextStartedActivity().getComponent().getPackageName());

        room.findViewById(R.id.retest).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> "通知复试成功".equals(ShadowToast.getTextOfLatestToast()), 10_000));
    }

    @Test
    public void leavingMarksReadUpToTheServersLaterMessages() throws Exception {
        // Leaving right after opening marks the one message read.
        open();
        opened.remove(0).pause().stop().destroy();
        assertTrue(until(() -> unread() == 0, 10_000));
        String later = post("1003", "1002", 1, "later", System.currentTimeMillis());
        // A new message raises the unread count to one.
        assertEquals(1, unread());
        MessageRoomActivity room = open();
        // The room shows "hi" and "later", newest first.
        assertTrue(until(() -> rows(room).size() == 2, 10_000));
        assertEquals(later, rows(room).get(0).getId());
        opened.get(0).pause();
        assertTrue(until(() -> unread() == 0, 10_000));
    }

    @Test
    public void rowsBindCardsTextMediaTimeLinesAndMeetingCodes() throws Exception {
        long t = System.currentTimeMillis() - 3_600_000;
        // A resume card (type 4) whose post field is itself a JSON string holding the job name.
        post("1003", "1002", 4, "{\"post\":\"{\\\"name\\\":\\\"Java高级开发工程师\\\"}\",\"education\":5,"
                + "\"gender\":0,\"jobStatus\":0,\"profilePhoto\":\"\",\"serviceYear\":\"3\"}", t);
        post("1003", "1002", 1, "腾讯会议 123-456-789", t + 60_000);
        post("1002", "1003", 1, "好的，腾讯会议 987-654-321", t + 120_000);
        // Over sixteen minutes after "好的…", which decides the time lines checked below.
        post("1003", "1002", 2, "https://localhost/files/1003.png,https://localhost/files/c.png", t + 1_000_000);
        MessageRoomActivity room = open();
        assertTrue(until(() -> rows(room).size() == 5 && stored().size() == 5, 10_000));
        RecyclerView list = room.findViewById(R.id.room_message);
        // Newest first: the image, 1002's own text in the other text holder, 1003's meeting text,
        // then the resume card, with "hi" last.
        ImageMessageViewHolder image = bind(list, 0);
        TextMessageAltViewHolder mine = bind(list, 1);
        TextMessageViewHolder meeting = bind(list, 2);
        ResumeViewHolder resume = bind(list, 3);
        // The hoped-for post is cut to its first five characters followed by "...".
        assertEquals("期望：Java高...", resume.hopeView.getText().toString());
        // The years of service are shown with the unit appended.
        assertEquals("3年", resume.workTimeView.getText().toString());
        // Newest first: the first row shows no time; "好的…" comes over five minutes before the image.
        assertEquals(View.GONE, image.timeView.getVisibility());
        assertEquals(View.VISIBLE, mine.timeView.getVisibility());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t + 120_000)), mine.timeView.getText().toString());
        // The meeting text at t + 60 s is one minute older than 1002's reply at t + 120 s, under
        // five minutes, so it shows no time.
        assertEquals(View.GONE, meeting.timeView.getVisibility());

        image.contentView.performClick();
        Intent viewer = shadowOf(room).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the image opens the viewer with both halves of the message as extras.
        assertEquals("https://localhost/files/1003.png", viewer.getStringExtra("url"));
        assertEquals("https://localhost/files/c.png", viewer.getStringExtra("cover"));

        installMeetingApp();
        // The code's digits, with dashes removed, become the meeting_code of the started link,
        // from either side's text.
        assertEquals("wemeet://page/inmeeting?meeting_code=123456789", joinMeeting(room, meeting.contentView));
        assertEquals("wemeet://page/inmeeting?meeting_code=987654321", joinMeeting(room, mine.contentView));

        // A position card (type 6) from 1002, put straight into the adapter's list to bind without
        // a server round trip.
        MessageList position = new MessageList();
        position.setType(6);
        position.setSenderUid("1002");
        position.setMessage("{\"position\":\"Java工程师\",\"displaySalary\":\"15K\",\"requirement\":\"三年\","
                + "\"displayExperience\":\"3年\",\"education\":4}");
        rows(room).add(0, position);
        ((MessageRecruitRUAdapter) list.getAdapter()).setViewerRole(1);
        // The row below a newer one that has no time yet may be bound first.
        assertEquals(View.VISIBLE, ((ImageMessageViewHolder) bind(list, 1)).timeView.getVisibility());
        // Bound under role 1 as set above.
        PositionViewHolder job = bind(list, 0);
        assertEquals("Java工程师", job.hopeView.getText().toString());
        // The message has no location, so the placeholder is shown.
        assertEquals("无", job.locationView.getText().toString());
    }

    /** Opens the room as the list does for 1002's row with 1003, once the first load is in. */
    private MessageRoomActivity open() throws Exception {
        // The room opens as 1002.
        Host.signIn(app, "1002");
        // A blank activity to call start from, so its recorded intent is the one the list would
        // send.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes 1003's id and phone number; the call test dials that number.
        MessageRoomActivity.start(list, null, "1003", "13800000000", null, "陈静怡", 2, null);
        ActivityController<MessageRoomActivity> room = Robolectric.buildActivity(MessageRoomActivity.class,
                shadowOf(list).getNextStartedActivity());
        // Swapped in before setup, so the room's first load already goes into the list that
        // records off-main-thread additions.
        Host.set(room.get(), "messageList", Host.mainThreadList(offMain));
        room.setup();
        opened.add(room);
        // Returns only once at least "hi" is shown.
        assertTrue(until(() -> !rows(room.get()).isEmpty(), 10_000));
        return room.get();
    }

    /**
     * A pull runs the refresh, which loads older pages.
     */
    private static void pull(MessageRoomActivity room) {
        ((CustomSmartRefreshLayout) room.findViewById(R.id.message_list_refresh)).autoRefresh();
    }

    /** Taps a text holding a meeting code and confirms; the link that the room starts. */
    private static String joinMeeting(MessageRoomActivity room, View text) throws InterruptedException {
        text.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> false, 0);
        // The intent the confirm started carries the meeting link.
        return shadowOf(room).getNextStartedActivity().getDataString();
    }

    @SuppressWarnings("unchecked")
    private static List<MessageList> rows(MessageRoomActivity room) {
        // Reads the adapter's own list, the same one the room fills, so tests can also change it.
        return ((MessageRecruitRUAdapter) ((RecyclerView) room.findViewById(R.id.room_message)).getAdapter()).messages;
    }

    /** The stored messages' texts, newest first. */
    private List<String> stored() {
        List<String> texts = new ArrayList<>();
        // Ordered by send time, newest first, matching the rows' order.
        try (Cursor cursor = ChatDataBase.getInstance(app).getOpenHelper().getReadableDatabase()
                .query("select message from messages order by send_time desc")) {
            while (cursor.moveToNext()) texts.add(cursor.getString(0));
        }
        return texts;
    }

    /** The row at position, created and bound as the list does. */
    @SuppressWarnings("unchecked")
    private static <T extends RecyclerView.ViewHolder> T bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a holder for the row's view type, as the list does, without laying out
        // the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (T) holder;
    }

    /** Taps the button labelled label in a bottom select dialog. */
    private static void click(Dialog dialog, String label) {
        // The buttons sit in the first child of the dialog's content; each child is read as a
        // TextView.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Every button with the label is tapped, not just the first.
            if (label.equals(((TextView) buttons.getChildAt(i)).getText().toString())) buttons.getChildAt(i).performClick();
        }
    }

    /** Picks uri through the more button's dialog and the picker's result. */
    private static void pick(MessageRoomActivity room, String kind, Uri uri) {
        room.findViewById(R.id.more_plus).performClick();
        click(ShadowDialog.getLatestDialog(), kind);
        // The room starts a picker for a result, and that result returns uri as its data.
        Intent picker = shadowOf(room).getNextStartedActivityForResult().intent;
        shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private Uri file(String name, byte[] bytes) throws IOException {
        // Written into the cache directory under the given name.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    private static byte[] fetch(String url) throws IOException {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    /** Installs a meeting app with a launcher activity. */
    private void installMeetingApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.wemeet.app";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        // A launcher main activity in the package lets a launch intent resolve for it.
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** 1002's unread count of the conversation with 1003, from the list call. */
    private static int unread() {
        // The list call returns one row per conversation with a count field.
        JSONArray rows = api("1002", "message/myMessageList/v2", null).optJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            // The conversation matches whichever side 1003 is on; with no match the count is taken
            // as 0.
            if (row.optString("senderUid").equals("1003") || row.optString("recipientUid").equals("1003")) return row.optInt("count");
        }
        return 0;
    }

    /** Sends a message from one user to another through the server; its id. */
    private static String post(String from, String to, int type, String text, long time) throws JSONException {
        // sendTime goes to the server as a string of milliseconds.
        JSONObject message = new JSONObject().put("senderUid", from).put("recipientUid", to).put("type", type)
                .put("message", text).put("sendTime", String.valueOf(time));
        // The server answers with the new message's id in msg.
        return api(from, "message/create", message.toString()).getString("msg");
    }

    /** Calls the server as user token (a POST when body is given); its Result. */
    private static JSONObject api(String token, String path, String body) {
        // The token header is just the user id, which is how the tests act as different users.
        Request.Builder request = new Request.Builder().header("token", token)
                .url("https://" + AppConfig.getInstance().getHost() + "/dbsrms/api/" + path);
        if (body != null) request.post(RequestBody.create(body, MediaType.parse("application/json")));
        try (Response response = HTTP.newCall(request.build()).execute()) {
            JSONObject result = new JSONObject(response.body().string());
            // Any code other than 200 fails the test, showing the whole result.
            assertEquals(result.toString(), 200, result.getInt("code"));
            return result;
        } catch (IOException | JSONException e) {
            // Network and parse failures also fail the test as assertion errors.
            throw new AssertionError(e);
        }
    }
}
