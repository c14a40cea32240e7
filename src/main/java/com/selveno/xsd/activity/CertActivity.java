/*
 * Scans both sides of an identity card with the OCR SDK, uploads each captured image and forwards
 * the results to CheckActivity. initData configures the SDK with an id and key from
 * SecretProvider. A tap on the front or back area asks for permission, using the card side (0
 * front, 1 back) as the request code, and the grant callback feeds that code into
 * startOcrRecognition. Each successful scan is decoded to a bitmap and passed to uploadBitmap,
 * whose callback stores the URL for that side. The confirm button is wired only after both URLs
 * are set.
 */
package com.selveno.xsd.activity;

import toast.ToastUtils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import imageloader.ImageLoader;

import immersive.ImmersiveUtil;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdfiles.entity.Files;
import com.selveno.bdviews.image.BaseImageView;
import com.selveno.xsd.R$drawable;
import com.selveno.xsd.R$id;
import com.selveno.xsd.R$layout;
import com.selveno.xsd.entity.OcrSecret;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.entity.IdCardOcrResult;

import e7.BitmapUtils;

import java.util.List;

import p7.SecretProvider;

import pub.devrel.easypermissions.EasyPermissions;

import r3.FileUploader;

/**
 * Acts as its own click listener and EasyPermissions callback target, so permission results come
 * back to onPermissionsGranted and onPermissionsDenied below.
 */
public class CertActivity extends BaseActivity implements
        View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    public BaseImageView closeButton;
    public RelativeLayout frontUpload;
    public RelativeLayout backUpload;
    public TextView confirmButton;
    /**
     * Upload URLs for each side. Both must be non-empty before the confirm button is enabled, and
     * both are passed on to CheckActivity.
     */
    public String backUrl;
    public String frontUrl;
    /**
     * Set only from a front-side OCR result, so these stay null until the front has been
     * recognised.
     */
    public String cardNum;
    public String cardName;
    /**
     * 1 when OCR reports the sex as 女, otherwise 0; it is also 0 before any front scan.
     */
    public int sex;


    @Override
    public void initData() {
        frontUpload.setOnClickListener(this);
        backUpload.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Any failure here, including one from SecretProvider, is treated as the feature being
        // unavailable: the user sees a toast and the screen closes.
        try {
            OcrSecret secret = SecretProvider.getSecret(this);
            OcrModeType type = OcrModeType.OCR_DETECT_AUTO_MANUAL;
            // The front type given here is only a default, because startOcrRecognition passes its
            // own type on every call.
            OcrSDKConfig config = OcrSDKConfig
                    .newBuilder(secret.getDecodeId(), secret.getDecodeKey(), null)
                    .ocrType(OcrType.IDCardOCR_FRONT)
                    .setModeType(type).setCropPortrait(true).build();
            // The SDK receives the application context here; the release in onDestroy pairs with
            // this call.
            OcrSDKKit.getInstance().initWithConfig(getApplicationContext(), config);
        } catch (Exception e) {
            ToastUtils.show("您尚未开通此功能");
            finish();
        }
    }

    @Override
    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setSensorOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void initView() {
        setContentView(R$layout.activity_cert);
        closeButton = findViewById(R$id.close_btn);
        frontUpload = findViewById(R$id.front_upload);
        backUpload = findViewById(R$id.back_upload);
        confirmButton = findViewById(R$id.upload_confirm);
        ImmersiveUtil.setImmersive(this);
        ImmersiveUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);
    }

    /**
     * 添加图片
     *
     * @param container 容器
     * @param fileUrl   要显示的图片
     */
    public final void addPhotoView(ViewGroup container, String fileUrl) {
        // Each call adds a new full-size child to the container and removes none, so scanning a
        // side again places another image over the earlier one.
        ImageView photoView = new BaseImageView(this);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.load(this, fileUrl, photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code is the card side chosen in requestCardPermission, so 0 scans the front
        // and any other value scans the back.
        startOcrRecognition(requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Nothing else happens here; tapping the card area again repeats the permission check.
        ToastUtils.show("请同意相关权限，否则功能无法使用");
    }

    /**
     * 启动OCR识别
     *
     * @param cardSide 0 为正面，其他为反面
     */
    public final void startOcrRecognition(int cardSide) {
        // Example: cardSide 1 selects IDCardOCR_BACK. Every non-zero value does the same, because
        // only 0 maps to the front.
        OcrType type = cardSide == 0 ? OcrType.IDCardOCR_FRONT : OcrType.IDCardOCR_BACK;
        try {
            // On failure only the SDK message is toasted, and all fields keep their values.
            OcrSDKKit.getInstance().startProcessOcrResultEntity(CertActivity.this, type, null, IdCardOcrResult.class, new ISdkOcrEntityResultListener() {
                @Override
                public void onProcessSucceed(Object result, String imageBase64) {
                    handleResult((IdCardOcrResult) result, imageBase64);
                }

                @Override
                public void onProcessFailed(String errorCode, String message, String requestId) {
                    ToastUtils.show(message);
                }

                public void handleResult(IdCardOcrResult result, String imageBase64) {
                    // Only the front supplies name, number and sex; a back scan changes none of
                    // them and only uploads its image.
                    if (cardSide == 0) {
                        cardName = result.getName();
                        cardNum = result.getIdNum();
                        // Example: a sex of 女 stores 1, and any other value, including null,
                        // stores 0.
                        sex = "女".equals(result.getSex()) ? 1 : 0;
                    }
                    Bitmap bitmap = BitmapUtils.decodeBase64(imageBase64);
                    uploadBitmap(bitmap, cardSide);
                }
            });
        } catch (Exception e) {
            ToastUtils.show("您尚未开通此功能");
            finish();
        }
    }

    /**
     * 上传照片
     *
     * @param bitmap   要上传的图片
     * @param cardSide 0 为正面，1 为反面
     */
    private void uploadBitmap(Bitmap bitmap, int cardSide) {
        // The callback stores the URL for this side. A cardSide other than 0 or 1 stores nothing
        // but still reaches the enable check.
        FileUploader.upload(bitmap, this, new FileUploader.UploadCallback() {
            @Override
            public void callback(Files files) {
                String url = files.getUrl();
                switch (cardSide) {
                    case 0:
                        frontUrl = url;
                        addPhotoView(frontUpload, frontUrl);
                        break;
                    case 1:
                        backUrl = url;
                        addPhotoView(backUpload, backUrl);
                        break;
                }
                // Runs after every successful upload. Once both URLs are present, the listener is
                // attached and the button restyled, and later uploads repeat this.
                if (!TextUtils.isEmpty(backUrl) && !TextUtils.isEmpty(frontUrl)) {
                    confirmButton.setOnClickListener(CertActivity.this);
                    confirmButton.setBackground(ResourcesCompat.getDrawable(CertActivity.this.getResources(), R$drawable.btn_bg_blue, CertActivity.this.getTheme()));
                    confirmButton.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void error(int code, String msg) {
                // A failed upload only shows the message, so the side keeps any URL from an
                // earlier successful upload.
                ToastUtils.show(msg);
            }
        });
    }


    public final void requestCardPermission(int cardSide) {
        // Both permissions must be held. If one is missing, the request carries cardSide as its
        // request code, which is how onPermissionsGranted knows which side to scan.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要获取您的相册、照相使用权限", cardSide, perms);
        } else startOcrRecognition(cardSide);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R$id.close_btn) {
            finish();
        } else if (id == R$id.front_upload) {
            requestCardPermission(0);
        } else if (id == R$id.back_upload) {
            requestCardPermission(1);
        } else if (id == R$id.upload_confirm) {
            // Reachable only after both uploads. cardName and cardNum come from the same front
            // scan that produced frontUrl, so they hold whatever OCR returned.
            Intent intent = new Intent(this, CheckActivity.class);
            intent.putExtra("cardNum", cardNum);
            intent.putExtra("name", cardName);
            intent.putExtra("back", backUrl);
            intent.putExtra("front", frontUrl);
            intent.putExtra("sex", sex);
            startActivity(intent);
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onDestroy() {
        // Releases the OCR SDK before the base class tears the activity down, pairing with
        // initWithConfig in initData.
        OcrSDKKit.getInstance().release();
        super.onDestroy();
    }
}
