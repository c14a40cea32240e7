/*
 * Shows a list of images in a SimpleImageBanner, opened at a given page. Callers start it through
 * launch(), which packs the "list" and "position" extras that initData reads back, and any click
 * on the back button closes it.
 */
package com.renmeno.bdwenlv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;

import immersive.ImmersiveUtil;

import com.selveno.bdbase.activity.BaseActivity;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.views.SimpleImageBanner;

import java.util.ArrayList;

public class ImageWatchActivity extends BaseActivity implements View.OnClickListener {

  ArrayList<String> imageList;
  int position;

  ImageView backButton;
  SimpleImageBanner banner;

  /**
   * Starts the viewer from any context; the extra keys here must match those read in initData.
   */
  public static void launch(Context context, ArrayList<String> images, int position) {
    Intent intent = new Intent(context, ImageWatchActivity.class);
    intent.putExtra("list", images);
    intent.putExtra("position", position);
    context.startActivity(intent);
  }

  @Override
  public void initListener() {
  }

  @Override
  public void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      imageList = intent.getStringArrayListExtra("list");
      // The position defaults to the first image when the extra is absent.
      position = intent.getIntExtra("position", 0);
    } else {
      finish();
    }
    // 设置图片banner
    banner.setImagesWithPage(imageList, position, true);
    backButton.setOnClickListener(this);
  }

  @Override
  public void initView() {
    ImmersiveUtil.setStatusBarColor(this, com.selveno.tools.R.color.trans_0);
    ImmersiveUtil.setTranslucent(this);
    setContentView(R.layout.activity_wl_image_watch);

    banner = findViewById(R.id.image_view_pager);
    backButton = findViewById(R.id.back);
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
  public void onClick(View v) {
    // Only the back button registers this listener, so any click that arrives here closes the
    // viewer.
    finish();
  }
}
