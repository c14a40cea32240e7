/*
 * Bottom dialog with four buttons: pick from the album, take a photo, write long text, and cancel.
 * Each button calls an abstract hook that a subclass supplies, then cancels the dialog. Which
 * buttons show depends on the hideLongWord flag and on login state, applied by updateVisibility
 * when onCreate binds the views.
 */
package com.renmeno.bdwenlv.views;

import login.LoginManager;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.selveno.bdviews.dialog.BaseDialog;
import com.renmeno.bdwenlv.R;

public abstract class DialogChoosePhoto extends BaseDialog implements View.OnClickListener {

    public abstract void onPickBySelect(); // 👉 从相册选择图片
    public abstract void onPickByTake();   // 📷 拍照上传
    public abstract void onWriteLongWord(); // 🖋️ 编写长文
    public abstract void onCancel();        // 🚫 取消

    /**
     * Only updateVisibility reads this flag, so a change made after creation takes effect on the
     * next updateVisibility call.
     */
    public boolean hideLongWord = false;      // 是否隐藏“编写长文”按钮

    public View pickBySelectButton;
    public View pickByTakeButton;
    public View writeLongWordButton;
    public View cancelButton;

    public DialogChoosePhoto(Context context) {
        super(context);
    }

    public DialogChoosePhoto(Context context, boolean hideLongWord) {
        super(context);
        this.hideLongWord = hideLongWord;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wl_send_cricle_dialog);

        pickByTakeButton = findViewById(R.id.btnPickByTake);
        pickBySelectButton = findViewById(R.id.btnPickBySelect);
        writeLongWordButton = findViewById(R.id.btnWriteLongWord);
        cancelButton = findViewById(R.id.btnCancel);

        updateVisibility(); // 初始化时更新显示内容

        // 绑定点击事件
        pickBySelectButton.setOnClickListener(this);
        pickByTakeButton.setOnClickListener(this);
        writeLongWordButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setupWindow(true, Gravity.BOTTOM); // 底部弹出
    }

    /**
     * 根据状态更新按钮显示
     */
    public void updateVisibility() {
        // 是否显示“编写长文”按钮
        if (hideLongWord) {
            writeLongWordButton.setVisibility(View.GONE);
        } else {
            writeLongWordButton.setVisibility(View.VISIBLE);
        }

        // 如果没有登录，则隐藏“拍照”和“相册”上传按钮
        if (!LoginManager.getInstance(getContext()).isLoggedIn()) {
            pickByTakeButton.setVisibility(View.GONE);
            pickBySelectButton.setVisibility(View.GONE);
        } else {
            pickByTakeButton.setVisibility(View.VISIBLE);
            pickBySelectButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The hook runs before cancel, so it executes while the dialog is still showing; any id
        // not listed is ignored.
        int id = v.getId();
        if (id == R.id.btnPickBySelect) {
            onPickBySelect();
            cancel(); // 关闭弹窗
        } else if (id == R.id.btnPickByTake) {
            onPickByTake();
            cancel();
        } else if (id == R.id.btnWriteLongWord) {
            onWriteLongWord();
            cancel();
        } else if (id == R.id.btnCancel) {
            onCancel();
            cancel();
        }
    }
}
