/*
 * Redeems a book license key, either typed into four 4-character fields or decoded from a QR code
 * by the ZXing camera view. onCreate wires the views and opens in manual mode by clicking the
 * manual tab. The scanner tab first checks camera permission, then starts the camera either
 * directly or from onRequestPermissionsResult. A key goes to LicenseKeyAsyncTask, which shows a
 * progress dialog, runs handlePostRequest off the main thread and passes the reply to
 * showAlertDialog. That dialog sets the activity result from the JSON status, and its OK button
 * opens a home activity, sends sync broadcasts and finishes; mScannerView is set while the camera
 * runs and cleared in onPause.
 */
package com.altelin.ignitor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.application.Preferences;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The activity is its own scan-result handler, click listener, touch listener and permission
 * callback, so every button and the scanner view report back into the methods below.
 */
public class QrScannerActivity extends Activity implements ZXingScannerView.ResultHandler,View.OnClickListener,View.OnTouchListener,ActivityCompat.OnRequestPermissionsResultCallback{
    private ZXingScannerView mScannerView;
   private ImageView backBtn;
    private TextView topBar;
    private LinearLayout tabBar;
    private TextView submitBtn, qrSubmitBtn, licenseKeyUnderline;
    private TextView qrScannerBtn,qrCodeText,qrCancelBtn,manualEntryBtn,scanDetails,message;
    private boolean performScan = true;
    private TextView qrCodeUnderline;

    private EditText et1;
    private EditText et2;
    private EditText et3;
    private EditText et4;
    private LinearLayout manualLayout;
    private LinearLayout autoLayout;
    private ProgressDialog mLoadingProgressDialog;
    private LinearLayout qrSubmitLayout;
    /**
     * Request code sent with the camera permission request; onRequestPermissionsResult acts only
     * when the same code comes back.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private boolean isCameraAllowed = false;
    /**
     * Prompt texts placed in the message view by qrScannerMethod and manualEntryMethod; onCreate
     * may replace them per build before either mode runs.
     */
    private String qrText = "* Scan QR code found on the printed book to redeem the digital version";
    private String licenseKeyText = "* Enter Licence Key found on the printed book to redeem the digital version";
    /**
     * Shown instead of the raw text when handlePostRequest returns its "No Internet Connection"
     * sentinel.
     */
    private String noInternetMessage = "Unable to reach server, please check your internet connection";

    @Override
    protected void onCreate(Bundle state) {
        // The window feature must be requested before setContentView adds content, so these calls
        // come before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(state);

        // Build-specific prompts overwrite the defaults here, before performClick at the end of
        // onCreate first shows a prompt.
        if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
            qrText = "Scan your QR code to redeem your e-book";
            licenseKeyText = "Enter license code to redeem your e-book";
        }

        if( Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN)
        {
            licenseKeyText = "Type in the license key found on the printed book to redeem the digital assets for the book";
        }
        setContentView(R.layout.activity_qr_scanner);
        backBtn = (ImageView) findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);
        topBar = (TextView)findViewById(R.id.top_bar);
        tabBar = (LinearLayout)findViewById(R.id.tab_bar);
        qrSubmitLayout = (LinearLayout)findViewById(R.id.qr_submit_layout);

        qrScannerBtn = (TextView) findViewById(R.id.automatic_scanner);
        qrCancelBtn =(TextView)findViewById(R.id.qr_cancel_btn);
        manualEntryBtn = (TextView) findViewById(R.id.manual_entry);
        qrCodeText = (TextView)findViewById(R.id.result1);

        if(Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
            manualEntryBtn.setText("Type in License Key");
        }
        scanDetails = (TextView)findViewById(R.id.result);
        message = (TextView)findViewById(R.id.message);
        qrCodeUnderline = (TextView) findViewById(R.id.qr_code_underline);
        licenseKeyUnderline = (TextView) findViewById(R.id.license_key_underline);

        // For these builds the scanner section is hidden and only manual entry can be used.
        if(Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
            findViewById(R.id.qr_scanner_layout).setVisibility(View.GONE);
            topBar.setBackgroundColor(getResources().getColor(R.color.primary_color));
            tabBar.setBackgroundColor(getResources().getColor(R.color.black));
            qrCodeUnderline.setBackgroundColor(getResources().getColor(R.color.light_gray));
            licenseKeyUnderline.setBackgroundColor(getResources().getColor(R.color.light_gray));
        } else if(Constants.BUILD_NAME == BuildName.NIIT) {
            findViewById(R.id.qr_scanner_layout).setVisibility(View.GONE);

        }

        manualLayout = (LinearLayout) findViewById(R.id.manual_layout);
        autoLayout = (LinearLayout) findViewById(R.id.auto_layout);
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        et4 = (EditText) findViewById(R.id.et4);

        // Each of the four fields takes upper-case text and at most 4 characters, so a full key is
        // 4 × 4 = 16 characters.
        et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        et3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        et4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        et1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        et2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        et3.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        et4.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

        submitBtn = (TextView) findViewById(R.id.submit_btn);
        qrSubmitBtn = (TextView) findViewById(R.id.qr_submit_btn);

        if(Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN)
            submitBtn.setBackgroundColor(Color.parseColor("#ED1C24"));

        // Each watcher knows its own field and moves focus forward or back as that field fills or
        // empties.
        et1.addTextChangedListener(new GenericTextWatcher(et1));
        et2.addTextChangedListener(new GenericTextWatcher(et2));
        et3.addTextChangedListener(new GenericTextWatcher(et3));
        et4.addTextChangedListener(new GenericTextWatcher(et4));

        qrScannerBtn.setOnClickListener(this);
        manualEntryBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        qrSubmitBtn.setOnClickListener(this);
        qrCancelBtn.setOnClickListener(this);

        // Touch listeners give press feedback only; the actions themselves run in onClick.
        qrScannerBtn.setOnTouchListener(this);
        manualEntryBtn.setOnTouchListener(this);
        submitBtn.setOnTouchListener(this);
        qrSubmitBtn.setOnTouchListener(this);
        qrCancelBtn.setOnTouchListener(this);

        // A programmatic click goes through onClick to manualEntryMethod, so the screen always
        // opens in manual-entry mode.
        manualEntryBtn.performClick();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.automatic_scanner:
            // Both the scanner tab and cancelling a scanned result hide the confirmation panel,
            // reset the status text and restart the permission-then-camera flow.
            case R.id.qr_cancel_btn:
                qrSubmitLayout.setVisibility(View.GONE);
                scanDetails.setText("Yet to be Scanned");
                checkForCameraPermission();

                break;
            case R.id.manual_entry:
                manualEntryMethod();
                break;
            case R.id.submit_btn:

                // The key is upper-cased and checked for exactly 16 characters. Because each field
                // holds at most 4, that length is reached only when all four fields are full;
                // "AB12" in three fields gives 12 and shows the toast instead.
                String code = getLicenseString().toUpperCase();
                if (code.length() == 16 ) {
                    new LicenseKeyAsyncTask().execute(code);
                }

                else {
                    Toast.makeText(this, "Enter the complete 16 character code and then press submit", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.qr_submit_btn:
                // The displayed scan is submitted with its dashes removed, e.g.
                // "ABCD-EFGH-IJKL-MNOP" becomes "ABCDEFGHIJKLMNOP". No length check is applied on
                // this path.
                new LicenseKeyAsyncTask().execute(qrCodeText.getText().toString().replace("-",""));

                break;
        }
    }

    @NonNull
    private String getLicenseString() {
        // Fields are joined in on-screen order, et1 first, so the key reads left to right.
        return et1.getText().toString() + et2.getText().toString() + et3.getText().toString() + et4.getText().toString();
    }

    private void checkForCameraPermission() {

        // LOLLIPOP is the fallback target SDK if the package lookup below fails.
        int targetSdkVersion = Build.VERSION_CODES.LOLLIPOP;

        try {
            final PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean result = false;

        // The check runs only on Android M and later. On older versions result stays false, so the
        // request path is taken, and the outcome still arrives through onRequestPermissionsResult.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Apps targeting M or later use the runtime permission check. Below that target,
            // PermissionChecker also reflects app-ops, where a user can revoke a permission
            // granted at install time.
            if( targetSdkVersion >= Build.VERSION_CODES.M) {
                result =  ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            } else {
                result =  PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            }
        }

        if(!result) {
            // This branch only logs; the permission is requested either way.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                Log.v("never ask again", " ticked");
            }
            ActivityCompat.requestPermissions(QrScannerActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            qrScannerMethod();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // An empty grantResults array, which occurs when the request is interrupted, is
                // treated as a denial. The denial dialog's OK button still runs
                // launchCoursesScreenActivity, and its plain text leaves status at 0, so the
                // result is RESULT_CANCELED.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    qrScannerMethod();
                } else {
                   showAlertDialog("Camera Permission is mandatory for the Scanner to work");

                }
                return;
            }
        }
    }


    public void qrScannerMethod() {
        // The view is looked up again on every start because onPause sets mScannerView to null.
        mScannerView = (ZXingScannerView) findViewById(R.id.scanner_view);

        autoLayout.setVisibility(View.VISIBLE);
        manualLayout.setVisibility(View.GONE);
        message.setText(qrText);
        qrCodeUnderline.setVisibility(View.VISIBLE);
        licenseKeyUnderline.setVisibility(View.INVISIBLE);

        // Hides any keyboard left open by manual entry so it does not cover the camera preview.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

        // The handler is registered before the camera starts so the first decoded code reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    public void manualEntryMethod() {
        autoLayout.setVisibility(View.GONE);
        qrCodeUnderline.setVisibility(View.INVISIBLE);
        licenseKeyUnderline.setVisibility(View.VISIBLE);
        message.setText(licenseKeyText);
        // onPause is called directly so any running camera is stopped and released before the
        // manual fields appear.
        onPause();
        manualLayout.setVisibility(View.VISIBLE);
        et1.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null){
            imm.showSoftInput(et1, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check lets onPause run from manualEntryMethod and handleResult even when no
        // camera was started.
        if (mScannerView != null) {
            mScannerView.stopCamera();
            mScannerView = null;
        }
    }



    @Override
    public void handleResult(Result rawResult) {
        // The camera is stopped as soon as one code is decoded, so one scan leads to one
        // submission.
        onPause();

        scanDetails.setText(rawResult.getText());

        // For this build the scan is shown in a confirmation panel and submitted only through
        // qr_submit_btn. Other builds submit the dash-stripped text at once.
        if(Constants.BUILD_NAME == BuildName.CENGAGE) {
            qrSubmitLayout.setVisibility(View.VISIBLE);
            qrCodeText.setText(rawResult.getText());
        } else {
            new LicenseKeyAsyncTask().execute(rawResult.getText().replace("-", ""));
        }
    }

    public void showAlertDialog(String response) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);

        alertDialog.setView(v);

        final TextView portalResponse = (TextView) v.findViewById(R.id.portal_response);
        final Button responseOk = (Button) v.findViewById(R.id.response_ok);
        responseOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchCoursesScreenActivity();

            }
        });

        // result defaults to the raw response, which is shown if parsing fails. For
        // {"status":"200","message":"Done"}, status becomes 200 and "Done" is displayed.
        String result = response;
        int status =0;
        try {
            JSONObject json = new JSONObject(response);

            status = Integer.parseInt(json.getString("status"));
            result = json.getString("message");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The connectivity sentinel from handlePostRequest is swapped for the readable message.
        if(response.equalsIgnoreCase("No Internet Connection")) {
            portalResponse.setText(noInternetMessage);
        }
        else {
            portalResponse.setText(result);
        }

        // Only status 200 marks success: the caller gets RESULT_OK and a sync broadcast goes out
        // at once. Any other status, including 0 from unparsable text, gives RESULT_CANCELED.
        if (status == 200) {
            setResult(RESULT_OK);
            Intent loadContent = new Intent();
            loadContent.setAction("com.b2c.cengage.com.altelin.data.sync.all");
            loadContent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            sendBroadcast(loadContent);

        } else {
            setResult(RESULT_CANCELED);
        }
        // The dialog has no negative button; its OK button is the only action wired to leave this
        // screen.
        final AlertDialog alertDialog2 = alertDialog.create();

        alertDialog2.show();

    }

    private void launchCoursesScreenActivity() {

        try {
            // An explicit component in another package is launched. NEW_TASK is needed to start
            // it, and CLEAR_TOP removes activities above an existing instance.
            Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
            activityLauncher.putExtra("FIRST_LAUNCH", true);
            activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentName cn = new ComponentName("com.b2c.cengage",
                    "com.altelin.ignitor.IgnitorHome");
            activityLauncher.setComponent(cn);
            startActivity(activityLauncher);

            // The sync and course-updated broadcasts include stopped packages, so receivers in
            // apps that have not been started can still get them.
            Intent fullCatalogSyncIntent = new Intent("com.b2c.cengage.com.altelin.data.sync.all");
            fullCatalogSyncIntent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            fullCatalogSyncIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            sendBroadcast(fullCatalogSyncIntent);

            Intent courseUpdatedIntent = new Intent("com.b2c.cengage.com.altelin.android.apps.updated");
            courseUpdatedIntent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            courseUpdatedIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            sendBroadcast(courseUpdatedIntent);

            // This screen is finished only after the launch and both broadcasts have been sent. An
            // exception at any step is logged and leaves the activity open.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String handlePostRequest(String licenseKey) {



        String storeUrl = Constants.store.getBaseUrl();
        String url = "";
        String response=null;

        // One build sends the key as a GET query parameter to the device server address; the
        // others POST it in a JSON body to the store URL.
        if(Constants.BUILD_NAME == BuildName.NIIT) {
            // the key comes from user input or a scanned code, so it is encoded before going into the query
            String encodedKey = licenseKey;
            try {
                encodedKey = URLEncoder.encode(licenseKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = DeviceUtils.getServerAddress(this) + "/api/v2/user/assign_license_key.json?license_key=" + encodedKey;
            response = NetworkHelper.getJsonResponse(this, url);

        } else {
            url = storeUrl + "/assign_license.json";

            // The stored auto-login token is sent with the key, so the server can tie the license
            // to the signed-in user.
            String token = Preferences.getInstance(this).getAutologinToken();
            JSONObject json = new JSONObject();

            try {
                json.put("token", token);
                json.put("license_key", licenseKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String jsonString = json.toString();
            try {
                // Network exceptions are caught and leave response null, which the check below
                // handles.
                response = NetworkHelper.postJsonResponse(this, url, jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // A null or empty reply becomes the sentinel only when no network is active. With a
        // network present, a null reply is returned unchanged.
        if((response == null || response.equalsIgnoreCase("")) && !isNetworkAvailable(this)) {
            response = "No Internet Connection";
        }
        return response;
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as available; whether the server can actually be reached is
        // not checked.
        return cm.getActiveNetworkInfo() != null;
    }

    private void showLoadingProgress() {
        // The dialog cannot be cancelled by touch or back, so the user waits until onPostExecute
        // dismisses it.
        mLoadingProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mLoadingProgressDialog.setTitle(R.string.loading);
        mLoadingProgressDialog.setMessage("Please wait...");
        mLoadingProgressDialog.setCanceledOnTouchOutside(false);
        mLoadingProgressDialog.setCancelable(false);
        mLoadingProgressDialog.show();
    }
    /**
     * onPreExecute and onPostExecute run on the main thread around the request, and doInBackground
     * runs on a worker thread. All three call back into the activity's fields and dialogs.
     */
    class LicenseKeyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The progress dialog is dismissed before the result dialog is shown, so the two
                // never overlap.
                dismissLoadingProgressDialog();

        showAlertDialog(result);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                showLoadingProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Only the first parameter is used; each execute call passes a single key.
            return handlePostRequest(params[0]);


        }
    }
    private void dismissLoadingProgressDialog() {
        // Guards against a dialog that failed to show in onPreExecute, or one that has already
        // closed.
        if (null != mLoadingProgressDialog && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        // Configuration changes are handled here instead of recreating the activity only if the
        // manifest declares them; this clears performScan before default handling.
        performScan = false;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Parses a result returned by an external IntentIntegrator scan. Only the status text is
        // updated; no request is sent from here.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            //we have a result

            if (scanResult.getContents() != null) {
                scanDetails.setText(scanResult.getContents());
            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    private class GenericTextWatcher implements TextWatcher {

        /**
         * The field this watcher is attached to; its id selects which neighbour gets focus.
         */
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // move focus forward when a field is full and back when it is emptied
            int length = charSequence.length();

            // Typing the fourth character into et2 moves focus to et3, and deleting the last
            // character of et3 moves it back to et2. et1 has no backward step and et4 no forward
            // step.
            switch (view.getId()) {

                case R.id.et1:
                    if (length == 4)
                        et2.requestFocus();
                    break;
                case R.id.et2:
                    if(length == 0)
                        et1.requestFocus();
                    if (length == 4)
                        et3.requestFocus();
                    break;
                case R.id.et3:
                    if(length == 0)
                        et2.requestFocus();
                    if (length == 4)
                        et4.requestFocus();
                    break;
                case R.id.et4:
                    if(length == 0)
                        et3.requestFocus();
                    break;
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view's own touch handling runs first and its return value is kept, so clicks still
        // fire. The event is also passed to Utils.makeButtonTransparent with 0.3 for press
        // feedback.
        boolean defaultResult =  v.onTouchEvent(event);
        Utils.makeButtonTransparent(v,event,0.3);
        return defaultResult;
    }
}
