package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altelin.common.app.assessment.R;

/**
 * Asks for the Altelin ID of the student taking a test (userId), or for the paper's password
 * (password, shown by the caller when needed); the caller sets what the buttons do.
 */
public class LoginPageDialog extends Dialog {

    public TextView header;
    public Button login;
    public Button loginCancel;
    public EditText userId;
    public EditText password;

    public LoginPageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_page_dialog);
        header = (TextView) findViewById(R.id.login_page_header);
        login = (Button) findViewById(R.id.login_page_login);
        loginCancel = (Button) findViewById(R.id.login_page_cancel);
        userId = (EditText) findViewById(R.id.login_page_user_id);
        password = (EditText) findViewById(R.id.login_page_test_id);
    }
}
