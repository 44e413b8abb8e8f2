package socket;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one registry of the screens' socket handlers: whatever the socket receives reaches every
 * registered Handler, on that Handler's own thread.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Handler handler) {
        if (!handlers.contains(handler)) handlers.add(handler);
    }

    public void unregister(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Sends Message what/obj to every registered Handler after delayMillis.
     */
    void post(int what, Object obj, long delayMillis) {
        for (Handler handler : handlers) {
            handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
        }
    }
}
