/*
 * Shows a card holder's name, number and photo taken from intent extras. It also opens two web
 * pages on the configured host through AccountRouter: the supplement page from the info button and
 * the application detail from the card itself.
 */
package com.selveno.xsd.activity;

import imageloader.ImageLoader;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b3.AppConfig;

import immersive.ImmersiveUtil;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdviews.image.BaseImageView;
import com.selveno.bdviews.image.CircleImageView;
import com.selveno.xsd.R$id;
import com.selveno.xsd.R$layout;

import router.AccountRouter;

public class CertedActivity extends BaseActivity implements View.OnClickListener {
    public BaseImageView closeButton;
    public RelativeLayout cardContainer;
    public TextView nameText;
    public TextView cardNumText;
    public CircleImageView photoView;
    public TextView infoButton;
    /**
     * Both URLs are built once, when the activity object is created, from AppConfig's host at that
     * moment.
     */
    public final String supplyUrl = "https://" + AppConfig.getInstance().getHost() + "/pages/xsdfront/#/pages/pageU/supply";
    public final String applyDetailUrl = "https://" + AppConfig.getInstance().getHost() + "/pages/xsdfront/#/pages/apply/applydetail";



    @Override
    public void initData() {
        Intent intent = getIntent();
        // Without an intent nothing is displayed, but the click listeners below are still
        // attached.
        if (intent != null) {
            String name = intent.getStringExtra("name");
            String cardNum = intent.getStringExtra("cardNum");
            String photo = intent.getStringExtra("photo");
            // A missing name or number extra becomes empty text rather than null. The photo extra
            // goes to ImageLoader unchanged, even when it is absent.
            nameText.setText(name == null ? "" : name);
            cardNumText.setText(cardNum == null ? "" : cardNum);
            ImageLoader.load(this,photo,photoView);
        }

        closeButton.setOnClickListener(this);
        cardContainer.setOnClickListener(this);
        infoButton.setOnClickListener(this);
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
        setContentView(R$layout.activity_certed);
        ImmersiveUtil.setImmersive(this);
        ImmersiveUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);
        closeButton = findViewById(R$id.close_btn);
        cardContainer = findViewById(R$id.card_container);
        nameText = findViewById(R$id.name);
        cardNumText = findViewById(R$id.card_num);
        photoView = findViewById(R$id.photo);
        infoButton = findViewById(R$id.info_btn);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only these three ids are handled, and clicks on any other view fall through with no
        // effect.
        if (id == R$id.close_btn) {
            finish();
        } else if (id == R$id.info_btn) {
            AccountRouter.navigate(supplyUrl,this);
        } else if (id == R$id.card_container) {
            AccountRouter.navigate(applyDetailUrl,this);
        }
    }

    @Override
    public void initListener() {

    }
}
