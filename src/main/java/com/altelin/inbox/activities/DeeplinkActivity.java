package com.altelin.inbox.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.altelin.android.lib.utils.Log;
import com.altelin.lib.AltelinSecureActivity;

public class DeeplinkActivity extends AltelinSecureActivity {

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String deepLinkString = intent.getDataString();
        if (deepLinkString == null) {
            finish();
            return;
        }
        Log.d(deepLinkString , "deep link");
        // Expected form: <link>?<key>=<qr code>
        String split[] = deepLinkString.split("\\?");
        if (split.length < 2) {
            finish();
            return;
        }
       String qrCodeDeeplink[] = split[1].split("&")[0].split("\\=", 2);
        if (qrCodeDeeplink.length < 2 || qrCodeDeeplink[1].isEmpty()) {
            finish();
            return;
        }
       String assetQrCode = qrCodeDeeplink[1];

        Intent qrScannerIntent = new Intent();
        qrScannerIntent.setComponent(new ComponentName("com.b2c.cengage","com.altelin.ignitor.AssestQRScannerActivity"));
         qrScannerIntent.putExtra("QR_CODE" , assetQrCode);
        startActivity(qrScannerIntent);
          finish();
    }
}
