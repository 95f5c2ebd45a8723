package com.altelin.ignitor.content;

import android.app.Activity;
import android.content.Intent;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.BooksOpenHelper;
import com.altelin.testing.StartedServices;
import com.altelin.testing.TestBackend;
import com.altelin.testing.TestBook;
import com.altelin.testing.TestUser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.ServicesArea;

/**
 * The state the home shelf leaves: a signed-in user whose test book is on the device and is the
 * current book. Tests then open the contents screens with the intent the shelf sends.
 */
final class Shelf {

    final BackendServer server;
    final StartedServices services = new StartedServices();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    Shelf(File contentFolder) throws Exception {
        server = TestBackend.start();
        ServicesArea.files = contentFolder;
        TestUser.signIn(server, "asha.rao@example.com", "Reader#2024");
        // the app's single AssetManager and BookDetails.db belong to this test's application and
        // data folder
        Field single = AssetManager.class.getDeclaredField("assetManager");
        single.setAccessible(true);
        single.set(null, null);
        single = BooksOpenHelper.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        TestBook.publish(contentFolder);
        TestBook.install(services);
    }

    /** Downloads an item as its download button does, and waits until it is on the device. */
    void download(String guid) throws Exception {
        String[] item = TestBook.item(guid);
        AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo(item[4], TestBook.ID, "/" + guid, guid, false));
        services.until(() -> "downloaded".equals(TestBook.status(item[4])));
    }

    /** Starts a screen as the app does; close() ends it (it no longer hears the app's events). */
    <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        services.destroyAll();
        server.stop();
    }
}
