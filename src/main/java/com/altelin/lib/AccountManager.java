/*
 * Process-wide singleton that logs the user out. It reports a "loggedout" event, resets the stored
 * login state, asks the download service to stop, and clears cookies from both the java.net and
 * WebView stores. It then opens the login options screen in a fresh task. Each step uses the
 * application context, and the login screen starts only after state has been cleared.
 */
package com.altelin.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieSyncManager;

import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;

import java.net.CookieManager;

public class AccountManager {
    /**
     * Built eagerly when the class loads, and the private constructor blocks any other instance.
     */
    private static AccountManager manager = new AccountManager();
    private AccountManager(){}
    public static AccountManager get() {
        return manager;
    }
    public void logout() {
        Context context = IgnitorApplication.getContext();
        IgnitorApplication.sendUserEvent(context, "loggedout");
        clearSharedPreferences(context);
        clearAndStopDownloadService();
        clearCookies();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.LoginOptionsActivity"));
        intent.putExtra("clear_office_365_login", true);
        // setFlags replaces any earlier flags, and addFlags adds more. NEW_TASK is required when
        // starting from the application context. With CLEAR_TASK, it removes the existing task so
        // Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void clearSharedPreferences(Context context) {
        // Only the two LOGIN_PREFS keys written below change, and apply saves them asynchronously.
        // The Preferences fields are reset separately through that class.
        SharedPreferences sharedPref = context.getSharedPreferences("LOGIN_PREFS",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean("LOGGED_IN",false);
        Preferences.getInstance(context).setFirstLoginAttempt(true);
        Preferences.getInstance(context).setIsPasswordChanged(true);
        Preferences.getInstance(context).setAutologinToken("");
        Preferences.getInstance(context).setAltelinId("");
        Preferences.getInstance(context).setDeviceId("");
        edit.putBoolean("OFFICE365_LOGIN_DONE",false);
        edit.apply();
    }

    private void clearAndStopDownloadService() {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.b2c.cengage.com.altelin.stop.download.queue");
        // setPackage limits the service intent to that one package.
        serviceIntent.setPackage("com.b2c.cengage");
        IgnitorApplication.getContext().startService(serviceIntent);
    }

    private void clearCookies() {
        // Clears the process-wide java.net cookie store. The cast holds only if the default
        // CookieHandler is a java.net.CookieManager.
        CookieManager cookieManagerJava = (CookieManager) java.net.CookieManager.getDefault();
        cookieManagerJava.getCookieStore().removeAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, removal is asynchronous with no callback, and flush writes the
            // change to storage.
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        } else {
            // Before Lollipop, removal is wrapped in a CookieSyncManager, and sync pushes the
            // emptied store to storage.
            final CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(IgnitorApplication.getContext());
            cookieSyncMngr.startSync();
            final android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

}
