/*
 * Turns a video Uri into the Uri of a JPEG of one of its frames, written to the app's cache
 * directory.
 */
package n6;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Helpers for media Uris.
 */
public class UriUtils {
    /**
     * A video's first frame saved as a JPEG in the cache, or null when no frame can be read.
     */
    public static Uri getVideoCover(Context context, Uri video) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, video);
            Bitmap frame = retriever.getFrameAtTime();
            // A null frame from the retriever means no frame could be decoded, and the caller gets
            // null.
            if (frame == null) {
                return null;
            }
            // The millisecond timestamp in the name keeps each call from overwriting an earlier
            // cover; old covers are not deleted here.
            File file = new File(context.getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }
}
