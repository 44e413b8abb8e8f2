package websocket;

import socket.EventBus;

/**
 * The conversation list's name for the one handler registry, {@link EventBus}.
 */
public class HandlerRegistry {
    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
