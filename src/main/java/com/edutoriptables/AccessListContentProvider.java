package com.edutoriptables;

import com.altelin.android.content.providers.TableContentProvider;
import com.altelin.content.syncmanager.SyncService;

/** The firewall's list of addresses, as the firewall sync fetched it. */
public class AccessListContentProvider extends TableContentProvider {

    public AccessListContentProvider() {
        super(SyncService.FIREWALL_CONTENT_URI, "ipaddress TEXT");
    }
}
