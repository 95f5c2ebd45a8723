package com.altelin.android.content.providers;

import com.altelin.content.syncmanager.SyncService;

/** The apps the apps sync placed on the device's workspaces (AppsWorkspaceActivity shows workspace 3's). */
public class WorkspaceAppsContentProvider extends TableContentProvider {

    public WorkspaceAppsContentProvider() {
        super(SyncService.WORKSPACE_APPS_URI, "package_name TEXT, workspace INTEGER, launch_activity TEXT");
    }
}
