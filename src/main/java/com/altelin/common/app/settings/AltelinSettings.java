/*
 * Shows a list of device and app maintenance options and runs the action behind whichever row is
 * tapped. onCreate starts from a fixed label-to-option map and removes labels that are always
 * hidden or that need a marker file, a device value or a chip directory. It then hands the
 * remaining labels to SettingsListAdapter. Each row's click passes its TextView to execute, which
 * looks the label up in the same map and switches on the option. The actions start activities by
 * component, send broadcasts on background threads, write theme or config values, or clear
 * preference files.
 */
package com.altelin.common.app.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.editprofile.EditProfileActivity;
import com.altelin.common.app.editprofile.EventLog;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.ui.navigation.NavigationDrawer;
import com.altelin.ui.tools.AttributeParser;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class AltelinSettings extends AltelinSecureActivity {

    /**
     * Maps each row label to its option. LinkedHashMap keeps insertion order, and that order
     * becomes the order of rows on screen. A label must match its key exactly, because execute
     * looks the clicked text up here and does nothing for an unknown label.
     */
    private LinkedHashMap<String, SETTINGS_LIST> STRING_TO_ENUM_MAP = new LinkedHashMap<String, SETTINGS_LIST>() {
        private static final long serialVersionUID = 1543560745556926740L;

        {
            put("WiFi", SETTINGS_LIST.WIFI);
            put("Reset Wifi networks", SETTINGS_LIST.RESTORE_WIFI_DEFAULTS);
            put("Themes", SETTINGS_LIST.THEMES);
            put("Battery Info", SETTINGS_LIST.BATTERY_INFO);
            put("Sound", SETTINGS_LIST.SOUND);
            put("Display", SETTINGS_LIST.DISPLAY);
            put("Reload Powerchip", SETTINGS_LIST.RELOAD_POWERCHIP);
            put("Event Log", SETTINGS_LIST.EVENT_LOG);
            put("Upgrade", SETTINGS_LIST.UPGRADE);
            put("About", SETTINGS_LIST.ABOUT);
            put("Clear Defaults", SETTINGS_LIST.CLEAR_DEFAULTS);
            put("Launcher", SETTINGS_LIST.LAUNCHER);
            put("Sync All", SETTINGS_LIST.SYNC_ALL);
            put("Local Server", SETTINGS_LIST.LOCAL_SERVER);
            put("Recover Home Works", SETTINGS_LIST.RECOVER_HOME_WORKS);
            put("Request all messages", SETTINGS_LIST.RESET_INBOX_LAST_SYNC_TIME);
            put("Diagnostic Info", SETTINGS_LIST.DIAGNOSTIC_INFO);
            put("Clear Assessment State", SETTINGS_LIST.CLEAR_ASSESSMENT_STATE);
            put("Upgrade from chip", SETTINGS_LIST.UPGRADE_CHIP);

        }
    };
    /**
     * Shows the visible labels; assigned in onCreate.
     */
    ListView lv;

    private NavigationDrawer navigationDrawer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // keySet is a live view of the map, so each remove below also deletes the entry from
        // STRING_TO_ENUM_MAP. A later lookup of a removed label in execute therefore returns null.
        Set<String> keySet = STRING_TO_ENUM_MAP.keySet();

        ImageButton backBtn = (ImageButton) findViewById(R.id.settings_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Removed for every device. After all the removals below, a device with none of the marker
        // files, no is_ace value and no chip directory shows four rows: Event Log, About, Sync All
        // and Request all messages.
        keySet.remove("Launcher");
        keySet.remove("Themes");
        keySet.remove("Profile");
        keySet.remove("WiFi");
        keySet.remove("Reset Wifi networks");
        keySet.remove("Battery Info");
        keySet.remove("Sound");
        keySet.remove("Display");
        keySet.remove("Reload Powerchip");

        // The label stays only when the device value is_ace equals "true", ignoring case. A null
        // or any other value hides it.
        if (!"true".equalsIgnoreCase(DeviceUtils.getValue(this, "is_ace")))
            keySet.remove("Recover Home Works");
        keySet.remove("Upgrade");
        keySet.remove("Clear Defaults");
        // Marker files on external storage unlock extra rows: hack.cfg shows Local Server and
        // test.cfg shows Clear Assessment State. Only whether the file exists is checked, not what
        // it contains.
        File hackFile = new File("/mnt/sdcard/hack.cfg");
        if (!hackFile.exists()) {
            keySet.remove("Local Server");
        }

        File testFile = new File("/mnt/sdcard/test.cfg");
        if (!testFile.exists()) {
            keySet.remove("Clear Assessment State");
        }

        // Upgrade from chip appears only when a UC10 directory exists under the power chip
        // location.
        File chipdir = new File(Constants.getPowerChipLocation(), "UC10");
        if (!chipdir.exists()) {
            keySet.remove("Upgrade from chip");
        }

        if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
            keySet.remove("Diagnostic Info");
        }
        // This removal runs for every build, so Diagnostic Info never appears in the list.
        keySet.remove("Diagnostic Info");
        // The array keeps the map's insertion order minus the removed labels. An index in this
        // array is the row position the adapter uses.
        String[] settings = keySet.toArray(new String[keySet.size()]);
        lv = (ListView) findViewById(R.id.listview);
        final List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < settings.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Settings", settings[i]);
            fillMaps.add(map);
        }
        // The adapter wires each row's click to execute, which completes the path from tap to
        // action.
        lv.setAdapter(new SettingsListAdapter(settings));

    }

    /**
     * Sets up the navigation drawer with the shared menu items, bound to the drawer_layout and
     * left_drawer view ids.
     */
    private void initialize() {

        getActionBar();
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(Color.parseColor("#00a9e0"));
        colorDrawable.setShape(GradientDrawable.RECTANGLE);
        colorDrawable.setStroke(0, Color.parseColor("#003865"));

        navigationDrawer = new NavigationDrawer(this, Constants.NAVIGATION_MENU_ITEMS);
        navigationDrawer.initialize(R.id.drawer_layout, R.id.left_drawer);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * An option can be reached only through a label in STRING_TO_ENUM_MAP. PROFILE and KEYBOARD
     * have cases in execute but no label there.
     */
    enum SETTINGS_LIST {
        PROFILE, WIFI, RESTORE_WIFI_DEFAULTS, THEMES, BATTERY_INFO, SOUND, DISPLAY, KEYBOARD, RELOAD_POWERCHIP, EVENT_LOG, UPGRADE, ABOUT, SYNC_ALL,
        LOCAL_SERVER, LAUNCHER, CLEAR_DEFAULTS, RECOVER_HOME_WORKS, RESET_INBOX_LAST_SYNC_TIME, DIAGNOSTIC_INFO, CLEAR_ASSESSMENT_STATE, UPGRADE_CHIP
    }

    /**
     * Reads the clicked row's text, maps it back to an option and dispatches on it. For an
     * unmatched label it only clears the selection that the row listener set. Several cases catch
     * a failed start and only print the exception, so nothing is shown on screen.
     */
    private void execute(View v) {
        String text = ((TextView) v).getText().toString();
        SETTINGS_LIST option = STRING_TO_ENUM_MAP.get(text);

        if (option == null) {
            v.setSelected(false);
        } else {

            switch (option) {
                case PROFILE:
                    Intent intent = new Intent(this, EditProfileActivity.class);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case WIFI:
                    launchActivity("org.kman.WifiManager", "org.kman.WifiManager.WifiControlActivity");
                    break;
                case RESTORE_WIFI_DEFAULTS:
                    restoreWifiSettings();
                    break;
                case THEMES:
                    // The themes directory must exist and must be listable. A null list means it
                    // could not be read, which gets the same toast as a missing directory.
                    File themesDir = new File("/mnt/sdcard/themes/");
                    if (!themesDir.exists() || themesDir.list() == null) {
                        Toast.makeText(this, "Oops! No themes available", Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        // Inserting "default" at index 0 shifts the directory entries by one:
                        // entries [a, b] become choices [default, a, b]. indexOf then gives the
                        // current theme's position, or -1, which leaves no choice checked.
                        final List<String> theme_list = new ArrayList<String>(Arrays.asList(themesDir.list()));
                        theme_list.add(0, "default");
                        // Then get the current theme to find the position.
                        int current_choice = theme_list.indexOf(AttributeParser.THEME);
                        final CharSequence[] items = theme_list.toArray(new String[]{});
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Select your Theme");
                        builder.setSingleChoiceItems(items, current_choice, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // The chosen name is stored as the THEME property in a file under
                                // the app data path. saveProperty replaces that file's content. As
                                // the toast says, the change takes effect only after a reboot.
                                if (saveProperty("/data/data/com.b2c.cengage/theme", "THEME", items[item].toString())) {
                                    Toast.makeText(AltelinSettings.this, "Theme applied successfully. Reboot device to apply changes", Toast.LENGTH_LONG)
                                            .show();
                                } else {
                                    Toast.makeText(AltelinSettings.this, "Failed to apply theme", Toast.LENGTH_LONG).show();
                                }
                                // levelDialog is assigned below before the dialog is shown, so it
                                // is already set by the time any choice can be clicked.
                                levelDialog.dismiss();
                            }
                        });
                        levelDialog = builder.create();
                        levelDialog.show();
                    }
                    break;
                case BATTERY_INFO:
                    startBWXSettingsApp();
                    break;
                case SOUND:
                    startBWXSettingsApp();
                    break;
                case DISPLAY:
                    startBWXSettingsApp();
                    break;
                case KEYBOARD:
                    // When no input method service is returned, the user sees a toast instead of
                    // the picker.
                    InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imeManager != null) {
                        imeManager.showInputMethodPicker();
                    } else {
                        Toast.makeText(this, "Keyboard not available at this moment", Toast.LENGTH_LONG).show();
                    }
                    break;
                case RELOAD_POWERCHIP:
                    // With an open encrypted chip type, the login activity is started instead of
                    // the remount broadcast. The break inside the if skips the broadcast.
                    if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                        Intent openReload = new Intent();
                        openReload.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.LoginActivity"));
                        startActivity(openReload);
                        break;
                    }
                    Intent i = new Intent();
                    i.setAction("com.b2c.cengage.com.altelin.sdcard.remount.event");
                    // Lets the broadcast reach receivers in packages that are still in the stopped
                    // state. The other broadcasts in this class add the same flag.
                    i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    sendBroadcast(i);
                    break;
                case EVENT_LOG:
                    Intent intent1 = new Intent(this, EventLog.class);
                    try {
                        startActivity(intent1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPGRADE_CHIP:
                    Intent upgradeIntent = new Intent(getApplicationContext(), ChipUpgradeActivity.class);
                    try {
                        startActivity(upgradeIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The toast shows whether or not the start succeeded, because the catch only
                    // prints.
                    Toast.makeText(this, "Upgrade from chip", Toast.LENGTH_LONG).show();
                    break;
                case ABOUT:
                    Intent intent5 = new Intent(getApplicationContext(), AboutAppActivity.class);

                    try {
                        startActivity(intent5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CLEAR_DEFAULTS:
                    launchActivity("com.example.cleardefaults", "com.example.cleardefaults.MainActivity");
                    break;
                case LAUNCHER:
                    launchActivity("com.android.launcher", "com.android.launcher2.Launcher");
                    break;
                case LOCAL_SERVER:
                    try {
                        Intent localServerIntent = new Intent(AltelinSettings.this, LocalServer.class);
                        startActivity(localServerIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case CLEAR_ASSESSMENT_STATE:
                    try {
                        // Clears two preference files, CRASH_STATE and then
                        // assessment_recentstate. commit writes each one synchronously before the
                        // next step.
                        SharedPreferences crash_pref = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor crash_editor = crash_pref.edit();
                        crash_editor.clear();
                        crash_editor.commit();
                        // And last assessment open
                        crash_pref = getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
                        crash_editor = crash_pref.edit();
                        crash_editor.clear();
                        crash_editor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SYNC_ALL:
                    sendSyncAllBroadcast();
                    Toast.makeText(this, "Syncing...", Toast.LENGTH_LONG).show();
                    break;
                case RECOVER_HOME_WORKS:
                    startActivity(new Intent(AltelinSettings.this, PasswordDialog.class));
                    break;
                case RESET_INBOX_LAST_SYNC_TIME:
                    // The user id prefixes the config key, so user 42 gives the key 42_messages.
                    // writeLastSyncTime sets that key to "0", and this happens before syncMessages
                    // sends its broadcast.
                    int userID = DeviceUtils.getUserID(this, "Altelin Settings");
                    writeLastSyncTime(userID + "_messages");
                    Toast.makeText(this, "Syncing old messages, please wait", Toast.LENGTH_LONG).show();
                    syncMessages();
                    break;
                case DIAGNOSTIC_INFO:
                    launchActivity("com.b2c.cengage", "com.altelin.ignitordiagnosticinfo.DiagInfoActivity");
                    break;
            }
        }
    }

    /**
     * Stores configKey with the value "0" through ConfigEntry.updateConfig. The other two entry
     * fields are passed as null.
     */
    private void writeLastSyncTime(String configKey) {
        ConfigEntry updateEntry = new ConfigEntry(configKey, "0", null, null);
        ConfigEntry.updateConfig(AltelinSettings.this, updateEntry);

    }

    /**
     * Sends the important-data sync broadcast from a new thread. The caller does not wait, so the
     * toast in execute appears at once.
     */
    private void syncMessages() {
        (new Thread(new Runnable() {

            @Override
            public void run() {
                Intent allData = new Intent("com.b2c.cengage.com.altelin.data.sync.important");
                allData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                allData.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                AltelinSettings.this.sendBroadcast(allData);
            }

        })).start();
    }

    /**
     * Holds the theme dialog so its item listener can dismiss it after a choice.
     */
    private AlertDialog levelDialog;

    /**
     * Writes a properties file that holds only key=value under a comment header, replacing any
     * earlier content, and reports success. It returns false when the file cannot be created or
     * opened. Because the parent directory is never created, a missing directory also gives false.
     */
    private boolean saveProperty(String dest, String key, String value) {
        boolean toret = false;
        try {
            Properties prop = new Properties();
            prop.setProperty(key, value);
            File file = new File(dest);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(file);
            prop.store(fout, "Current Theme");
            fout.close();
            toret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return toret;
    }

    /**
     * Deletes dir depth first: plain files are removed, subdirectories are emptied recursively,
     * and then dir itself goes. A path that is not a directory is left alone. A null listing ends
     * the loop at once. Delete results are ignored, so a failure partway leaves the rest in place
     * with no signal.
     */
    public static void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                File f = new File(dir, children[i]);
                if (f.isDirectory()) {
                    deleteDirectory(f);
                    f.delete();
                } else {
                    f.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * Starts another app from its package launch intent. Any exception while resolving or starting
     * it ends in the catch, which shows a short toast.
     */
    private void startBWXSettingsApp() {
        try {
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.bwx.bequick");
            startActivity(LaunchIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Application is not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fire-and-forget on a new thread. The Syncing toast says nothing about whether the sync
     * finished.
     */
    private void sendSyncAllBroadcast() {
        (new Thread() {
            public void run() {
                Intent loadContent = new Intent();
                loadContent.setAction("com.b2c.cengage.com.altelin.data.sync.all");
                loadContent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(loadContent);
            }
        }).start();
    }

    /**
     * Turns Wi-Fi off, has runAsRoot copy a saved supplicant config over the active one and reset
     * its owner and mode, then turns Wi-Fi back on. runAsRoot returns at once while its thread
     * works. The one-second sleep, which runs on the UI thread, is the only delay before Wi-Fi is
     * re-enabled.
     */
    private void restoreWifiSettings() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        wifiManager.setWifiEnabled(false);

        String[] cmds = new String[]{"busybox cp /data/wpa_supplicant.conf /data/misc/wifi/wpa_supplicant.conf",
                "chown system.wifi /data/misc/wifi/wpa_supplicant.conf", "chmod 660 /data/misc/wifi/wpa_supplicant.conf",};

        runAsRoot(cmds);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        wifiManager.setWifiEnabled(true);
    }

    /**
     * Starts a process with the command "sub" and writes each command as a line to its standard
     * input, followed by "exit". The process output and exit code are never read. cmd must hold at
     * least one element, because the log line reads cmd[0]. An empty array throws
     * ArrayIndexOutOfBoundsException, which the IOException catch does not handle.
     */
    private void runAsRoot(final String[] cmd) {
        new Thread() {
            public void run() {

                try {
                    Process _process = Runtime.getRuntime().exec("sub");
                    DataOutputStream os = new DataOutputStream(_process.getOutputStream());

                    for (String tmpCmd : cmd) {
                        os.writeBytes(tmpCmd + "\n");
                    }

                    os.writeBytes("exit\n");
                    os.flush();
                    os.close();
                    Log.d("Device Utils", "completed installing.." + cmd[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * Starts an activity in another package by explicit component with ACTION_MAIN. NEW_TASK lets
     * it start in its own task, and CLEAR_TOP removes activities above an existing instance. A
     * missing package or class throws on start, which is caught and only printed, so the tap seems
     * to do nothing.
     */
    private void launchActivity(String pkg, String cls) {
        try {
            Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
            activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityLauncher.setComponent(new ComponentName(pkg, cls));
            startActivity(activityLauncher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the intents in order and returns true at the first one that starts without throwing.
     * It returns false when every intent fails or none are given.
     */
    public boolean startActivitiesSafely(Intent... intents) {
        for (Intent intent : intents) {
            try {
                startActivity(intent);
                return true;
            } catch (Exception e) {
                continue;
            }
        }
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        return true;
    }

    /**
     * After goToHome the case falls through to default, so the method returns false for every
     * item, including home.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_home:
                goToHome();
            default:
                return false;
        }
    }

    private void goToHome() {
        launchActivity("com.b2c.cengage", "com.altelin.ignitor.CourceScreenActivity");
    }

    /**
     * Inflates a fresh row on each getView call rather than reusing convertView, and animates each
     * row by scroll direction.
     */
    private class SettingsListAdapter extends BaseAdapter {

        /**
         * Both animations are loaded once per adapter and shared by all rows.
         */
        Animation anim_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        Animation anim_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        /**
         * Position of the last row handed out. It starts at 0, so the first rows shown slide up.
         */
        private int lastposition;
        private String[] settings;

        public SettingsListAdapter(String[] settings) {
            this.settings = settings;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View grid;
            grid = inflater.inflate(R.layout.list_item, parent, false);
            final TextView name = (TextView) grid.findViewById(R.id.setting_name);
            name.setText(settings[position]);
            // The listener sits on the label TextView, not the whole row. It marks the label
            // selected before calling execute, which clears the selection only for an unknown
            // label.
            name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    execute(name);
                }
            });
            // Compares with the previous position to pick a direction. After position 5, a request
            // for 6 plays slide_up and a request for 2 plays slide_down. An equal position also
            // counts as up.
            if (position >= lastposition) {
                grid.startAnimation(anim_up);

            } else if (position < lastposition) {
                grid.startAnimation(anim_down);
            }
            lastposition = position;
            return grid;
        }

        @Override
        public int getCount() {
            return settings.length;
        }

        @Override
        public Object getItem(int pos) {
            return settings[pos];
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }
    }

}
