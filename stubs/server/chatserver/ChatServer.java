/*
 * A stand-in for the chat server, which can't be had: a small working replacement that the tests
 * and the start command run in their own JVM (as root, for port 443). HTTPS and WSS on
 * 127.0.0.1:443 with the self-signed certificate in localhost.p12 (the JVM trusts it through
 * ../truststore.p12). The API answers under both the rms/ and the dbsrms/ prefix; data lives in
 * memory, seeded with the users of seed.json.
 */
package chatserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.BlockingHandler;
import io.undertow.server.handlers.form.FormData;
import io.undertow.server.handlers.form.FormDataParser;
import io.undertow.server.handlers.form.FormParserFactory;
import io.undertow.util.Headers;
import io.undertow.websockets.core.AbstractReceiveListener;
import io.undertow.websockets.core.WebSocketChannel;
import io.undertow.websockets.core.WebSockets;
import io.undertow.websockets.spi.WebSocketHttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The chat server stand-in. {@link #start()} starts it once per JVM; {@link #main} runs it.
 * Every API call needs the caller's user id in the "token" header (the socket takes ?token=) and
 * answers HTTP 200 with a Result {code, msg, data}: code 200 on success, else 400 (bad request),
 * 401 (no or unknown token), 403 (blacklisted) or 404 (unknown user or message).
 */
public final class ChatServer {
    private static final String RUNNING = "chatserver.running";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new Gson();

    static class Seed {
        List<User> users;
    }

    static class User {
        String id, name, photo, phone, companyName;
        int accountType;
        List<Integral> integrals;
    }

    static class Integral {
        String id, title, createTime;
        int integral;
    }

    static class Message {
        String id, message, senderUid, recipientUid, sendTime;
        int type;
    }

    static class BlackUser {
        String blackUserId;
    }

    static class Files {
        String url, mcover;
    }

    record Stored(String type, byte[] bytes) {
    }

    static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    /** Keys "caller|other" (see key): the last message read, and the last one deleted, of that conversation. */
    private final Map<String, Long> readUpTo = new HashMap<>(), deletedUpTo = new HashMap<>();
    /** Keys "caller|other": pinned conversations, and the users each caller blacklisted. */
    private final Set<String> pinned = new HashSet<>(), blacklist = new HashSet<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    private final Map<String, Set<WebSocketChannel>> sockets = new ConcurrentHashMap<>();
    /** The last id given to a message, a notice or a file. */
    private final AtomicLong nextId = new AtomicLong();
    /** scheme://host of the request being answered, for the URLs of served files. */
    private String base;

    public static void main(String[] args) throws Exception {
        start();
    }

    /**
     * Starts the server unless this JVM runs it already (from any class loader).
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty(RUNNING) != null) return;
        new ChatServer().listen();
        System.setProperty(RUNNING, "127.0.0.1:443");
    }

    private ChatServer() throws IOException {
        try (InputStream in = ChatServer.class.getResourceAsStream("seed.json")) {
            for (User user : GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class).users) {
                users.put(user.id, user);
                try (InputStream photo = ChatServer.class.getResourceAsStream(user.photo)) {
                    files.put(user.photo, new Stored("image/png", photo.readAllBytes()));
                }
            }
        }
    }

    private void listen() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = ChatServer.class.getResourceAsStream("localhost.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpHandler socket = Handlers.websocket(this::onSocket);
        Undertow.builder().addHttpsListener(443, "127.0.0.1", tls).setHandler(Handlers.path()
                .addPrefixPath("/cloud/apis/nettywebsocket/rms", exchange -> {
                    if (users.containsKey(query(exchange, "token"))) {
                        socket.handleRequest(exchange);
                    } else {
                        exchange.setStatusCode(401).endExchange();
                    }
                })
                .addPrefixPath("/files", this::download)
                .addPrefixPath("/", new BlockingHandler(this::answer))).build().start();
    }

    private void onSocket(WebSocketHttpExchange exchange, WebSocketChannel channel) {
        String uid = exchange.getRequestParameters().get("token").get(0);
        Set<WebSocketChannel> own = sockets.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
        own.add(channel);
        channel.addCloseTask(closed -> own.remove(closed));
        channel.getReceiveSetter().set(new AbstractReceiveListener() {
        });
        channel.resumeReceives();
    }

    private void download(HttpServerExchange exchange) {
        Stored file = files.get(exchange.getRelativePath().replaceFirst("^/", ""));
        if (file == null) {
            exchange.setStatusCode(404).endExchange();
            return;
        }
        exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, file.type());
        exchange.getResponseSender().send(ByteBuffer.wrap(file.bytes()));
    }

    private void answer(HttpServerExchange exchange) throws IOException {
        String path = exchange.getRequestPath();
        boolean upload = path.equals("/upload/api/file/uploadOss");
        if (!upload && !path.matches("/(dbs)?rms/api/.+")) {
            exchange.setStatusCode(404).endExchange();
            return;
        }
        // An upload is read before the lock is taken, so that it holds up no other call.
        FormDataParser parser = FormParserFactory.builder().build().createParser(exchange);
        FormData form = parser == null ? null : parser.parseBlocking();
        String json;
        synchronized (this) {
            base = exchange.getRequestScheme() + "://" + exchange.getHostAndPort();
            json = GSON.toJson(result(exchange, upload ? null : path.substring(path.indexOf("/api/") + 5), form));
        }
        exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/json; charset=utf-8");
        exchange.getResponseSender().send(json, StandardCharsets.UTF_8);
    }

    /**
     * The Result of an upload (route null) or of the call that route names.
     */
    private Map<String, Object> result(HttpServerExchange exchange, String route, FormData form) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 200);
        result.put("msg", "success");
        try {
            User me = users.get(exchange.getRequestHeaders().getFirst("token"));
            if (me == null) throw new Refused(401, "未登录");
            Object data = route == null ? upload(form) : call(exchange, me, exchange.getRequestMethod() + " " + route, result);
            result.put("data", data);
        } catch (Refused refused) {
            result.put("code", refused.code);
            result.put("msg", refused.getMessage());
        } catch (NumberFormatException | JsonParseException e) {
            result.put("code", 400);
            result.put("msg", "参数错误");
        }
        return result;
    }

    /**
     * Runs one message, notice, blacklist or points call and gives its data; a msg it puts in
     * result goes out instead of "success".
     */
    private Object call(HttpServerExchange exchange, User me, String route, Map<String, Object> result)
            throws Refused {
        if (route.startsWith("POST message/deleteMessageList/")) {
            String other = user(route.substring(route.lastIndexOf('/') + 1)).id;
            deletedUpTo.put(key(me, other), nextId.get());
            pinned.remove(key(me, other));
            return null;
        }
        switch (route) {
            case "POST message/create": {
                Message message = body(exchange, Message.class);
                User to = user(message.recipientUid);
                if (blacklist.contains(key(to, me.id))) throw new Refused(403, "对方已将你拉黑");
                message.id = String.valueOf(nextId.incrementAndGet());
                message.senderUid = me.id;
                if (message.sendTime == null) message.sendTime = String.valueOf(System.currentTimeMillis());
                messages.add(message);
                // To the recipient: the sender's screen shows its message from this answer.
                for (WebSocketChannel channel : sockets.getOrDefault(to.id, Collections.emptySet())) {
                    WebSockets.sendText(GSON.toJson(message), channel, null);
                }
                result.put("msg", message.id);
                return null;
            }
            case "GET message/myMessageList/v2":
                return conversations(me);
            case "GET message/getSomeoneMessage":
                return conversation(me, user(query(exchange, "anotherUserId")).id, 0, true);
            case "GET message/getFollowingChatLog": {
                Message after = message(me, query(exchange, "id"));
                return conversation(me, other(after, me), Long.parseLong(after.id), "1".equals(query(exchange, "isDesc")));
            }
            case "GET message/topMessage": {
                String key = key(me, user(query(exchange, "anotherUid")).id);
                boolean top = !pinned.remove(key);
                if (top) pinned.add(key);
                result.put("msg", top ? "置顶成功" : "已取消置顶");
                return top ? 1 : 0;
            }
            case "GET message/updateRead": {
                Message read = message(me, query(exchange, "id"));
                readUpTo.merge(key(me, other(read, me)), Long.parseLong(read.id), Math::max);
                return null;
            }
            case "GET message/getMyPhoto":
                result.put("msg", url(me.photo));
                return null;
            case "GET deliver/notifyRe": {
                Map<String, Object> notice = new LinkedHashMap<>();
                notice.put("id", String.valueOf(nextId.incrementAndGet()));
                notice.put("senderUid", me.id);
                notice.put("jobSeekerId", user(query(exchange, "jobSeekerId")).id);
                notice.put("createTime", String.valueOf(System.currentTimeMillis()));
                notices.add(notice);
                return notice;
            }
            case "POST blacklist/addBlacklist":
                blacklist.add(key(me, user(body(exchange, BlackUser.class).blackUserId).id));
                return null;
            case "DELETE blacklist/secureBlacklist":
                blacklist.remove(key(me, user(body(exchange, BlackUser.class).blackUserId).id));
                return null;
            case "GET blacklist/isOnBlacklist":
                return blacklist.contains(key(me, user(query(exchange, "userId")).id));
            case "GET integral/list": {
                int page = Integer.parseInt(query(exchange, "index"));
                if (page < 1) throw new Refused(400, "页码从1开始");
                List<Integral> all = me.integrals;
                return all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10));
            }
            default:
                throw new Refused(404, "接口不存在");
        }
    }

    /**
     * The caller's conversations, one row per other party: its last message, the caller's unread
     * count, the pin flag and the other party's card; pinned rows first, then the newest.
     */
    private List<JsonObject> conversations(User me) {
        Map<String, Message> last = new LinkedHashMap<>();
        for (Message message : messages) {
            if (visible(message, me)) last.put(other(message, me), message);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Message message : last.values()) {
            User other = users.get(other(message, me));
            JsonObject row = GSON.toJsonTree(message).getAsJsonObject();
            row.addProperty("count", conversation(me, other.id, readUpTo.getOrDefault(key(me, other.id), 0L), false)
                    .stream().filter(m -> m.senderUid.equals(other.id)).count());
            row.addProperty("isTop", pinned.contains(key(me, other.id)) ? 1 : 0);
            row.addProperty("name", other.name);
            row.addProperty("photo", url(other.photo));
            row.addProperty("phone", other.phone);
            row.addProperty("companyName", other.companyName);
            row.addProperty("accountType", other.accountType);
            rows.add(row);
        }
        rows.sort(Comparator.<JsonObject>comparingInt(row -> row.get("isTop").getAsInt())
                .thenComparingLong(row -> row.get("id").getAsLong()).reversed());
        return rows;
    }

    /**
     * The messages between me and other that I have not deleted and that come after message id
     * after, oldest first or newest first.
     */
    private List<Message> conversation(User me, String other, long after, boolean newestFirst) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (visible(message, me) && other(message, me).equals(other) && Long.parseLong(message.id) > after) {
                list.add(newestFirst ? 0 : list.size(), message);
            }
        }
        return list;
    }

    private boolean visible(Message message, User me) {
        return (message.senderUid.equals(me.id) || message.recipientUid.equals(me.id))
                && Long.parseLong(message.id) > deletedUpTo.getOrDefault(key(me, other(message, me)), 0L);
    }

    /** The key of what user a holds about user b. */
    private static String key(User a, String b) {
        return a.id + "|" + b;
    }

    private static String other(Message message, User me) {
        return message.senderUid.equals(me.id) ? message.recipientUid : message.senderUid;
    }

    private User user(String id) throws Refused {
        User user = id == null ? null : users.get(id);
        if (user == null) throw new Refused(404, "用户不存在");
        return user;
    }

    private Message message(User me, String id) throws Refused {
        for (Message message : messages) {
            if (message.id.equals(id) && visible(message, me)) return message;
        }
        throw new Refused(404, "消息不存在");
    }

    private Files upload(FormData form) throws Refused, IOException {
        FormData.FormValue part = form == null ? null : form.getFirst("file");
        if (part == null || !part.isFileItem()) throw new Refused(400, "缺少文件");
        byte[] bytes;
        try (InputStream in = part.getFileItem().getInputStream()) {
            bytes = in.readAllBytes();
        }
        String name = part.getFileName() == null ? "" : part.getFileName();
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null) type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        String stored = nextId.incrementAndGet() + name.replaceAll(".*?(\\.\\w+)?$", "$1");
        files.put(stored, new Stored(type == null ? "application/octet-stream" : type, bytes));
        Files answer = new Files();
        answer.url = url(stored);
        // An image is its own cover; a video's cover is uploaded on its own.
        answer.mcover = type != null && type.startsWith("image/") ? answer.url : null;
        return answer;
    }

    private String url(String file) {
        return base + "/files/" + file;
    }

    private static String query(HttpServerExchange exchange, String name) {
        Deque<String> values = exchange.getQueryParameters().get(name);
        return values == null ? null : values.peek();
    }

    private static <T> T body(HttpServerExchange exchange, Class<T> type) throws Refused {
        T body = GSON.fromJson(new InputStreamReader(exchange.getInputStream(), StandardCharsets.UTF_8), type);
        if (body == null) throw new Refused(400, "缺少请求体");
        return body;
    }
}
