/*
 * Runs the sign-up screen. Form fields are checked as the user types and again on submit, and the
 * form is then posted by SignupAsyncTask on a background thread; when the server reports success,
 * SignInManager signs the user in with the entered email and password. Google sign-in is a second
 * route: GoogleApiClient builds the sign-in intent, and its result is passed to SignInManager in
 * onActivityResult. An OTP dialog verifies a one-time code or asks for it to be resent through the
 * OtpVerify and ResendOtp tasks. Those tasks and the network helpers share the EditText fields and
 * the error and flag fields with the UI thread, and the helpers read them from worker threads.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.NetworkUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult in initiateGoogleSignIn and matched in
     * onActivityResult, so only the Google sign-in result reaches SignInManager.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * mOtp is assigned only when showOtpDialog builds the dialog, so sendOtpForVerification needs
     * that dialog to have been shown first.
     */
    private EditText mName, mEmail, mPassword, mConfirmPassword,
            mInstitute, mCourse, mOtp;
    private Button mSubmitButton, mCancelButton;
    private TextView loginScreen, mHaveOtp, wrongOtp;
    private ProgressDialog progressDialog;
    private Dialog otpDialog;
    /**
     * Written by resendOtpForVerification on a worker thread and read in ResendOtp.onPostExecute.
     * It is never cleared, so a response that fails to parse leaves the message from an earlier
     * call, or null if there was none.
     */
    private String resendOtpErrorStr;
    /**
     * Stays true unless signupMethod parsed a response that holds a "success" key. SignupAsyncTask
     * reads it to tell a failed request apart from a refusal by the server.
     */
    private boolean signupRequestFailed;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this call
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Asks for the email and an ID token issued for the client id in server_client_id, so the
        // result handed to SignInManager carries both.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .build();
        // This client is not connected anywhere in this class. It is used only to build the
        // sign-in intent.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        init();
    }

    /**
     * Finds the views and sends every click to this activity's onClick. It hides the institute and
     * course fields for one build and attaches the live password validators.
     */
    private void init() {
        mName = (EditText) findViewById(R.id.name_edit);
        mEmail = (EditText) findViewById(R.id.email_edit);
        mPassword = (EditText) findViewById(R.id.password_edit);
        mConfirmPassword = (EditText) findViewById(R.id.confirm_password_edit);
        mInstitute = (EditText) findViewById(R.id.institute_edit);
        mCourse = (EditText) findViewById(R.id.course_edit);
        mSubmitButton = (Button) findViewById(R.id.signup_button);
        mSubmitButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.signup_cancel_button);
        mCancelButton.setOnClickListener(this);
        loginScreen = (TextView) findViewById(R.id.sign_in_screen);
        loginScreen.setOnClickListener(this);

        mHaveOtp = (TextView) findViewById(R.id.have_otp);
        mHaveOtp.setOnClickListener(this);
        mHaveOtp.setVisibility(View.GONE);

        // The two fields are only hidden. signupMethod still reads and sends their text, which is
        // normally empty in this build.
        if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
            mInstitute.setVisibility(View.GONE);
            mCourse.setVisibility(View.GONE);
        }

        findViewById(R.id.google_sign_in_button).setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing request! Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                String pwd = mPassword.getText().toString();
                // Each lookahead demands one uppercase letter, one lowercase letter, one digit and
                // one of the listed symbols, and .{8,} demands at least 8 characters. For example
                // "Abcdef1!" matches, while "abcdef1!" fails because it has no uppercase letter.
                String passwordPattern = "^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$";
                if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
                    // An empty field also fails the pattern, so clearing the password shows the
                    // error instead of removing it.
                    if (!(pwd.matches(passwordPattern))) {
                        mPassword.setError("Password must contain at least 1 Uppercase, 1 Lowercase, 1 Numeric and 1 Special Character");
                    } else if (!pwd.isEmpty()) {
                        mPassword.setError(null);
                        // The old drawables are cleared before the tick is set as the right-hand
                        // drawable, so a stale icon does not stay behind.
                        mPassword.setCompoundDrawables(null, null, null, null);
                        mPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_tick, 0);
                    }
                } else {
                    // Other builds check only length, so "abcdefgh" passes while "abc" shows the
                    // error.
                    if (!(pwd.length() >= 8)) {
                        mPassword.setError("Password must be atleast 8 characters in length");
                    } else if (!pwd.isEmpty()) {
                        mPassword.setError(null);
                        mPassword.setCompoundDrawables(null, null, null, null);
                        mPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_tick, 0);
                    }
                }
            }
        });

        // This check runs only when the confirm field is edited. Changing the password afterwards
        // does not re-run it, which is why onClick compares the two again.
        mConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = mPassword.getText().toString();
                String confirmPwd = mConfirmPassword.getText().toString();
                // A blank confirm field against a typed password shows the mismatch error. When
                // both are blank neither branch runs, so the field keeps its previous state.
                if (!(pwd.equals(confirmPwd))){
                    mConfirmPassword.setError("Passwords do not match");
                }else if (!confirmPwd.isEmpty()) {
                    mConfirmPassword.setError(null);
                    mConfirmPassword.setCompoundDrawables(null, null, null, null);
                    mConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_tick, 0);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.google_sign_in_button:
                // With a network connection the Google flow starts. Without one, a toast appears
                // only if SignInManager.isOfflineAccessible returns true; otherwise the click does
                // nothing.
                if (NetworkUtils.hasNetworkConectivity(this))
                    initiateGoogleSignIn();
                else if (SignInManager.isOfflineAccessible(this))
                    Toast.makeText(this, "Network Unavailable!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.signup_cancel_button:
            case R.id.sign_in_screen:
                // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the back stack and
                // removes the activities above it. finish then takes this screen off the stack.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.signup_button:
                String pwd = mPassword.getText().toString();
                String confirmPwd = mConfirmPassword.getText().toString();
                // Checks run in a fixed order: matching passwords, a name, an email, an "@" in the
                // email, a length of at least 8, the build's pattern, then connectivity. The first
                // check that fails shows its message and ends the click. For example "abcdefg"
                // matching its confirmation stops at the length toast.
                if (!(pwd.equals(confirmPwd))){
                    mConfirmPassword.setError("Passwords do not match");
                }else {
                    mConfirmPassword.setError(null);
                    mConfirmPassword.setCompoundDrawables(null, null, null, null);
                    mConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_tick, 0);

                    String passwordPattern = "^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$";
                    // Both tests reject only an empty string, so a name made only of spaces
                    // passes.
                    if (!(mName.getText().toString().equalsIgnoreCase("")) && !(mName.getText().toString().isEmpty())) {
                        if (!(mEmail.getText().toString().equalsIgnoreCase("")) && !(mEmail.getText().toString().isEmpty())) {
                            // The only format rule is that the email contains "@", so "a@b" is
                            // accepted.
                            if (mEmail.getText().toString().contains("@")) {
                                if (!(mPassword.getText().toString().length() < 8)) {
                                    if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
                                        if (!(mPassword.getText().toString().matches(passwordPattern))) {
                                            Toast.makeText(this, "Password must contain at least 1 Uppercase, 1 Lowercase, 1 Numeric and 1 Special Character", Toast.LENGTH_SHORT).show();
                                        } else if (NetworkUtils.hasNetworkConectivity(this)) {
                                            // Each valid click creates and runs a new task, and
                                            // each one shows the progress dialog.
                                            SignupAsyncTask signupAsyncTask = new SignupAsyncTask();
                                            signupAsyncTask.execute();
                                        } else
                                            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();

                                    } else {
                                        if (NetworkUtils.hasNetworkConectivity(this)) {
                                            SignupAsyncTask signupAsyncTask = new SignupAsyncTask();
                                            signupAsyncTask.execute();
                                        } else
                                            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, "Password must be atleast 8 characters in length", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "Enter complete Email-Id including @xxxxx.com ", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "Email field can't be empty", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Name field can't be empty", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.have_otp:
                showOtpDialog();
                break;
        }
    }

    private void initiateGoogleSignIn() {
        // The intent opens Google's account picker. The result comes back to onActivityResult
        // under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The result is taken from the returned intent and passed on. This class does nothing
            // else with it, so success and failure are both left to SignInManager.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            SignInManager.performGoogleSignIn(this, result);
        }
    }

    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // The isShowing check lets both the timeout runnable and onPostExecute call this method
        // without dismissing the dialog twice.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A new dialog is built on each call. It replaces otpDialog and rebinds mOtp and wrongOtp to
     * the new views, which the OTP tasks read later.
     */
    private void showOtpDialog() {
        otpDialog = new Dialog(this);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(R.layout.otp_dialog);
        // The back key does not close it, so only the cancel view or a successful task dismisses
        // it.
        otpDialog.setCancelable(false);

        final EditText email = (EditText) otpDialog.findViewById(R.id.otp_email);
        // The dialog's email field is filled in from the form when the form already holds an
        // email.
        if (!(mEmail.getText().toString().isEmpty())) {
            email.setText(mEmail.getText().toString());
        }
        mOtp = (EditText) otpDialog.findViewById(R.id.otp_et);
        wrongOtp = (TextView) otpDialog.findViewById(R.id.otp_text);

        TextView btnOk = (TextView) otpDialog.findViewById(R.id.otp_submit);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(email.getText().toString().isEmpty())) {
                    // sendOtpForVerification reads mEmail, not the dialog's field, so an edited
                    // dialog email is copied back into the form before the task runs.
                    if (!(email.getText().toString().equals(mEmail.getText().toString()))) {
                        mEmail.setText(email.getText().toString());
                    }
                    Toast.makeText(SignUpActivity.this, "please wait..", Toast.LENGTH_SHORT).show();
                    new OtpVerify().execute();
                } else {
                    Toast.makeText(SignUpActivity.this, "Email field can't be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView cancelButton = (TextView) otpDialog.findViewById(R.id.otp_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
            }
        });
        TextView resendBtn = (TextView) otpDialog.findViewById(R.id.resend_otp);
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(email.getText().toString().isEmpty())) {
                    // The email is copied here for the same reason, since resendOtpForVerification
                    // also reads mEmail.
                    mEmail.setText(email.getText().toString());
                    Toast.makeText(SignUpActivity.this, "please wait..", Toast.LENGTH_SHORT).show();
                    new ResendOtp().execute();
                } else {
                    Toast.makeText(SignUpActivity.this, "Email field can't be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
        otpDialog.show();
    }

    /**
     * Blocks the calling thread for 2 seconds, then opens LoginActivity in a new task with the
     * earlier activities cleared, and finishes this screen.
     */
    private void launchLoginActivity() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the ResendOtp worker thread and posts the email and institute id. It returns true
     * only when "status" reads "true", ignoring case. Otherwise it stores the first entry of
     * message.email as the error text. A JSONException leaves the result false and the error text
     * unchanged.
     */
    private boolean resendOtpForVerification() {
        boolean isResendOtpSuccessfull = false;
        BasicNameValuePair mailId = new BasicNameValuePair("user[email]", mEmail.getText().toString());
        // Concatenating with "" turns the institute id into the string the form field needs.
        BasicNameValuePair instId = new BasicNameValuePair("user[institution_id]", "" + Constants.store.getInstituteId());
        String response = NetworkUtils.getOtpResponse(this, Constants.store.getResendOtpConfirmationUrl(), mailId, instId);
        try {
            JSONObject resObj = new JSONObject(response);
            if (resObj.getString("status").equalsIgnoreCase("true")) {
                resendOtpErrorStr = "You will shortly receive OTP and verification link on your registered email";
                isResendOtpSuccessfull = true;
            } else {
                resendOtpErrorStr = resObj.getJSONObject("message").getJSONArray("email").getString(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isResendOtpSuccessfull;
    }

    /**
     * Runs on the OtpVerify worker thread and posts the email, the code typed in the dialog and
     * the institute id. Here the institute goes under "user[inst]", not the "user[institution_id]"
     * used for a resend. It returns true only when "success" reads "true", ignoring case.
     */
    private boolean sendOtpForVerification() {
        boolean isOtpSentSuccessful = false;
        BasicNameValuePair mailId = new BasicNameValuePair("user[email]", mEmail.getText().toString());
        BasicNameValuePair otp = new BasicNameValuePair("user[otp]", mOtp.getText().toString());
        BasicNameValuePair instId = new BasicNameValuePair("user[inst]", "" + Constants.store.getInstituteId());
        String response = NetworkUtils.getOtpResponse(this, Constants.store.getOtpConfirmationUrl(), mailId, otp, instId);
        try {
            JSONObject resObj = new JSONObject(response);
            if (resObj.getString("success").equalsIgnoreCase("true")) {
                isOtpSentSuccessful = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isOtpSentSuccessful;
    }

    private boolean signupMethod() {
        boolean success = false;
        BasicNameValuePair name = new BasicNameValuePair("profile[firstname]", mName.getText().toString());
        BasicNameValuePair mailId = new BasicNameValuePair("user[email]", mEmail.getText().toString());
        BasicNameValuePair password = new BasicNameValuePair("user[password]", mPassword.getText().toString());
        BasicNameValuePair instituteName = new BasicNameValuePair("user[school_uid]", mInstitute.getText().toString());
        BasicNameValuePair courseName = new BasicNameValuePair("user[extras]", mCourse.getText().toString());
        BasicNameValuePair inst = new BasicNameValuePair("user[inst]", "" + Constants.store.getInstituteId());
        String response = NetworkUtils.getSignUpJsonResponse (this, Constants.store.getSignUpUrl(), name, mailId, password, instituteName, courseName, inst);
        // The flag is set before parsing, so any path that does not reach the "success" key leaves
        // it true. For example {"success":false} returns false with the flag cleared, which gives
        // the "already registered" toast.
        signupRequestFailed = true;
        try {
            JSONObject resObj = new JSONObject(response);
            if (resObj.has("success")) {
                success = resObj.getBoolean("success");
                signupRequestFailed = false;
            }
        } catch (JSONException e) {
            // This returns before the default result is used, and the flag stays true.
            return false;
        }

        return success;
    }

    /**
     * Checks the OTP away from the main thread. onPostExecute then updates the dialog on the main
     * thread.
     */
    class OtpVerify extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = sendOtpForVerification();
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                Toast.makeText(SignUpActivity.this, "User Created Successfully!", Toast.LENGTH_SHORT).show();
                otpDialog.dismiss();
                // The password may be empty, for example when the dialog is used without filling
                // in the form. The user is then sent to the sign-in screen instead of being signed
                // in automatically.
                if (mPassword.getText().toString().isEmpty()) {
                    Toast.makeText(SignUpActivity.this, "Please Sign in from the sign in screen", Toast.LENGTH_SHORT).show();
                } else {
                    SignInManager.performEmailPasswordSignIn(SignUpActivity.this, mEmail, mPassword);
                }

            } else {
                // The dialog stays open and shows the wrong-OTP text, so the user can correct the
                // code and submit again.
                wrongOtp.setText(getResources().getString(R.string.wrong_otp));
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Asks the server to resend the OTP on a worker thread and reports the outcome on the main
     * thread.
     */
    class ResendOtp extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = resendOtpForVerification();
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                Toast.makeText(SignUpActivity.this, "OTP has been resent!", Toast.LENGTH_SHORT).show();
                otpDialog.dismiss();
            } else {
                // A null message gives a generic toast, an empty message gives no toast, and any
                // other message is shown as it is. Every failure also sets the wrong-OTP text in
                // the dialog.
                if (resendOtpErrorStr == null)
                    Toast.makeText(SignUpActivity.this, "Please check your email", Toast.LENGTH_LONG).show();
                else if (!(resendOtpErrorStr.isEmpty()))
                    Toast.makeText(SignUpActivity.this, resendOtpErrorStr, Toast.LENGTH_LONG).show();
                wrongOtp.setText(getResources().getString(R.string.wrong_otp));
            }
            super.onPostExecute(aBoolean);
        }
    }

    class SignupAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            // The Handler is created on the main thread, so the runnable runs there. The timeout
            // only hides the dialog; the task is not cancelled, and onPostExecute still shows its
            // result when it arrives.
            Handler handler = new Handler();
            // Treat the request as timed out if the dialog is still showing after 20 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog.isShowing()) {
                        hideProgressDialog();
                        Toast.makeText(SignUpActivity.this, "Connection timed out...", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 20000);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = signupMethod();
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The dialog is hidden before the outcome is shown. If the timeout already hid it,
            // this does nothing.
            hideProgressDialog();
            if (aBoolean) {
                Toast.makeText(SignUpActivity.this, "User Created Successfully! Please Wait...", Toast.LENGTH_SHORT).show();
                // The same email and password fields from the form are passed to SignInManager,
                // which signs the new user in.
                SignInManager.performEmailPasswordSignIn(SignUpActivity.this, mEmail, mPassword);
            } else {
                // A failed request or an unparseable or missing response shows a general
                // message; a parsed false result means the email is already registered.
                if (signupRequestFailed)
                    Toast.makeText(SignUpActivity.this, "Sign up failed. Please check your connection and try again.", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(SignUpActivity.this, "Email already registered.Go back and Login.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
