/*
 * Reads every value from the launching intent's extras. initData puts them on screen, and submit
 * sends those same extras to CertPresenter, not the text of the views. The presenter is built on
 * the first submit and then reused. On success its WebCallback opens CertedActivity with the name,
 * card number and front image and closes this screen. A failure only shows the server's message,
 * so the user can submit again.
 */
package com.selveno.xsd.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c3.WebCallback;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.xsd.R$id;
import com.selveno.xsd.R$layout;
import com.selveno.xsd.presenter.CertPresenter;

import imageloader.ImageLoader;

import toast.ToastUtils;

/**
 * Shows what the ID card scan read (name, sex, number and both uploaded sides) for the user to check.
 * Submit sends it for certification and, once the server accepts it, opens the certified identity;
 * cancel goes back to scan again.
 */
public class CheckActivity extends BaseActivity implements View.OnClickListener {
    public TextView nameText;
    public TextView sexText;
    public TextView cardNumText;
    public ImageView frontImage;
    public ImageView backImage;
    public TextView cancelButton;
    public TextView submitButton;
    /**
     * Null until the first tap on submit.
     */
    public CertPresenter presenter;

    @Override
    public void initView() {
        setContentView(R$layout.activity_check);
        nameText = findViewById(R$id.name);
        sexText = findViewById(R$id.sex);
        cardNumText = findViewById(R$id.card_num);
        frontImage = findViewById(R$id.front_upload);
        backImage = findViewById(R$id.back_upload);
        cancelButton = findViewById(R$id.cancel);
        submitButton = findViewById(R$id.submit_btn);
    }

    @Override
    public void initListener() {
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        nameText.setText(intent.getStringExtra("name"));
        // Only 1 (woman, in CertApi's terms) picks the first label; any other value, including the
        // default 0 of a missing extra, picks the second.
        sexText.setText(intent.getIntExtra("sex", 0) == 1 ? "女" : "男");
        cardNumText.setText(intent.getStringExtra("cardNum"));
        ImageLoader.load(this, intent.getStringExtra("front"), frontImage);
        ImageLoader.load(this, intent.getStringExtra("back"), backImage);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == submitButton) {
            submit();
        }
    }

    private void submit() {
        Intent intent = getIntent();
        // Built once, so later taps reuse the same presenter and callback; each tap still sends a
        // new request.
        if (presenter == null) {
            presenter = new CertPresenter(this, this, new WebCallback() {
                @Override
                public void onSuccess() {
                    Intent certed = new Intent(CheckActivity.this, CertedActivity.class);
                    certed.putExtra("name", intent.getStringExtra("name"));
                    certed.putExtra("cardNum", intent.getStringExtra("cardNum"));
                    // The front side's URL also serves as the photo on the certified screen.
                    certed.putExtra("photo", intent.getStringExtra("front"));
                    startActivity(certed);
                    // Qualified with CheckActivity.this because a bare finish() here would call
                    // the callback's own finish method.
                    CheckActivity.this.finish();
                }

                @Override
                public void error(int code, String msg) {
                    ToastUtils.show(msg);
                }

                @Override
                public void finish() {
                }
            });
        }
        presenter.submit(intent.getStringExtra("name"), intent.getStringExtra("cardNum"),
                intent.getIntExtra("sex", 0), intent.getStringExtra("front"), intent.getStringExtra("back"));
    }
}
