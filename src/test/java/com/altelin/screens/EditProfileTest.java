package com.altelin.screens;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.common.app.editprofile.EditProfileActivity;
import com.altelin.common.app.editprofile.PersonalDataActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The legacy profile editor: its tabs, and the personal details saved for the next sync. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Test
    public void personalDetailsAreSavedButNotWithoutAFirstName() {
        // the user and profile rows the legacy sign-in keeps
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(UserEntry.CONTENT_URI, UserEntry.getContentValues(
                new UserEntry("CEN-1003", "School#2024", 202310, 4101, 1, 2, "42", "ravi.kumar@example.com")));
        resolver.insert(ProfileDataEntry.CONTENT_URI, ProfileDataEntry.getContentValues(
                new ProfileDataEntry(1003, "9-B", "Ravi Kumar", null, null), 99));
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("CEN-1003");

        Activity editor = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("CEN-1003", ((android.widget.TextView) editor.findViewById(R.id.altelin_id)).getText().toString());

        // the personal tab, as the editor's first tab starts it
        Activity personal = Robolectric.buildActivity(PersonalDataActivity.class,
                new Intent().setClass(editor, PersonalDataActivity.class)).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) ((ViewGroup) personal.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        EditText firstName = (EditText) form.getChildAt(0);
        assertEquals("Ravi", firstName.getText().toString());

        firstName.setText(" ");
        form.getChildAt(form.getChildCount() - 1).performClick();
        assertEquals("Please enter the first name", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi", ProfileDataEntry.getUserProfile(personal, 1003).firstname);

        firstName.setText("Ravi Shankar");
        form.getChildAt(form.getChildCount() - 1).performClick();
        assertEquals("Ravi Shankar", ProfileDataEntry.getUserProfile(personal, 1003).firstname);
    }
}
