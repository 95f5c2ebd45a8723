package com.altelin.android.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Opens content that another app shows ("thirdparty" items). The item's extras JSON names the app
 * ("package_name", optionally "class_name") and may carry a "url" to open in it.
 */
public class ThirdPartyContentLauncher {

    public static void launch(Context context, String extras) {
        Intent intent = null;
        try {
            JSONObject json = new JSONObject(extras);
            String packageName = json.optString("package_name", "");
            String className = json.optString("class_name", "");
            String url = json.optString("url", "");
            if (!className.isEmpty()) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(packageName, className));
            } else if (!packageName.isEmpty()) {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            if (!url.isEmpty()) {
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    if (!packageName.isEmpty()) {
                        intent.setPackage(packageName);
                    }
                } else {
                    intent.setAction(Intent.ACTION_VIEW);
                }
                intent.setData(Uri.parse(url));
            }
        } catch (Exception e) {
            Log.e("ThirdPartyContentLauncher", "bad extras: " + extras);
        }
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "The application for this content is not installed", Toast.LENGTH_LONG).show();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
