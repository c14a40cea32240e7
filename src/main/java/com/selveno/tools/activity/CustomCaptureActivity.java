package com.selveno.tools.activity;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The app's QR and bar code scanner (zxing's capture screen), titled with what the scan is for (the
 * "UsageStrKey" extra of the scan options).
 */
public class CustomCaptureActivity extends CaptureActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String usage = getIntent().getStringExtra("UsageStrKey");
        if (usage != null) {
            setTitle(usage);
        }
    }
}
