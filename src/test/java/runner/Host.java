/*
 * Keeps one Robolectric ServiceController per service class, so that starting or binding the same
 * component again reuses the service created the first time. start and bind both go through
 * create, which resolves the intent's explicit component, builds and creates the service on first
 * use, and refreshes the running-service list of the ActivityManager shadow. The map and the start
 * id are static and shared across calls. When the application object differs from the one seen
 * last, the map is cleared before lookup, so a new test starts with no services.
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The services that the host has created for the app, as Android would keep them. */
public final class Host {
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Incremented before each onStartCommand, so the first start passes id 1; it is not reset
     * between tests.
     */
    private static int startId;
    private static Application owner;

    private Host() {
    }

    static void start(Intent intent) {
        ServiceController<? extends Service> controller = create(intent);
        if (controller != null) {
            controller.startCommand(0, ++startId);
        }
    }

    static void bind(Intent intent) {
        ServiceController<? extends Service> controller = create(intent);
        if (controller != null) {
            Application app = ApplicationProvider.getApplicationContext();
            // Registers the service's onBind result for this intent, so the shadow application's
            // bindService hands that binder to the connection.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    controller.get().onBind(intent));
        }
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> create(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        Application app = ApplicationProvider.getApplicationContext();
        if (owner != app) { // each Robolectric test has a new application
            owner = app;
            services.clear();
        }
        // Keyed by class name, so intents for one class with different extras share one instance,
        // and onCreate runs only on the first lookup.
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        if (controller == null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(type, intent);
            } catch (ClassNotFoundException e) {
                // An unloadable class yields null, and start and bind then do nothing.
                return null;
            }
            services.put(component.getClassName(), controller);
            controller.create();
            running();
        }
        return controller;
    }

    /** ActivityManager's list of running services follows the created ones. */
    private static void running() {
        Application app = ApplicationProvider.getApplicationContext();
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            info.started = true;
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }
}
