package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * What the Android host does for the app's content providers and services, which Robolectric
 * leaves to the test: each provider the manifest declares is created; each service it declares is created once and bound by its component intent, and each
 * started intent is handed to its service's onStartCommand (run() after the looper has idled); a service that stopped itself is destroyed and created again.
 */
public final class ServiceHost {
    /**
     * Keyed by service class name, which is what a started intent's component gives back.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Static and never reset, so start ids keep rising across runs and tests.
     */
    private static int startId = 0;

    private ServiceHost() {
    }

    /** Creates the manifest's content providers (the host creates them as the app starts) and services, and lets bindService reach them. */
    @SuppressWarnings("unchecked")
    public static void attach(Application app) throws Exception {
        // Emptied so a new app does not reach the previous app's services.
        services.clear();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // The providers array is null when the manifest declares none.
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            // Providers are created ahead of the services.
            Robolectric.buildContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services == null) {
            return;
        }
        for (ServiceInfo serviceInfo : info.services) {
            create(app, (Class<? extends Service>) Class.forName(serviceInfo.name));
        }
    }

    private static void create(Application app, Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        services.put(type.getName(), controller);
        // onBind is called once, here; every later bindService gets this same binder.
        IBinder binder = controller.get().onBind(intent);
        // A service whose onBind returns null is not registered for binding.
        if (binder != null) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        }
    }

    /** Destroys each service that stopped itself (a fresh one takes the next start or bind), then hands every intent started since the last call to its service. */
    public static void run(Application app) {
        // Iterates over a copy because create() puts into the map during the loop.
        for (ServiceController<? extends Service> stopped : new java.util.ArrayList<>(services.values())) {
            if (shadowOf(stopped.get()).isStoppedBySelf()) {
                stopped.destroy();
                // stopped.get() still returns the destroyed instance, and only its class is used
                // to build the fresh one.
                create(app, stopped.get().getClass());
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = started.getComponent();
            // An intent with no component, or one naming a service the manifest does not declare,
            // is dropped without being run.
            ServiceController<? extends Service> controller = component == null ? null : services.get(component.getClassName());
            if (controller != null) {
                // Flags are always 0; each start gets the next id.
                controller.withIntent(started).startCommand(0, ++startId);
            }
        }
    }
}
