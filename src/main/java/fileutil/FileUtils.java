/*
 * Two helpers for content Uris a user picked. One asks the provider for the size to compare with
 * the upload limit; the other copies the content into the cache directory for code that needs a
 * File.
 */
package fileutil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picked files: their size against the upload limit, and a copy as a plain file.
 */
public final class FileUtils {
    /** Videos are uploaded up to 200 MB. */
    private static final long MAX_UPLOAD_BYTES = 200L * 1024 * 1024;

    private FileUtils() {
    }

    /** The size its provider gives; false when there is none. */
    public static boolean isTooLarge(Context context, Uri uri) {
        // Java skips close for a null resource, so a provider that returns no cursor is handled by
        // the null check below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            // Only a size strictly above 209,715,200 bytes counts, so exactly 200 MB passes.
            return cursor != null && cursor.moveToFirst() && cursor.getLong(0) > MAX_UPLOAD_BYTES;
        }
    }

    /** Copies the content into the app's cache; null when it can't be read. */
    public static File uriToFile(Uri uri, Context context) {
        // getName drops any directory part of the segment, so the copy lands directly in the
        // cache. A later copy with the same name replaces the earlier one.
        String name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis()) : new File(uri.getLastPathSegment()).getName();
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
