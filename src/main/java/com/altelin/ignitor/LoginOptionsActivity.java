/*
 * Shows the login screen and starts one of four sign-in routes: Google, Facebook, an e-mail or
 * mobile check against the app's server, or a school ID with password. Build-name checks in
 * onCreate decide which routes are visible. The tab handler toggleLoginOptions sets currentPos,
 * which the main button's click handler reads to choose between the entry field and the school ID
 * fields. Google and Facebook results come back through onActivityResult and are turned into a
 * parameter map from getSocialLoginDefaultParams, which NewSignInManager.SocialLoginAsyncTask
 * sends. The server-check tasks make their request off the main thread, then hide the shared
 * progress dialog and either open the next screen through handleResponse or show a message.
 */
package com.altelin.ignitor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Holds every view reference as a field assigned in onCreate; the click handlers and async tasks
 * read these fields later, so they rely on onCreate having finished.
 */
public class LoginOptionsActivity extends AppCompatActivity {

    /**
     * Request code passed with the Google sign-in intent; onActivityResult compares against it to
     * tell the Google result apart from the Facebook one.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = LoginOptionsActivity.class.getSimpleName();
    /**
     * Shared entry field. Its text is the e-mail or mobile sent to the server, is forwarded to the
     * next screen under mobile_number, and the view is the shared element of the transition in
     * handleResponse.
     */
    EditText mobileNumber;

    private GoogleApiClient mGoogleApiClient;
    private TextView googleBtn;

    /**
     * Only the most recently created dialog is kept here, so only that one can be dismissed.
     */
    private ProgressDialog progressDialog;
    private CallbackManager fbCallbackManager;
    private LoginButton loginButton;
    private RelativeLayout fbLogin;
    private TextView mystudygearText, mylestoneText;
    private View mystudygearHighlight, mylestoneHighlight;
    private LinearLayout mystudygearLoginLayout, mylestoneLoginLayout;
    private LinearLayout schoolIdTextLayout;
    /**
     * 0 selects the e-mail or mobile entry path and 1 the school ID and password path;
     * toggleLoginOptions sets it, and for one build name onCreate forces it to 1.
     */
    private int currentPos = 0;
    private EditText schoolIdET;
    private EditText passwordET;
    /**
     * Copied from the school ID fields on each submit click, just before the login call.
     */
    private String schoolId, password;

    /**
     * Creates a new dialog on each call and stores it for hideProgressDialog. The finished check
     * avoids opening a dialog window for an activity that is going away, which would fail.
     */
    private void showProgressDialog() {
        if (!isActivityFinished()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            // Touches outside do not close the dialog, but the back key still can, because only
            // outside cancel is turned off.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * isDestroyed needs API 17 or higher; either condition means the window can no longer host a
     * dialog.
     */
    private boolean isActivityFinished() {
        return isDestroyed() || isFinishing();
    }

    /**
     * Does nothing before the first show, while progressDialog is null, or once the activity is
     * finishing.
     */
    private void hideProgressDialog() {
        if (!isActivityFinished()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, which is why this
        // comes first; the screen runs full screen with no title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The Facebook SDK is set up before the layout is inflated, because that layout contains
        // the Facebook LoginButton, which needs it.
        FacebookSdk.sdkInitialize(getApplicationContext());
            setContentView(R.layout.activity_login_options);
            // Asks for the e-mail and for an ID token tied to the server client ID from resources;
            // onActivityResult later sends that token as the code parameter.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getResources().getString(R.string.server_client_id)) // requires when social login
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // Checks connectivity before launching Google sign-in; the chosen account comes back
            // in onActivityResult under RC_SIGN_IN.
            googleBtn = findViewById(R.id.google_sign_in_button);
            googleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.hasNetworkConectivity(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    } else {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }

                }
            });
            // The visible Facebook view only forwards the click to the LoginButton, so the
            // callback registered in setupFaceBookLogin handles the result. setupFaceBookLogin
            // runs at the end of onCreate, before any click can arrive, so loginButton is set by
            // then.
            findViewById(R.id.custom_fb_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.hasNetworkConectivity(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    } else {
                        loginButton.performClick();
                    }
                }
            });
            // Tab labels: tapping the first calls toggleLoginOptions(0) and the second
            // toggleLoginOptions(1).
            mystudygearText = findViewById(R.id.mystudygear_text);
            mystudygearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLoginOptions(0);
                }
            });
            mylestoneText = findViewById(R.id.mylestone_text);
            mylestoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLoginOptions(1);
                }
            });
            mystudygearHighlight = findViewById(R.id.mystudygear_highlight);
            mylestoneHighlight = findViewById(R.id.mylestone_highlight);

            mystudygearLoginLayout = findViewById(R.id.mystudygear_login_layout);
            mylestoneLoginLayout = findViewById(R.id.mylestone_login_layout);

            mobileNumber = findViewById(R.id.mobile_entry);

            fbLogin = findViewById(R.id.fb_login_id);

            schoolIdTextLayout = findViewById(R.id.school_id_textview_layout);
            // Google sign-in is shown for every build name except one.
            if (Constants.BUILD_NAME != BuildName.NIIT) {
                googleBtn.setVisibility(View.VISIBLE);
            } else {
                googleBtn.setVisibility(View.GONE);
            }
            // One build name keeps only the entry-field path and hides Facebook, the second tab's
            // layout and the school ID label. Another shows only the second tab and sets
            // currentPos to 1, so the main button goes straight to school ID login without a tab
            // tap.
            if (Constants.BUILD_NAME == BuildName.CENGAGE) {
                fbLogin.setVisibility(View.GONE);
                mylestoneLoginLayout.setVisibility(View.GONE);
                schoolIdTextLayout.setVisibility(View.GONE);
            } else if (Constants.BUILD_NAME == BuildName.COURSE_PREP) {
                mystudygearLoginLayout.setVisibility(View.GONE);
                fbLogin.setVisibility(View.GONE);
                mylestoneLoginLayout.setVisibility(View.VISIBLE);
                schoolIdTextLayout.setVisibility(View.GONE);
                currentPos = 1;
            }
            // login type is fixed: 0 = e-mail, 1 and 2 = mobile
            switch (0) {
                case 0:
                    mobileNumber.setHint("E-mail");
                    mobileNumber.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case 1:
                case 2:
                    mobileNumber.setHint("Mobile");
                    mobileNumber.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
            }
            // Main submit button: currentPos picks the path, so switching tabs changes what the
            // same click sends.
            findViewById(R.id.fab_mobile_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentPos == 0) {
                        // Uses the same fixed mode as the hint setup above, so case 0, the e-mail
                        // check, is the branch taken.
                        switch (0) {
                            case 0:
                                String email = mobileNumber.getText().toString();
                                if (email.contains("@") && email.contains(".")) {
                                    if (!NetworkUtils.hasNetworkConectivity(getApplicationContext())) {
                                        Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Runs on the default executor, unlike the mobile branches
                                        // below, which use the thread pool.
                                        new VerifyEmailRegistrationAsyncTask().execute(email);
                                    }
                                } else {
                                    Toast.makeText(LoginOptionsActivity.this, "Invalid email", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                // A mobile number must be exactly 10 characters; for example 98765
                                // is rejected with a toast and no request is sent.
                                if (!mobileNumber.getText().toString().isEmpty()
                                        && mobileNumber.getText().toString().length() == 10) {
                                    // THREAD_POOL_EXECUTOR lets this request run alongside other
                                    // AsyncTasks instead of waiting in the default serial queue.
                                    new VerifyRegistrationAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            mobileNumber.getText().toString());
                                } else {
                                    Toast.makeText(LoginOptionsActivity.this, "Invalid mobile", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2:
                                if (!mobileNumber.getText().toString().isEmpty()
                                        && mobileNumber.getText().toString().length() == 10) {
                                    // Unlike the task in case 1, this task opens the verification
                                    // screen itself and keeps this activity open.
                                    new UserExistenceCheckAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            mobileNumber.getText().toString());
                                } else {
                                    Toast.makeText(LoginOptionsActivity.this, "Invalid mobile", Toast.LENGTH_SHORT).show();
                                }
                                break;

                        }
                    } else {
                        // schoolIdET and passwordET are assigned after this listener is set, but a
                        // click can only arrive after onCreate returns, so both are set by then.
                        schoolId = schoolIdET.getText().toString();
                        password = passwordET.getText().toString();
                        // Both fields must be non-empty; NewSignInManager then performs the login
                        // with this activity as context.
                        if (!schoolId.isEmpty() && !password.isEmpty()) {
                            if (!NetworkUtils.hasNetworkConectivity(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            } else {
                                NewSignInManager.loginUserWithSchoolId(LoginOptionsActivity.this, schoolId, password);
                            }
                        } else {
                            Toast.makeText(LoginOptionsActivity.this, "Please fill all fields to continue.", Toast.LENGTH_SHORT).show();
                        }


                    }
                }
            });
            schoolIdET = findViewById(R.id.school_id);
            passwordET = findViewById(R.id.school_id_password);
            // Requested on every creation of the screen; the answer arrives in
            // onRequestPermissionsResult.
            requestPermission();
            setupFaceBookLogin();
    }

    private void setupFaceBookLogin() {
        // The callback manager only receives results that onActivityResult forwards to it; without
        // that forwarding the callback below never runs.
        fbCallbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.fb_sign_in_button);
        loginButton.setReadPermissions(Arrays.asList(
                "public_profile", "email"));
        // Logging out first clears any stored Facebook session, so each login goes through the
        // Facebook flow and returns a fresh token.
        LoginManager.getInstance().logOut();
        loginButton.registerCallback(fbCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Starts from the map that already holds every key, then fills in the
                        // access token as code and the Facebook user ID; the profile request below
                        // adds the remaining fields.
                        final Map<String, String> params = getSocialLoginDefaultParams();
                        params.put(CODE_KEY, loginResult.getAccessToken().getToken());
                        params.put(SOCIAL_LOGIN_UID_KEY, loginResult.getAccessToken().getUserId());
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        Log.v("LoginActivity", response.toString());
                                        // Only id, name and email are requested, so the mobile
                                        // lookup finds no key and extractFacebookFields leaves it
                                        // empty.
                                        params.put(EMAIL_KEY, extractFacebookFields(object, EMAIL_KEY));
                                        params.put(NAME_KEY, extractFacebookFields(object, NAME_KEY));
                                        params.put(MOBILE_KEY, extractFacebookFields(object, MOBILE_KEY));
                                        params.put(VIA_KEY, FACE_BOOK_LOGIN);
                                        // The Facebook session is cleared again once its token has
                                        // been copied into params, and the server login then runs
                                        // with the collected map.
                                        LoginManager.getInstance().logOut();
                                        new NewSignInManager.SocialLoginAsyncTask(LoginOptionsActivity.this, params).execute();

                                    }
                                });

                        // The fields must be set before executeAsync; the request then runs in the
                        // background and calls onCompleted when it finishes.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }


                    @Override
                    public void onCancel() {
                        // Cancelling only logs; the screen stays as it was.
                        Log.d(TAG, "onCancel: facebook login cancelled");
                    }


                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "onError: " + error.getMessage());
                        error.printStackTrace();
                        // An error shows a short toast and leaves the screen open so the user can
                        // try again.
                        Toast.makeText(LoginOptionsActivity.this, "Facebook signin error", Toast.LENGTH_SHORT).show();
                    }

                });

    }

    /**
     * Returns the value for key, or an empty string when the key is missing, because getString
     * throws JSONException in that case; non-string values come back converted to text.
     */
    private String extractFacebookFields(JSONObject object, String key) {
        String value = "";
        try {
            value = object.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Links the permission request below to its result callback.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    private void requestPermission() {
        // The order of this array fixes the position of each answer in grantResults, which
        // onRequestPermissionsResult reads by index.
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE,
                        RECEIVE_SMS,
                        READ_SMS,
                        GET_ACCOUNTS,
                        CAMERA},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Indexes 0 to 4 follow the request order: storage, receive SMS, read SMS,
                // accounts, camera. An empty array, which Android delivers when the request is
                // interrupted, skips all handling.
                if (grantResults.length > 0) {
                    boolean storageResult = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean smsResult = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean smsReadResult = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean accountResult = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraResult = grantResults[4] == PackageManager.PERMISSION_GRANTED;

                    // The granted toast needs all five permissions; a single denial shows the
                    // denied toast instead.
                    if (storageResult && cameraResult && smsResult && smsReadResult && accountResult) {
                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On Android 6.0 and later a rationale check is true for a permission
                            // that was denied without choosing not to ask again, and then a dialog
                            // offers to ask for all five again. If every check is false, as after
                            // the user chose not to ask again, only the toast is shown.
                            if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE) ||
                                    shouldShowRequestPermissionRationale(RECEIVE_SMS) ||
                                    shouldShowRequestPermissionRationale(READ_SMS) ||
                                    shouldShowRequestPermissionRationale(GET_ACCOUNTS) ||
                                    shouldShowRequestPermissionRationale(CAMERA)) {
                                showMessageOKCancel("You need to allow access to the requested permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE,
                                                                    RECEIVE_SMS, READ_SMS, GET_ACCOUNTS,
                                                                    CAMERA},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                // Handling ends here; the results of the repeated request come
                                // back to this same method.
                                return;
                            }

                        }

                    }
                }


                break;
        }
    }

    /**
     * Only an OK button is set; closing the dialog any other way makes no new request.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * Parameter keys and provider values sent to the social login task; they are instance fields,
     * so each activity holds its own copy.
     */
    String EMAIL_KEY = "email";
    String VIA_KEY = "via";
    String FACE_BOOK_LOGIN = "facebook";
    String NAME_KEY = "name";
    String MOBILE_KEY = "mobile";
    String CODE_KEY = "code";
    String SOCIAL_LOGIN_UID_KEY = "user_id";
    String GOOGLE_LOGIN = "gmail";

    /**
     * Fills every key with an empty string so the map always holds all six keys. Each provider
     * then overwrites only what it supplies; the Google path, for example, leaves mobile empty.
     */
    public Map<String, String> getSocialLoginDefaultParams() {
        final Map<String, String> params = new HashMap<>();
        params.put(CODE_KEY, "");
        params.put(SOCIAL_LOGIN_UID_KEY, "");
        params.put(EMAIL_KEY, "");
        params.put(NAME_KEY, "");
        params.put(MOBILE_KEY, "");
        params.put(VIA_KEY, "");
        return params;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, because the Facebook
        // LoginButton starts its own activity with a request code chosen by the SDK.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled Google sign-in comes back with a different result code and is ignored
            // without a message.
            if (resultCode == RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    final Map<String, String> map = getSocialLoginDefaultParams();
                    GoogleSignInAccount account = result.getSignInAccount();
                    // The ID token requested in onCreate becomes the code, and the via value marks
                    // the provider as Google.
                    map.put(CODE_KEY, account.getIdToken());
                    map.put(EMAIL_KEY, account.getEmail());
                    map.put(NAME_KEY, account.getDisplayName());
                    map.put(SOCIAL_LOGIN_UID_KEY, account.getId());
                    map.put(VIA_KEY, GOOGLE_LOGIN);
                    new NewSignInManager.SocialLoginAsyncTask(this, map).execute();
                } else {
                    Toast.makeText(this, "Google signin error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //0=mystudygear, 1=mylestone
    private void toggleLoginOptions(int pagerId) {
        // Any value other than 0 selects the second tab. The label colours, highlight views and
        // layouts change together, and currentPos is what the submit button reads.
        if (pagerId == 0) {
            currentPos = 0;
            mystudygearText.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
            mylestoneText.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            mystudygearHighlight.setVisibility(View.VISIBLE);
            mylestoneHighlight.setVisibility(View.GONE);

            mystudygearLoginLayout.setVisibility(View.VISIBLE);
            mylestoneLoginLayout.setVisibility(View.GONE);
        } else {
            currentPos = 1;
            mystudygearText.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            mylestoneText.setTextColor(ContextCompat.getColor(this, R.color.primary_color));
            mystudygearHighlight.setVisibility(View.GONE);
            mylestoneHighlight.setVisibility(View.VISIBLE);

            mystudygearLoginLayout.setVisibility(View.GONE);
            mylestoneLoginLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mobile check for case 1 of the fixed mode: posts the number and a package ID to the server,
     * then turns the reply into a handleResponse code.
     */
    private class VerifyRegistrationAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // NetworkHelper.getJsonResponse runs on this background thread, and the raw reply
            // string is handed to onPostExecute.
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + "/verify_user_mobile_registration.json";
            HashMap<String, String> map = new HashMap<>();
            map.put("phone_number", params[0]);
            map.put("package_id", "com.b2c.cengage");

            String response = NetworkHelper.getJsonResponse(url, map, LoginOptionsActivity.this);
            Log.d(TAG, response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is hidden before parsing, so it closes even when the reply is not valid
            // JSON.
            hideProgressDialog();
            try {
                JSONObject json = new JSONObject(s);
                // is_registered true gives 1; otherwise otp_sent true gives 0 and false gives -1.
                // A missing key or an unparsable reply also gives -1, for example a reply with
                // is_registered false and no otp_sent.
                if (json.getBoolean("is_registered")) {
                    handleResponse(1); // registered user
                } else {
                    if (json.getBoolean("otp_sent")) {
                        handleResponse(0); // for New user otp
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
     * E-mail check used by the submit button: same request shape as the mobile check but with an
     * email parameter, and the reply chooses between login and sign-up.
     */
    private class VerifyEmailRegistrationAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + "/verify_user_email_registration.json";
            HashMap<String, String> map = new HashMap<>();
            map.put("email", params[0]);
            map.put("package_id", "com.b2c.cengage");

            String response = NetworkHelper.getJsonResponse(url, map, LoginOptionsActivity.this);
            Log.d(TAG, response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog();
            try {
                JSONObject json = new JSONObject(s);
                // is_registered true gives 1, the login screen, and false gives 2, the sign-up
                // screen. If parsing fails only the stack trace is printed, so the user sees the
                // dialog close with no message.
                if (json.getBoolean("is_registered")) {
                    handleResponse(1);
                } else {
                    handleResponse(2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Mobile check for case 2: unlike the other checks it starts the verification screen directly
     * and does not finish this activity.
     */
    private class UserExistenceCheckAsyncTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + "/verify_mobile_registration.json";

            HashMap<String, String> map = new HashMap<>();
            map.put("phone_number", params[0]);
            map.put("package_id", "com.b2c.cengage");

            String response = NetworkHelper.getJsonResponse(url, map, LoginOptionsActivity.this);
            Log.d(TAG, response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // All three keys are required; if any one is missing, getBoolean or getString
                // throws and nothing is shown.
                boolean isRegistered = jsonObject.getBoolean("is_registered");
                boolean otpSent = jsonObject.getBoolean("otp_sent");
                String msg = jsonObject.getString("message");

                // When an OTP was sent, the entered number and the registration flag go to the
                // verification screen; otherwise the server's message is shown as it is.
                if (otpSent) {
                    Intent intent = new Intent(LoginOptionsActivity.this, MobileVerificationActivity.class);
                    intent.putExtra("mobile_number", mobileNumber.getText().toString());
                    intent.putExtra("is_registered", isRegistered);
                    startActivity(intent);
                } else {
                    Toast.makeText(LoginOptionsActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void launchMobileEditScreen(String inputText) {
        Intent intent = new Intent(this, MobileVerificationActivity.class);
        intent.putExtra("mobile", inputText);
        startActivity(intent);
    }

    /**
     * Codes come from the check tasks. Each success code starts the next screen and then finishes
     * this activity, so going back from that screen does not return here. -1 only shows a toast
     * and keeps the entry for another try, and any other value does nothing.
     */
    private void handleResponse(int response) {
        switch (response) {
            case 0: // new user, otp sent
                Intent intent = new Intent(LoginOptionsActivity.this, MobileVerificationActivity.class);
                intent.putExtra("mobile_number", mobileNumber.getText().toString());
                intent.putExtra("is_new_user", true);
                startActivity(intent);
                finish();
                break;
            case 1: // registered user
                Intent intent2 = new Intent(LoginOptionsActivity.this, MobileNumberLoginActivity.class);
                intent2.putExtra("mobile_number", mobileNumber.getText().toString());
                // The scene transition pairs mobileNumber with the name mobile, so the target
                // layout needs a view with that transition name for the animation to match.
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, mobileNumber, "mobile");
                startActivity(intent2, compat.toBundle());
                finish();
                break;
            case 2: // unregistered e-mail, sign up
                Intent intent3 = new Intent(LoginOptionsActivity.this, MobileNumberLoginActivity.class);
                // In the fixed e-mail mode the entered text is an e-mail, yet it is still passed
                // under the mobile_number key.
                intent3.putExtra("mobile_number", mobileNumber.getText().toString());
                intent3.putExtra("is_signup", true);
                ActivityOptionsCompat compat2 = ActivityOptionsCompat.makeSceneTransitionAnimation(this, mobileNumber, "mobile");
                startActivity(intent3, compat2.toBundle());
                finish();
                break;
            case -1: // error
                Toast.makeText(this, "Could not send otp. Please check your number", Toast.LENGTH_SHORT).show();
                break;
        }
    }


}
