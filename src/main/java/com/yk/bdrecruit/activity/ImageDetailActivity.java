/*
 * Shows one piece of media full screen, chosen by the "type" extra: type 2 shows a still image in
 * an ImageView, and any other value plays the url in a VideoView driven by the player manager
 * entry keyed "ImageDetailActivity". The static start method packs type, url, cover and user name
 * into the intent, and initView reads them back and hides whichever view is not used, so it must
 * run before initListener and initData, which read those fields and views. initData then loads the
 * image or configures and starts playback, while initListener wires the buttons and, for images,
 * starts a background fetch of the same url into the bitmap field. The share button opens a popup
 * whose one entry saves the media once storage permission is held: an image is written from the
 * fetched bitmap, and a video is downloaded into the Downloads directory. Playback is stopped on
 * pause, finish and destroy, and the fetched bitmap is recycled on destroy.
 */
package com.yk.bdrecruit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.entity.ShareItem;
import com.selveno.bdbase.view.ShareAdapter;
import com.selveno.bdbase.view.SharePopup;
import com.selveno.bdplayer.pannel.LiveControlPanel;
import com.selveno.bdplayer.view.VideoView;
import com.yk.bdrecruit.R;

import download.DownloadCallback;
import download.Downloader;
import gallery.ImageSaver;
import imageloader.ImageLoader;
import immersive.ImmersiveUtil;
import listener.OrientationChangeListener;
import playerconfig.VideoPlayerConfig;
import player.PlayerManager;
import toast.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {

    public VideoView player;
    public ImageView detailImage;
    public TextView titleView;
    public ImageView backButton;

    /**
     * 2 selects the image path; every other value, including the default 0 used when the extra is
     * absent, selects video.
     */
    public int type;
    public String url;
    public String userName;
    public String cover;
    /**
     * Written by the worker thread in loadBitmap and read on the main thread in checkPermission
     * and onDestroy, so volatile makes the finished write visible there; it stays null until a
     * fetch succeeds.
     */
    public volatile Bitmap bitmap;
    /**
     * Kept in a field so the item click listener can dismiss the same popup it belongs to.
     */
    public SharePopup sharePopup;


    /**
     * The extra keys here must match the ones initView reads back.
     */
    public static void start(Context context, int type, String url, String cover, String userName) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("cover", cover);
        intent.putExtra("userName", userName);
        context.startActivity(intent);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Only images need the raw bitmap, since it is used only when saving an image.
        if (type == 2){
            loadBitmap(url);
        }
    }

    public ImageView shareButton;

    @Override
    public void initView() {

        setContentView(R.layout.activity_image_detail);

        // Makes the status bar transparent so the layout draws under it.
        ImmersiveUtil.setTransparent(this);
        ImmersiveUtil.setStatusColor(this, com.selveno.bdviews.R.color.trans_0);

        player = findViewById(R.id.player);
        detailImage = findViewById(R.id.image_detail);
        backButton = findViewById(R.id.detail_back);
        shareButton = findViewById(R.id.share_btn);
        titleView = findViewById(R.id.title);

        Intent intent = getIntent();

        type = intent.getIntExtra("type", 0);
        url = intent.getStringExtra("url");
        cover = intent.getStringExtra("cover");
        userName = intent.getStringExtra("userName");

        // The passed user name becomes the page title.
        titleView.setText(userName);

        // Exactly one of the two media views stays visible.
        if (type == 2) {
            player.setVisibility(View.GONE);
        } else {
            detailImage.setVisibility(View.GONE);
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

    // Returns the current bitmap at once; the downloaded one is stored into the field later
    public Bitmap loadBitmap(String imageURL) {

        // The network read runs on a separate thread because Android rejects network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    url = new URL(imageURL);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // A malformed URL only prints a stack trace and leaves bitmap unchanged.
                if (url == null) {
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);//下载数据
                    conn.connect();//连接
                    InputStream is = conn.getInputStream();//得到输入流
                    // decodeStream returns null for data it cannot decode, so bitmap can stay null
                    // even after a successful connection.
                    bitmap = BitmapFactory.decodeStream(is);//转成bitmap。

                    is.close();//关闭输入流
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();

        return bitmap;
    }

    @Override
    public void finish() {
        // The manager entry is looked up by the same key the player and panel were given in
        // initData.
        if (player != null) {
            PlayerManager.get("ImageDetailActivity").stop();
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == shareButton) {
            showSharePopup(ImageDetailActivity.this);
        }
    }

    private void showSharePopup(Activity activity) {

        List<ShareItem> shareInfoList = new ArrayList<>();
        // The id 5 is the value the click listener below checks for.
        shareInfoList.add(new ShareItem(R.mipmap.downsave, "下载", 5));

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dims the whole window while the popup is open; the dismiss listener sets alpha back to
        // 1.
        lp.alpha = 0.6f;
        activity.getWindow().setAttributes(lp);

        sharePopup = new SharePopup(activity, shareInfoList);
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        sharePopup.setOnShareClickListener(new ShareAdapter.OnShareClickListener() {
            @Override
            public void onClick(int shareType) {
                // Only the save entry starts the permission check, but the popup is dismissed for
                // any item.
                if (shareType == 5) {
                    checkPermission();
                }
                sharePopup.dismiss();
            }
        });
    }

    private void checkPermission() {
        String[] permissions;
        // On Android 13 (TIRAMISU) and later, READ_MEDIA_IMAGES is requested in place of the older
        // external storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        // When a permission is missing, the request is made with code 38919 and this call ends
        // without saving anything.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "此功能需要使用文件读写权限",
                    38919, permissions);
        } else {
            // A null bitmap means the background fetch has not finished or failed, and the failure
            // toast is shown in that case.
            if (type == 2){
                if (bitmap == null) {
                    ToastUtils.show("图片保存失败");
                }
                ImageSaver.saveBitmap(this, bitmap);
            } else {
                downloadVideo();
            }
        }
    }

    private void downloadVideo(){

        // Downloads url into the public Downloads directory; the "1" argument is passed through as
        // it is.
        Downloader.getInstance(this).download(url, "1", this, Environment.DIRECTORY_DOWNLOADS, new DownloadCallback() {
            @Override
            public void onDownloadSuccess(Object uri) {

                // Callback work is posted to the main thread so the toasts show whatever thread
                // the downloader calls back on.
                ImageDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("视频已保存到相册");
                    }
                });
            }

            @Override
            public void onDownloadStart(long contentLength) {

                ImageDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("视频开始下载");
                    }
                });
            }

            @Override
            public void onDownloadProgress(int percentage, long rate, long remaining) {

            }

            @Override
            public void onDownloadFail(String errorInfo) {
                ImageDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("视频下载失败");
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Recycling frees the bitmap's pixel memory, after which it can no longer be drawn or
        // saved.
        if (bitmap != null){
            bitmap.recycle();
        }
        if (player != null) {
            PlayerManager.get("ImageDetailActivity").stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Playback stops on every pause, and onResume does not start it again.
        PlayerManager.get("ImageDetailActivity").stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        // With no url nothing is loaded, and the visible media view stays empty.
        if (url != null) {
            if (type == 2) {
                // The ImageLoader fetch that fills the view is separate from the bitmap fetch used
                // for saving.
                ImageLoader.load(this, url, detailImage);
            } else {
                // The panel is built with the same key, so its controls act on the same manager
                // entry.
                LiveControlPanel panel = new LiveControlPanel(this,"ImageDetailActivity");
                panel.setupTopBar();
                panel.setupBottomBar();
                panel.setupPlaybackControls();

                // The manager entry is shared by key, so it is reset before the new config and
                // orientation listener are applied.
                PlayerManager.get("ImageDetailActivity").reset();
                PlayerManager.get("ImageDetailActivity").setConfig(new VideoPlayerConfig(this,"ImageDetailActivity"));
                PlayerManager.get("ImageDetailActivity").setOnOrientationChangeListener(new OrientationChangeListener());

                PlayerManager.get("ImageDetailActivity").setFullScreenEnabled(true);
                PlayerManager.get("ImageDetailActivity").setCacheEnabled(true);
                // The view gets the same key used for the manager and panel, tying all three
                // together.
                player.setName("ImageDetailActivity");
                player.setUp(url);
                player.setControlPanel(panel);
                player.start();
            }
        }
    }
}
