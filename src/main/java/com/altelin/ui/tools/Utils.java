package com.altelin.ui.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.altelin.lib.AccountManager;

/**
 * Small helpers of the app's screens.
 */
public class Utils {

    /** Pixels for a size in dp on this device. */
    public static int dpToPx(int dp) {
        return com.altelin.android.lib.utils.Utils.dpToPx(dp);
    }

    /** Asks whether to log out; yes signs the user out and closes the screen. */
    public static void showLogoutConfirmationDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Are you sure you want to log out?")
                .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AccountManager.get().logout();
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Brings up the keyboard for the view. */
    public static void showOnScreenKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Puts the keyboard away. */
    public static void hideOnScreenKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
