/*
 * Wraps EventBus's process-wide default instance behind a singleton, so every poster and every
 * subscriber meet on the same bus.
 */
package bus;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the app's events (ApproveEvent, CommentEvent, ...) to their subscribers on the default EventBus.
 */
public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
