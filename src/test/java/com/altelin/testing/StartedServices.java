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

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * For tests: plays the system's part for services. Each service the app has asked to start is
 * looked up in the manifest (explicit or by intent filter), created once and handed the intent;
 * destroyAll ends them and waits for the work they started (call it at the end of the test).
 */
public final class StartedServices {

    private final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private int startId;
    /** The threads there were before the test: what a started service runs is in no other. */
    private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());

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

    /** True when no thread started in this test runs a started service's code. */
    public boolean workDone() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (before.contains(thread.getKey())) {
                continue;
            }
            if (thread.getValue().length == 0) {
                return false; // started, not running yet
            }
            for (StackTraceElement frame : thread.getValue()) {
                for (Class<?> service : running.keySet()) {
                    if (frame.getClassName().equals(service.getName()) || frame.getClassName().startsWith(service.getName() + "$")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Ends the started services and waits until the work they began is done: none runs on into the next test. */
    public void destroyAll() {
        for (ServiceController<? extends Service> controller : running.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        try {
            TestBackend.idleUntil(this::workDone);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        running.clear();
    }
}
