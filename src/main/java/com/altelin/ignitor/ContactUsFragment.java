/*
 * Shows the store's contact details and opens them when tapped. onCreateView inflates the layout,
 * binds the views and fills them from Constants.store. It then adjusts them for the build named by
 * Constants.BUILD_NAME and registers this fragment as the click listener. onClick matches the
 * tapped view's ID and starts either a browser view intent or a mail compose intent.
 */
package com.altelin.ignitor;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;

public class ContactUsFragment extends Fragment implements View.OnClickListener{
	TextView tvCompanyName;
	TextView tvEmailLabel;
	TextView tvEmailLink;
	TextView tvWebLabel;
	TextView tvWebLink;
    TextView tvHelpline;
    TextView tvInfo;
    TextView tvMoreInfo;
    /**
     * Row of social links, made visible for only one build.
     */
    LinearLayout extraSocialInfo;
    TextView facebookLink;
    TextView twitterLink;
    TextView instagramLink;
    TextView linkedinLink;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
		tvCompanyName = (TextView)view.findViewById(R.id.tvCompanyName);
		tvEmailLabel = (TextView)view.findViewById(R.id.tvEmailLabel);
		tvEmailLink = (TextView)view.findViewById(R.id.tvEmailLink);
		tvWebLabel = (TextView)view.findViewById(R.id.tvWebLabel);
		tvWebLink = (TextView)view.findViewById(R.id.tvWebLink);
        tvHelpline = (TextView)view.findViewById(R.id.tvHelpline);
        tvInfo = (TextView)view.findViewById(R.id.tvInfo);
        tvMoreInfo = (TextView)view.findViewById(R.id.tvMoreInfo);
        extraSocialInfo=(LinearLayout)view.findViewById(R.id.extraSocialInfo);
        facebookLink=(TextView)view.findViewById(R.id.tvFacebookInfo);
        twitterLink=(TextView)view.findViewById(R.id.tvTwitterInfo);
        instagramLink=(TextView)view.findViewById(R.id.tvInstagramInfo);
        linkedinLink=(TextView)view.findViewById(R.id.tvLinkedinInfo);

		if (Constants.BUILD_NAME == BuildName.BOOKDEN) {
			// INVISIBLE hides the name but keeps its space in the layout.
			tvCompanyName.setVisibility(View.INVISIBLE);
		}
		// This build replaces the web link text with a fixed address and shows the social row; the
		// twitter handle gets no listener, so tapping it does nothing.
		if (Constants.BUILD_NAME == BuildName.CENGAGE){
            tvWebLink.setText("https://www.publisher.example/digital");
            extraSocialInfo.setVisibility(View.VISIBLE);
            facebookLink.setText("https://www.facebook.com/examplepublisher");
            facebookLink.setOnClickListener(this);
            twitterLink.setText("@examplepublisher");
            instagramLink.setText("https://www.instagram.com/examplepublisher/");
            instagramLink.setOnClickListener(this);
            linkedinLink.setText("https://www.linkedin.com/in/examplepublisher");
            linkedinLink.setOnClickListener(this);
        }
		else {
			tvWebLink.setText(Constants.store.getBaseUrl());
		}
		// Set for every build after the build-specific branch, so the company name is filled even
		// where it is hidden.
		tvCompanyName.setText(Constants.store.getCompanyName());
		tvEmailLink.setText(Constants.store.getEmail());
        tvHelpline.setText(Constants.store.getHelpLineNumber());
        // GONE removes these views from the layout entirely; their listeners are still set below,
        // but a view that is gone receives no taps.
        if (Constants.BUILD_NAME == BuildName.MSG){
            tvWebLink.setVisibility(View.GONE);
            tvMoreInfo.setVisibility(View.GONE);
            tvHelpline.setVisibility(View.GONE);
        }
		tvWebLink.setOnClickListener(this);
		tvEmailLink.setOnClickListener(this);
        tvMoreInfo.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v. getId() == R.id.tvWebLink) {
			// Opens the store's contact URI rather than the displayed link text, so the fixed text
			// shown in one build does not change where the link goes.
			Intent mBrowser = new Intent(Intent.ACTION_VIEW, Constants.store.getContactURI());
			startActivity(mBrowser);
		}
		if(v.getId() == R.id.tvEmailLink){
			Intent mEmail = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:" + tvEmailLink.getText()));
			startActivity(mEmail);
		}
        if(v.getId() == R.id.tvMoreInfo){
            Intent mMoreInfo = new Intent(Intent.ACTION_VIEW,Constants.store.getContactURI());
            startActivity(mMoreInfo);
        }
        if(v.getId() == R.id.tvFacebookInfo){
            // Each social link opens whatever text its view displays, parsed as a URI.
            Intent mMoreInfo = new Intent(Intent.ACTION_VIEW,Uri.parse(facebookLink.getText().toString()));
            startActivity(mMoreInfo);
        }
        if(v.getId() == R.id.tvInstagramInfo){
            Intent mMoreInfo = new Intent(Intent.ACTION_VIEW,Uri.parse(instagramLink.getText().toString()));
            startActivity(mMoreInfo);
        }
        if(v.getId() == R.id.tvLinkedinInfo){
            Intent mMoreInfo = new Intent(Intent.ACTION_VIEW,Uri.parse(linkedinLink.getText().toString()));
            startActivity(mMoreInfo);
        }
	}

	private Uri getURI() {
		
		return Uri.parse("http://www.company.example/");
	}
}
