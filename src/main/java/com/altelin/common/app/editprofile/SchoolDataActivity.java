package com.altelin.common.app.editprofile;

import android.os.Bundle;
import android.widget.TextView;

import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.utils.AltelinActivity;

/**
 * The "School details" tab of EditProfileActivity: the institution, class, section and roll number
 * the school gave the signed-in user (read only; the school sets them).
 */
public class SchoolDataActivity extends AltelinActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView details = new TextView(this);
		setContentView(details);
		UserEntry user = UserEntry.getUser(this, getCurrentUser());
		if (user == null) {
			return;
		}
		// The institution, class and section are kept as users of their own; their profile's
		// first name is their name.
		ProfileDataEntry institution = ProfileDataEntry.getUserProfile(this, (int) user.institution_id);
		String[] classNames = ProfileDataEntry.getClassNames(this, new int[] { (int) user.academic_class_id });
		String[] sectionNames = ProfileDataEntry.getSectionNames(this, new int[] { (int) user.section_id });
		details.setText("Institution: " + (institution == null ? "" : institution.firstname)
				+ "\nClass: " + (classNames == null || classNames[0] == null ? "" : classNames[0])
				+ "\nSection: " + (sectionNames == null || sectionNames[0] == null ? "" : sectionNames[0])
				+ "\nRoll number: " + (user.rollno == null ? "" : user.rollno));
	}
}
