/*
 * Full-screen login form taking a school id and password. The login button reads both fields when
 * clicked and passes them to NewSignInManager.loginUserWithSchoolId only when neither is empty,
 * otherwise it shows a toast. The forgot-password button opens the store's reset link in an
 * external viewer when the store is active and the link is not empty.
 */
package com.altelin.ignitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.altelin.android.constants.Constants;

public class SchoolIDLoginActivity extends AppCompatActivity {

    private EditText schoolIdET, passwordET;
    private String schoolId, password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, since they
        // must be in place before the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_idlogin);

        findViewById(R.id.fab_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                schoolId = schoolIdET.getText().toString();
                password = passwordET.getText().toString();
                if (!schoolId.isEmpty() && !password.isEmpty()) {
                    NewSignInManager.loginUserWithSchoolId(SchoolIDLoginActivity.this, schoolId, password);
                } else {
                    Toast.makeText(SchoolIDLoginActivity.this, "Please fill all fields to continue.", Toast.LENGTH_SHORT).show();
                }


            }
        });


        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when the store is inactive or its link is empty.
                if (Constants.store.isActive()) {
                    String forgot_link = Constants.store.getForgotPasswordUrlLink();
                    if (!forgot_link.equals("")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(forgot_link));
                        startActivity(browserIntent);
                    }
                }


            }
        });

        // The fields are looked up after the listeners are set; this works because the listeners
        // read them only on click, after onCreate has returned.
        schoolIdET = (EditText) findViewById(R.id.school_id);
        passwordET = (EditText) findViewById(R.id.school_id_password);
    }
}
