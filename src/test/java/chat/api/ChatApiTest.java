/*
 * Robolectric tests that call each chat.api presenter with one shared Answer callback, wait until
 * it reports finish, and check the recorded result or refusal code against a locally started
 * ChatServer. The main test repeats one conversation under server types 1 and 2: send, list, log,
 * pin, mark read, photo, reply notice, blacklist, upload and delete, switching the signed-in user
 * to see the other side. Other tests cover refusal codes, an unreachable host, and websocket
 * pushes.
 */
package chat.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Host.set;
import static support.Host.until;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import chatserver.ChatServer;
import com.selveno.bdfiles.entity.Files;
import com.yk.bdrecruit.entity.BlackUser;
import com.yk.bdrecruit.entity.MessageList;
import config.AppConfig;
import config.ServerConfig;
import socket.WebSocketClient;
import socket.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives each chat.api presenter as the screens do, against the chat server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what any presenter's callback reports, and that it came on the main thread. */
    static class Answer implements BlacklistPresenter.BlacklistCallback, ChatLogPresenter.ChatLogCallback,
            DeleteConversationPresenter.DeleteConversationCallback, FileUploadPresenter.FileUploadCallback,
            MarkReadPresenter.MarkReadCallback, MessageListPresenter.MessageListCallback,
            MessageSendPresenter.MessageSendCallback, MyPhotoPresenter.MyPhotoCallback,
            ReplyNotificationPresenter.ReplyNotificationCallback, SomeoneMessagePresenter.SomeoneMessageCallback,
            TopMessagePresenter.TopMessageCallback {
        /**
         * The last value any callback reported; finish passes it back to note unchanged.
         */
        Object result;
        /**
         * Set only by error, so null means the call was not refused.
         */
        Integer code;
        /**
         * Counted so answer can require exactly one finish per call.
         */
        int finishes;
        /**
         * Sticky: once any callback runs off the main looper it stays true for the rest of the
         * call.
         */
        boolean offMain;

        void note(Object result) {
            this.result = result;
            offMain |= Looper.myLooper() != Looper.getMainLooper();
        }

        public void finish() {
            finishes++;
            // Re-notes the current result only so the thread finish ran on is checked too.
            note(result);
        }

        public void error(int code, String error) {
            this.code = code;
            // The error text becomes the result, so call's refusal message shows why.
            note(error);
        }

        public void onSuccess(List<MessageList> messageList) {
            note(messageList);
        }

        public void onSuccess(String message) {
            note(message);
        }

        public void onSuccess(MessageList message) {
            note(message);
        }

        public void onSuccess() {
            // Callbacks without a value record "done" so call's not-null check still passes.
            note("done");
        }

        public void success(Files file) {
            note(file);
        }

        public void onResult(Boolean success, int operation) {
            // Recorded as "success/operation"; the blacklist steps expect operation 0 for add, 1
            // for remove and 2 for check.
            note(success + "/" + operation);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Every test talks to this local server, so it is started before each one.
        ChatServer.start();
    }

    @Test
    public void presentersAnswerOnBothServerTypes() throws Exception {
        // The server type field is written by name to 1, then 2, and the whole flow must hold
        // under both.
        for (int type : new int[]{1, 2}) {
            set(ServerConfig.getInstance(), "serverType", type);
            // Each pass uses a different party, 1002 or 1003, so the two rounds of messages do not
            // mix.
            String me = "1001", other = type == 1 ? "1002" : "1003";
            support.Host.signIn(context, me);
            MessageList first = (MessageList) call(a -> new MessageSendPresenter(context, a).sendMessage(message(me, other, "hello")));
            MessageList second = (MessageList) call(a -> new MessageSendPresenter(context, a).sendMessage(message(me, other, "again")));
            // The party's messages come newest first: the second send at index 0, the first at
            // index 1.
            List<MessageList> all = list(call(a -> new SomeoneMessagePresenter(context, a).loadSomeoneMessages(other)));
            assertEquals(second.getId(), all.get(0).getId());
            assertEquals(first.getId(), all.get(1).getId());
            // The chat log after the first message's id holds only the later message, "again".
            List<MessageList> later = list(call(a -> new ChatLogPresenter(context, a).loadChatLog(first.getId())));
            assertEquals(1, later.size());
            assertEquals("again", later.get(0).getMessage());

            // After pinning, the list row shows isTop 1 with the latest text.
            call(a -> new TopMessagePresenter(context, a).loadTopMessage(other));
            MessageList row = row(other);
            assertEquals(1, row.getIsTop());
            assertEquals("again", row.getMessage());
            // Only party 1002 carries a company name; for 1003 it is empty.
            assertEquals(other.equals("1002") ? "星河科技有限公司" : "", row.getCompanyName());

            // Signed in as the other party, the row with me shows both messages unread.
            support.Host.signIn(context, other);
            assertEquals(2, row(me).getCount());
            // After marking read by the second message's id, this side's row shows count 0 and
            // isTop 0.
            call(a -> new MarkReadPresenter(context, a).markRead(second.getId()));
            assertEquals(0, row(me).getCount());
            assertEquals(0, row(me).getIsTop());

            assertTrue(((String) call(a -> new MyPhotoPresenter(context, a).loadMyPhoto())).endsWith("/files/" + other + ".png"));
            assertEquals("done", call(a -> new ReplyNotificationPresenter(context, a).notifyReply(me)));
            BlackUser blackUser = blackUser(me);
            // Add, check, remove, check again: check answers true while blacklisted and false
            // after removal.
            assertEquals("true/0", call(a -> new BlacklistPresenter(context, a).addToBlacklist(blackUser)));
            assertEquals("true/2", call(a -> new BlacklistPresenter(context, a).checkBlacklist(me)));
            assertEquals("true/1", call(a -> new BlacklistPresenter(context, a).removeFromBlacklist(blackUser)));
            assertEquals("false/2", call(a -> new BlacklistPresenter(context, a).checkBlacklist(me)));

            byte[] bytes = {1, 2, 3, 4};
            // The part's file name is a path; the server's answer must give the same value for url
            // and mcover.
            Files file = (Files) call(a -> new FileUploadPresenter(context, a).uploadFile(MultipartBody.Part.createFormData(
                    "file", "/sdcard/cover.png", RequestBody.create(bytes, MediaType.parse("multipart/form-data")))));
            assertEquals(file.getUrl(), file.getMcover());
            // Fetches the uploaded url over plain OkHttp to prove the server kept the exact bytes.
            assertArrayEquals(bytes, new OkHttpClient().newCall(new Request.Builder().url(file.getUrl()).build()).execute().body().bytes());

            // Deleting the conversation removes it from the list, so row returns null.
            call(a -> new DeleteConversationPresenter(context, a).deleteConversation(me));
            assertNull(row(me));
        }
    }

    @Test
    public void refusedCallsReportTheirCode() throws Exception {
        support.Host.signIn(context, "1001");
        // An unknown party 9999 and an unknown message id 999999 are both refused with 404, as is
        // blacklisting 9999.
        assertEquals(404, code(a -> new SomeoneMessagePresenter(context, a).loadSomeoneMessages("9999")));
        assertEquals(404, code(a -> new ChatLogPresenter(context, a).loadChatLog("999999")));
        assertEquals(404, code(a -> new BlacklistPresenter(context, a).addToBlacklist(blackUser("9999"))));
        // 1004 blacklists 1001 first, so 1001's later send to 1004 is refused with 403.
        support.Host.signIn(context, "1004");
        call(a -> new BlacklistPresenter(context, a).addToBlacklist(blackUser("1001")));
        support.Host.signIn(context, "1001");
        assertEquals(403, code(a -> new MessageSendPresenter(context, a).sendMessage(message("1001", "1004", "hi"))));
        // Signed out, the list call is refused with 401.
        support.Host.signIn(context, null);
        assertEquals(401, code(a -> new MessageListPresenter(context, a).loadMessageList()));
    }

    @Test
    public void failedConnectionStillFinishes() throws Exception {
        // Appending ":1" sends requests to port 1, where nothing answers; finally restores the
        // host for later tests.
        String host = AppConfig.getInstance().getHost();
        set(AppConfig.getInstance(), "host", host + ":1");
        try {
            support.Host.signIn(context, "1001");
            // A failed connection must still call finish exactly once, with neither result nor
            // code.
            Answer answer = answer(a -> new MessageListPresenter(context, a).loadMessageList());
            assertNull(answer.result);
            assertNull(answer.code);
        } finally {
            set(AppConfig.getInstance(), "host", host);
        }
    }

    @Test
    public void socketDeliversPushesAndAsksForReconnectOnlyWhenLost() throws Exception {
        List<Message> received = new ArrayList<>();
        // Records copies because Android recycles a Message once handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        };
        EventBus.getDefault().register(handler);
        // The token in the query string is the uid the socket connects as; 1003 receives the
        // pings.
        String url = "wss://" + AppConfig.getInstance().getHost() + ":443/cloud/apis/nettywebsocket/rms?token=";
        WebSocketClient socket = new WebSocketClient(url + "1003");
        try {
            socket.connect();
            support.Host.signIn(context, "1004");
            // Sends up to five pings, each followed by up to one second of waiting, and stops at
            // the first push received.
            for (int i = 0; i < 5 && received.isEmpty(); i++) {
                call(a -> new MessageSendPresenter(context, a).sendMessage(message("1004", "1003", "ping")));
                until(() -> !received.isEmpty(), 1000);
            }
            // A push arrives with what 1 and a JSON string whose fields mirror the sent message.
            assertEquals(1, received.get(0).what);
            JSONObject pushed = new JSONObject((String) received.get(0).obj);
            assertEquals("ping", pushed.getString("message"));
            assertEquals("1004", pushed.getString("senderUid"));
            assertEquals("1003", pushed.getString("recipientUid"));
            assertEquals(1, pushed.getInt("type"));
            assertTrue(pushed.has("id") && pushed.has("sendTime"));

            // After a deliberate close nothing may arrive within four seconds.
            socket.close();
            received.clear();
            assertFalse(until(() -> !received.isEmpty(), 4000));
            // A socket with the unknown token 9999 leads to a message with what 101 within ten
            // seconds, unlike the deliberate close.
            new WebSocketClient(url + "9999").connect();
            assertTrue(until(() -> !received.isEmpty(), 10_000));
            assertEquals(101, received.get(0).what);
        } finally {
            // Closed again here so a failed assertion still releases the socket and the handler.
            socket.close();
            EventBus.getDefault().unregister(handler);
        }
    }

    /**
     * The list row whose sender or recipient is the party, or null once that conversation is gone.
     */
    private MessageList row(String other) throws InterruptedException {
        for (MessageList row : list(call(a -> new MessageListPresenter(context, a).loadMessageList()))) {
            if (other.equals(row.getSenderUid()) || other.equals(row.getRecipientUid())) return row;
        }
        return null;
    }

    private static BlackUser blackUser(String id) {
        BlackUser user = new BlackUser();
        user.setBlackUserId(id);
        return user;
    }

    static MessageList message(String from, String to, String text) {
        return support.Host.message(from, to, 1, text);
    }

    @SuppressWarnings("unchecked")
    private static List<MessageList> list(Object result) {
        return (List<MessageList>) result;
    }

    /** A successful call's result. */
    private static Object call(Consumer<Answer> request) throws InterruptedException {
        Answer answer = answer(request);
        // The code is checked first so a refusal fails with its error text rather than a missing
        // result.
        assertNull("refused with " + answer.result, answer.code);
        assertNotNull("no answer", answer.result);
        return answer.result;
    }

    /** A refused call's code. */
    private static int code(Consumer<Answer> request) throws InterruptedException {
        return answer(request).code;
    }

    /** Runs the request and waits on the main looper for its finish(). */
    static Answer answer(Consumer<Answer> request) throws InterruptedException {
        Answer answer = new Answer();
        // The presenter call starts here; its callbacks arrive later, so until polls for up to 20
        // seconds.
        request.accept(answer);
        until(() -> answer.finishes > 0, 20_000);
        // Exactly one finish is allowed; two would mean a double completion.
        assertEquals(1, answer.finishes);
        assertTrue("callbacks off the main thread", !answer.offMain);
        return answer;
    }
}
