/*
 * Starts the app through Tinker's loader, passing a flags value, the delegate application class
 * name and the loader class.
 */
package callara.client.android.petstar;

import com.tencent.tinker.loader.app.TinkerApplication;

public class PetstarApplication extends TinkerApplication {

    public PetstarApplication() {
        super(7, "callara.client.android.petstar.ProxyApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
