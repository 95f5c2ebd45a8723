/*
 * Shows the logged-in primary user's profile screen: the photo, the user name, and three tabs
 * whose contents are child activities hosted through a LocalActivityManager. The photo can be
 * replaced in two ways. Tapping it starts the camera, and the returned bitmap is written by
 * SaveImageTask. The browse button runs LoadImageTask, which copies a file the user placed in
 * IMAGE_DIRECTORY under the user's name. Both tasks write under /mnt/sdcard, update the user's
 * profile row, set a sync flag, and share the profile, the progress dialog and the static names
 * that onCreate assigns, so onCreate must run first.
 */
package com.altelin.common.app.editprofile;

import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.AltelinActivity;
import com.altelin.common.app.settings.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

/**
 * This class is used to show and edit the user profile. The profile information include personal
 * details, school details and contact details. It also includes the user photo that is 
 * captured from the inbuilt camera in the device.
 * 
 * Over here we are using 3 sub tabs for showing 3 different views of profile.
 * 
 * @see PersonalDataActivity
 * @see SchoolDataActivity
 * @see ContactDataActivity
 * 
 */
public class EditProfileActivity extends AltelinActivity
{
	/**
	 * This method is called when the activity is first created.
	 * 
	 * Only a logged in primary user may edit the profile; otherwise the
	 * activity is closed.
	 * 
	 * @param savedInstanceState
	 *            the default bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getCurrentUser returns null when nobody is logged in. Both early exits happen before any
		// view, dialog or tab manager is created, and before context is set.
		String userName = getCurrentUser();
		if(userName == null)
		{
			Toast.makeText(this, "You are not logged in", Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}

		if(DeviceUtils.isSecondaryUser(this, userName))
		{
			Toast.makeText(this,
					"Only primary users are allowed to edit the profile",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		setContentView(R.layout.edit_profile);

		context = this;

		setTitle("Profile");

		// Both fields are static, so they hold whatever the latest created instance assigned; a
		// user named student1 gives MY_PHOTO "student1.jpg".
		IMAGE_DIRECTORY = Constants.getPowerChipLocation();
		MY_PHOTO = userName + ".jpg";

		// Not cancelable, so the back key cannot close it; only the tasks' onPostExecute methods
		// dismiss it.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);

		image = (ImageView) findViewById(R.id.myImage);
		browse = (Button) findViewById(R.id.browseImage);
		altelinId = (TextView) findViewById(R.id.altelin_id);

		tabs = (TabHost) findViewById(R.id.my_tabhost);

		// The manager must receive the saved state through dispatchCreate before tabs.setup uses
		// it to launch the embedded tab activities; onDestroy tears it down.
		mLocalActivityManager = new LocalActivityManager(this, false);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		tabs.setup(mLocalActivityManager);

		// Tabs are added in the order personal, contact, school, and each tab's content is an
		// Intent that the manager starts as an embedded activity.
		TabHost.TabSpec personal_spec = tabs.newTabSpec("First Tab");
		personal_spec.setIndicator("Personal details", getResources()
				.getDrawable(R.drawable.icon_personal_tab));
		Intent intent_personal_class = new Intent();
		intent_personal_class.setClass(this, PersonalDataActivity.class);
		personal_spec.setContent(intent_personal_class);
		tabs.addTab(personal_spec);

		TabHost.TabSpec contact_spec = tabs.newTabSpec("Second Tab");
		contact_spec.setIndicator("Contact details", getResources()
				.getDrawable(R.drawable.icon_contact_tab));
		Intent intent_contact_class = new Intent();
		intent_contact_class.setClass(this, ContactDataActivity.class);
		contact_spec.setContent(intent_contact_class);
		tabs.addTab(contact_spec);

		TabHost.TabSpec school_spec = tabs.newTabSpec("Third Tab");
		school_spec.setIndicator("School details", getResources().getDrawable(
				R.drawable.icon_school_tab));
		Intent intent_school_class = new Intent();
		intent_school_class.setClass(this, SchoolDataActivity.class);
		school_spec.setContent(intent_school_class);
		tabs.addTab(school_spec);

		isValidData = false;
		altelinId.setText(userName); // currentUser is the user name

		// profile is null when no row exists for the user ID; then the layout's default image
		// stays, and both tasks skip their database update.
		profile = ProfileDataEntry.getUserProfile(context, getUserID());

		if(profile != null)
		{

			try
			{
				// A null photo_file_name makes new File throw a NullPointerException, which the
				// catch below turns into the default drawable.
				File file = new File(profile.photo_file_name);
				if(file.exists())
				{
					image.setImageURI(Uri.parse("file://" + file.getAbsolutePath()));
				}
				else
				{
					image.setImageResource(R.drawable.image);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				image.setImageResource(R.drawable.image);
			}
		}

		browse.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The null argument is ignored; LoadImageTask always reads
				// IMAGE_DIRECTORY/MY_PHOTO.
				new LoadImageTask().execute((File) null);
			}
		});

		image.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// No EXTRA_OUTPUT is given, so the camera returns only a small Bitmap in the
				// "data" extra, which onActivityResult reads.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try
				{

					// When no app handles the capture intent, this throws
					// ActivityNotFoundException, caught below as a toast.
					startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}
				catch(Exception e)
				{
					Toast.makeText(context, "Camera application not found", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * This inner class is used to save the image in the external memory.
	 * 
	 */
	private class SaveImageTask extends AsyncTask<Bitmap, Integer, Long>
	{
		
		/**
		 * Compresses the first bitmap as JPEG at quality 85 to /mnt/sdcard/MY_PHOTO, replacing any
		 * earlier file. It returns the file length on success and 0 on any write failure, in which
		 * case the profile is left untouched.
		 */
		@Override
		protected Long doInBackground(Bitmap... bmps)
		{
			File dir = new File("/mnt/sdcard");
			String path = dir.getAbsolutePath();
			File file = new File(path, MY_PHOTO);
			try
			{
				OutputStream fOut = new FileOutputStream(file);
				bmps[0].compress(Bitmap.CompressFormat.JPEG, 85, fOut);
				fOut.flush();
				fOut.close();
				// Also registers the image with the MediaStore gallery; the profile keeps the path
				// of the file written above.
				MediaStore.Images.Media.insertImage(getContentResolver(),
						file.getAbsolutePath(), file.getName(),
						file.getName());
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
				return 0L;
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return 0L;
			}
			// Runs only when the write succeeded and a profile row exists.
			if(profile == null)
			{
				return file.length();
			}
			// The in-memory profile is changed on this worker thread before the row is written;
			// the sync flag marks the users table for the next sync.
			profile.photo_file_name = file.getAbsolutePath();
			profile.photo_file_size = file.length();
			profile.photo_content_type = "jpeg";
			profile.photo_updated_at = Calendar.getInstance()
					.getTimeInMillis();
			getContentResolver().update(
					ProfileDataEntry.CONTENT_URI,
					ProfileDataEntry.getContentValues(profile, 3),
					"user_id=?", new String[] { "" + getUserID() });
			DeviceUtils.setSyncFlag(context, "users_table_update", true);
			return file.length();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is up before the write
			// starts.
			mProgressDialog.setMessage("Saving image..");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Long result)
		{
			// Dismisses whatever the result; a failed save shows only in the log.
			mProgressDialog.dismiss();
		}
	}

	/**
	 * This inner class is used to load the image to ImageView and set the image
	 * to the sdcard
	 * 
	 */
	private class LoadImageTask extends AsyncTask<File, String, String>
	{

		@Override
		protected String doInBackground(File... params)
		{
			// Source is IMAGE_DIRECTORY/MY_PHOTO, target is /mnt/sdcard/MY_PHOTO. Profile fields
			// change only when the source exists, the copy completes and a profile row exists.
			File oldFile = new File(IMAGE_DIRECTORY, MY_PHOTO);
			// When the source is missing, the hint toast must go through runOnUiThread because
			// doInBackground runs on a worker thread.
			if(oldFile.exists())
			{
				try
				{
					File directory = new File("/mnt/sdcard").getAbsoluteFile();

					File mFile = new File(directory, MY_PHOTO);
					// FileOutputStream below truncates an existing target before the channel copy
					// writes into it.
					if(!mFile.exists())
					{
						mFile.createNewFile();
					}

					FileChannel src = new FileInputStream(oldFile).getChannel();

					FileChannel dst = new FileOutputStream(mFile).getChannel();

					// Copies src.size() bytes into the target starting at position 0.
					dst.transferFrom(src, 0, src.size());

					src.close();
					dst.close();

					if(profile != null)
					{
						profile.photo_file_name = mFile.getAbsolutePath();
						profile.photo_file_size = mFile.length();
						profile.photo_content_type = "jpeg";
						profile.photo_updated_at = Calendar.getInstance().getTimeInMillis();

						getContentResolver().update(
								ProfileDataEntry.CONTENT_URI,
								ProfileDataEntry.getContentValues(profile, 3),
								"user_id=?", new String[] { "" + getUserID() });
						DeviceUtils.setSyncFlag(context, "users_table_update", true);
					}

				}
				catch(FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						Toast.makeText(
								context,
								"Please save the image " + IMAGE_DIRECTORY
										+ " with name " + MY_PHOTO,
								Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shows the shared dialog with the loading message before the copy begins.
			runOnUiThread(new Runnable()
			{

				public void run()
				{
					mProgressDialog.setMessage("Loading image..");
					mProgressDialog.show();
				}
			});
		}

		@Override
		protected void onPostExecute(String result)
		{
			runOnUiThread(new Runnable()
			{

				public void run()
				{
					// This shows whatever path the profile holds. That is the new copy only if the
					// copy updated it; otherwise it is the previously stored path. A null profile
					// or path leaves the image unchanged.
					String downLoadedImage = profile != null ? profile.photo_file_name : null;
					if(downLoadedImage != null)
					{
						Uri next = Uri.parse(downLoadedImage);
						image.setImageURI(next);
					}
					mProgressDialog.dismiss();
				}
			});

		}
	}

	/**
	 * This method is called when the activity is destroyed. The local
	 * activity manager is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// context is assigned only after the login checks pass, so an activity that finished early
		// skips tearing down a manager it never created.
		if(context != null)
		{
			mLocalActivityManager.dispatchDestroy(true);
			mLocalActivityManager.removeAllActivities();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) 
		{
			// The bitmap is shown at once, then saved off the UI thread.
			Bitmap bmp = (Bitmap) data.getExtras().get("data");
			image.setImageBitmap(bmp);
			
			new SaveImageTask().execute(bmp);
			
		} 

	}
	
	/**
	 * This method is used to get the file path of the given Uri
	 * @param uri the Uri to query
	 * @return the string to the file path
	 */
	public String getPath(Uri uri) {
        
		// Reads the DATA column of the first row for the given Uri. The result stays null when the
		// query gives no cursor or any step throws, for example getString on an empty cursor. The
		// cursor is closed in finally.
		String result = null;
		
		String[] projection = { MediaStore.Images.Media.DATA };
		
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        
        if (cursor != null) {
        		        	
        	try {
        		
        		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        		
        		cursor.moveToFirst();
        		
        		result = cursor.getString(column_index);
        		
        	} catch (Exception e) {
        		
        		e.printStackTrace();
        		
        	} finally {
        		cursor.close();
        	}
        }
		return result;
    }

	 /**
	  * Shared by onCreate, both tasks and their UI callbacks; assigned once in onCreate and
	  * mutated by the tasks.
	  */
	 private ProfileDataEntry profile;
	 Button browse;
	 ImageView image;
	 TextView altelinId;
	 TabHost tabs;
	 ProgressDialog mProgressDialog;
	 Context context;
	 LocalActivityManager mLocalActivityManager;
	 /**
	  * Static, so it is shared by all instances; it is reset on each onCreate that passes the
	  * login checks.
	  */
	 static boolean isValidData;
	 /**
	  * Must match the check in onActivityResult so that only camera results are handled there.
	  */
	 private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	 protected static String IMAGE_DIRECTORY;
	 
	 protected static String MY_PHOTO;

}
