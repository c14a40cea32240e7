/*
 * Runs the screen for composing and publishing a post to a circle. It takes a title, body text and
 * either one video or several images, then submits them to a chosen circle. Opening the screen
 * reads the start type and optional circle id from the Intent, loads the circle list into the top
 * selector, and may launch a picker or image selector at once. Picked media return through
 * onActivityResult into the grid view. submit checks the input, uploads media through
 * FileUploader, and only then calls publish, which hands a ThemeSaveParam to ThemeSaver. The
 * loading dialog stays open across the upload and publish steps.
 */
package com.renmeno.bdwenlv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import login.LoginManager;
import toast.ToastUtils;
import immersive.ImmersiveUtil;
import c3.ContentCallback;
import c3.WebCallback;

import com.selveno.bdbase.activity.CheckLoginActivity;
import com.selveno.bdfiles.entity.Files;
import com.selveno.bdviews.loading.CenterLoadingDialog;
import com.selveno.fileselector.activity.ImageSelectActivity;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CircleDetail;
import com.renmeno.bdwenlv.views.DialogChoosePhoto;
import com.renmeno.bdwenlv.views.SendGridView;
import com.renmeno.bdwenlv.views.SendTopSelectView;

import router.AccountRouter;
import i6.MediaPicker;
import i6.MediaPickerFactory;
import i6.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import n6.UriUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import b3.AppConfig;
import r3.FileUploader;
import t7.ThemeSaveParam;
import app.circle.CircleListHelper;
import app.circle.ThemeSaver;

/**
 * 日志发布
 */
public class SendActivity extends CheckLoginActivity {

    /**
     * Read from the "startType" extra in initData; values 1 to 6 choose what dispatchStartType
     * opens, while 0 opens nothing, sets text type 1 in publish and forces the picture-only picker
     * options in the choose-photo dialog.
     */
    private int startType = 0; // 启动类型

    /**
     * Selection cap passed to the image selector for start types 4 and 6.
     */
    private final int maxCount = 9;

    private ImageView
            backView, // 返回按钮
            arrowView; // 箭头

    private EditText
            titleEdit,
            contentEdit; // 内容编辑框

    private TextView
            titleText, // 标题
            rightText; // 右上角文字按钮

    private RelativeLayout
            titleBody; // 标题容器

    private SendGridView gridView;
    private SendTopSelectView topSelectView; // 顶部圈子选择控件
    private CircleListHelper circleListHelper; // 圈子列表获取帮助类
    private ThemeSaver themeSaver; // 主题发布辅助类

    private CenterLoadingDialog loadingDialog; // loading 对话框
    /**
     * Only set from the "circleId" extra; start() never puts it, so it stays null unless the
     * launching Intent adds it, and then the first circle is selected.
     */
    private String circleId; // 上个页面传进的 id

    /**
     * Built on first use in showChoosePhotoDialog and reused afterwards, so its anonymous
     * callbacks read gridView and startType live on each tap.
     */
    DialogChoosePhoto choosePhotoDialog = null;

    /**
     * Created once from the factory when the activity is constructed; every call site still checks
     * it for null before picking.
     */
    private MediaPicker mediaPicker = MediaPickerFactory.getInstance().createPicker();

    /**
     * Safe to call before any loading has been shown, because the dialog is only built lazily in
     * showLoading.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The helper and its callback are created once; later calls only reload, so repeated calls
     * reuse the same listener.
     */
    private void setupCircleList() {
        if (circleListHelper == null) {
            circleListHelper = new CircleListHelper(this, new ContentCallback<List<CircleDetail>>() {
                @Override
                public void onLoaded(List<CircleDetail> data) {
                    // The selector gets the list even when it is null or empty, but selection and
                    // title are only set for a non-empty list.
                    topSelectView.setList(data);
                    if (data != null && data.size() != 0) {
                        // With no circle id the first circle is shown and selected.
                        if (TextUtils.isEmpty(circleId)) {
                            showCircleTitle(data.get(0));
                            topSelectView.setSelect(0);
                        } else {
                            // found stays false until a match, so each earlier iteration selects
                            // index 0; once a match sets it, later iterations leave the choice
                            // alone. For ids [a, b, c] and circleId "b", index 0 is set at i=0,
                            // then index 1 at i=1 and kept; with no match the result is index 0.
                            boolean found = false;

                            for (int i = 0; i < data.size(); i++) {
                                CircleDetail item = data.get(i);
                                if (circleId.equals(item.getId())) {
                                    found = true;
                                    showCircleTitle(item);
                                    topSelectView.setSelect(i);
                                }

                                if (!found) {
                                    showCircleTitle(data.get(0));
                                    topSelectView.setSelect(0);
                                }
                            }
                        }
                    }
                }

                @Override
                public void error(int code, String message) {
                    ToastUtils.show(message);
                }

                @Override
                public void finish() {

                }
            });
        }

        circleListHelper.loadCircles();
    }

    /**
     * Turns a file path into a Uri for the grid. From Android N the FileProvider authority is the
     * app's configured authority plus ".provider"; if getUriForFile throws, null is returned and
     * postImage or postVideo then ignore the result.
     */
    private Uri toUri(String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(this, AppConfig.getInstance().getAuthority() + ".provider", file);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Does nothing when logged out. Otherwise it builds the dialog once, refreshes its visibility
     * on later calls, and only shows it if it is not already showing.
     */
    private void showChoosePhotoDialog() {
        if (!LoginManager.getInstance(this).isLogin()) {
            return;
        }

        if (choosePhotoDialog == null) {
            choosePhotoDialog = new DialogChoosePhoto(this, true) {
                @Override
                public void onWriteLongWord() {

                }

                @Override
                public void onPickBySelect() {
                    // A remaining count of 0 means the grid is full, so the selector is not
                    // opened.
                    int remainCount = gridView.getRemainCount();
                    if (remainCount == 0) {
                        ToastUtils.show("已达到最大选择数");
                        return;
                    }
                    // The last argument is 1 when the grid already holds more than one item or the
                    // start type is 0, and 0 otherwise; the same test decides the camera mode in
                    // onPickByTake.
                    ImageSelectActivity.startSelect(SendActivity.this, remainCount, ((gridView.getFileList().size() > 1) || startType == 0) ? 1 : 0);
                }

                @Override
                public void onPickByTake() {

                    // With more than one item or start type 0 only pictures can be taken;
                    // otherwise the picker allows pictures or recordings, with 15 passed as its
                    // third argument.
                    if ((gridView.getFileList().size() > 1) || startType == 0) {

                        if(mediaPicker!=null) mediaPicker.pick(SendActivity.this, MediaType.PICTURE, 0);

                    } else {

                        if(mediaPicker!=null) mediaPicker.pick(SendActivity.this, MediaType.BOTH, 15);
                    }
                }

                @Override
                public void onCancel() {

                }
            };
        } else {
            choosePhotoDialog.updateVisibility();
        }
        if (!choosePhotoDialog.isShowing())
            choosePhotoDialog.show();
    }

    /**
     * Reuses one dialog and only swaps its message, so the video and image upload messages and
     * publish's empty message replace each other in place.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new CenterLoadingDialog.Builder(this).setMessage(msg).build();
        } else {
            loadingDialog.setMessage(msg);
        }

        loadingDialog.show();
    }

    /**
     * 启动
     *
     * @param startType 启动类型
     */
    public static void start(Context context, int startType) {
        Intent intent = new Intent(context, SendActivity.class);
        intent.putExtra("startType", startType);
        context.startActivity(intent);
    }

    /**
     * Reads startType, which initData fills from the Intent, so it only acts on the requested type
     * once initData has run. Types 1 to 3 open the media picker for pictures, recordings or both;
     * 4 and 6 open the image selector with maxCount and last argument 1 or 0; 5 opens it by type
     * 2. Any other value, including 0, opens nothing.
     */
    private void dispatchStartType() {
        switch (startType) {
            case 1:
                if(mediaPicker!=null) mediaPicker.pick(SendActivity.this, MediaType.PICTURE, 0);

                break;
            case 2:
                if(mediaPicker!=null) mediaPicker.pick(SendActivity.this, MediaType.RECORD, 15);
                break;

            case 3:
                if(mediaPicker!=null) mediaPicker.pick(SendActivity.this, MediaType.BOTH, 15);
                break;

            case 4:
                ImageSelectActivity.startSelect(SendActivity.this, maxCount, 1);

                break;

            case 5:

                ImageSelectActivity.startSelectByType(SendActivity.this, 2);

                break;

            case 6:
                ImageSelectActivity.startSelect(SendActivity.this, maxCount, 0);

                break;
        }
    }

    @Override
    public void initView() {
        ImmersiveUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);
        ImmersiveUtil.applyImmersive(this);
        setContentView(R.layout.activity_wl_send_layout);

        backView = findViewById(R.id.title_back);
        titleEdit = findViewById(R.id.s_edit_title);
        titleBody = findViewById(R.id.title_cbody);
        titleText = findViewById(R.id.title_content);
        arrowView = findViewById(R.id.title_arrow);
        rightText = findViewById(R.id.title_rtxt);
        contentEdit = findViewById(R.id.s_edit);
        gridView = findViewById(R.id.send_grid_view);
        topSelectView = findViewById(R.id.top_select);
    }

    @Override
    public void setSensorOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void initPage() {
        if (!LoginManager.getInstance(this).isLogin()) {
            gridView.setVisibility(View.INVISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            dispatchStartType();
        }
    }

    @Override
    public void initData() {
        // Missing extras give start type 0 and a null circle id.
        startType = getIntent().getIntExtra("startType", 0);
        circleId = getIntent().getStringExtra("circleId");

        // Cleared here; the circle name is filled when the circle list loads or the user picks a
        // circle.
        titleText.setText("");

        topSelectView.setListener(new SendTopSelectView.OnSelectListener() {
            @Override
            public void onSelect(CircleDetail item) {
                titleText.setText(item.getName());
                topSelectView.hide();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTopSelect();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        gridView.setListener(new SendGridView.OnAddClickListener() {
            @Override
            public void onAddClick() {
                showChoosePhotoDialog();
            }
        });

        // Circles are loaded even when logged out; the login redirect below is started after this
        // call.
        setupCircleList();

        if (!LoginManager.getInstance(this).isLogin()) {
            ToastUtils.show("");
            AccountRouter.startLogin(this);
        }
    }

    /**
     * Null Uris, such as a failed toUri, are dropped. The grid update is posted to the main
     * looper, so it runs on the UI thread after the current work.
     */
    private void postImage(Uri uri, boolean captured) {
        if (uri == null) return;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                gridView.addImage(uri, captured);
            }
        });
    }

    /**
     * Same as postImage but sets a single video with its cover in the grid.
     */
    private void postVideo(Uri uri, Uri cover, boolean captured) {
        if (uri == null) return;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                gridView.setVideo(uri, cover, captured);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // In this branch dataType 1 means the extras carry file path strings converted with toUri;
        // any other value means they carry Uri objects. A "type" of 0 means a picture, anything
        // else a video.
        if (requestCode == 37376) {
            if (resultCode == RESULT_OK) {
                Uri uri = null;
                Uri cover = null;
                int type = 0;

                if (data != null) {
                    int dataType = data.getIntExtra("dataType", 0);

                    type = data.getIntExtra("type", 0);
                    if (dataType == 1) {
                        String pathString = data.getStringExtra("uri");
                        String coverString = data.getStringExtra("cover");

                        if (pathString != null) {
                            uri = toUri(pathString);
                        }

                        if (coverString != null) {
                            cover = toUri(coverString);
                        }
                    } else {
                        uri = data.getParcelableExtra("uri");
                        cover = data.getParcelableExtra("cover");
                    }
                }

                // No usable Uri leaves the screen only when the grid is still empty, so a
                // cancelled first pick closes the page while an existing selection is kept.
                if (uri == null) {
                    if (!gridView.hasMedia()) {
                        finish();
                    }
                } else if (type == 0) {
                    postImage(uri, true);
                } else if (cover != null) {
                    postVideo(uri, cover, true);
                } else {
                    // A video without a supplied cover gets one from UriUtils.getVideoCover.
                    postVideo(uri, UriUtils.getVideoCover(this, uri), true);
                }
            } else if (!gridView.hasMedia()) {
                finish();
            }
        } else if (requestCode == 37888) {
            if (resultCode == RESULT_OK && null != data) {
                int type = data.getIntExtra("type", 0);

                if(type == 1) {
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra("image_selects");

                    gridView.addImages(uris);

                } else {
                    Uri videoUri = data.getParcelableExtra("image_selects");
                    Uri coverUri = data.getParcelableExtra("cover_selects");

                    gridView.setVideo(videoUri, coverUri, false);
                }
            } else if (!gridView.hasMedia()) {
                finish();
            }
        }
    }

    /**
     * Called only after uploads finish, or directly when there is no media. The saver is built
     * once; its finish callback closes the loading dialog, and on success the result is set to
     * RESULT_FIRST_USER and the screen closes.
     */
    public void publish(String title, String content, String image, String imageSizes, String videoUrl, String videoCover, String videoInfo) {
        showLoading("");
        if (themeSaver == null) {
            themeSaver = new ThemeSaver(this, new WebCallback() {
                @Override
                public void onSuccess() {
                    dismissLoading();
                    ToastUtils.show("");
                    setResult(RESULT_FIRST_USER);
                    SendActivity.this.finish();
                }

                @Override
                public void error(int errCode, String errMsg) {
                    ToastUtils.show(errMsg);
                }

                @Override
                public void finish() {
                    dismissLoading();
                }
            });
        }

        // This local circleId is the selector's current choice, not the Intent field; submit
        // returns early when there is no selection, so getSelect is non-null on that path.
        String circleId = topSelectView.getSelect().getId();
        ThemeSaveParam themePublish = new ThemeSaveParam();
        themePublish.setCircleId(circleId);
        themePublish.setTitle(title); // 主题标题
        themePublish.setContent(content); // 主题正文
        themePublish.setImages(image); // 多张图片 “，”隔开
        themePublish.setVideoUrl(videoUrl);
        themePublish.setVideoCover(videoCover);

        // Start type 0 sends text type 1; every other start type sends 0.
        themePublish.setTextType(startType == 0 ? 1 : 0);

        themePublish.setVideoInfo(videoInfo);

        themePublish.setImageSizes(imageSizes);

        themeSaver.saveTheme(themePublish);
    }

    private void showCircleTitle(CircleDetail data) {
        titleText.setText(data.getName());
    }

    /**
     * The arrow icon follows the selector: down while hidden, up while shown.
     */
    public void toggleTopSelect() {
        if (topSelectView.getVisibility() == View.VISIBLE) {
            topSelectView.hide();
            arrowView.setImageResource(R.drawable.asdk_ic_down_black);

        } else {
            topSelectView.show();
            arrowView.setImageResource(R.drawable.asdk_ic_up_black);
        }
    }

    /**
     * Requires a selected circle, non-empty trimmed content and at least one grid item, showing a
     * toast and returning otherwise. A single item of type 1 is uploaded as video, a single item
     * of type 2 is published without media, and any other list goes through the image upload path.
     */
    public void submit() {

        if (topSelectView.getSelect() == null) {
            ToastUtils.show("");
            return;
        }
        final String title = titleEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("");
            return;
        }

        final List<SendGridView.MediaItem> fileList = gridView.getFileList();
        if (fileList.size() == 0) {
            ToastUtils.show("");
            return;
        }


        // count marks the video and cover uploads as done; whichever callback finds both flags set
        // calls publish.
        if (fileList.size() == 1 && fileList.get(0).type == 1) {
            final Uri uri = fileList.get(0).uri;
            final Uri coverUri = fileList.get(0).thumbnail;
            final boolean flipFlag = fileList.get(0).captured;
            if (uri == null) {
                // 视频地址为空
                publish(title, content, null, null, null, null, null);
                return;
            }
            showLoading("正在上传视频...");
            // 上传完成标记：[0] 视频，[1] 封面
            final int[] count = new int[]{0, 0};
            final String[] videoArr = new String[]{null, null};
            final String[] videoInfoArr = new String[1];
            FileUploader.upload(uri, SendActivity.this, new FileUploader.UploadCallback() {
                @Override
                public void callback(Files file) {
                    count[0] = 1;
                    videoArr[0] = file.getUrl();
                    videoInfoArr[0] = file.getVideoMsg();
                    // For captured video, landscape sizes are swapped to portrait in the video
                    // info, so width 1920 and height 1080 become width 1080 and height 1920; if
                    // the JSON cannot be parsed the original info is kept.
                    if (flipFlag) {
                        try {
                            JSONObject object = new JSONObject(file.getVideoMsg());
                            int videoWidth = object.getInt("width");
                            int videoHeight = object.getInt("height");
                            if (videoWidth > videoHeight) {
                                object.put("width", videoHeight);
                                object.put("height", videoWidth);
                            }
                            videoInfoArr[0] = object.toString();
                        } catch (JSONException ignore) {
                        }
                    }
                    if (count[0] == 1 && count[1] == 1) {
                        // If no uploaded cover URL exists yet, the cover comes from the video
                        // upload's getMcover.
                        publish(title, content, null, null, videoArr[0], videoArr[1] == null ? file.getMcover() : videoArr[1], videoInfoArr[0]);
                    }
                }

                @Override
                public void error(int code, String tip) {
                    // A video upload error only shows the tip and closes loading; publish is not
                    // called.
                    ToastUtils.show(tip);
                    dismissLoading();
                }
            });
            // A missing cover, or one that is the same Uri object as the video, is marked done
            // without a second upload.
            if (coverUri == null || coverUri == uri) {
                count[1] = 1;
            } else {
                FileUploader.upload(coverUri, SendActivity.this, new FileUploader.UploadCallback() {
                    @Override
                    public void callback(Files file) {
                        count[1] = 1;
                        videoArr[1] = file.getUrl();
                        if (count[0] == 1 && count[1] == 1) {
                            publish(title, content, null, null, videoArr[0], videoArr[1], videoInfoArr[0]);
                        }
                    }

                    @Override
                    public void error(int code, String tip) {
                        ToastUtils.show(tip);
                        // A failed cover upload still counts as done, so the post is published
                        // with a null cover URL instead of waiting.
                        count[1] = 1;
                        if (count[0] == 1 && count[1] == 1) {
                            publish(title, content, null, null, videoArr[0], videoArr[1], videoInfoArr[0]);
                        }
                    }
                });

            }

        } else if (fileList.size() == 1 && fileList.get(0).type == 2) {
            publish(title, content, null, null, null, null, null);

        } else {

            showLoading("正在上传图片...");
            // count starts at 0 and is raised both for skipped items and for finished uploads, so
            // publish runs once it reaches the list size. For three items where one has a null
            // Uri, the skip makes it 1 and the two uploads make it 3.
            int[] count = new int[]{0};
            StringBuilder stringBuilder = new StringBuilder();
            JSONArray sizeArray = new JSONArray();

            for (SendGridView.MediaItem data : fileList) {
                // Only items of type 0 with a Uri are uploaded; others are counted as done without
                // upload.
                if (data.type != 0 || data.uri == null) {
                    count[0]++;
                    continue;
                }

                FileUploader.upload(data.uri, SendActivity.this, new FileUploader.UploadCallback() {
                    @Override
                    public void callback(Files file) {
                        // URLs and their size objects are appended in the order callbacks arrive,
                        // so each index in sizeArray matches the same position in the URL list.
                        stringBuilder.append(",").append(file.getUrl());
                        JSONObject obj = new JSONObject();
                        try {
                            int width = file.getImgWidth();
                            int height = file.getImgHeight();
                            // Captured landscape images have width and height swapped, as with
                            // captured video.
                            if (data.captured && width > height) {
                                obj.put("width", height);
                                obj.put("height", width);
                            } else {
                                obj.put("width", width);
                                obj.put("height", height);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sizeArray.put(obj);
                        if (++count[0] == fileList.size()) {
                            // 将 stringBuilder String 中的第一个字符是 ','，在这里我们要删除
                            publish(title, content, stringBuilder.substring(1), sizeArray.toString(), null, null, null);
                        }
                    }

                    @Override
                    public void error(int code, String tip) {
                        // A failed image upload only shows the tip and closes loading; the count
                        // is not raised, so publish is not called.
                        ToastUtils.show(tip);
                        dismissLoading();
                    }
                });
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (!LoginManager.getInstance(this).isLogin()) {
            finish();
        }
    }
}
