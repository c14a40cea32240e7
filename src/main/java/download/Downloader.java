/*
 * Runs each download on one background thread, queued in call order. It checks the HTTP status,
 * streams the body into a file in a public directory while reporting speed and time left, then
 * asks the media scanner to index the file and reports its Uri. All DownloadCallback calls come
 * from that worker thread, so a caller that updates views must switch threads itself.
 */
package download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another on its own thread into a public directory of the device, where the
 * media scanner (the gallery) finds them.
 */
public final class Downloader {
    private static final Downloader INSTANCE = new Downloader();
    /**
     * A single thread, so downloads run one at a time in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** One downloader for the app; the context is not kept. */
    public static Downloader getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Saves url as name plus the url's extension in the public directory dirType (e.g.
     * Environment.DIRECTORY_DOWNLOADS), replacing a file of that name, and has the media scanner add it.
     */
    public void download(String url, String name, Context context, String dirType, DownloadCallback callback) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status but 200, a partial response included, ends the download here before
                // onDownloadStart; the finally block still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    callback.onDownloadFail("HTTP " + connection.getResponseCode());
                    return;
                }
                long length = connection.getContentLengthLong();
                callback.onDownloadStart(length);
                File dir = Environment.getExternalStoragePublicDirectory(dirType);
                dir.mkdirs();
                // The extension comes from the url's last path segment: a url ending in clip.mp4
                // gives mp4, so name x becomes x.mp4. When there is none, the file is saved as
                // name alone.
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                File file = new File(dir, extension.isEmpty() ? name : name + "." + extension);
                long start = SystemClock.elapsedRealtime();
                long done = 0;
                // FileOutputStream truncates an existing file of the same name.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // With an unknown length (-1), no progress is reported, only the start and
                        // the end.
                        if (length > 0) {
                            // The rate is bytes per second: 2,000,000 bytes after 4000 ms gives
                            // 500,000. With a length of 10,000,000, that is 20 percent and
                            // 8,000,000 / 500,000 = 16 seconds left. Math.max(1, ...) keeps the
                            // first millisecond and a zero rate from dividing by zero.
                            long rate = done * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                            callback.onDownloadProgress((int) (done * 100 / length), rate, (length - done) / Math.max(1, rate));
                        }
                    }
                }
                // Runs after the try block has closed the streams, so the scanner sees the whole
                // file.
                MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
                callback.onDownloadSuccess(Uri.fromFile(file));
            } catch (IOException | RuntimeException e) {
                // Runtime errors are caught too, so every failure still reaches the callback as
                // text.
                callback.onDownloadFail(e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
