package com.altelin.ignitorlite.userregistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.altelin.lib.AltelinSecureActivity;
import com.altelin.library.R;

/**
 * Shown by RegisterPowerchip when the content SD card is not valid on this device: asks the user
 * to register the card, which ChipValidation does with the server.
 */
public class RequestChipValidation extends AltelinSecureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_chip_validation);
		findViewById(R.id.validate_chip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RequestChipValidation.this, ChipValidation.class));
				finish();
			}
		});
	}
}
