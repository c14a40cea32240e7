/*
 * Tests publishing a post through SendActivity. Each test adds two circles, signs in, installs
 * MediaStoreFake and grants media read permission. It then drives the picker or capture screen
 * that SendActivity starts for a result and hands that result back through receiveResult. Finally
 * it publishes and reads the newest post back through CircleApi. The title showing the first
 * circle, "湖边", marks the circle list as loaded, so tests wait for it before acting.
 * FileProvider's static cache is cleared before and after every test.
 */
package com.renmeno.bdwenlv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CircleDetail;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.renmeno.bdwenlv.views.SendTopSelectView;
import com.selveno.fileselector.activity.ImageSelectActivity;

import i6.CaptureActivity;
import net.taldelia.app.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import app.circle.CircleApi;
import b3.ApiClient;
import t7.ThemeListParam;

/**
 * Publishing a post (SendActivity with the device's pictures picked in ImageSelectActivity) against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishScreensTest extends ServerTest {
    private MediaStoreFake media;
    private SendActivity send;

    @Before
    public void openSendScreen() throws Exception {
        // Two circles. The title shows the first, and choosing the second in the circle list
        // publishes to "古镇".
        server.add("circle", "name", "湖边", "cityId", 10);
        server.add("circle", "name", "古镇", "cityId", 20);
        signIn("ann");
        media = MediaStoreFake.install();
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * FileProvider keeps the roots it resolved first for the whole JVM, while every Robolectric test has its own
     * directories; a test that shares files starts and ends without them.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Clears the private static root cache by reflection, so each test's FileProvider resolves
        // roots in its own directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Encodes a blank PNG of the given size. The server reports its dimensions in imgMsg, e.g. 40
     * and 30 give {"width":40,"height":30}.
     */
    private static byte[] picture(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Opens the publish screen as the album entry does and picks the tiles of the picker (0: newest). */
    private void pickPictures(int... tiles) throws Exception {
        // startType 6 starts the picker for a result once the circles have loaded.
        send = Robolectric.buildActivity(SendActivity.class, new Intent(context, SendActivity.class).putExtra("startType", 6)).setup().get();
        await(() -> "湖边".equals(((TextView) send.findViewById(R.id.title_content)).getText().toString()));
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        // The request code the screen uses for the picker; the result is passed back with the same
        // intent.
        assertEquals(37888, pick.requestCode);
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, pick.intent).setup().get();
        // Lets the picker fill its list from the media query and lay it out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = select.findViewById(net.taldelia.app.R.id.select_list);
        for (int tile : tiles) {
            // Newer entries come first, by date added. After two puts, tile 0 is the second
            // picture (20x50) and tile 1 the first (40x30).
            list.getChildAt(tile).performClick();
        }
        select.findViewById(net.taldelia.app.R.id.select_confirm).performClick();
        // Hands the picker's result code and intent to SendActivity, as the framework would.
        shadowOf(send).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private CircleTheme newestPost() {
        // A page of size 1 returns only the first record, which is the newest post.
        ThemeListParam param = new ThemeListParam();
        param.setPageNum(1);
        param.setPageSize(1);
        return ApiClient.getInstance(context).getRetrofit().create(CircleApi.class).listThemes(param).blockingFirst().getData().getRecords().get(0);
    }

    private void publish(String text) {
        ((EditText) send.findViewById(R.id.s_edit)).setText(text);
        send.findViewById(R.id.title_rtxt).performClick();
    }

    @Test
    public void publishesPicturesPickedFromTheDevice() throws Exception {
        media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture(40, 30));
        media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture(20, 50));
        pickPictures(1, 0);
        // Opens the circle list; the one-second idle lets it show before child 1, "古镇", is chosen.
        send.findViewById(R.id.title_cbody).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) send.findViewById(R.id.select_list)).getChildAt(1).performClick();
        publish("湖边的早晨");
        await(send::isFinishing);
        // A successful publish finishes with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(send).getResultCode());

        CircleTheme post = newestPost();
        assertEquals("湖边的早晨 古镇 ann", post.getContent() + " " + post.getCircleName() + " " + post.getUserName());
        assertEquals(2, post.getImgBean().size());
        // The imgMsg is the assertion message, so a failure shows what came back.
        assertTrue(post.getImgMsg(), post.getImgMsg().contains("{\"width\":40,\"height\":30}")
                && post.getImgMsg().contains("{\"width\":20,\"height\":50}"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsPublished() throws Exception {
        // startType 1 starts CaptureActivity for a result with its own request code.
        send = Robolectric.buildActivity(SendActivity.class, new Intent(context, SendActivity.class).putExtra("startType", 1)).setup().get();
        ShadowActivity.IntentForResult take = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(37376, take.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, take.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes the photo to the EXTRA_OUTPUT Uri, as a camera app would, before reporting
        // RESULT_OK. This needs the FileProvider roots of this test.
        try (OutputStream out = context.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture(30, 60));
        }
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(send).receiveResult(take.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        await(() -> "湖边".equals(((TextView) send.findViewById(R.id.title_content)).getText().toString()));
        publish("拍的照片");
        await(send::isFinishing);
        // A single photo gives a one-entry imgMsg with its 30x60 size.
        assertEquals("[{\"width\":30,\"height\":60}]", newestPost().getImgMsg());
    }

    @Test
    public void emptyTextAndAFailedUploadAreReported() throws Exception {
        // An empty picture makes the upload fail.
        media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new byte[0]);
        pickPictures(0);
        // A text of one space is refused, and the toast text is expected to be empty.
        publish(" ");
        assertEquals("", ShadowToast.getTextOfLatestToast());
        publish("湖边");
        // The failed upload is reported by toast. The progress dialog closes and the screen stays
        // open.
        await(() -> "文件为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(send.isFinishing());
    }

    @Test
    public void aVideoIsPublishedWhenItsCoverFailsToUpload() throws Exception {
        // A short video and an empty cover, put in that order, so the video gets id 1.
        Uri video = media.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        Uri cover = media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new byte[0]);
        // startType 5 starts a picker. Its result is built by hand with type 2 and the two Uris
        // under image_selects and cover_selects.
        send = Robolectric.buildActivity(SendActivity.class, new Intent(context, SendActivity.class).putExtra("startType", 5)).setup().get();
        await(() -> "湖边".equals(((TextView) send.findViewById(R.id.title_content)).getText().toString()));
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("type", 2).putExtra("image_selects", video).putExtra("cover_selects", cover));
        publish("湖边的视频");
        await(send::isFinishing);
        CircleTheme post = newestPost();
        assertEquals(2, post.getType());
        // The cover fails, yet the post is published as type 2. Its video URL ends with the Uri's
        // last segment, the id "1".
        assertTrue(post.getVideo(), post.getVideo().endsWith("/" + video.getLastPathSegment()));
    }

    @Test
    public void theAddTileShowsNoPictureOfADeletedTile() throws Exception {
        // Two pictures make three tiles: both pictures and the add tile.
        media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture(40, 30));
        media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture(20, 50));
        pickPictures(1, 0);
        RecyclerView grid = send.findViewById(R.id.send_grid);
        // Waits until the second tile has its picture loaded, so a stale picture could show after
        // the delete.
        await(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(1).findViewById(R.id.is_img)).getDrawable() != null);
        // A long click asks to delete tile 0; confirming leaves two tiles.
        grid.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(com.selveno.bdviews.R.id.alert_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.is_add).getVisibility());
        // The add tile now sits where the second picture was and shows no leftover image.
        assertNull(((ImageView) grid.getChildAt(1).findViewById(R.id.is_img)).getDrawable());
    }

    @Test
    public void theCircleListShowsAListGivenAfterItWasShown() throws Exception {
        // Without startType no picker is started, and the screen only loads its circles.
        send = Robolectric.buildActivity(SendActivity.class, new Intent(context, SendActivity.class)).setup().get();
        await(() -> "湖边".equals(((TextView) send.findViewById(R.id.title_content)).getText().toString()));
        send.findViewById(R.id.title_cbody).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SendTopSelectView top = send.findViewById(R.id.top_select);
        // Replaces the list after it was shown. After 100 ms the first row shows the new first
        // circle, "山里".
        top.setList(Arrays.asList(new Gson().fromJson("[{id:'7',name:'山里'},{id:'8',name:'海边'}]", CircleDetail[].class)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = send.findViewById(R.id.select_list);
        assertEquals("山里", ((TextView) list.getChildAt(0).findViewById(R.id.ct_t1)).getText().toString());
    }
}
