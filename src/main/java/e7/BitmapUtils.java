/*
 * Turns Base64 text into a Bitmap: the text is decoded to bytes, and BitmapFactory reads those
 * bytes as an image.
 */
package e7;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapUtils {
    /**
     * Decodes an image given as Base64 text (e.g. the OCR SDK's cropped card); null when the bytes are
     * not an image.
     */
    public static Bitmap decodeBase64(String base64) {
        // Text that is not valid Base64 makes decode throw IllegalArgumentException rather than
        // return null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
