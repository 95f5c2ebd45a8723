/*
 * Shows an about screen: the app version code, the device ID, and four text tabs that each load a
 * bundled HTML asset into one WebView. The chosen tab is highlighted blue after setBackgroundColor
 * resets all four to gray. For two build names, license text and hardware version are read from a
 * license.xml asset with a pull parser; other builds show the terms of use instead. An "lnp" extra
 * equal to "privacypolicy" turns the screen into a privacy-policy-only view with the tabs hidden,
 * and a touch listener adds translucency feedback alongside the clicks.
 */
package com.altelin.common.app.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.IntDeviceUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.lib.AltelinSecureActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Activity class where the application details and the License Agreements are displayed
 * 
 * 
 */
public class AboutAppActivity extends AltelinSecureActivity implements View.OnClickListener, View.OnTouchListener
{

	private TextView termsOfUse;
	private TextView privacyPolicy;
	private TextView refundPolicy;
	private TextView licenseAgreement;
	private TextView licenseTextView;
	private LinearLayout tabsLinearLayout;
	private TextView aboutTitle;
	/**
	 * Parsed with Color.parseColor on each highlight.
	 */
	private String blue = "#0000FF";
	private ScrollView scrollView;
	private WebView licenseWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature must come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.about_device);
		
		licenseTextView = (TextView) findViewById(R.id.licenseText);
		tabsLinearLayout = (LinearLayout) findViewById(R.id.tabs_llayout);
		aboutTitle = (TextView) findViewById(R.id.about_title);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.setVisibility(View.GONE);
		licenseWebView = (WebView) findViewById(R.id.license_webview);
		licenseWebView.setLongClickable(true);

		// Returning true consumes long presses, so the WebView's default long-press handling, such
		// as text selection, does not run.
		licenseWebView.setOnLongClickListener(new View.OnLongClickListener()
		{

			public boolean onLongClick(View v)
			{
				return true;
			}
		});

		licenseWebView.getSettings().setJavaScriptEnabled(true);
		licenseAgreement = (TextView) findViewById(R.id.license_agreement);
		termsOfUse = (TextView) findViewById(R.id.terms_of_use);
		privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
		refundPolicy = (TextView) findViewById(R.id.refund_policy);
		
		// Hiding the refund tab for this build also stops it receiving touches, even though its
		// listeners are attached below.
		if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR)
		{
			refundPolicy.setVisibility(View.GONE);
		}
		licenseAgreement.setOnClickListener(this);
		termsOfUse.setOnClickListener(this);
		privacyPolicy.setOnClickListener(this);
		refundPolicy.setOnClickListener(this);
		
		licenseAgreement.setOnTouchListener(this);
		termsOfUse.setOnTouchListener(this);
		privacyPolicy.setOnTouchListener(this);
		refundPolicy.setOnTouchListener(this);
		
		TextView softwareVersionTextView = (TextView) findViewById(R.id.softwareVersion);
		
		try {
			// On NameNotFoundException the version field keeps its layout text.
			int softwareVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			softwareVersionTextView.setText("" + softwareVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		TextView serialNumberTextView = (TextView) findViewById(R.id.serialNumber);
		
		// The empty default leaves the serial field blank if getDeviceId throws.
		String deviceId = "";
		
		try
		{
			deviceId = DeviceUtils.getDeviceId(getApplicationContext());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		serialNumberTextView.setText(deviceId);

		// Only these two builds parse license.xml; all others highlight and load the terms of use.
		if(Constants.BUILD_NAME == BuildName.GENERIC || Constants.BUILD_NAME == BuildName.CENGAGE)
		{
			parseLicenseXml();
		}
		else
		{
			loadTermsOfUseHtmlData();
		}

		Intent it = getIntent();

		// The null check comes first to avoid a NullPointerException, and the match ignores case,
		// so "PrivacyPolicy" also selects this mode.
		if(it.getStringExtra("lnp") != null && it.getStringExtra("lnp").equalsIgnoreCase("privacypolicy"))
		{
			aboutTitle.setText("Privacy Policy");
			tabsLinearLayout.setVisibility(View.GONE);
			licenseWebView.setVisibility(View.VISIBLE);
			licenseWebView.loadUrl("file:///android_asset/privacyPolicy.html");
		}
		else
		{
			// This runs after the build-specific step, so in About Us mode the WebView is hidden
			// until a tab is clicked, even if loadTermsOfUseHtmlData made it visible.
			aboutTitle.setText("About Us");
			tabsLinearLayout.setVisibility(View.VISIBLE);
			licenseWebView.setVisibility(View.GONE);
			licenseWebView.loadUrl("file:///android_asset/termsOfUse.html");
		}
	}

	/**
	 * Handle the TextView click events in this method
	 * 
	 * @param view
	 *            view object
	 */
	public void onClick(View view)
	{
		// Each branch hides the scroll view, shows the WebView, resets all tabs to gray and then
		// highlights the clicked one. The reset must come before the highlight, or the highlight
		// would be overwritten.
		final int viewId = view.getId();
		
		if(viewId == R.id.license_agreement)
		{
			scrollView.setVisibility(View.GONE);
			licenseWebView.setVisibility(View.VISIBLE);
			// The license-agreement tab shows aboutUs.html.
			licenseWebView.loadUrl("file:///android_asset/aboutUs.html");
			setBackgroundColor();
			licenseAgreement.setBackgroundColor(Color.parseColor(blue));
		}
		else if(viewId == R.id.terms_of_use)
		{
			scrollView.setVisibility(View.GONE);
			licenseWebView.setVisibility(View.VISIBLE);
			setBackgroundColor();
			termsOfUse.setBackgroundColor(Color.parseColor(blue));
			licenseWebView.loadUrl("file:///android_asset/termsOfUse.html");
		}
		else if(viewId == R.id.privacy_policy)
		{
			scrollView.setVisibility(View.GONE);
			licenseWebView.setVisibility(View.VISIBLE);
			setBackgroundColor();
			privacyPolicy.setBackgroundColor(Color.parseColor(blue));
			licenseWebView.loadUrl("file:///android_asset/privacyPolicy.html");
		}
		else if(viewId == R.id.refund_policy)
		{
			scrollView.setVisibility(View.GONE);
			licenseWebView.setVisibility(View.VISIBLE);
			setBackgroundColor();
			refundPolicy.setBackgroundColor(Color.parseColor(blue));
			licenseWebView.loadUrl("file:///android_asset/refundPolicy.html");
		}
		
	}

	/**
	 * Show the termsOfUse html in the WebView
	 */
	public void loadTermsOfUseHtmlData()
	{
		// Used in onCreate when license.xml is not parsed.
		licenseWebView.setVisibility(View.VISIBLE);
		setBackgroundColor();
		termsOfUse.setBackgroundColor(Color.parseColor(blue));
		licenseWebView.loadUrl("file:///android_asset/termsOfUse.html");
	}

	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		//make the buttons translucent on touch

		boolean result = view.onTouchEvent(motionEvent);
		
		Utils.makeButtonTransparent(view, motionEvent, 0.3);
		
		return result;
	}

	/**
	 * set background color to Gray when ever we click other tabs
	 */
	public void setBackgroundColor()
	{
	    // Resets every tab, including the hidden refund tab, to the framework's dark gray.
	    licenseAgreement.setBackgroundResource(android.R.color.darker_gray);
	    termsOfUse.setBackgroundResource(android.R.color.darker_gray);
	    privacyPolicy.setBackgroundResource(android.R.color.darker_gray);
	    refundPolicy.setBackgroundResource(android.R.color.darker_gray);
	}

	/**
	 * Method used for XML Parsing and assign the values to required field
	 */
	private void parseLicenseXml()
	{

		// Get our factory and PullParser
		XmlPullParserFactory factory;
		XmlPullParser xpp;
		InputStream sr = null;

		try
		{
			// Uses a non-validating parser; the null encoding in setInput lets the parser detect
			// it.
			factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			xpp = factory.newPullParser();

			sr = getApplicationContext().getAssets().open("license.xml");

			// We will get the XML from an input stream
			xpp.setInput(sr, null);

			/*
			 * We will parse the XML when we loop through each event
			 */
			int eventType = xpp.getEventType();
			// Each pass advances with next(). Only START_TAG events named info or license-txt, in
			// any letter case, are handled; every other event is skipped.
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				String eventName;
				if(eventType == XmlPullParser.START_TAG)
				{
					eventName = xpp.getName();
					if(eventName.equalsIgnoreCase("info"))
					{
						handle_INFO_TAG(xpp);
					}
					else if(eventName.equalsIgnoreCase("license-txt"))
					{
						handle_LICENSE_TXT(xpp);
					}
				}

				eventType = xpp.next();
			}

		}
		catch(XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// sr is null when opening the asset failed; otherwise it is closed whether parsing
			// succeeded or threw.
			if(sr != null)
			{
				try
				{
					sr.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * This method will get the content(license text) to be displayed from the
	 * xml file.
	 * 
	 * @param parser
	 */
	private void handle_LICENSE_TXT(XmlPullParser parser)
	{
		try
		{
			// Advances one event to the text inside license-txt. For an empty element that event
			// is END_TAG, where getText returns null.
			parser.next();
			String cdata_value = parser.getText();
			licenseTextView.setText(cdata_value);
		}
		catch(XmlPullParserException e)
		{

			e.printStackTrace();
		}
		catch(IOException e)
		{

			e.printStackTrace();
		}

	}

	/**
	 * displays the xml tag info in the about us screen
	 * 
	 * @param parser
	 *            reference to XmlPullParser
	 */
	private void handle_INFO_TAG(XmlPullParser parser)
	{
		// Acts on attribute names, not their order. se_num is ignored, sw_version sets the
		// software field, and hw_version's value goes to the hardware field.
		int count = parser.getAttributeCount();
		for(int i = 0; i < count; i++)
		{
			String attributeName = parser.getAttributeName(i);
			if(attributeName.equalsIgnoreCase("se_num"))
			{
				// the serial number is taken from the device id instead
			}
			else if(attributeName.equalsIgnoreCase("sw_version"))
			{
				// The firmware version is shown first and then replaced by the package version
				// code. It remains only when that lookup throws NameNotFoundException.
				String attributeValue = IntDeviceUtils.getAltelinFirmwareVersion();

				TextView softwareVersionTextView = (TextView) findViewById(R.id.softwareVersion);
				softwareVersionTextView.setText(attributeValue);

				try {
					int softwareVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					softwareVersionTextView.setText("" + softwareVersion);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			else if(attributeName.equalsIgnoreCase("hw_version"))
			{
				String attributeValue = parser.getAttributeValue(i);
				TextView hardwareVersionTextView = (TextView) findViewById(R.id.hardwareVersion);

				hardwareVersionTextView.setText(attributeValue);
			}
		}

	}

}
