/*
 * startService and startForegroundService let Robolectric record the intent, then resolve it
 * against the package manager and post its delivery to the main looper. The posted task keeps one
 * ServiceController per component for the current application. It creates the service on its first
 * start and calls onStartCommand on every start, with a start id that rises across the whole
 * process.
 */
package callara.client.android.library;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Host set-up (registered in src/test/resources/robolectric.properties, for tests and the start
 * command): the system's part in starting a service. Robolectric only records startService; here
 * the manifest's service is also created once (onCreate) and handed each start (onStartCommand)
 * on the main thread, as a phone does. FileDownloader, which runs its download service in the
 * app's process, starts it this way.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowHostContextImpl extends ShadowContextImpl {

    /**
     * The application whose services sRunning holds; it is compared by identity to detect that a
     * new test's application has started.
     */
    private static Object sApplication;
    /**
     * Guarded by its own monitor inside the posted task; there is one controller per component, so
     * a service is created once per application.
     */
    private static final Map<ComponentName, ServiceController<? extends Service>> sRunning = new HashMap<ComponentName, ServiceController<? extends Service>>();
    /**
     * Not reset when the application changes, so ids keep rising across tests: the first start
     * gets 1, the next 2, and so on.
     */
    private static int sStartId;

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        // super is called first, so Robolectric's own record of the started intent stays available
        // to tests.
        ComponentName name = super.startService(service);
        run(service);
        return name;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        ComponentName name = super.startForegroundService(service);
        run(service);
        return name;
    }

    private static void run(final Intent service) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(service, 0);
        // An intent with no matching service in the manifest is only recorded, never run.
        if (info == null || info.serviceInfo == null) {
            return;
        }
        final ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        // Posted rather than run inline, so the service starts on the main thread after the
        // caller's startService has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (sRunning) {
                    if (sApplication != RuntimeEnvironment.getApplication()) {
                        // a new application (test): the services of the last one are gone
                        sRunning.clear();
                        sApplication = RuntimeEnvironment.getApplication();
                    }
                    ServiceController<? extends Service> controller = sRunning.get(component);
                    if (controller == null) {
                        // create() runs onCreate once; later starts of the same component reuse
                        // this controller.
                        controller = Robolectric.buildService(serviceClass(component), service).create();
                        sRunning.put(component, controller);
                    }
                    controller.withIntent(service).startCommand(0, ++sStartId);
                }
            }
        });
    }

    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            // A class that is not a Service makes asSubclass throw ClassCastException, which is
            // not caught here.
            return Class.forName(component.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(component.getClassName(), e);
        }
    }
}
