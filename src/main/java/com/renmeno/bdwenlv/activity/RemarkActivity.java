/*
 * Lets the user write a text comment for one article and submit it through ReportPresenter, using
 * the "artid" and "title" extras as the target and heading. A successful submit sets result 200
 * and closes. A failure shows the message in a dialog whose OK button also sets 200 and closes, so
 * the caller gets the same code either way. The article id and title are saved and restored under
 * the same keys as the extras.
 */
package com.renmeno.bdwenlv.activity;

import toast.ToastUtils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import immersive.ImmersiveUtil;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdviews.dialog.MyAlertDialog;
import com.selveno.bdviews.image.BaseImageView;
import com.renmeno.bdwenlv.R;

import app.circle.ReportPresenter;

public class RemarkActivity extends BaseActivity {
  private TextView titleView;
  private EditText remarkInput;
  private BaseImageView backButton;
  private TextView submitButton;

  private String articleId;
  private String title;

  /**
   * Created in initData; its callbacks decide the screen's result and when it closes.
   */
  ReportPresenter remarkPresenter;

  @Override
  public void initListener() {
  }

  @Override
  public void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      articleId = intent.getStringExtra("artid");
      title = intent.getStringExtra("title");
    }

    remarkPresenter = new ReportPresenter(this, this, new ReportPresenter.ReportView() {
      @Override
      public void onReported() {
        // 添加评论成功
        setResult(200);
        finish();
      }

      @Override
      public void error(int status, String msg) {
        // Shows the error message as received; the screen stays open until the dialog's OK is
        // pressed.
        new MyAlertDialog.AlertBuilder(RemarkActivity.this)
            .setTitle("提示")
            .setMessage(msg)
            .setPositiveButton("确定", new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                setResult(200);
                finish();
              }
            })
            .create()
            .show();
      }
    });


    // titleView comes from initView, so initView must run before initData.
    titleView.setText(title);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeScreen();
      }
    });

    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitRemark();
      }
    });
  }

  @Override
  public void initView() {
    setContentView(R.layout.activity_wl_remark);
    // 沉浸式模式
    ImmersiveUtil.setFullScreen(this);
    ImmersiveUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);

    titleView = findViewById(R.id.title);
    remarkInput = findViewById(R.id.remark_text);
    backButton = findViewById(R.id.back_btn);
    submitButton = findViewById(R.id.sub_btn);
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
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saved under the intent's key names so a recreated screen keeps its target article.
    outState.putString("artid", articleId);
    outState.putString("title", title);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    articleId = savedInstanceState.getString("artid");
    title = savedInstanceState.getString("title");
  }

  /**
   * Closes without setting a result, unlike both submit paths.
   */
  private void closeScreen() {
    finish();
  }

  private void submitRemark() {
    String content = remarkInput.getText().toString();
    // Only an exactly empty string is rejected; text made only of spaces is still submitted.
    if ("".equals(content)) {
      ToastUtils.show("评论内容不能为空");
      return;
    }
    remarkPresenter.submitReport(articleId, content);
  }
}
