package com.altelin.ignitorreader.ignitorlite;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The reader's alerts, in the light dialog theme.
 */
public class IgnitorAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context, AlertDialog.THEME_HOLO_LIGHT);
		}
	}
}
