package com.altelin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altelin.common.app.settings.AltelinSettings;
import com.altelin.common.app.settings.ChipUpgradeActivity;
import com.altelin.edm.samsung.StubProvider;
import com.altelin.ignitor.application.MDMHelper;
import com.altelin.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Device management on managed tablets: the device's MDM app (stand-in) takes the app's requests
 * while its device admin is active.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {

    private final ComponentName mdmAdmin = new ComponentName("com.altelin.edm.samsung", "com.altelin.edm.samsung.AltelinAdmin");
    private File upgrades;

    @Before
    public void device() {
        Robolectric.setupContentProvider(StubProvider.class, StubProvider.AUTHORITY);
        upgrades = new File(Environment.getExternalStorageDirectory(), "powerchip/UC10");
        upgrades.mkdirs();
    }

    @Test
    public void upgradeFromChipInstallsTheChipsAppsThroughTheDeviceManager() throws Exception {
        File app = new File(upgrades, "com.example.dictionary.apk");
        app.createNewFile();
        activateAdmin();

        AltelinSettings settings = SettingsTest.open();
        assertTrue(SettingsTest.rows(settings).contains("Upgrade from chip"));
        Intent upgrade = SettingsTest.tap(settings, "Upgrade from chip");
        assertEquals(ChipUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());

        assertEquals("Upgrading 1 app...\ncom.example.dictionary.apk: upgraded\nDone", report(upgrade));
        assertEquals(app.getAbsolutePath(), StubProvider.installedFrom("com.example.dictionary"));
    }

    @Test
    public void withoutTheDeviceAdminNothingIsInstalled() throws Exception {
        new File(upgrades, "com.example.atlas.apk").createNewFile();
        Intent upgrade = SettingsTest.tap(SettingsTest.open(), "Upgrade from chip");

        assertEquals("Upgrading 1 app...\ncom.example.atlas.apk: failed (Mdm not enabled or available)\nDone", report(upgrade));
        assertNull(StubProvider.installedFrom("com.example.atlas"));
    }

    @Test
    public void lockAndUnlockReachTheDevice() throws Exception {
        activateAdmin();
        MDMHelper mdm = new MDMHelper(RuntimeEnvironment.getApplication());
        mdm.lockDevice();
        // the last app of the lock's list
        TestBackend.idleUntil(() -> StubProvider.isLocked() && StubProvider.isDisabled("com.google.android.music"));
        assertTrue(StubProvider.isDisabled("com.android.browser"));
        mdm.unLockDevice();
        TestBackend.idleUntil(() -> !StubProvider.isLocked() && !StubProvider.isDisabled("com.google.android.music"));
        assertFalse(StubProvider.isDisabled("com.android.browser"));
    }

    private void activateAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(mdmAdmin);
    }

    private static String report(Intent upgrade) throws Exception {
        ChipUpgradeActivity screen = Robolectric.buildActivity(ChipUpgradeActivity.class, upgrade).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        TextView report = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        TestBackend.idleUntil(() -> report.getText().toString().endsWith("Done"));
        return report.getText().toString();
    }
}
