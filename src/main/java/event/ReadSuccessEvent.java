/*
 * Carries only the id of the article whose read was counted, for subscribers to match against
 * their own items.
 */
package event;

/**
 * Posted on EventBus when an article was read (the read counted by the server).
 */
public class ReadSuccessEvent {
    private final String id;

    public ReadSuccessEvent(String id) {
        this.id = id;
    }

    /** The article's id. */
    public String getId() {
        return id;
    }
}
