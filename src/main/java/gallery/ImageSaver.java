/*
 * Writes a bitmap as a JPEG file into the public Pictures directory, then asks the media scanner
 * to index it. A failed write returns before the scan.
 */
package gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves pictures into the device's public Pictures directory, where the gallery finds them.
 */
public final class ImageSaver {
    private ImageSaver() {
    }

    /**
     * Saves the bitmap as a JPEG named by the time and has the media scanner add it; without a bitmap (not
     * loaded yet) nothing is saved.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Names are epoch milliseconds, so two saves in the same millisecond write the same file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        // Scanned only after the stream is closed, so the index sees the complete file.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }
}
