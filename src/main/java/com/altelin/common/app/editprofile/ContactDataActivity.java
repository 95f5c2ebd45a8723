package com.altelin.common.app.editprofile;

import android.os.Bundle;
import android.text.InputType;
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
 * The "Contact details" tab of EditProfileActivity: address, phone numbers and e-mail addresses of
 * the signed-in user and the parent, saved to the profile row (the contact group of
 * ProfileDataEntry) for the next sync.
 */
public class ContactDataActivity extends AltelinActivity {

	private EditText address, phone, email, parentEmail, parentMobile, website;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		address = field(form, "Address", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		phone = field(form, "Phone", InputType.TYPE_CLASS_PHONE);
		email = field(form, "E-mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		parentEmail = field(form, "Parent's e-mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		parentMobile = field(form, "Parent's mobile", InputType.TYPE_CLASS_PHONE);
		website = field(form, "Website", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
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
		address.setText(profile.address);
		phone.setText(profile.phone);
		email.setText(profile.alternateemail);
		parentEmail.setText(profile.parent_email);
		parentMobile.setText(profile.parent_mobile);
		website.setText(profile.website);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				profile.address = address.getText().toString().trim();
				profile.phone = phone.getText().toString().trim();
				profile.alternateemail = email.getText().toString().trim();
				profile.parent_email = parentEmail.getText().toString().trim();
				profile.parent_mobile = parentMobile.getText().toString().trim();
				profile.website = website.getText().toString().trim();
				getContentResolver().update(ProfileDataEntry.CONTENT_URI, ProfileDataEntry.getContentValues(profile, 2),
						"user_id=?", new String[] { "" + getUserID() });
				DeviceUtils.setSyncFlag(ContactDataActivity.this, "users_table_update", true);
				Toast.makeText(ContactDataActivity.this, "Profile saved", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private EditText field(LinearLayout form, String hint, int inputType) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(inputType);
		form.addView(field);
		return field;
	}
}
