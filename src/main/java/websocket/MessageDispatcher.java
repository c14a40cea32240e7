/*
 * Fans each socket event out to every registered Handler as a Message, so each listener handles it
 * on its own Handler's thread. The CopyOnWriteArrayList lets handlers be added or removed while
 * dispatch is iterating, without a lock. Each dispatch walks the list as it stood when it began.
 */
package websocket;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the message socket's events to the registered Handlers, each on its own thread: what 1 when a
 * message arrived (obj is its text), what 101 when the server closed the socket.
 */
public class MessageDispatcher {
    private static final MessageDispatcher INSTANCE = new MessageDispatcher();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void dispatch(int what, Object obj) {
        for (Handler handler : handlers) {
            // Each handler gets its own Message, since a single message can't be queued more than
            // once.
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
