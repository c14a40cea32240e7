/*
 * Carries what a player needs to open a stream. The time bounds are kept as strings, and the long
 * constructor converts epoch seconds, so both constructors build the same object.
 */
package stream;

/**
 * A stream to play: the address, the time span (epoch seconds; a past span plays back) and the
 * address's authorization, with the programme's name.
 */
public class StreamRequest {
    public final String url;
    public final String start;
    public final String end;
    public final String auth;
    /**
     * Unlike the other fields, name is mutable and is set after construction through setName. It
     * stays null until then.
     */
    public String name;

    public StreamRequest(String url, String start, String end, String auth) {
        this.url = url;
        this.start = start;
        this.end = end;
        this.auth = auth;
    }

    public StreamRequest(String url, long start, long end, String auth) {
        this(url, String.valueOf(start), String.valueOf(end), auth);
    }

    public void setName(String name) {
        this.name = name;
    }
}
