/*
 * Carries only the id of the article whose play was counted, for subscribers to match against
 * their own items.
 */
package event;

/**
 * Posted on EventBus when a play of an article's video was counted by the server.
 */
public class PlayingEvent {
    private final String id;

    public PlayingEvent(String id) {
        this.id = id;
    }

    /** The article's id. */
    public String getId() {
        return id;
    }
}
