package com.altelin.ignitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altelin.ignitor.application.ContentItem;

/**
 * The password prompt of a locked item on the contents screens. The screen sets the texts, the
 * expected password and what to launch, and handles the buttons.
 */
public class PasswordDialog extends Dialog {

	public TextView header;
	public Button login;
	public Button loginCancel;
	public EditText passwordInput;
	/** The item's password. */
	public String passwordCheck;
	/** The viewer to start once the password is right. */
	public Intent intent;
	/** The usage broadcast sent with the launch. */
	public Intent broadcastIntent;
	public ContentItem item;

	public PasswordDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content_password_dialog);
		header = (TextView) findViewById(R.id.content_password_header);
		passwordInput = (EditText) findViewById(R.id.content_password_input);
		login = (Button) findViewById(R.id.content_password_submit);
		loginCancel = (Button) findViewById(R.id.content_password_cancel);
	}
}
