package websocket;

import socket.WebSocketClient;

/**
 * The conversation list's name for {@link WebSocketClient}.
 */
public class ChatSocketClient extends WebSocketClient {
    public ChatSocketClient(String url) {
        super(url);
    }
}
