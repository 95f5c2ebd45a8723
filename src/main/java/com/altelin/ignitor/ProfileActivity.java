/*
 * Shows the signed-in user's profile full-screen and lets the user change their password through a
 * dialog. onCreate looks up the current user by the ID from DeviceUtils, fills the text views from
 * UserEntry and ProfileDataEntry, and hides rows according to the build constant. A tap on the
 * reset-password container creates ResetPasswordDialog once and then reuses it. The dialog's
 * button checks the three fields against the stored password and then runs ResetPasswordTask,
 * which calls resetPasswordData off the UI thread. resetPasswordData posts the old and new
 * passwords as JSON and, only when the reply's status is true, writes the new password into the
 * local user row.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.ui.tools.Utils;

import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AltelinSecureActivity {
	/**
	 * Null until the first tap on the reset container, then kept for reuse; the task's success
	 * path and the cancel button dismiss through this field, so they act on that same instance.
	 */
	protected ResetPasswordDialog resetPasswordDialog = null;
	/**
	 * Counts taps on the student name; it is cleared to zero when the logout dialog is offered, so
	 * each further offer needs ten more taps.
	 */
	private int mStudentNameTapCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, which is why these
		// calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		Initialize();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	private void Initialize() {
		TextView student_name = (TextView) findViewById(R.id.student_name);
		TextView student_email = (TextView) findViewById(R.id.student_email);
		TextView course_name = (TextView) findViewById(R.id.course_name);
		TextView institute_name = (TextView) findViewById(R.id.insti_name);

		TextView altelin_id = (TextView) findViewById(R.id.altelin_id);
		TextView view1 = (TextView) findViewById(R.id.insti_id);
		TextView device_id = (TextView) findViewById(R.id.device_id);
		TextView app_version = (TextView) findViewById(R.id.app_version);
		
		ImageButton bt_close = (ImageButton) findViewById(R.id.bt_close);
		
		LinearLayout courseLayout = (LinearLayout) findViewById(R.id.course_layout);
		LinearLayout instituteLayout = (LinearLayout) findViewById(R.id.institute_layout);
		LinearLayout instituteIdLayout = (LinearLayout) findViewById(R.id.insti_id_layout);
		
		LinearLayout serialNumLayout = (LinearLayout) findViewById(R.id.serial_no_layout);

		String edutorid = DeviceUtils.getAltelinID(getApplicationContext(),
				"profile");
		UserEntry user_entry = UserEntry.getUser(getApplicationContext(),
				edutorid);
		// Strips every character except digits and dots, so an ID such as "ab123" becomes 123; a
		// leftover dot or an empty result makes parseInt throw NumberFormatException, which is not
		// caught in this method.
		int userid = Integer.parseInt(user_entry.edutorid.replaceAll(
				"[^0-9.]", ""));
		int institute_id = (int) user_entry.institution_id;

		student_email.setText(user_entry.email);
		course_name.setText(user_entry.extras);
		institute_name.setText(user_entry.school_uid);

		ProfileDataEntry user_pde = ProfileDataEntry.getUserProfile(
				getApplicationContext(), userid);
		ProfileDataEntry.getUserProfile(
				getApplicationContext(), institute_id);
		student_name.setText(user_pde.firstname);
		altelin_id.setText(edutorid);
		
		// BOOKDEN hides the institute, institute-ID and serial-number rows, relabels the ID
		// caption as email and shows the email in the ID field; OXFORD_FAZAR hides only the course
		// and institute rows; other builds show every row.
		if(Constants.BUILD_NAME == BuildName.BOOKDEN) {		
			instituteLayout.setVisibility(View.GONE);
			instituteIdLayout.setVisibility(View.GONE);			
			serialNumLayout.setVisibility(View.GONE);
			
			TextView eduIR = (TextView) findViewById(R.id.edutorid_textview);
			eduIR.setText(getResources().getString(R.string.email_text));
			altelin_id.setText(user_entry.email);
			
			
		}else if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
			courseLayout.setVisibility(View.GONE);
			instituteLayout.setVisibility(View.GONE);
			
		}
		device_id.setText(DeviceUtils.getDeviceId(getApplicationContext()));
		// Tapping the student name ten times offers a logout
		student_name.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mStudentNameTapCount++;
				if(mStudentNameTapCount >= 10) {
					try {
						// Clearing the counter before the dialog call means a failure inside the
						// dialog call still restarts the count.
						mStudentNameTapCount = 0;
						Utils.showLogoutConfirmationDialog(ProfileActivity.this);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}				
			}
		});

		try {
			// If the package lookup fails, the exception is printed and the version view keeps
			// whatever text the layout gave it.
			String version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			app_version.setText(String.valueOf(version));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The container starts hidden; its listener builds the dialog on the first tap and shows
		// the cached instance afterwards.
		findViewById(R.id.reset_password_container).setVisibility(View.GONE);
		findViewById(R.id.reset_password_container).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(resetPasswordDialog == null){
					resetPasswordDialog = new ResetPasswordDialog(ProfileActivity.this);
				}
				resetPasswordDialog.show();
			}
		});
		bt_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent activityLauncher = com.altelin.android.lib.utils.Utils
						.navigateToHomeScreen();
				startActivity(activityLauncher);
			}
		});
	}
	/**
	 * Three-field password change dialog; its views are bound in onCreate, cleared again in
	 * onStart on each show, and its button starts ResetPasswordTask once local checks pass.
	 */
	class ResetPasswordDialog extends Dialog {
		
		/**
		 * Context passed in at construction; the button handler uses it for the DeviceUtils ID and
		 * stored-password lookups.
		 */
		private Context mContext = null;
		public ResetPasswordDialog(Context context) {
			super(context);
			mContext = context;
		}
		public ResetPasswordDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}
		public ResetPasswordDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		private EditText orignialPWD, newPWD, confirmPWD;
		private Button resetPWD;
		private ImageButton resetPWDCancel;
		private TextView resetPWDTitle,errorMSG,errorMSG1;
		private ProgressBar progressBar;

		/**
		 * onPreExecute and onPostExecute run on the UI thread and toggle the button, progress bar
		 * and status texts around the background call to the activity's resetPasswordData.
		 */
		class ResetPasswordTask extends AsyncTask<String, Void, Boolean> {

			@Override
			 protected void onPostExecute(Boolean result) {
		         super.onPostExecute(result); 
		         try {
					 // The button is made clickable again on both outcomes, undoing onPreExecute.
					 resetPWD.setClickable(true);
					if(result){
						// On failure the dialog stays open, the progress text is replaced by an
						// error, and all three fields are emptied with focus back on the
						// current-password field.
						resetPasswordDialog.dismiss();
						Toast.makeText(ProfileActivity.this, "Password changed successfully",Toast.LENGTH_LONG).show();
					}else{
						progressBar.setVisibility(View.GONE);
						errorMSG1.setVisibility(View.GONE);
						errorMSG.setText("Failed to change password");
						errorMSG.setVisibility(View.VISIBLE);
						newPWD.setText("");
						confirmPWD.setText("");
						orignialPWD.setText("");
						orignialPWD.requestFocus();
					}
				} catch (Exception e) {
				}
				 
			}
			@Override
		    	protected void onPreExecute() {
		            super.onPreExecute();
		            try {
		            	resetPWD.setClickable(false);
				 progressBar.setVisibility(View.VISIBLE);
				 errorMSG1.setVisibility(View.VISIBLE);
				 errorMSG1.setText("Changing password");
				 errorMSG.setVisibility(View.GONE); 
		            }catch (Exception e) {e.printStackTrace();}
		    }
		 
		    @Override
		    protected Boolean doInBackground(String... params) {
		    	
		        // params[0] is the new password passed to execute by the button handler.
		        return resetPasswordData(params[0]);
		    }

		}
		
		@Override
		public void onBackPressed() {
			super.onBackPressed();

		};
		@Override
		protected void onStart() {
			super.onStart();
			// Because the same dialog instance is shown again on later taps, each show clears the
			// fields, error, status text and progress bar left from the previous use.
			if(errorMSG!= null)
			{
			errorMSG.setVisibility(View.GONE);
			newPWD.setText("");
			confirmPWD.setText("");
			orignialPWD.setText("");
			orignialPWD.requestFocus();
			errorMSG1.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			}
		}
		@Override
		@SuppressLint("NewApi") protected void onCreate(android.os.Bundle savedInstanceState) {			
			// The window is made transparent, untitled and full size before super.onCreate and
			// setContentView, so only the inner container, sized below, appears as the visible
			// panel.
			this.getWindow().setBackgroundDrawable(
					new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			super.onCreate(savedInstanceState);
			setContentView(R.layout.reset_password);
			
			Display display = ProfileActivity.this.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			RelativeLayout tempLayout = (RelativeLayout) findViewById(R.id.reset_password_parent_container);
			// The panel takes 45% of the display width, e.g. 576 px on a 1280 px wide display.
			tempLayout.getLayoutParams().width = (int) (0.45*width);
					
			resetPWD = (Button) findViewById(R.id.reset_password_btn);
			resetPWDCancel = (ImageButton) findViewById(R.id.reset_password_cancel_btn);
			resetPWDCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
					// Dismisses through the activity's field, which refers to this dialog.
					if(resetPasswordDialog!=null){
						resetPasswordDialog.dismiss();
					}
					}catch (Exception e) {
					}
				}
			});
			resetPWDTitle= (TextView) findViewById(R.id.reset_password_title);
			resetPWDTitle.setBackgroundColor(Color.parseColor("#006298"));
			resetPWDTitle.setTextColor(Color.WHITE);
			orignialPWD = (EditText) findViewById(R.id.reset_password_original_pwd);
		
			newPWD = (EditText) findViewById(R.id.reset_password_new_pwd);
			confirmPWD = (EditText) findViewById(R.id.reset_password_confirm_pwd);
			errorMSG = (TextView) findViewById(R.id.reset_password_error_msg);
			errorMSG1 = (TextView) findViewById(R.id.reset_password_status);
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			errorMSG.setVisibility(View.GONE);

			ShapeDrawable tempShapeDrawable = new ShapeDrawable();
			// Eight values are the x and y radii of the four corners, giving 5 px rounded corners
			// for the button background.
			float outer[] = { 5, 5, 5, 5, 5, 5, 5, 5 };
			RoundRectShape tempRoundRect = new RoundRectShape(outer, null, null);
			tempShapeDrawable.setShape(tempRoundRect);
			Paint tempPaint = tempShapeDrawable.getPaint();
			tempPaint.setColor(Color.parseColor("#006298"));

			resetPWD.setTextColor(Color.WHITE);
			// setBackground exists only from API 16 (Jelly Bean); older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				resetPWD.setBackground(tempShapeDrawable);
			}else{
				resetPWD.setBackgroundDrawable(tempShapeDrawable);
			}

			resetPWD.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The stored password is read fresh on each click, so checks use the value
					// current at tap time.
					String altelinID = DeviceUtils.getAltelinID(mContext,
							"ResetPWD");
					String pwd = DeviceUtils.getUserPassword(mContext, altelinID);
					
					String originalPWDS1 = orignialPWD.getText().toString();
					String confirmPWDS1 = confirmPWD.getText().toString();
					String newPWDS1 = newPWD.getText().toString();
					// Checks run in order and the first failure sets its message: current password
					// at least 4 characters, matching the stored one ignoring case, new password
					// at least 4 characters and different from the stored one ignoring case, then
					// confirmation at least 4 characters and exactly equal to the new one. With
					// stored "Pass1", typing "pass1" as current passes, while "PASS1" as new is
					// rejected as unchanged.
					if(!originalPWDS1.isEmpty() && originalPWDS1.length()>=4){
					
					if(pwd.equalsIgnoreCase(originalPWDS1)){
						
						if(!newPWDS1.isEmpty() && newPWDS1.length() >= 4){
							if(newPWDS1.equalsIgnoreCase(pwd)){
								errorMSG.setText("'New Password' should not be same as the 'Current Password'");
								errorMSG.setVisibility(View.VISIBLE);
							}else{
								if(!confirmPWDS1.isEmpty() && confirmPWDS1.length() >= 4){
									if(confirmPWDS1.equals(newPWDS1)){
										// ""+newPWD.getText() yields the same string as newPWDS1.
										new ResetPasswordTask().execute(""+newPWD.getText());	
									}else{
										errorMSG.setText("'Confirm New Password' should be same as 'New Password'");
										errorMSG.setVisibility(View.VISIBLE);
									}
								}else{
									errorMSG.setText("'Confirm New Password' should be same as 'New Password'");
									errorMSG.setVisibility(View.VISIBLE);
								}
							}

						}else{
							errorMSG.setText("'New Password' should have more than 3 digits");
							errorMSG.setVisibility(View.VISIBLE);
						}
					}else{
						errorMSG.setText("Invalid login credentials");
						errorMSG.setVisibility(View.VISIBLE);
					}
					
				}else{
					errorMSG.setText("'Current Password' should have more than 3 digits");
					errorMSG.setVisibility(View.VISIBLE);
				}
				}
			});
		}
		
	}
	
	/**
	 * Returns true only when the server reply has a status field set to true and the local row is
	 * then updated; network exceptions, a false status, a missing status, an empty reply or a JSON
	 * parse error all give false.
	 */
	public boolean resetPasswordData(String newPassword) {
 	   	boolean success= false;
 	    try {
 	    	String SERVER_IP = DeviceUtils.getServerIp(getApplicationContext());
 			int SERVER_PORT = DeviceUtils.getServerPort(getApplicationContext());
 			boolean IS_HTTPS = DeviceUtils.isHttps(getApplicationContext());
 		    
 			String currentUser= DeviceUtils.getAltelinID(getApplicationContext(), "TestRankData");
 			
 			UserEntry tempUserEntry=UserEntry.getUser(getApplicationContext(), currentUser);
 			
 			
 			String PROTOCOL;
 			if (IS_HTTPS)
 				PROTOCOL = "https";
 			else
 				PROTOCOL = "http";
 			// Host, port and scheme all come from the stored DeviceUtils settings, with "https"
 			// chosen when isHttps is true.
 			HttpHost targetHost = new HttpHost(SERVER_IP, SERVER_PORT, PROTOCOL);
 			JSONObject mJson = new JSONObject();

 			HttpContext localcontext = new BasicHttpContext();	
 			String responseString = null;
 			try {
				// The in-memory entry takes the new password before sending, while the old value
				// is kept for the old_password field; this object is what supplies the value
				// written back to the database on success.
				String originalPassword = tempUserEntry.plain_password;
				tempUserEntry.plain_password = newPassword;
				mJson.put("edutorid",currentUser);
				mJson.put("old_password",originalPassword);
				mJson.put("changed_password", newPassword);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
 			
 			try {
 				// Any exception from the POST returns false at once, before any local change is
 				// made.
 				responseString = NetworkUtils.executePostDataResponse(
 						targetHost, localcontext, mJson,
 						"/users/user_change_password.json", getApplicationContext());
 				
 				Log.e("forgotpassword",responseString);
 			} catch (Exception e) {
 				e.printStackTrace();
 				return false;
 			}
 			
 			
 		 
 			JSONObject responseJSON= null;
 			// A null or empty reply leaves responseJSON null, skipping straight to the final false
 			// return.
 			if (responseString != null && !responseString.isEmpty())
 				responseJSON = new JSONObject(responseString);

 			if (responseJSON != null) {
 				try {
 					
 					if (responseJSON.has("status")) {
 						if(responseJSON.getBoolean("status")) {
 							// Writes the new password into the encrypted_password column of the
 							// row whose edutorid is the current user, so later DeviceUtils
 							// password lookups can see it.
 							ContentValues cv = new ContentValues();
 							cv.put("encrypted_password",
 									tempUserEntry.plain_password);
 							getApplicationContext().getContentResolver()
 									.update(UserEntry.CONTENT_URI, cv,
 											"edutorid=?",new String[]{currentUser});
 							return true;
 						}
 						else {
 							return false;
 						}
 						
 					}

 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 	    // success is never set to true, so any path that reaches this line returns false.
 	    return success;
 	   }
}
