package com.altelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * For tests: plays the system's part for services. Each service the app has asked to start is
 * looked up in the manifest (explicit or by intent filter), created once and handed the intent;
 * destroyAll ends them (call it at the end of the test).
 */
public final class StartedServices {

    private final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private int startId;

    /** Starts the services asked for so far; the number started. */
    @SuppressWarnings("unchecked")
    public int run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int n = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    throw new AssertionError("no service for " + intent);
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            ServiceController<? extends Service> controller = running.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls).create();
                running.put(cls, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            n++;
        }
        return n;
    }

    /** The running instance of a service (created now if needed). */
    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> cls) {
        ServiceController<? extends Service> controller = running.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            running.put(cls, controller);
        }
        return (T) controller.get();
    }

    /** Runs the main looper and the started services until done answers true. */
    public void until(Callable<Boolean> done) throws Exception {
        TestBackend.idleUntil(() -> {
            run();
            return done.call();
        });
    }

    public void destroyAll() {
        for (ServiceController<? extends Service> controller : running.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        running.clear();
    }
}
