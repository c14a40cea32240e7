/*
 * Drives CertActivity, which reads both sides of an ID card through OcrSDKKit and uploads each
 * cropped side to the server. Each test signs in first. The server needs an "ocrSecret" key pair,
 * or the screen closes. OcrSDKKit.handIn sets the recognised fields and Base64 picture that the
 * next scan returns. A side counts as uploaded once its container holds a second child. Confirm
 * gets a click listener only after both sides are in, and then opens CheckActivity with the name,
 * card number, sex and both file URLs.
 */
package com.selveno.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.selveno.xsd.activity.CertActivity;
import com.selveno.xsd.activity.CheckActivity;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.entity.IdCardOcrResult;

import net.taldelia.app.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Scanning and uploading the ID card's sides, against the server stand-in and the OCR SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CertActivityTest extends ServerTest {

    /** A cropped card side as the OCR SDK hands it over: a small picture in Base64. */
    private static String picture() throws Exception {
        // An 8x5 blank PNG is enough for a picture that decodes; its content does not matter.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 5, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Test
    public void scansAndUploadsBothSidesAfterThePermissionThenConfirmOpensTheCheck() throws Exception {
        signIn("ann");
        server.add("ocrSecret", "decodeId", "id-1", "decodeKey", "key-1");
        CertActivity activity = Robolectric.buildActivity(CertActivity.class).setup().get();

        OcrSDKKit.handIn(new IdCardOcrResult("李梅", "女", "110101199001011234"), picture());
        activity.frontUpload.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The first tap asks for permissions with request code 0 before any scan starts.
        assertEquals(0, request.requestCode);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{0, 0});
        await(() -> activity.frontUpload.getChildCount() == 2);
        // With only the front uploaded, confirm still does nothing.
        assertFalse(activity.confirmButton.hasOnClickListeners());

        // The back side reads no name: the front's values stay.
        OcrSDKKit.handIn(new IdCardOcrResult(null, null, null), picture());
        activity.backUpload.performClick();
        await(() -> activity.backUpload.getChildCount() == 2);
        activity.confirmButton.performClick();
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
        // The extra sex is 1 for "女" here; CheckActivity later shows 1 as "女".
        assertEquals("李梅 110101199001011234 1", check.getStringExtra("name") + " " + check.getStringExtra("cardNum") + " " + check.getIntExtra("sex", -1));
        // Files are numbered in upload order: the front is 1 and the back is 2.
        assertTrue(check.getStringExtra("front").matches("https://.*/files/1/image.jpg"));
        assertTrue(check.getStringExtra("back").matches("https://.*/files/2/image.jpg"));
    }

    @Test
    public void withoutTheOcrKeyPairTheScreenCloses() throws Exception {
        signIn("ann");
        // No ocrSecret entry was added, so the screen finishes while it is being created.
        CertActivity activity = Robolectric.buildActivity(CertActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("您尚未开通此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedScanShowsTheSdkMessageAndUploadsNothing() throws Exception {
        signIn("ann");
        server.add("ocrSecret", "decodeId", "id-1", "decodeKey", "key-1");
        CertActivity activity = Robolectric.buildActivity(CertActivity.class).setup().get();
        // Permissions are already granted, so the tap goes straight to the scan. No handIn
        // precedes it, so the scan finds no card.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.frontUpload.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未识别到证件", ShadowToast.getTextOfLatestToast());
        // The front container keeps its single child, showing that nothing was uploaded.
        assertEquals(1, activity.frontUpload.getChildCount());
    }
}
