/*
 * Full-screen support page with a back button, a contact name and email picked per build, and a
 * FAQ WebView that loads a bundled HTML asset. Tapping the email label opens a chooser for a send
 * intent addressed to the shown text. Only one build case makes the FAQ section visible.
 */
package com.altelin.ignitor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;

public class SupportActivity extends AppCompatActivity {

    TextView contactName;

    TextView contactMail;

    TextView extrasHeading;
    WebView extrasWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which is why it comes ahead of super.onCreate and the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        contactName = (TextView)findViewById(R.id.contact_name);
        contactMail = (TextView)findViewById(R.id.contact_email);
        extrasHeading = (TextView)findViewById(R.id.extras_heading);
        extrasWebview = (WebView)findViewById(R.id.extra_text_webview);
        extrasWebview.getSettings().setJavaScriptEnabled(true);
        // The FAQ asset is loaded for every build; the switch below decides whether it is shown.
        extrasWebview.loadUrl("file:///android_asset/faq.html");
        contactMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
// The intent does not have a URI, so declare a MIME type
                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients. The address is read from the label at
                // tap time, so it is whatever the switch set.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                         contactMail.getText().toString()
                });

                // The chooser lets the user pick a mail app on each tap; its title is empty.
                SupportActivity.this.startActivity(Intent.createChooser(emailIntent, ""));
            }
        });
        BuildName buildName = Constants.BUILD_NAME;
        // Builds not listed here keep whatever contact text the layout defines.
        switch (buildName) {
            case NIIT :
                contactName.setText("Nguru");
                contactMail.setText(Constants.store.getEmail());
                break;

            case ORIENT_BLACK_SWAN:
                contactName.setText("Orient BlackSwan");
                contactMail.setText(Constants.store.getEmail());
                extrasHeading.setText("FAQs");
                extrasWebview.setVisibility(View.VISIBLE);
                break;

            case MSG:
                contactName.setText("myStudygear");
                contactMail.setText(Constants.store.getEmail());
                break;

            default:
                break;
        }
    }
}
