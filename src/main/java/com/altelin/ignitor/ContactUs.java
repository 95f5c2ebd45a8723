/*
 * Shows a contact screen by setting the logo, adding a ContactUsFragment to its container and
 * wiring a back button. The back button starts the home activity named by an explicit component
 * and then finishes this screen.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ContactUs extends Activity implements View.OnClickListener
{
    ContactUsFragment contactUs;
    ImageButton ibBack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ((ImageView) findViewById(R.id.ivLogoSmarteach))
                .setImageResource(R.drawable.launcher_icon);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        contactUs = new ContactUsFragment();

        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.contact_us_container, contactUs);

        ft.commit();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ibBack:
                // The explicit component points at the home activity. The rebuild_course extra is
                // false, and FLAG_ACTIVITY_CLEAR_TOP brings an existing home instance forward and
                // clears the activities above it.
                Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
                activityLauncher.putExtra("rebuild_course", false);
                activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityLauncher.setComponent(new ComponentName("com.b2c.cengage",
                        "com.altelin.ignitor.IgnitorHome"));
                startActivity(activityLauncher);
                // Finishing removes this screen from the back stack after navigating home.
                finish();
                break;
        }

    }
}
