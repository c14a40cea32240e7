/*
 * Title bar for the circle screen with a back button and a publish button. Back is passed to an
 * optional OnBackListener. Publish first checks login: without it the user gets a toast and is
 * sent to the login screen. After login, a photo-choice dialog opens; it is built once and reused.
 * Each of its three options opens SendActivity with its own start type, through the
 * activity-result launcher when one is set and through SendActivity.start otherwise.
 */
package com.renmeno.bdwenlv.views;

import toast.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;

import login.LoginManager;

import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.activity.SendActivity;

import router.AccountRouter;

/**
 * @des 圈子 标题
 */
public class CircleTitleView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept from construction and used for the login check, the dialog and the SendActivity
     * intents.
     */
    private Context context;

    private ImageView backButton;
    private TextView titleText;
    private ImageView pubButton;
    private OnBackListener listener;

    /**
     * Built on the first publish tap and reused afterwards.
     */
    private DialogChoosePhoto photoDialog = null;

    private ActivityResultLauncher<Intent> launcher;

    public CircleTitleView(Context context) {
        this(context, null);
    }

    public CircleTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CircleTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every constructor chains down to this one, so the layout is inflated and the listeners
        // are wired once per instance.
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        // Inflating with this as the root adds the title layout as children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_circle_title_wl, this);
        //找到控件
        backButton = findViewById(R.id.circle_back);
        titleText = findViewById(R.id.circle_title);
        pubButton = findViewById(R.id.circle_pub);

        //点击事件
        backButton.setOnClickListener(this);
        pubButton.setOnClickListener(this);
    }

    public void setActivityResultLauncher(ActivityResultLauncher<Intent> launcher) {
        // The launcher is read when an option is tapped, so it can be set even after the dialog
        // exists; null means SendActivity.start is used.
        this.launcher = launcher;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public interface OnBackListener {
        void onBack();
    }
    public void setListener(OnBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the bound views.
        if (view == backButton) {
            // With no listener set, a back tap does nothing.
            if (listener != null) {
                listener.onBack();
            }
        } else if (view == pubButton) {
            showPublishDialog();
        }
    }

    /**
     * 显示 发布 dialog
     */
    public void showPublishDialog(){
        //校验是否登录
        if(!LoginManager.getInstance(context).isLogin()){
            // Without a login the user is sent to the login screen and no dialog is built or
            // shown.
            ToastUtils.show("请先登录");
            AccountRouter.toLogin(context);
            return;
        }

        if (photoDialog == null) {
            photoDialog = new DialogChoosePhoto(context) {
                @Override
                public void onWriteLongWord() {
                    // With a launcher the result goes to its registered callback; otherwise start
                    // opens the screen with the same start type.
                    if(launcher != null){
                        Intent intent = new Intent(context, SendActivity.class);
                        // The extra and the start argument must carry the same start type for each
                        // option.
                        intent.putExtra("startType", 0);
                        launcher.launch(intent);
                    }else{
                        SendActivity.start(context, 0);
                    }
                }
                @Override
                public void onPickByTake() {
                    if(launcher != null){
                        Intent intent = new Intent(context, SendActivity.class);
                        // Start type 3 belongs to the take-photo option.
                        intent.putExtra("startType", 3);
                        launcher.launch(intent);
                    }else {
                        SendActivity.start(context, 3);
                    }
                }
                @Override
                public void onPickBySelect() {
                    if(launcher != null){
                        Intent intent = new Intent(context, SendActivity.class);
                        // Start type 6 belongs to the pick-from-gallery option.
                        intent.putExtra("startType", 6);
                        launcher.launch(intent);
                    }else {
                        SendActivity.start(context, 6);
                    }
                }
                @Override
                public void onCancel() {}
            };
        }else {
            // An existing dialog is not rebuilt; updateVisibility is called on it instead.
            photoDialog.updateVisibility();
        }

        // The dialog is shown only when it is not already showing, so repeated taps do not call
        // show again.
        if (!photoDialog.isShowing()) {
            photoDialog.show();
        }
    }

}
