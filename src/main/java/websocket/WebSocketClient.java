/*
 * Opens an OkHttp WebSocket to the given url and forwards text messages as what 1 and the server's
 * closing as what 101 through MessageDispatcher. The socket field decides which connection may
 * still report; connect replaces it and close clears it.
 */
package websocket;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The message socket (OkHttp's WebSocket). Its messages and the server's closing go out through
 * MessageDispatcher; a socket that close() ended, or that connect() replaced, reports nothing more.
 */
public class WebSocketClient {
    private final OkHttpClient client = new OkHttpClient();
    private final String url;
    /**
     * Volatile, because OkHttp runs the listener on its own thread while connect and close change
     * this field.
     */
    private volatile WebSocket socket;

    public WebSocketClient(String url) {
        this.url = url;
    }

    public void connect() {
        socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Compares against the current socket, so events from a replaced or closed socket
                // are dropped. Once close sets the field to null, nothing matches.
                if (webSocket == socket) {
                    MessageDispatcher.getInstance().dispatch(1, text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                if (webSocket == socket) {
                    // The close reason is passed as the message's obj.
                    MessageDispatcher.getInstance().dispatch(101, reason);
                }
            }
        });
    }

    public void close() {
        WebSocket current = socket;
        // Cleared before closing so that events from the close handshake are not forwarded.
        socket = null;
        if (current != null) {
            // 1000 is the WebSocket standard's normal-closure code.
            current.close(1000, null);
        }
    }
}
