/*
 * Verifies a mobile number with a one-time code. The number arrives in the intent, can be unlocked
 * for editing, and a code can be requested again from the server. The verify button passes the
 * number and the typed code to NewSignInManager.loginUserWithOtp. While the activity is started,
 * an SMS receiver takes the first six-digit run from incoming messages and fills it into the code
 * field. The background tasks post to server endpoints, share one progress dialog that is touched
 * only while the activity is not finishing or destroyed, and report by toast. The registration
 * check routes its outcome through handleResponse, which can forward to the password screen.
 */
package com.altelin.ignitor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerificationActivity extends AppCompatActivity {

    private static final String TAG = MobileVerificationActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private ImageView changeMobile;
    private EditText registeredMobile;
    private TextView resendOtp;
    private EditText enteredOtp;
    /**
     * Set from the intent and replaced by the field's text only when resend is clicked. Verify and
     * handleResponse read this field, so an edit made without resending is not used.
     */
    private String mobileNumber;
    /**
     * Read from the "is_registered" extra and defaults to true when the extra is missing; it
     * decides whether a verified code leads on to grade selection.
     */
    private boolean isNewUser;

    private void showProgressDialog() {
        // Showing or dismissing a dialog on a window that is going away can throw, so both helpers
        // skip the work once the activity is finishing or destroyed.
        if (isActivityFinished() == false) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    private boolean isActivityFinished() {
        // isDestroyed covers tasks that finish after onDestroy; isFinishing covers the time
        // between finish() and destruction.
        return MobileVerificationActivity.this.isDestroyed()
                || MobileVerificationActivity.this.isFinishing();
    }

    private void hideProgressDialog() {

        if (isActivityFinished() == false) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        mobileNumber = getIntent().getStringExtra("mobile_number");
        isNewUser = getIntent().getBooleanExtra("is_registered", true);

        registeredMobile = (EditText) findViewById(R.id.registered_mobile);
        registeredMobile.setText(mobileNumber);

        changeMobile = (ImageView) findViewById(R.id.change_mobile);
        changeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabling only goes one way here; nothing in this class disables the field again.
                registeredMobile.setEnabled(true);
            }
        });

        resendOtp = (TextView) findViewById(R.id.resend_otp);
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the current text so that this resend and any later verify use the
                // edited number.
                mobileNumber = registeredMobile.getText().toString();
                new ResendOtpAsyncTask().execute(mobileNumber);
            }
        });

        enteredOtp = (EditText) findViewById(R.id.entered_otp);

        findViewById(R.id.fab_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the stored mobileNumber, not the text currently in registeredMobile.
                NewSignInManager.loginUserWithOtp(MobileVerificationActivity.this, mobileNumber, enteredOtp.getText().toString());
            }
        });

        requestSmsPermission();
    }

    private void requestSmsPermission() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so autofill works only while the
        // screen is visible. The two calls must stay paired, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mSmsReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mSmsReceiver);
    }

    private class ResendOtpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + "/resend_otp.json";
            HashMap<String, String> params = new HashMap<>();
            // The caller passes the number as the only argument.
            params.put("phone_number", strings[0]);
            params.put("package_id", "com.b2c.cengage");
            String response = NetworkHelper.getJsonResponse(url, params, MobileVerificationActivity.this);
            Log.d(TAG, response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            // Success is judged by the text "true" appearing anywhere in the raw body, with no
            // JSON parsing.
            if (response.contains("true")) {
                Toast.makeText(MobileVerificationActivity.this, "Code successfully resent", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MobileVerificationActivity.this, "Code resend failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Expects the number at index 0 and the code at index 1.
     */
    private class VerifyOtpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + "/verify_otp.json";
            HashMap<String, String> params = new HashMap<>();
            params.put("phone_number", strings[0]);
            params.put("package_id", "com.b2c.cengage");
            params.put("otp", strings[1]);
            String response = NetworkHelper.getJsonResponse(url, params, MobileVerificationActivity.this);
            Log.d(TAG, response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            // Uses the same substring test. On success only a new user goes on to
            // GradeSelectionActivity with login_id and mode 0, and finish() removes this screen;
            // for any other user a success changes nothing.
            if (response.contains("true")) {
                if (isNewUser) {
                    Intent gradeIntent = new Intent(MobileVerificationActivity.this, GradeSelectionActivity.class);
                    gradeIntent.putExtra("login_id", mobileNumber);
                    gradeIntent.putExtra("mode", 0);
                    gradeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(gradeIntent);
                    finish();
                }
            } else {
                Toast.makeText(MobileVerificationActivity.this, "Invalid Code", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class VerifyRegistrationAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            // This endpoint has no .json suffix and is sent only the phone number, with no
            // package_id.
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + "/verify_mobile_registration";
            HashMap<String, String> params = new HashMap<>();
            params.put("phone_number", strings[0]);
            String response = NetworkHelper.getJsonResponse(url, params, MobileVerificationActivity.this);
            Log.d(TAG, response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();

            try {
                JSONObject responseObject = new JSONObject(response);
                // Maps the JSON to a code: "is_registered" true gives 1; otherwise "otp_sent" true
                // gives 0, else -1. A missing key or a body that is not JSON also gives -1 through
                // the catch. For example, {"is_registered":false,"otp_sent":true} gives 0 and the
                // "OTP successfully sent" toast.
                if (responseObject.getBoolean("is_registered")) {
                    handleResponse(1);
                } else {
                    if (responseObject.getBoolean("otp_sent")) {
                        handleResponse(0);
                    } else {
                        handleResponse(-1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handleResponse(-1);
            }
        }
    }

    /**
     * Accepts 0, 1 or -1; any other value falls through the switch and does nothing.
     */
    private void handleResponse(int response) {
        switch (response) {
            case 0:
                Toast.makeText(this, "OTP successfully sent", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Intent mobileIntent = new Intent(MobileVerificationActivity.this, MobileNumberLoginActivity.class);
                mobileIntent.putExtra("mobile_number", mobileNumber);
                // Animates registeredMobile as a shared element under the transition name "mobile"
                // into the password screen.
                final ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(MobileVerificationActivity.this,
                        registeredMobile,"mobile");
                startActivity(mobileIntent, activityOptionsCompat.toBundle());
                // Finishing after the start removes this screen from the back stack, so back does
                // not return to it.
                finish();
                break;
            case -1:
                Toast.makeText(this, "Could not send otp. Please check your number", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void autofillOtp(String otp) {
        enteredOtp.setText(otp);
        // The keyboard is hidden only when some view holds focus, because hideSoftInputFromWindow
        // needs that view's window token.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each PDU is handled separately, so every part of a multipart SMS that holds a code
            // calls autofillOtp. The last such part decides the field's value.
            Bundle bundle = intent.getExtras();        // ---get the SMS message passed in---

            if (bundle != null) {
                // ---retrieve the SMS message received---

                try {
                    // The "pdus" extra holds an array of raw PDU byte arrays. A null array or a
                    // bad PDU throws inside the try, which logs the error and skips the remaining
                    // parts.
                    Object[] pdusObj = (Object[]) bundle.get("pdus");
                    for (Object aPdusObj : pdusObj) {
                        SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
                        String senderAddress = currentMessage.getDisplayOriginatingAddress();
                        String message = currentMessage.getDisplayMessageBody();

                        String orgIng = currentMessage.getOriginatingAddress();
                        int protocolIdentifier = currentMessage.getProtocolIdentifier();

                        Log.d(TAG, "Received SMS, Sender: " + senderAddress);
                        Log.d(TAG, "originating Address: " + orgIng + ", protocol Identifier: " + protocolIdentifier);

                        // The body is trimmed before the code is searched for.
                        String otp = extractOtp(message.trim());
                        Log.d(TAG, "OTP received");

                        // A part with no six-digit run yields "" and leaves any code filled in
                        // earlier.
                        if (!otp.isEmpty()) {
                            autofillOtp(otp);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }
        }
    };

    private String extractOtp(String message) {
        // Finds the first run of six consecutive digits anywhere in the text, even inside a longer
        // number: "Code 1234567" yields "123456". With no match the method returns "".
        Pattern p = Pattern.compile("(\\d{6})");
        Matcher m = p.matcher(message);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

}
