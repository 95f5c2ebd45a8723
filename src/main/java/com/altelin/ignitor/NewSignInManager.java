/*
 * Runs the app's sign-in and sign-up flows against a server. The public entry points store the
 * caller's Context in the static mContext and start an AsyncTask. Each task shows a progress
 * dialog, posts form-style parameters through NetworkHelper on a background thread, then reads the
 * JSON reply on the UI thread. On success the reply goes to handleSignInResponse, which saves the
 * user id, device id, token and photo, and the flow then opens the home screen or the grade
 * selection screen. Because mContext and progressDialog are static, a task still running after a
 * newer call uses the newer context. isUserRegistered, resendOtp and verifyOtp make their request
 * on the calling thread and return their result directly.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.altelin.android.constants.Constants;
import com.altelin.android.datamanagers.UserManager;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSignInManager {

    /**
     * Endpoint paths. The tasks append them to DeviceUtils.getServerAddress, so only the path part
     * is kept here.
     */
    private static final String MOBILE_LOGIN_API = "/phone_user_login.json";
    private static final String EMAIL_LOGIN_API = "/email_user_login.json";
    private static final String MOBILE_OTP_LOGIN_API = "/phone_otp_login.json";
    private static final String USER_DETAILS_API = "/api/v2/user/set_user_details.json";
    private static final String TAG = NewSignInManager.class.getSimpleName();
    private static final String SCHOOL_ID_LOGIN_API = "/school_uid_login.json";
    private static final String MOBILE_SIGN_UP_API = "/phone_number_registration.json";
    /**
     * Holds only the most recently created dialog. Each showProgressDialog call replaces this
     * reference, so hideProgressDialog can dismiss only the latest one.
     */
    private static ProgressDialog progressDialog;
    /**
     * Set by every public login or register entry point and by the SocialLoginAsyncTask
     * constructor. It is read by the dialog helpers, handleSignInResponse, getLoginParamsMap and
     * launchIgnitorHome, so those only work after one of the setters has run.
     */
    private static Context mContext;


    /**
     * Builds a new dialog on mContext each time it is called. It is skipped when the activity is
     * finishing or destroyed, so no dialog is attached to a window that is going away.
     */
    private static void showProgressDialog() {
        if(!isActivityFinished()) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Returns true only when mContext is an Activity that is finishing or destroyed. Any
     * non-Activity context counts as not finished, so dialogs are still created and dismissed for
     * it.
     */
    private static boolean isActivityFinished() {
        boolean res = false;
        if(mContext instanceof Activity) {
            Activity activity = (Activity)mContext;
            if (activity.isFinishing() || activity.isDestroyed()) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Dismisses only while the activity is alive and some dialog exists. If showProgressDialog
     * skipped creating one, this may dismiss an earlier dialog still held in progressDialog.
     */
    private static void hideProgressDialog() {
        if (!isActivityFinished()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     *
     * @param context : context to call activites in
     * @param mobile : mobile number of the user to be registered
     * @return : 1 if user is registered. if not then if the user is new and an otp is sent successfully
     * then 0. Else, if anything goes wrong then return -1.
     */
    public static int isUserRegistered(Context context, String mobile) {
        // Starts at -1, so both a parse failure and an unregistered number whose OTP was not sent
        // return -1. Example: {"is_registered":false,"otp_sent":true} returns 0, and
        // {"is_registered":true} returns 1 without reading otp_sent.
        int result = -1;
        // Builds the URL from Constants.store's base URL, not from the DeviceUtils server address
        // that the login tasks use.
        String url = Constants.store.getBaseUrl() + "/verify_mobile_registration";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone_number", mobile);
        // Runs synchronously on whatever thread calls this method. Unlike the login entry points,
        // no AsyncTask is involved.
        String res = NetworkHelper.getJsonResponse(url, paramsMap, context);
        Log.d(TAG, res);
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();

        try {
            JSONObject responseObj = new JSONObject(res);
            // getBoolean throws JSONException when the key is missing. The catch then leaves
            // result at -1.
            boolean isUserRegistered = responseObj.getBoolean("is_registered");
            if (isUserRegistered) {
                result = 1;
            }
            else {
                // Read only for unregistered numbers. A missing otp_sent key also ends in -1.
                boolean isOtpSent = responseObj.getBoolean("otp_sent");
                if (isOtpSent == true) {
                    //otpSent successfully
                    result = 0;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean registerMobileNumber(String mobile) {
        return true;
    }

    public static boolean resendOtp(Context context, String mobile) {
        String url = "http://192.168.0.194:4000/resend_otp";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone_number", mobile);
        // The request runs on the calling thread and blocks until a reply arrives.
        String res = NetworkHelper.getJsonResponse(url, paramsMap, context);
        Log.d(TAG, res);
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();

        // Success is judged by the raw text containing "true" anywhere, not by parsing JSON. For
        // example, {"sent":true} returns true and {"sent":false} returns false.
        if (res.contains("true")) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean verifyOtp(Context context, String mobile, String otp) {
        //send mobile number and otp to server and verify the otp
        String url = "http://192.168.0.194:4000/verify_otp.json";
        // Sends the number and code together so the server can match the code to that phone
        // number.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone_number", mobile);
        paramsMap.put("otp", otp);
        String res = NetworkHelper.getJsonResponse(url, paramsMap, context);
        Log.d(TAG, res);
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();

        // Uses the same substring test as resendOtp.
        if (res.contains("true")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Each login entry point saves the context, then passes its arguments in the order the task's
     * doInBackground reads them by index.
     */
    public static void loginUserWithSchoolId(Context context, String schoolId, String password) {
        mContext = context;
        new LoginUserWithSchoolIdAsyncTask().execute(schoolId, password);
    }

    public static void loginUserWithMobileNumber(Context context, String mobNum, String password) {
        mContext = context;
        new LoginUserWithMobileAsyncTask().execute(mobNum, password);
    }

    public static void loginUserWithEmail(Context context, String email, String password) {
        mContext = context;
        new LoginUserWithEmailAsyncTask().execute(email, password);
    }

    public static void loginUserWithOtp(Context context, String mobile, String otp) {
        mContext = context;
        new LoginUserWithMobileOtpAsyncTask().execute(mobile, otp);
    }

    /**
     * The otp argument sits at index 1, which RegisterUserAsyncTask reads and sends as
     * user[password].
     */
    public static void registerUser(Context context, String mobileNum, String otp, String profileName, String profileGrade) {
        mContext = context;
        new RegisterUserAsyncTask().execute(mobileNum, otp, profileName, profileGrade);
    }

    /**
     * The arguments are reordered so mode comes first. The task reads name at index 1,
     * mobileOrPassword at 2 and grade at 3.
     */
    public static void setUserDetails(Context context, String profileName, String mobileOrPassword, String profileGrade, String mode) {
        mContext = context;
        new SetUserDetailsAsyncTask().execute(mode, profileName, mobileOrPassword, profileGrade);
    }

    /**
     * Picks each character uniformly from 62 letters and digits using a new Random. A length of 3
     * might give "a9Z", and a length of 0 gives an empty string.
     */
    private static String generateRandomString(int stringLength) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String alphabetSmall = alphabet.toLowerCase(Locale.ROOT);
        String alphabetNumbers = "0123456789";
        String allowedChars = alphabet + alphabetSmall + alphabetNumbers;
        Random charRandom = new Random();
        String randomString = "";
        for (int i=0;i<stringLength;i++) {
            randomString += String.valueOf(allowedChars.charAt(charRandom.nextInt(allowedChars.length())));
        }
        return randomString;
    }

    /**
     * Returns an empty string when the key is missing instead of throwing, so callers always get a
     * non-null value.
     */
    private static String getStringFromJsonObject(JSONObject jsonObject, String key) {
        String val = "";
        try {
            val = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Returns false when the key is missing or its value can't be read as a boolean.
     */
    private static Boolean getBooleanFromJsonObject(JSONObject jsonObject, String key) {
        Boolean val = false;
        try {
            val = jsonObject.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Saves the signed-in user's data in a fixed order. If "user" or "user.profile" is missing,
     * getJSONObject throws and the outer catch skips every later step. For example, with no
     * profile object, the id, device id and token are already saved, but the Mylestone flag, the
     * users table row and the logged-in event are not.
     */
    public static void handleSignInResponse(String response, boolean isMileStoneUser) {
        try {
            JSONObject responseObj = new JSONObject(response);
            // The tasks check sign_in before calling this, but the method is public, so it checks
            // again and shows the server message on failure.
            boolean isSignedIn = getBooleanFromJsonObject(responseObj, "sign_in");
            String message = getStringFromJsonObject(responseObj, "message");

            if (!isSignedIn) {
                //error message
                Toast.makeText(IgnitorApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                Log.d(TAG, message);
                return;
            }

            Log.d(TAG, message);


            JSONObject userObj = responseObj.getJSONObject("user");
            String altelinId = getStringFromJsonObject(userObj, "altelin_id");
            // Writes the id to the USER_INFO shared preferences through mContext and also to
            // Preferences. This is why mContext must be set before this runs.
            mContext.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE)
                    .edit()
                    .putString("altelin_id", altelinId)
                    .apply();
            Preferences.getInstance(IgnitorApplication.getContext()).setAltelinId(altelinId);

            // device_id and authentication_token come from the top level of the reply, not from
            // the user object.
            String deviceId = getStringFromJsonObject(responseObj, "device_id");
            Preferences.getInstance(IgnitorApplication.getContext()).setDeviceId(deviceId);

            String authenticationToken = getStringFromJsonObject(responseObj, "authentication_token");
            Preferences.getInstance(IgnitorApplication.getContext()).setAutologinToken(authenticationToken);

            String profileUrl = getStringFromJsonObject(userObj.getJSONObject("profile"), "photo");
            // Skips a photo value that reads as the text null, so a stored URL is not overwritten
            // with it.
            if (profileUrl!=null && !"null".equals(profileUrl)) {
                Preferences.getInstance(IgnitorApplication.getContext()).setUserProfileImageURL(profileUrl);
            }

            Preferences.getInstance(IgnitorApplication.getContext()).setIsMylestoneLogin(isMileStoneUser);

            // The boolean result is only logged, and sign-in continues whether or not the row was
            // written.
            boolean insertedUser = UserManager.insertOrUpdateIntoUsersTable(userObj);
            if (insertedUser) {
                //success
                Log.d(TAG, "handleSignInResponse: User row created successfully");
            }
            else {
                //failure
                Log.d(TAG, "handleSignInResponse: User row creation failed");
            }
            // Sent last, so the event fires only after every earlier step succeeded without a
            // JSONException.
            IgnitorApplication.sendUserEvent(mContext, "loggedin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static HashMap<String, String> getLoginParamsMap() {
        // Collects the device fields plus the institute id. SocialLoginAsyncTask merges these into
        // its own parameters.
        String instituteId = String.valueOf(Constants.store.getInstituteId());
        // The same Android ID is sent both as android_id and as mac_id.
        String androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Concatenating with an empty string turns a null device info into the text "null" rather
        // than a null value.
        String deviceInfo = "" + DeviceUtils.getDeviceInfo(mContext);

        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("device[android_id]", androidId);
        paramsMap.put("device[mac_id]", androidId);
        paramsMap.put("device[info]", deviceInfo);

        paramsMap.put("user[inst]", instituteId);

        return paramsMap;
    }

    //TODO : check where the parent activity is finish()-ed and do that in all the async task
    private static void launchIgnitorHome() {
        // Opens IgnitorHome by explicit component. The rebuild_course extra asks the home screen
        // to rebuild courses.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("rebuild_course", true); // force rebuild
        intent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.IgnitorHome"));
        // NEW_TASK lets the start work from a non-Activity context. CLEAR_TOP removes activities
        // above an existing home instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent syncAllIntent = new Intent("com.b2c.cengage.com.altelin.data.sync.all");
        // The sync-all broadcast is sent before the home activity starts.
        mContext.sendBroadcast(syncAllIntent);
        mContext.startActivity(intent);
    }

    /**
     * Logs in with a school id and password. It is the only flow that marks the user as a
     * Mylestone login.
     */
    private static class LoginUserWithSchoolIdAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            MathJaxHelper.setup();
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + SCHOOL_ID_LOGIN_API;
            String schoolId = strings[0];
            String password = strings[1];

            // Unlike the other password logins, this one starts from getLoginParamsMap, so it also
            // sends the institute id.
            HashMap<String, String> paramsMap = getLoginParamsMap();
            paramsMap.put("user[school_uid]", schoolId);
            paramsMap.put("user[password]", password);

            String res = NetworkHelper.getJsonResponse(url, paramsMap, mContext);
            Log.d(TAG, "doInBackground: school id login response received");
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            // Defaults to false, so an unparseable reply goes to the error branch. There its own
            // parse fails too, and the failure is only printed.
            boolean isSignedIn = false;
            try {
                isSignedIn = new JSONObject(response).getBoolean("sign_in");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isSignedIn) {
                // Passes true, which handleSignInResponse stores through setIsMylestoneLogin.
                handleSignInResponse(response, true);
                launchIgnitorHome();
                ((Activity) mContext).finish();
            }
            else {
                //show error toast
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String message = responseObj.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs in with a phone number and OTP. It then routes to the home screen or to grade
     * selection, depending on is_setup_complete.
     */
    private static class LoginUserWithMobileOtpAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask runs those two steps in that
         * order.
         */
        private String currentMobile = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            MathJaxHelper.setup();
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + MOBILE_OTP_LOGIN_API;
            String mobile = strings[0];
            String otp = strings[1];
            // The package id is sent so the server can tell which app is logging in.
            String packageId = "com.b2c.cengage";
            String androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceInfo = "" + DeviceUtils.getDeviceInfo(mContext);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("user[phone_number]", mobile);
            paramsMap.put("user[password]", "4123");
            paramsMap.put("user[otp]", otp);
            paramsMap.put("user[package_id]", packageId);
            paramsMap.put("device[mac_id]", androidId);
            paramsMap.put("device[android_id]", androidId);
            paramsMap.put("device[info]", deviceInfo);

            String res = NetworkHelper.getJsonResponse(url, paramsMap, mContext);
            // Saved only after the request returns, for use on the UI thread.
            currentMobile = mobile;

            Log.d(TAG, "doInBackground: otp login response received");
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            try {
                JSONObject responseObj = new JSONObject(response);
                boolean isSignedIn = responseObj.getBoolean("sign_in");
                if (isSignedIn) {

                    // The flag is set false here, and handleSignInResponse then writes the same
                    // false value again.
                    Preferences.getInstance(mContext).setIsMylestoneLogin(false);
                    // The number is stored under "mobile" before the user data is saved.
                    mContext.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit().putString("mobile", currentMobile).apply();
                    handleSignInResponse(response, false);
                    // Read after handleSignInResponse has already saved the user. If the key is
                    // missing, getBoolean throws and neither screen opens nor does the activity
                    // finish.
                    boolean isSetupComplete = responseObj.getBoolean("is_setup_complete");
                    if (isSetupComplete) {
                        launchIgnitorHome();
                    }
                    else {
                        //launch grade selection activity
                        Intent i = new Intent(mContext, GradeSelectionActivity.class);
                        // Mode 0 tells GradeSelectionActivity that login_id is a phone number or
                        // email. The social flow passes 1.
                        i.putExtra("mode", 0);
                        i.putExtra("login_id", currentMobile);
                        // NEW_TASK is set because the start goes through the stored context rather
                        // than an activity method.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }
                    ((Activity) mContext).finish();
                } else {
                    String message = responseObj.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs in with an email and password, with the same routing as the OTP task.
     */
    private static class LoginUserWithEmailAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Filled in doInBackground so onPostExecute can save it and pass it as login_id.
         */
        String email = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            MathJaxHelper.setup();
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + EMAIL_LOGIN_API;
            email = strings[0];
            String email = strings[0];
            String password = strings[1];
            String androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceInfo = "" + DeviceUtils.getDeviceInfo(mContext);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("user[email]", email);
            paramsMap.put("user[password]", password);
            paramsMap.put("user[package_id]", "com.b2c.cengage");
            paramsMap.put("device[android_id]", androidId);
            paramsMap.put("device[mac_id]", androidId);
            paramsMap.put("device[info]", deviceInfo);

            String res = NetworkHelper.getJsonResponse(url, paramsMap, mContext);
            // Uses a substring check on the raw reply before any parsing, and stores the email
            // under the "mobile" key.
            if (res.contains("true")) {
                mContext.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit().putString("mobile", email).apply();
            }

            Log.d(TAG, "doInBackground: email login response received");
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            try {
                JSONObject responseObj = new JSONObject(response);
                boolean isSignedIn = responseObj.getBoolean("sign_in");
                if (isSignedIn) {
                    Preferences.getInstance(mContext).setIsMylestoneLogin(false);
                    // The same address is also saved under the "email" key once sign_in is
                    // confirmed.
                    mContext.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit().putString("email", email).apply();

                    handleSignInResponse(response, false);
                    // A missing is_setup_complete key throws after the user is saved. Then no
                    // screen opens and the activity does not finish.
                    boolean isSetupComplete = responseObj.getBoolean("is_setup_complete");
                    if (isSetupComplete) {
                        launchIgnitorHome();
                    } else {
                        //launch grade selection activity
                        Intent i = new Intent(mContext, GradeSelectionActivity.class);
                        // Mode 0, the same as the OTP flow, with the email as the login id.
                        i.putExtra("mode", 0);
                        i.putExtra("login_id", email);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }
                    ((Activity) mContext).finish();
                } else {
                    String message = responseObj.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs in with a phone number and password, and always goes to the home screen on success.
     */
    private static class LoginUserWithMobileAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            MathJaxHelper.setup();
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + MOBILE_LOGIN_API;
            String mobile = strings[0];
            String password = strings[1];
            String instituteId = String.valueOf(Constants.store.getInstituteId());
            String androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String deviceInfo = "" + DeviceUtils.getDeviceInfo(mContext);


            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("user[phone_number]", mobile);
            paramsMap.put("user[password]", password);
            paramsMap.put("user[package_id]", "com.b2c.cengage");
            paramsMap.put("device[android_id]", androidId);
            paramsMap.put("device[mac_id]", androidId);
            paramsMap.put("device[info]", deviceInfo);

            // The substring check below runs before the reply is parsed. The number is saved under
            // "mobile" whenever the text contains "true".
            String res = NetworkHelper.getJsonResponse(url, paramsMap, mContext);
            if (res.contains("true")) {
                mContext.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit().putString("mobile", mobile).apply();
            }

            Log.d(TAG, "doInBackground: mobile login response received");
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            try {
                JSONObject responseObj = new JSONObject(response);
                // A missing sign_in key throws and goes to the catch, so no toast is shown.
                boolean isSignedIn = responseObj.getBoolean("sign_in");
                if (isSignedIn) {

                    handleSignInResponse(response, false);
                    // There is no is_setup_complete check in this flow, so a signed-in user always
                    // goes straight home.
                    launchIgnitorHome();
                    ((MobileNumberLoginActivity) mContext).finish();
                } else {
                    String message = responseObj.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a phone user with a password, name and grade, then sends the user to the login
     * screen.
     */
    private static class RegisterUserAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            MathJaxHelper.setup();
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + MOBILE_SIGN_UP_API;
            String mobile = strings[0];
            // registerUser passes the OTP at this index, so it is sent as user[password].
            String password = strings[1];
            String name = strings[2];
            String grade = strings[3];

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("user[phone_number]", mobile);
            paramsMap.put("user[password]", password);
            paramsMap.put("user[name]", name);
            paramsMap.put("user[grade]", grade);

            String res = NetworkHelper.getJsonResponse(url, paramsMap, mContext);
            Log.d(TAG, res);
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            // Success means the reply text contains "true". Otherwise only the dialog is hidden,
            // and no message is shown.
            if (response.contains("true")) {
                //success
                Toast.makeText(mContext, "Please login to continue", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Opens MobileNumberLoginActivity by explicit component, without NEW_TASK, so the
                // stored context must be able to start activities directly.
                intent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.MobileNumberLoginActivity"));
                mContext.startActivity(intent);
                ((GradeSelectionActivity) mContext).finish();
            }
        }
    }

    /**
     * Sends the name and grade chosen on the grade selection screen. On success it saves them
     * locally and goes home.
     */
    private static class SetUserDetailsAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * The "-" defaults stay only if doInBackground never assigns them. onPostExecute reads
         * these fields.
         */
        String profileName = "-", profileGrade = "-";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + USER_DETAILS_API;
            String mode = strings[0];
            String profileName = strings[1];
            String profileGrade = strings[3];
            String mobileOrPassword = strings[2];
            this.profileName = profileName;
            this.profileGrade = profileGrade;

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("user[name]", profileName);
            paramsMap.put("user[grade]", profileGrade);
            // Only mode "0" sends the value as a password. Any other mode sends it as a phone
            // number; for example, mode "1" with "5550100" gives user[phone_number]=5550100.
            if (mode.equals("0")) {
                paramsMap.put("user[password]", mobileOrPassword);
            }
            else {
                paramsMap.put("user[phone_number]", mobileOrPassword);
            }

            String res = NetworkHelper.getJsonResponse(url, paramsMap, mContext);
            // Called after the request here, while the other tasks call it first.
            MathJaxHelper.setup();
            Log.d(TAG, res);
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            // Uses the same substring success test as RegisterUserAsyncTask, and only then saves
            // the grade details and goes home.
            if (response.contains("true")) {
                //success
                UserManager.setGradeSelectionDetails(profileName, profileGrade);
                launchIgnitorHome();
                ((Activity) mContext).finish();
            }
            else {
                Toast.makeText(mContext, "Error updating details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The only public task. Callers build and execute it themselves, and its constructor takes the
     * place of an entry point by setting mContext.
     */
    public static class SocialLoginAsyncTask extends AsyncTask<String, Void, String> {
        Map<String, String> loginParams;

        public SocialLoginAsyncTask(Context context, Map<String, String> loginParamsMap) {
            // Keeps the caller's map itself, and doInBackground adds entries to it. The map must
            // therefore allow puts, and the caller sees the added keys.
            loginParams = loginParamsMap;
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            MathJaxHelper.setup();
            String url = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + "/social_login.json";
            String packageId = "com.b2c.cengage";
            loginParams.put("package_id", packageId);
            // Added after package_id, so any same-named keys from the caller are replaced by the
            // device and institute values.
            loginParams.putAll(NewSignInManager.getLoginParamsMap());

            String response = NetworkHelper.getJsonResponse(url, loginParams, mContext);
            Log.d(TAG, "doInBackground: social login response received");
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            try {
                JSONObject responseObj = new JSONObject(response);
                boolean isSignedIn = responseObj.getBoolean("sign_in");
                if (isSignedIn) {
                    Preferences.getInstance(mContext).setIsMylestoneLogin(false);

                    handleSignInResponse(response, false);
                    // A missing is_setup_complete key throws after the user is saved, and the
                    // activity is then not finished.
                    boolean isSetupComplete = responseObj.getBoolean("is_setup_complete");
                    if (isSetupComplete) {
                        launchIgnitorHome();
                    }
                    else {
                        //launch grade selection activity
                        Intent i = new Intent(mContext, GradeSelectionActivity.class);
                        // Mode 1 tells grade selection that the login came from the social flow.
                        i.putExtra("mode", 1);
                        // Takes the caller's "email" entry. It is null if the caller's map had no
                        // such key.
                        i.putExtra("login_id", loginParams.get("email"));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }
                    ((Activity) mContext).finish();
                } else {
                    String message = responseObj.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
