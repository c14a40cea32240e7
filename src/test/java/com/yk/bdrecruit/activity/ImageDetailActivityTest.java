/*
 * Drives ImageDetailActivity under Robolectric against a local MockWebServer that serves the
 * picture or clip bytes. Each test queues responses, opens the screen through its start method
 * from a plain caller activity, waits on the main looper until loading finishes, then taps the
 * download entry in the share popup and checks what ended up in public storage. The server is
 * started before and shut down after every test, so queued responses never carry over from one
 * test to the next.
 */
package com.yk.bdrecruit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yk.bdrecruit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import player.PlayerManager;

/** The recruit image/video viewer and its download, against a plain file server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
    /**
     * Hands out queued responses in enqueue order, one per request.
     */
    private final MockWebServer files = new MockWebServer();

    @Before
    public void startFiles() throws Exception {
        files.start();
    }

    @After
    public void stopFiles() throws Exception {
        files.shutdown();
    }

    /**
     * Polls at most 500 times, idling the main looper and sleeping 10 ms each round, which is
     * about five seconds of wall time. Background loads deliver their results on the main looper,
     * so it must be idled between checks. The final assert fails the test if the condition never
     * held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Launches the screen the way the app does: start is called on a throwaway caller, and the
     * intent it started is taken from the caller's shadow and used to build the real activity. The
     * name passed here is what the image test later expects as the title.
     */
    private ImageDetailActivity open(int type, String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageDetailActivity.start(caller, type, url, null, "小王");
        return Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** Taps 下载 in the menu of the download button. */
    private static void download(ImageDetailActivity screen) {
        screen.findViewById(R.id.share_btn).performClick();
        // The popup only exists once the click has run on the main looper, so the looper is idled
        // before the latest popup window is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.selveno.bdbase.R.id.share_list);
        // Relies on the download entry being first in the share list; the text assert catches a
        // reordering.
        View entry = list.getChildAt(0);
        assertEquals("下载", ((TextView) entry.findViewById(com.selveno.bdbase.R.id.share_name)).getText().toString());
        entry.performClick();
    }

    @Test
    public void savesTheShownImageOnceStorageIsAllowed() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 ARGB bitmap compressed to PNG gives real image bytes that a decoder will accept.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        for (int fetches = 0; fetches < 2; fetches++) { // the screen's picture view and its download copy
            files.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        }
        // Type 2 selects picture mode here, which the test confirms by expecting the player view
        // to be hidden.
        ImageDetailActivity screen = open(2, files.url("/photo.png").toString());
        assertEquals("小王", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.player).getVisibility());
        // bitmap is set only once the picture has been decoded; downloading before that would
        // leave nothing to save.
        await(() -> screen.bitmap != null);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        download(screen);
        // The first tap happens without the storage permission, so nothing may be written; the
        // directory may not exist yet, hence the exists check.
        assertEquals(0, pictures.exists() ? pictures.list().length : 0);
        // With READ_MEDIA_IMAGES granted, the second tap must write exactly one file.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        download(screen);
        assertEquals(1, pictures.list().length);
    }

    @Test
    public void playsTheVideoAndDownloadsIt() throws Exception {
        String url = files.url("/clip.mp4").toString();
        // The shadow retriever has no metadata for an unknown source, so a 5000 ms duration is
        // registered for this URL to let the player treat the clip as playable.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // These bytes are only compared with the saved file, so they need not be a valid video.
        byte[] clip = "not really a film".getBytes();
        files.enqueue(new MockResponse().setBody(new Buffer().write(clip)));
        // Type 1 selects video mode, so the image view is expected to be hidden.
        ImageDetailActivity screen = open(1, url);
        assertEquals(View.GONE, screen.findViewById(R.id.image_detail).getVisibility());
        // The player is looked up under the key "ImageDetailActivity"; the test waits until it
        // reports playing.
        await(() -> PlayerManager.get("ImageDetailActivity").isPlaying());

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        download(screen);
        // The saved toast only appears after the background download finishes, while the start
        // toast came earlier, so the start toast is checked with showedToast rather than as the
        // latest toast.
        await(() -> "视频已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("视频开始下载"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "1.mp4");
        // Comparing every byte with the served body proves the whole response was written to 1.mp4
        // in Downloads.
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
    }
}
