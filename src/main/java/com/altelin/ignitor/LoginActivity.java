package com.altelin.ignitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * The legacy sign-in screen (SignUpActivity and AltelinSettings open it): user id or e-mail and
 * password, checked by SignInManager, which goes on to RegisterPowerchip; a link to SignUpActivity.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText mEmailView, mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // SignInManager marks a wrong entry on these two by their ids, R.id.email and R.id.password.
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_up_screen).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                SignInManager.performEmailPasswordSignIn(this, mEmailView, mPasswordView);
                break;
            case R.id.sign_up_screen:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
        }
    }
}
