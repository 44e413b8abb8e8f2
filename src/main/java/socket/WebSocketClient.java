package socket;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The chat socket. Each text message the server pushes reaches the handlers registered with
 * {@link EventBus} as what 1 with the JSON text as obj. A connection lost without close() being
 * asked for (a failure, or a close by the server) sends what 101 after a short pause, so the
 * screens reconnect. A closed client may be connected again.
 */
public class WebSocketClient {
    private static final int MESSAGE = 1;
    private static final int LOST = 101;
    private static final long RECONNECT_PAUSE_MILLIS = 3000;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private WebSocket webSocket;

    public WebSocketClient(String url) {
        this.url = url;
    }

    /**
     * Opens the connection unless one is open already.
     */
    public synchronized void connect() {
        if (webSocket == null) {
            webSocket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new Listener());
        }
    }

    public synchronized void close() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    /**
     * Forgets the given connection if it is still this client's, and says whether it was: a
     * connection that close() already let go of was lost as asked.
     */
    private synchronized boolean lost(WebSocket socket) {
        if (webSocket != socket) return false;
        webSocket = null;
        return true;
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            EventBus.getDefault().post(MESSAGE, text, 0);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            if (lost(socket)) EventBus.getDefault().post(LOST, null, RECONNECT_PAUSE_MILLIS);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (lost(socket)) EventBus.getDefault().post(LOST, null, RECONNECT_PAUSE_MILLIS);
        }
    }
}
