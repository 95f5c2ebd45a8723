/*
 * Shows a password screen for the mobile number passed in the intent and sends the entered
 * password to NewSignInManager, either as an email login or as a mobile-number login depending on
 * the build constant. The same screen serves signup, where the forgot and reset links are hidden.
 * It also handles a forgot-password request, which either opens a store-provided web link or posts
 * to the server, and a token-based password reset entered in a dialog. Both server calls run in
 * AsyncTask subclasses that share one progress dialog field and toast the server's message when
 * the JSON "status" is true.
 */
package com.altelin.ignitor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileNumberLoginActivity extends AppCompatActivity {

    private static final String TAG = MobileNumberLoginActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Value of the "mobile_number" extra; it is the login id and is also sent as both the "email"
     * and "phone_number" parameters in the reset and forgot requests.
     */
    private String mobileNum;
    /**
     * Holds the most recently shown reset dialog, since a new dialog is built on every reset
     * click.
     */
    private AlertDialog passwordDialod;
    TextView header;
    /**
     * Inflated once in onCreate and reused by every reset dialog, so the typed token and passwords
     * survive between dialogs.
     */
    View dialogLayout;
    EditText passwordEt;
    ImageView showHidePassword;
    /**
     * Starts false to match the masked field, and is flipped only by the show/hide icon.
     */
    boolean isShowingPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or Android throws; the fullscreen
        // flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_login);

        mobileNum = getIntent().getStringExtra("mobile_number");
        EditText mobileNumber = (EditText) findViewById(R.id.mobile_number);
        mobileNumber.setText(mobileNum);

        passwordEt = (EditText) findViewById(R.id.mobile_password);

        showHidePassword = (ImageView) findViewById(R.id.show_hide_password);
        showHidePassword.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Toggle: when shown, it re-masks with a PasswordTransformationMethod and shows
                // the "show" icon; when masked, a null transformation reveals plain text and shows
                // the "hide" icon.
                if(isShowingPassword){
                    isShowingPassword = false;
                    showHidePassword.setImageResource(R.drawable.show_password_btn);
                    passwordEt.setTransformationMethod(new PasswordTransformationMethod());
                }
                else{
                    isShowingPassword = true;
                    showHidePassword.setImageResource(R.drawable.hide_password_btn);
                    passwordEt.setTransformationMethod(null);
                }
            }
        });

        header = (TextView) findViewById(R.id.login_header);
        // The extra defaults to false, so a missing extra gives the login layout. Signup hides
        // both links; login shows the reset link for only one build name, and the forgot link
        // keeps the layout's own visibility.
        if (getIntent().getBooleanExtra("is_signup", false)) {
            header.setText("Please provide a password to Signup");
            findViewById(R.id.forgot_password).setVisibility(View.GONE);
            findViewById(R.id.reset_password).setVisibility(View.GONE);

        } else{
            if (Constants.BUILD_NAME == BuildName.NIIT) {
                findViewById(R.id.reset_password).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.reset_password).setVisibility(View.GONE);
            }
        }

        findViewById(R.id.fab_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the field up by id again; this is the same view held in passwordEt.
                String password = ((EditText) findViewById(R.id.mobile_password)).getText().toString();

                // Only an empty string is rejected, so a password of spaces is still sent.
                if (password.isEmpty()) {
                    Toast.makeText(MobileNumberLoginActivity.this, "Please enter a password", Toast.LENGTH_SHORT).show();
                } else if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN
                        || Constants.BUILD_NAME == BuildName.GENERIC || Constants.BUILD_NAME == BuildName.CENGAGE
                        || Constants.BUILD_NAME == BuildName.COURSE_PREP) {
                    // For the four listed build names the number is passed to the email login;
                    // every other build uses the mobile-number login.
                    NewSignInManager.loginUserWithEmail(MobileNumberLoginActivity.this, mobileNum, password);
                }
                else {
                    NewSignInManager.loginUserWithMobileNumber(MobileNumberLoginActivity.this, mobileNum, password);
                }
            }
        });

        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an active store, the button opens the store's forgot-password URL in a
                // browser and does nothing when that URL is empty; otherwise it runs the server
                // request.
                if(Constants.store.isActive()) {
                    String url = Constants.store.getForgotPasswordUrlLink();
                    if (!url.equals("")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                }
                else {
                    new MobileNumberLoginActivity.ForgotPasswordAsyncTask().execute();
                }
            }
        });

        findViewById(R.id.reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A view can have only one parent, so dialogLayout is detached from the previous
                // dialog before the new dialog adopts it; adding a view that already has a parent
                // throws IllegalStateException.
                if (dialogLayout.getParent() != null) {
                    ((ViewGroup) dialogLayout.getParent()).removeView(dialogLayout);
                }
                passwordDialod = new AlertDialog.Builder(MobileNumberLoginActivity.this)
                        .setTitle("Update Password")
                        .setView(dialogLayout)
                        .show();
            }
        });

        // Inflated with a null root, so it has no parent until the first dialog takes it. The
        // reset listener above reads dialogLayout only when clicked, which is after this
        // assignment.
        dialogLayout = LayoutInflater.from(this).inflate(R.layout.set_password_dialog_layout, null);
        final EditText token = (EditText) dialogLayout.findViewById(R.id.old_password);
        // The old_password field is reused here to hold the reset token.
        token.setHint("Token");
        final EditText newPassword = (EditText) dialogLayout.findViewById(R.id.new_password);
        final EditText confirmPassword = (EditText) dialogLayout.findViewById(R.id.confirm_password);

        FloatingActionButton fabUpdatePassword = (FloatingActionButton) dialogLayout.findViewById(R.id.fab_update_password);
        fabUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: index 0 is the token, 1 the new password and 2 the confirmation,
                // matching how doInBackground reads them. Values go out exactly as typed.
                new ResetPasswordAsyncTask().execute(new String[] {token.getText().toString(),
                    newPassword.getText().toString(),
                    confirmPassword.getText().toString()});
            }
        });
    }

    /**
     * Posts the reset token and new password on a worker thread; the result is toasted on the UI
     * thread.
     */
    private class ResetPasswordAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + "/user_update_password.json";
            HashMap<String, String> params = new HashMap<>();
            // The same number is sent under both keys, so the request carries it whether the
            // account is keyed by email or by phone.
            params.put("email", mobileNum);
            params.put("phone_number", mobileNum);
            params.put("package_id", "com.b2c.cengage");
            params.put("user[reset_password_token]", strings[0]);
            params.put("user[password]", strings[1]);
            params.put("user[password_confirmation]", strings[2]);

            // Blocking network call, which is allowed here only because doInBackground runs off
            // the main thread.
            String response = NetworkHelper.getJsonResponse(url, params, MobileNumberLoginActivity.this);
            Log.d(TAG, response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is hidden before parsing, so it is dismissed even when the body is not
            // valid JSON.
            hideProgressDialog();
            try {
                // A body that is not JSON, or that lacks "status", throws a JSONException; the
                // catch only prints the stack trace, so no toast is shown.
                JSONObject responseObject = new JSONObject(response);
                String msg;
                if (responseObject.getBoolean("status")) {
                    msg = responseObject.getString("message");
                } else {
                    msg = "Could not process";

                }
                Toast.makeText(MobileNumberLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Sends a forgot-password request for mobileNum and toasts the result the same way the reset
     * task does.
     */
    private class ForgotPasswordAsyncTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {

            // With mode set to 0, the switch takes the email branch: the URL stays
            // user_forgot_password.json and the number is sent as "email". Case 2 adds no
            // parameter.
            int mode = 0;

            String packageName = "com.b2c.cengage";

            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + "/user_forgot_password.json";
            HashMap<String, String> params = new HashMap<>();

            switch (mode) {
//            mode 0 means reset through email
                case 0:
                    params.put("email", mobileNum);
                    break;
//            mode 1 means reset through mobile and password
                case 1:
                    url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + "/user_phone_forgot_password.json";
                    params.put("phone_number", mobileNum);
                    break;
                case 2:
                    break;
            }
            // package_id is added after the switch, so it is sent whichever branch ran.
            params.put("package_id", packageName);
            String response = NetworkHelper.getJsonResponse(url, params, MobileNumberLoginActivity.this);
            Log.d(TAG, response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            try{
                JSONObject responseObject = new JSONObject(response);
                String msg;
                if(responseObject.getBoolean("status")) {
                    msg = responseObject.getString("message");
                }
                else{
                    msg = "Could not process";

                }
                Toast.makeText(MobileNumberLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call creates a new dialog and overwrites the field, so hideProgressDialog dismisses
     * only the most recently shown one.
     */
    private void showProgressDialog() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // The null check covers a hide call made before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
