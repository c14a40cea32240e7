/*
 * Reduces a source address to its host for display and copies text to the clipboard. toDisplayText
 * and formatSource return the same as getDomain, and copyText and copyToClipboard the same as
 * copy, so every caller gets one behavior.
 */
package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

/**
 * Web addresses: their host, how an article source shows, and copying a link.
 */
public final class UrlUtil {
    private UrlUtil() {
    }

    /** The host of the address, or null when it has none. */
    public static String getHost(String url) {
        // Uri.parse does not validate its input, so plain text such as 新华社 parses to an address
        // without a host and yields null.
        return Uri.parse(url).getHost();
    }

    /** A source given as a web address shows as its host; any other source shows as it is. */
    public static String getDomain(String source) {
        String host = getHost(source);
        // A source with a scheme and host shows as that host name. A plain name such as 新华社 has no
        // host and comes back unchanged.
        return host == null ? source : host;
    }

    public static String toDisplayText(String source) {
        return getDomain(source);
    }

    public static String formatSource(String source) {
        return getDomain(source);
    }

    /** Puts the text on the clipboard; false when the device has no clipboard. */
    public static boolean copy(String text, Context context) {
        // getSystemService may return null on a device without a clipboard service, and that case
        // is checked below.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // The clip's label is always url, whatever text is copied.
        clipboard.setPrimaryClip(ClipData.newPlainText("url", text));
        return true;
    }

    public static boolean copyText(String text, Context context) {
        return copy(text, context);
    }

    public static boolean copyToClipboard(String text, Context context) {
        return copy(text, context);
    }
}
