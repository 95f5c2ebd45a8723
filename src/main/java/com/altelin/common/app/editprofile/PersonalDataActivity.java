package com.altelin.common.app.editprofile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.utils.AltelinActivity;
import com.altelin.android.lib.utils.DeviceUtils;

/**
 * The "Personal details" tab of EditProfileActivity: the signed-in user's names, gender and screen
 * name, saved to the profile row (the personal group of ProfileDataEntry) for the next sync.
 */
public class PersonalDataActivity extends AltelinActivity {

	private EditText firstName, middleName, surname, gender, screenName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		firstName = field(form, "First name");
		middleName = field(form, "Middle name");
		surname = field(form, "Surname");
		gender = field(form, "Gender");
		screenName = field(form, "Screen name");
		Button save = new Button(this);
		save.setText("Save");
		form.addView(save);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(form);
		setContentView(scroll);

		final ProfileDataEntry profile = ProfileDataEntry.getUserProfile(this, getUserID());
		if (profile == null) {
			save.setEnabled(false);
			return;
		}
		firstName.setText(profile.firstname);
		middleName.setText(profile.middlename);
		surname.setText(profile.surname);
		gender.setText(profile.gender);
		screenName.setText(profile.device_screen_name);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (firstName.getText().toString().trim().isEmpty()) {
					EditProfileActivity.isValidData = false;
					Toast.makeText(PersonalDataActivity.this, "Please enter the first name", Toast.LENGTH_LONG).show();
					return;
				}
				EditProfileActivity.isValidData = true;
				profile.firstname = firstName.getText().toString().trim();
				profile.middlename = middleName.getText().toString().trim();
				profile.surname = surname.getText().toString().trim();
				profile.gender = gender.getText().toString().trim();
				profile.device_screen_name = screenName.getText().toString().trim();
				getContentResolver().update(ProfileDataEntry.CONTENT_URI, ProfileDataEntry.getContentValues(profile, 1),
						"user_id=?", new String[] { "" + getUserID() });
				DeviceUtils.setSyncFlag(PersonalDataActivity.this, "users_table_update", true);
				Toast.makeText(PersonalDataActivity.this, "Profile saved", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private EditText field(LinearLayout form, String hint) {
		EditText field = new EditText(this);
		field.setHint(hint);
		form.addView(field);
		return field;
	}
}
