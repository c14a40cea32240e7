/*
 * Starts the camera app with cache-file Uris for both a picture and a video, waits for its answer
 * and translates it for the caller. Both files share one timestamp name, and whichever has content
 * decides the type reported.
 */
package i6;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import b3.AppConfig;

/**
 * Hands MediaPicker's request to the camera app and turns its answer into what the screens read:
 * on RESULT_OK, "dataType" 1 (the media as a file path), "type" 0 for a picture or 1 for a video and
 * "uri" the file's path. With BOTH the camera app's chooser offers both, and the file the camera
 * wrote decides which was taken.
 */
public class CaptureActivity extends Activity {
    private File picture;
    private File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry mediaType as one of MediaType's names; a missing or unknown name
        // makes valueOf throw.
        MediaType type = MediaType.valueOf(getIntent().getStringExtra("mediaType"));
        File dir = new File(getCacheDir(), "capture");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        picture = new File(dir, now + ".jpg");
        video = new File(dir, now + ".mp4");
        // Both intents are always built: BOTH needs the two, and onActivityResult checks the video
        // file whatever was asked.
        Intent takePicture = output(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), picture);
        Intent takeVideo = output(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), video);
        int seconds = getIntent().getIntExtra("seconds", 0);
        // Zero or less leaves the camera app's own limit.
        if (seconds > 0) {
            takeVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT, seconds);
        }
        // RECORD takes the video intent here.
        Intent intent = type == MediaType.PICTURE ? takePicture : takeVideo;
        if (type == MediaType.BOTH) {
            intent = Intent.createChooser(takePicture, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takeVideo});
        }
        startActivityForResult(intent, 1);
    }

    private Intent output(Intent intent, File file) {
        // The authority must belong to a FileProvider of this app whose paths include the cache
        // capture directory, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, AppConfig.getInstance().getAuthority() + ".provider", file);
        return intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // File.length is 0 for a missing or empty file. When a picture was taken, the video
            // file stays at 0 and the result is reported as a picture.
            boolean isVideo = video.length() > 0;
            setResult(RESULT_OK, new Intent().putExtra("dataType", 1).putExtra("type", isVideo ? 1 : 0)
                    .putExtra("uri", (isVideo ? video : picture).getPath()));
        }
        // On a cancel, no setResult is made, so the caller gets RESULT_CANCELED and no data.
        finish();
    }
}
