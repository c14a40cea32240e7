/*
 * An immutable pair of long values, duration and position, that are fixed at construction and only
 * read afterwards.
 */
package media;

/**
 * A player's length and position, in milliseconds, when it was asked.
 */
public class PlayerInfo {
    private final long duration;
    private final long position;

    public PlayerInfo(long duration, long position) {
        this.duration = duration;
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public long getPosition() {
        return position;
    }
}
