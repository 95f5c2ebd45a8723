/*
 * Collects a name, a grade and a mobile number in a full-screen form and passes them to
 * NewSignInManager.setUserDetails. The "mode" intent extra decides which fields are visible. In
 * mode 0 the button's first valid tap switches to mode 1 and clicks the button again, so the
 * details are submitted in the same tap.
 */
package com.altelin.ignitor;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;

public class GradeSelectionActivity extends AppCompatActivity {

    private FloatingActionButton nextBtn;
    private EditText name;
    private String loginId;
    private EditText password;
    private EditText confirmPassword;
    private AppCompatSpinner grade;
    private EditText mobile;

    /**
     * 0 is the first step and 1 submits; the click handler handles no other value.
     */
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_selection);

        mode = getIntent().getIntExtra("mode", 0);
        loginId = getIntent().getStringExtra("login_id");

        name = (EditText) findViewById(R.id.name);
        password = (EditText) findViewById(R.id.set_password);
        confirmPassword = (EditText) findViewById(R.id.verify_password);
        mobile = (EditText) findViewById(R.id.mobile);
        grade = (AppCompatSpinner) findViewById(R.id.select_grade);
        // Mode 0 shows the mobile field and shows the password fields only for builds other than
        // the three listed; other modes hide the password fields and leave the mobile field as the
        // layout sets it.
        if (mode == 0) {
            mobile.setVisibility(View.VISIBLE);
            if (Constants.BUILD_NAME == BuildName.GENERIC || Constants.BUILD_NAME == BuildName.CENGAGE || Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
                password.setVisibility(View.GONE);
                confirmPassword.setVisibility(View.GONE);
            } else {
                password.setVisibility(View.VISIBLE);
                confirmPassword.setVisibility(View.VISIBLE);
            }
        } else {
            password.setVisibility(View.GONE);
            confirmPassword.setVisibility(View.GONE);
        }

        nextBtn = (FloatingActionButton) findViewById(R.id.fab_login);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String nameValue = name.getText().toString();
                // The spinner's "Grade" entry acts as the placeholder and is compared without
                // case.
                String gradeValue = grade.getSelectedItem().toString();

                if (nameValue.isEmpty()) {
                    Toast.makeText(GradeSelectionActivity.this, "Please fill your name", Toast.LENGTH_SHORT).show();
                } else if (gradeValue.equalsIgnoreCase("Grade")) {
                    Toast.makeText(GradeSelectionActivity.this, "Please select a grade", Toast.LENGTH_SHORT).show();
                } else {
                    switch (mode) {
                        case 0:
                            // performClick runs onClick again with mode 1, which checks the name
                            // and grade a second time and then submits.
                            mode = 1;
                            nextBtn.performClick();
                            break;
                        case 1:
                            // The mobile value is not checked and may be empty.
                            String mobileValue = mobile.getText().toString();

                            NewSignInManager.setUserDetails(GradeSelectionActivity.this, nameValue, mobileValue, gradeValue, "1");

                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns false for null or empty input, and otherwise matches the input against Android's
     * email address pattern.
     */
    private static boolean isValidEmail(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
