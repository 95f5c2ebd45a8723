package com.altelin.android.datamodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the licence checks rest on. */
public class LicenceAndContentRulesTest {

    private static AccessInfo grant(long startSeconds, long endSeconds, String enabled) {
        AccessInfo info = new AccessInfo();
        info.startDate = startSeconds;
        info.endDate = endSeconds;
        info.isEnabled = enabled;
        return info;
    }

    @Test
    public void licenceStatusFollowsTheWindowOfAnEnabledGrant() {
        AccessInfo info = grant(1000, 2000, "true");
        assertEquals(AccessInfo.LicenseStatus.NOT_STARTED, info.getAccessForGuid(999_999));
        assertEquals(AccessInfo.LicenseStatus.LICENSED, info.getAccessForGuid(1_000_000));
        assertEquals(AccessInfo.LicenseStatus.LICENSED, info.getAccessForGuid(2_000_000));
        assertEquals(AccessInfo.LicenseStatus.EXPIRED, info.getAccessForGuid(2_000_001));
        // A grant the last sync did not send again, or no grant at all, licenses nothing.
        assertEquals(AccessInfo.LicenseStatus.NOT_LICENSED, grant(1000, 2000, "false").getAccessForGuid(1_500_000));
        assertEquals(AccessInfo.LicenseStatus.NOT_LICENSED, new AccessInfo().getAccessForGuid(0));
        long now = System.currentTimeMillis() / 1000;
        assertTrue(grant(now - 60, now + 60, "true").hasAccess());
        assertFalse(grant(now - 120, now - 60, "true").hasAccess());
    }
}
