/*
 * Shows and edits the signed-in user's profile. onCreate reads the id, login mode and stored
 * profile JSON from Preferences and UserManager, then setProfileData fills the views and uses the
 * login mode's "mode" field to choose how the login account is shown. An EDIT/DONE toggle unlocks
 * the name, mail and spinners, and on DONE sends their values through updateProfileAsyncTask; a
 * dialog built from one inflated layout drives updatePasswordAsyncTask. Tapping the picture opens
 * a camera-or-gallery choice gated by runtime permissions; onActivityResult decodes the picked
 * image and UploadFileAsyncTask posts it as multipart form data. Both profile tasks save the
 * profile the server returns through UserManager and Preferences and report the outcome in a
 * toast.
 */
package com.altelin.ignitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.datamanagers.UserManager;
import com.altelin.android.lib.pojos.AltelinUser;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileChooserUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.lib.AccountManager;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult switch on them, so each value must stay distinct within its own
     * group.
     */
    private static final int CAMERA_INTENT = 101 ;
    private static final int GALLERY_INTENT = 102 ;
    private static final int CAMERA_PERMISSION = 201 ;
    private static final int GALLERY_PERMISSION = 202 ;
    /**
     * Running byte counts for the photo upload: doInBackground sets the total from the file length
     * and resets the uploaded count, and onProgressUpdate adds each chunk to the uploaded count.
     */
    private long totalFileSize;
    private long uploadedFileSize;



    private AppCompatSpinner gradeSpinner,genderSpinner;
    private TextView profileId;
    private TextView profileValue;
    private TextView profileLabel;
    private ImageView profileImage;
    private TextView editProfile;
    private TextView profileGrade;
    private EditText profileName,profileMail, profileLocation;
    private ImageView appLogo;
    private LinearLayout mylestoneLayout,gradeLayout,mobileLayout;
    private View gradeLayoutUnderline;
    private TextView setPassword;
    FloatingActionButton fabUpdatePassword;
    EditText oldPassword,newPassword,confirmPassword;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private View view;
    View dialogLayout;
    /**
     * photoUri is set by getBitmapFromData and then read by UploadFileAsyncTask to find the file
     * to send, so it must be set before that task starts.
     */
    private Uri photoUri,profilePicUri;
    private String uploadImageFilePath;
    private Bitmap uploadPic,profilePic;
    private String labelName,labelValue,labelImageUrl;


    private boolean isMylestone = false;
    /**
     * Filled in onCreate before setProfileData runs; mobile is also sent as phone_number by both
     * upload tasks.
     */
    private String altelinId,loginMode,mobile,email,rollno;

    private JSONObject userProfile = new JSONObject();
    /**
     * Built on the first tap of set_password and reused afterwards, because dialogLayout is
     * inflated only once and can be attached to a single dialog.
     */
    private AlertDialog passwordDialod;
    private boolean isProfilePicChanged = false;
    CircleImageView profilePicture;
    /**
     * Ten entries, one per decimal digit 0 to 9, indexed by the last character of the altelin id.
     * An id ending in 7 shows ic_dp_08.
     */
    private int[] profilePicIds = {R.drawable.ic_dp_01,R.drawable.ic_dp_02,R.drawable.ic_dp_03,R.drawable.ic_dp_04,R.drawable.ic_dp_05,
    R.drawable.ic_dp_06, R.drawable.ic_dp_07, R.drawable.ic_dp_08, R.drawable.ic_dp_09,R.drawable.ic_dp_10};
    /**
     * Raw profile JSON from UserManager for the current altelin id; setProfileData reads its
     * fields by key.
     */
    private String profileJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, which is why these window
        // calls come ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile);
        setTitle(null);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);


        // initViews must run before the values below are loaded, and setProfileData reads
        // altelinId, loginMode, mobile, email and rollno, so all of them must be set before it is
        // called.
        isMylestone = Preferences.getInstance(this).getIsMylestoneLogin();
        initViews();
        altelinId = Preferences.getInstance(this).getAltelinId();
        loginMode = UserManager.getLoginMode(altelinId);
        mobile = UserManager.getProfilePhoneNumber();
        email = UserManager.getProfileEmail();
        rollno = UserManager.getProfileRollno();


        // This text is a placeholder; setProfileData overwrites it with the profile's first_name.
        profileId.setText(altelinId);
        if(Constants.BUILD_NAME == BuildName.CENGAGE) {
            profileId.setTextColor(Color.parseColor("#FFFFFF"));
        }

        profilePicture.setOnClickListener(this);

        profileJson = UserManager.getProfileJson(altelinId);
        Log.d("Profile","Profile Json : "+profileJson);


        setProfileData(profileJson);
    }

    /**
     * Loads the server photo into the round image view, or else uses a bundled avatar picked from
     * profilePicIds. The last character of altelinId is parsed before the URL is checked, so a
     * non-digit there makes Integer.parseInt throw NumberFormatException even when a photo URL
     * exists.
     */
    private void setProfilePicture(String profilePicUrl) {
        String token = Preferences.getInstance(IgnitorApplication.getContext()).getAutologinToken();

        int profilePicId;

        // Fallback avatar is picked by the last digit of the altelin id
        profilePicId = Integer.parseInt(String.valueOf(altelinId.charAt(altelinId.length()-1)));
        String imgUrl;

        // A null, blank or "-" path counts as having no photo. Otherwise the relative path is
        // appended to the server address and fetched by Glide with the stored autologin token as
        // the Authorization header.
        if (profilePicUrl != null && !profilePicUrl.trim().isEmpty() && !profilePicUrl.equalsIgnoreCase("-")) {
            imgUrl = DeviceUtils.getServerAddress(this) + profilePicUrl;
            GlideUrl url = new GlideUrl(imgUrl,
                    new LazyHeaders.Builder()
                            .addHeader("Authorization", token)
                            .build());
            Glide.with(this).load(url).into(profilePicture);

        } else
            profilePicture.setImageResource(profilePicIds[profilePicId]);

    }

    /**
     * Makes the toolbar's up arrow act exactly like the back button.
     */
    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Looks up the screen views and registers this activity as their click listener. The password
     * fields and the update button live in a separately inflated dialog layout, so they are found
     * through dialogLayout rather than through the activity.
     */
    private void initViews(){
        profileId = (TextView) findViewById(R.id.profile_altelin_id);
        profileValue = (TextView) findViewById(R.id.profile_account_value);
        profileLabel = (TextView) findViewById(R.id.profile_account_label);
        profileImage = (ImageView)findViewById(R.id.profile_account_image);
        editProfile = (TextView)findViewById(R.id.edit_profile);
        editProfile.setOnClickListener(this);
        profileName = (EditText)findViewById(R.id.profile_name);
        profileGrade = (TextView)findViewById(R.id.profile_grade);
        profileMail = (EditText)findViewById(R.id.profile_mail);
        profilePicture = (CircleImageView)findViewById(R.id.contact_image);
        gradeSpinner = (AppCompatSpinner) findViewById(R.id.select_grade);
        genderSpinner = (AppCompatSpinner) findViewById(R.id.select_gender);
        gradeLayout = (LinearLayout) findViewById(R.id.grade_layout);
        gradeLayoutUnderline = findViewById(R.id.grade_layout_underline);
        setPassword = (TextView) findViewById(R.id.set_password);
        setPassword.setOnClickListener(this);
        // Inflated once with no parent. onClick hands this same view to the password dialog, and
        // the dialog is reused so the view is attached only once.
        dialogLayout =  LayoutInflater.from(this).inflate(R.layout.set_password_dialog_layout,null);
        oldPassword = (EditText) dialogLayout.findViewById(R.id.old_password);
        newPassword = (EditText) dialogLayout.findViewById(R.id.new_password);
        confirmPassword = (EditText) dialogLayout.findViewById(R.id.confirm_password);

        fabUpdatePassword = (FloatingActionButton) dialogLayout.findViewById(R.id.fab_update_password);
        fabUpdatePassword.setOnClickListener(this);
    }

    /**
     * Parses the whole JSON string on every call and returns the key's value as a string. If the
     * JSON is malformed or the key is missing, the JSONException is caught and an empty string is
     * returned, so callers get "" rather than an exception.
     */
    public String extractDataFromJson(String json,String key){
        String extractedString = "";
        try {
            JSONObject profileJSObject = new JSONObject(json);
                extractedString = profileJSObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extractedString;
    }


    /**
     * Fills the screen from the stored profile JSON and from the loginMode JSON, which holds
     * "mode" and "password". For example, loginMode {"mode":"gmail","password":true} shows the
     * Google icon, the UserManager email labelled "Google", and the set-password row.
     */
    private void setProfileData(String profileJson){
        String name = extractDataFromJson(profileJson,"first_name");
        String gender = extractDataFromJson(profileJson,"gender");
        String location = extractDataFromJson(profileJson,"location");
        String grade = extractDataFromJson(profileJson,"grade");
        String profilePicUrl = extractDataFromJson(profileJson,"photo");
        // This local email is the profile's alternate email and hides the field of the same name.
        // The account row below uses this.email from UserManager, while the editable mail field
        // shows the alternate email.
        String email = extractDataFromJson(profileJson,"alternateemail");

        setProfilePicture(profilePicUrl);

        if(name != null) {
            profileId.setText(name);
            profileName.setText(name);
        }
        // If loginMode does not parse, mode stays "" and isPasswordSet stays false. The switch
        // then takes the default school-id branch and the set-password row is hidden.
        String mode="";
        boolean isPasswordSet = false;
        try {
            JSONObject loginObj = new JSONObject(loginMode);
             mode = loginObj.getString("mode");
             isPasswordSet = loginObj.getBoolean("password");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(isPasswordSet)
            findViewById(R.id.set_password_layout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.set_password_layout).setVisibility(View.GONE);


        // Each branch sets the icon, value and label of the login-account row. Only the
        // school_uid/default branch also hides the grade row, which matches updateProfileAsyncTask
        // leaving out grade for that mode.
        switch (mode){
            case "email" :
                profileImage.setImageResource(R.drawable.ic_mail);
                profileValue.setText(this.email);
                profileLabel.setText("Login Id");
                break;
            case "phone_number" :
                profileImage.setImageResource(R.drawable.ic_phone);
                profileValue.setText(mobile);
                profileLabel.setText("Mobile no.");
                break;
            case "facebook" :
                profileImage.setImageResource(R.drawable.ic_fb);
                profileValue.setText(this.email);
                profileLabel.setText("Facebook");
                break;
            case "gmail" :
                profileImage.setImageResource(R.drawable.ic_google);
                profileValue.setText(this.email);
                profileLabel.setText("Google");
                break;
            case "school_uid" :
            default:
                profileImage.setImageResource(R.drawable.ic_school_id);
                // The "ET" test is case-insensitive because the id is upper-cased first. Ids
                // containing it show the altelin id itself; any other id shows the roll number
                // from UserManager.
                if(altelinId.toUpperCase().contains("ET"))
                    profileValue.setText(altelinId);
                else
                    profileValue.setText(rollno);
                profileLabel.setText("Login Id");
                gradeLayout.setVisibility(View.GONE);
                gradeLayoutUnderline.setVisibility(View.GONE);
                break;

        }


        // Grade is shown with a "Class " prefix. An empty grade yields "Class " followed by
        // nothing.
        profileMail.setText(email);
        profileGrade.setText("Class "+grade);

        // Selects the first spinner entry that matches the stored value, ignoring case. If nothing
        // matches, the spinner keeps its default selection. The gender loop below works the same
        // way.
        String[] grades = getResources().getStringArray(R.array.profile_grades);
        for(int i =0;i<grades.length;i++){
            if(grades[i].equalsIgnoreCase(grade)){
                gradeSpinner.setSelection(i);
                break;
            }
        }


        String[] genders = getResources().getStringArray(R.array.genders);
        for(int i =0;i<genders.length;i++){
            if(genders[i].equalsIgnoreCase(gender)){
                genderSpinner.setSelection(i);
                break;
            }
        }

        // The spinners start locked and are enabled only by the EDIT toggle in onClick.
        gradeSpinner.setEnabled(false);
        genderSpinner.setEnabled(false);

    }

    /**
     * Single click handler for every view registered in initViews and onCreate; it dispatches on
     * the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_password: {
                // The dialog is created and shown on the first tap; later taps show the same
                // instance again.
                if (passwordDialod == null) {
                    passwordDialod = new AlertDialog.Builder(this).setTitle("Update Password").setView(dialogLayout).show();
                } else
                    passwordDialod.show();

                break;
            }
            // This case has no body and no break, so a tap on the picture falls through and opens
            // the same source chooser as edit_contact_image.
            case R.id.contact_image: {
            }
            case R.id.edit_contact_image: {
                selectImage();
                break;
            }
            case R.id.edit_profile: {
                // The button text holds the mode. The comparison ignores case, so setting "EDIT"
                // back below makes the next tap enter edit mode again, and "DONE" makes the next
                // tap save.
                if (editProfile.getText().toString().equalsIgnoreCase("edit")) {
                    profileName.setEnabled(true);
                    profileMail.setEnabled(true);
                    gradeSpinner.setEnabled(true);
                    genderSpinner.setEnabled(true);
                    editProfile.setText("DONE");

                } else {
                    profileName.setEnabled(false);
                    profileMail.setEnabled(false);
                    gradeSpinner.setEnabled(false);
                    genderSpinner.setEnabled(false);
                    editProfile.setText("EDIT");
                    // The argument order is mail, grade, gender, name, and updateProfileAsyncTask
                    // reads them by those indices 0 to 3.
                    new updateProfileAsyncTask().execute(profileMail.getText().toString(),gradeSpinner.getSelectedItem().toString(),genderSpinner.getSelectedItem().toString(),profileName.getText().toString());
                }
                break;
            }
            // The password dialog is closed as soon as the request is started; the server's reply
            // arrives later as a toast from updatePasswordAsyncTask.
            case R.id.fab_update_password: {
                String oldPass = oldPassword.getText().toString();
                String newPass = newPassword.getText().toString();
                String confirmPass = confirmPassword.getText().toString();
                if (newPass.equals(confirmPass)) {
                    new updatePasswordAsyncTask().execute(oldPass, newPass);
                    passwordDialod.dismiss();
                } else
                    Toast.makeText(this, "Passwords don't match", Toast.LENGTH_SHORT).show();
            }
        }

    }



    /**
     * Returns true only when the permission is already granted or the device runs below Android M.
     * Otherwise it starts a request and returns false; the action then continues in
     * onRequestPermissionsResult under the same request code.
     */
    private boolean hasPermission(final String permission,final Integer requestCode){
        boolean hasPermission = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED ){
                // When the system says a rationale should be shown, the request is made only after
                // the user taps yes. Dismissing this cancelable dialog makes no request, so
                // nothing follows.
                if (ActivityCompat.shouldShowRequestPermissionRationale(NewProfileActivity.this,permission)){
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("Please provide following permission to continue.");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(NewProfileActivity.this,new String[]{permission},requestCode);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                }else {
                    ActivityCompat.requestPermissions(this,new String[]{permission},requestCode);
                }
            }else
                hasPermission = true ;
        }else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Runs the action tied to the request code once its first permission is granted. An empty
     * permissions array, as for an interrupted request, or a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The current grant state is read with checkSelfPermission rather than from grantResults.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this,permissions[0]) == PackageManager.PERMISSION_GRANTED){
            switch (requestCode){
                case CAMERA_PERMISSION:
                    launchCameraIntent();
                    break;
                case GALLERY_PERMISSION:
                    launchGalleryIntent();
                    break;
            }
        }
    }

    /**
     * Offers camera or gallery. The choice is found by comparing the chosen label text, so the
     * strings in items and in the checks below must stay identical.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select source");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    boolean hasPermission = hasPermission(android.Manifest.permission.CAMERA,CAMERA_PERMISSION);
                    if (hasPermission){
                        launchCameraIntent();
                    }
                } else if (items[item].equals("Choose from Library")) {
                    boolean hasPermission = hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,GALLERY_PERMISSION);
                    if (hasPermission){
                        launchGalleryIntent();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for an image the app can open as a stream;
     * the result comes back under GALLERY_INTENT.
     */
    private void launchGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), GALLERY_INTENT);
    }

    /**
     * No EXTRA_OUTPUT is given, so the camera app returns only a small thumbnail bitmap in the
     * result's "data" extra. getBitmapFromData falls back to that extra.
     */
    private void launchCameraIntent() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(camera, CAMERA_INTENT);
    }

    /**
     * Cancelled or failed picks are ignored. For both sources the picked image is shown at once
     * and the upload is started; getBitmapFromData must run first, because the upload reads the
     * photoUri it sets.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_INTENT:
                case GALLERY_INTENT:
                    Bitmap captureImage = getBitmapFromData(data);
                    profilePicture.setImageBitmap(captureImage);
                    new UploadFileAsyncTask().execute();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First tries the URI in the result, as a gallery pick returns, decoding it through the
     * ContentResolver. If there is no URI or decoding yields null, it takes the camera thumbnail
     * from the extras and writes it to a file so the upload still has a file to read.
     */
    public Bitmap getBitmapFromData(Intent data) {
        Bitmap bitmap = null;
        photoUri = data.getData();

        if (photoUri != null) {
            try {
                InputStream photoStream = getContentResolver().openInputStream(photoUri);
                bitmap = BitmapFactory.decodeStream(photoStream);
                uploadImageFilePath = photoUri.getPath();
                if (photoStream != null) photoStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The thumbnail is compressed to JPEG at quality 100 and written to temp.jpg in the app's
        // files directory. Any earlier temp.jpg is deleted first, so only the latest capture is
        // kept.
        if (bitmap == null) {
            Bundle extras = data.getExtras();

            if (extras != null) {

                //get the bitmap from the intent
                bitmap = (Bitmap) extras.get("data");
                //we need to convert bitmap into a uri
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String fileName= "temp.jpg";
                File f = new File(getFilesDir(),fileName);
                if (f.exists()){
                    f.delete();
                }
                try {
                    f.createNewFile();
                    //write the bytes in file
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // photoUri now points at the local file, which UploadFileAsyncTask resolves to a
                // File through FileChooserUtils.
                photoUri = Uri.fromFile(f);

            }

        }
        uploadPic = bitmap;
        return bitmap;
    }



    /**
     * Posts the chosen photo to the profile photo endpoint as a hand-built multipart/form-data
     * body and reports success or failure with a toast.
     */
    class UploadFileAsyncTask extends AsyncTask<Void,Integer,Boolean>{

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean status = false;

            String urlServer = DeviceUtils.getServerAddress(NewProfileActivity.this) + "/profile_photo_update.json";
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // This boundary must match the one in the Content-Type header below. Each part opens
            // with "--" plus the boundary, and the body ends with "--" plus the boundary plus
            // "--".
            String boundary = "*****";
            int bytesAvailable, bufferSize;
            byte[] buffer;
            int maxBufferSize = 1024;


            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            FileInputStream fileInputStream = null;
            try {
                URL url = new URL(urlServer);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                String token = Preferences.getInstance(IgnitorApplication.getContext()).getAutologinToken();
                connection.setRequestProperty("Authorization", token);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);


                outputStream = new DataOutputStream(connection.getOutputStream());
                // Two plain-text parts come first: phone_number from the mobile field, then inst
                // from the store's institute id. The file part follows.
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"phone_number\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(mobile);
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"inst\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(String.valueOf(Constants.store.getInstituteId()));
                outputStream.writeBytes(lineEnd);
                // The file part's filename is the last path segment of the resolved file; for the
                // camera path that is temp.jpg.
                File uploadedFile = FileChooserUtils.getFile(NewProfileActivity.this,photoUri);

                uploadedFileSize = 0;
                totalFileSize = uploadedFile.length();


                fileInputStream = new FileInputStream(uploadedFile);
                int bytesUploaded;


                String[] paths = uploadedFile.getPath().split("/");

                int fileNameIndex = paths.length-1;
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data;" + " name=\"photo\"; "+"filename=\""+paths[fileNameIndex]+"\"" + lineEnd);
                outputStream.writeBytes(lineEnd);

                // The file is copied in chunks of at most 1024 bytes, each sized by available().
                // The loop stops when read returns 0 or -1, and every read count is sent to
                // onProgressUpdate.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                // read file and write it into form...
                bytesUploaded = fileInputStream.read(buffer, 0, bufferSize);
                publishProgress(bytesUploaded);

                while (bytesUploaded > 0) {
                    outputStream.write(buffer, 0, bufferSize);

                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesUploaded = fileInputStream.read(buffer, 0, bufferSize);
                    publishProgress(bytesUploaded);
                }
                outputStream.writeBytes(lineEnd);

                fileInputStream.close();
                // send multipart form data necesssary after file data...
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                // close streams
                outputStream.flush();
                outputStream.close();

                // The whole reply is read before the connection is released. Only a JSON object
                // with status true and a profile object counts as success; anything else,
                // including a parse error, returns false.
                String result = convertStreamToString(connection.getInputStream());

                try {
                    JSONObject res = new JSONObject(result);
                    // On success the returned profile is mapped with Gson, its photo path is
                    // stored in Preferences, and its string form replaces the stored profile JSON
                    // through UserManager.
                    if(res.getBoolean("status")){
                        JSONObject profileObj = res.getJSONObject("profile");
                        AltelinUser.AltelinUserProfile user = new Gson().fromJson(profileObj.toString(), AltelinUser.AltelinUserProfile.class);
                        Preferences.getInstance(IgnitorApplication.getContext()).setUserProfileImageURL(user.photo);
                        UserManager.updateProfileJson(user.toString());
                        status = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    status = false;
                }


            }catch (Exception ex){
                ex.printStackTrace();
            } finally {
                // Streams are closed again here so they are released on every exit path, including
                // when an exception skipped the closes above.
                try {
                    if (fileInputStream != null) fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) connection.disconnect();
            }
            return status;
        }

        /**
         * Reads the reply line by line and joins the lines with no separator, which suits a JSON
         * body. The stream is closed in finally even when a read fails.
         */
        private String convertStreamToString(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            StringBuilder sb = new StringBuilder();
            String line = null;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (status){
                Toast.makeText(NewProfileActivity.this,"Upload Done ",Toast.LENGTH_SHORT).show();
            } else Toast.makeText(NewProfileActivity.this,"Upload Failed ",Toast.LENGTH_SHORT).show();
        }

        /**
         * Adds the reported chunk size and logs the percentage. Multiplying before dividing keeps
         * integer precision: 1024 bytes of a 2048-byte file gives (1024*100)/2048 = 50.
         */
        @Override
        protected void onProgressUpdate(Integer... uploadedSize) {
            uploadedFileSize += uploadedSize[0];
            int progress = (int)((uploadedFileSize * 100) / totalFileSize);
            Log.d("Progress", String.valueOf(progress)+"%");
        }
    }

    /**
     * Sends the edited fields to the profile update endpoint and toasts the server's message, or a
     * fixed failure text.
     */
    class updateProfileAsyncTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... strings) {
            String response = "";
            // The index order is set by the execute call in onClick: 0 mail, 1 grade, 2 gender, 3
            // name.
            final String name = strings[3];
            final String grade = strings[1];
            String url = DeviceUtils.getServerAddress(NewProfileActivity.this) + "/profile_update.json";
            String inst = String.valueOf(Constants.store.getInstituteId());
            HashMap<String, String> params = new HashMap<>();
            params.put("phone_number", mobile);
            params.put("inst", inst);
            params.put("profile[alternateemail]", strings[0]);
            // Grade is left out for school_uid logins, the same mode whose grade row
            // setProfileData hides. If loginMode does not parse, the mode reads as "" and grade is
            // sent.
            if (!extractDataFromJson(loginMode, "mode").equalsIgnoreCase("school_uid"))
                params.put("profile[grade]", strings[1]);
            params.put("profile[gender]", strings[2]);
            params.put("profile[firstname]", strings[3]);
            // phone is always sent as an empty string.
            params.put("profile[phone]", "");



            // A null or non-JSON result, or a reply without "status" or "message", throws inside
            // the try and ends in the fixed failure text below.
            String result = NetworkHelper.getJsonResponse(url, params,NewProfileActivity.this);
            try {
                JSONObject res = new JSONObject(result);
                if (res.getBoolean("status")) {
                    final JSONObject profileObj = res.getJSONObject("profile");
                    AltelinUser.AltelinUserProfile user = new Gson().fromJson(profileObj.toString(), AltelinUser.AltelinUserProfile.class);
                    UserManager.updateProfileJson(user.toString());
                    Preferences.getInstance(IgnitorApplication.getContext()).setUserProfileImageURL(user.photo);
                    // doInBackground runs off the main thread, so the views are updated through
                    // runOnUiThread. The header shows the new name, and the grade comes from the
                    // server's profile.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                profileId.setText(name);
                                profileGrade.setText("Class " + profileObj.getString("grade"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the server profile has no grade, the label falls back to the
                                // grade that was submitted.
                                profileGrade.setText("Class " + grade);
                            }
                        }
                    });

                    response = res.getString("message");

                } else {

                    response = res.getString("message");
                }

            }catch (Exception e){
                e.printStackTrace();
                response = "Update failed please try again!";
            }


             return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Toast.makeText(NewProfileActivity.this, response, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Submits the old and new passwords and toasts the raw server reply. A reply containing "true"
     * logs out and closes this screen.
     */
    class updatePasswordAsyncTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String oldPswrd = strings[0];
            String newPswrd = strings[1];

            String url = DeviceUtils.getServerAddress(NewProfileActivity.this)+"/api/v2/user/user_change_password.json";
            HashMap<String, String> params = new HashMap<>();
            params.put("old_password", oldPswrd);
            params.put("changed_password", newPswrd);

            String response = NetworkHelper.getJsonResponse(url,params,NewProfileActivity.this);
            // A null reply is turned into "" so that the toast and the contains check in
            // onPostExecute run without a NullPointerException.
            if(response == null){
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Toast.makeText(NewProfileActivity.this, response, Toast.LENGTH_SHORT).show();
            // Any occurrence of the text "true" in the reply triggers the logout, wherever it
            // appears in the reply.
            if(response.contains("true")){
                AccountManager.get().logout();
                finish();
            }
        }
    }
}
