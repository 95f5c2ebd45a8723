/*
 * Shows a password prompt over a full-screen, title-less activity. When the typed text matches the
 * PASSWORD extra, it broadcasts a launch request that carries the activity's other extras. Any
 * dismissal of the dialog finishes the activity, so Cancel, a tap outside and a successful submit
 * all end it. The Submit handler is replaced after show(), so an empty or wrong entry shows a
 * toast and keeps the dialog open.
 */
package com.altelin.app.filebrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.lib.AltelinSecureActivity;

public class PasswordDialog extends AltelinSecureActivity {
    private PasswordDialog mContext;
    private Bundle mExtras;
    private String fileURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        this.mContext = this;
        this.mExtras = getIntent().getExtras();
        this.fileURI = null;
        String class_type = "";
        String password = null;
        // Without extras, fileURI and password stay null. No typed text then equals the null
        // password, so only Cancel or dismissal can close the dialog.
        if (this.mExtras != null) {
            this.fileURI = this.mExtras.getString("CONTENT_ID");
            class_type = this.mExtras.getString("CLASS_TYPE");
            password = this.mExtras.getString("PASSWORD");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setCancelable(true);
        // CLASS_TYPE only picks the title wording: any value containing "assessment" gets the test
        // title, and a missing one gets the content title.
        if (class_type != null && class_type.contains("assessment")) {
            builder.setTitle("Please enter password to open the test");
        } else {
            builder.setTitle("Please enter password to open the content");
        }
        builder.setInverseBackgroundForced(true);
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View password_input = inflater.inflate(R.layout.password_input_layout, null);
        builder.setView(password_input);
        // Real handler is attached after show() so the dialog stays open on bad input
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        final String dialog_pwd_var = password;
        // Finishing on dismiss ties the activity's lifetime to the dialog, so the activity never
        // stays open without the prompt.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                PasswordDialog.this.finish();
            }
        });
        alert.show();
        final AlertDialog alertDialog = alert;
        // getButton returns the button only after show() has built the dialog, so this replacement
        // must follow show().
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String result = ((TextView) password_input.findViewById(R.id.password_input_layout_password)).getText().toString();
                if (result == null || result.equalsIgnoreCase("")) {
                    Toast.makeText(PasswordDialog.this.mContext, "Please enter your password", Toast.LENGTH_LONG).show();
                } else if (result.equalsIgnoreCase(dialog_pwd_var)) {
                    PasswordDialog.this.openFile(PasswordDialog.this.fileURI);
                    alertDialog.dismiss();
                    PasswordDialog.this.finish();
                } else {
                    Toast.makeText(PasswordDialog.this.mContext, "Invalid Password!", Toast.LENGTH_LONG).show();
                    ((TextView) password_input.findViewById(R.id.password_input_layout_password)).setText("");
                }
            }
        });
    }

    /**
     * Forwards every original extra, including CONTENT_ID and CLASS_TYPE, with HAS_PASSWORD set to
     * false. PASSWORD is removed after putExtras because that call copies it in.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
     * stopped state.
     */
    protected void openFile(String id) {
        Intent intent = new Intent();
        intent.setAction("com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE");
        intent.putExtra("HAS_PASSWORD", false);
        intent.putExtras(this.mExtras);
        intent.removeExtra("PASSWORD");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        this.mContext.sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
