/*
 * Shows a password prompt as a dialog over an otherwise empty full-screen activity. On a matching
 * entry it broadcasts a request for home works. The activity lasts only as long as the dialog,
 * because every dismissal finishes it. The Submit check runs from a View listener on the positive
 * button, while the builder's own listener is left empty.
 */
package com.altelin.common.app.settings;

import android.app.AlertDialog;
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

    private static final String PASSWORD = "<PASSWORD>";
    /**
     * Refers to this activity. It serves as the context for the builder and for toasts shown
     * inside listeners.
     */
    private PasswordDialog mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Window feature and flags are set before super.onCreate so they are in place before any
        // content exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        mContext = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Cancelable, so back closes the dialog, which in turn finishes the activity through the
        // dismiss listener.
        builder.setCancelable(true);
        builder.setInverseBackgroundForced(true);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View password_input = inflater.inflate(R.layout.password_input_layout, null);

        builder.setView(password_input);

        // The real handler is attached after show() so the dialog stays open on invalid input
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();

        // Ties the activity's lifetime to the dialog: Cancel, back and a correct password all
        // dismiss it, and each dismissal finishes the activity.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        alert.show();
        // getButton returns the button only once the dialog has been shown, so this listener can
        // be installed only after show().
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TextView password_input_dialog = (TextView) password_input
                                .findViewById(R.id.password_input_layout_password);
                        String givenPassword = password_input_dialog.getText().toString();
                        // Empty input gets a toast and returns without comparing or clearing
                        // anything.
                        if (givenPassword == null || givenPassword.equalsIgnoreCase("")) {
                            Toast.makeText(mContext, "Please enter your password", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The comparison ignores case. A match sends the broadcast and closes
                        // everything. A mismatch shows a message and leaves the dialog open.
                        if (givenPassword.equalsIgnoreCase(PASSWORD)) {
                            Intent passResponsesIntent = new Intent();
                            passResponsesIntent.setAction("com.b2c.cengage.com.altelin.get.homeworks");
                            passResponsesIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            sendBroadcast(passResponsesIntent);
                            // Dismissing also runs the dismiss listener, which calls finish too,
                            // so the activity ends by both paths.
                            alert.dismiss();
                            finish();
                        } else {
                            Toast.makeText(mContext, "Invalid Password!", Toast.LENGTH_LONG).show();
                            // Clears the field so the next attempt starts from an empty entry.
                            password_input_dialog.setText("");
                        }
                    }
                }
        );

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
