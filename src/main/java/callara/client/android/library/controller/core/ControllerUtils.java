/*
 * A per-screen list of registered controllers whose listeners are all dropped at once; every
 * access is guarded by the instance lock.
 */
package callara.client.android.library.controller.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the controllers a screen started, so their callbacks can be dropped when it goes away.
 */
public class ControllerUtils {

    private final List<Controller> mControllers = new ArrayList<Controller>();

    /**
     * Returns its argument so that registration can wrap creation inline. A null argument is
     * ignored and returned as is.
     */
    public synchronized Controller registController(Controller controller) {
        if (controller != null) {
            mControllers.add(controller);
        }
        return controller;
    }

    public synchronized void clearAllControllerListener() {
        for (Controller controller : mControllers) {
            controller.clearListener();
        }
        // The list is emptied after clearing, so a later call does not touch these controllers
        // again. Their requests are not cancelled, only silenced.
        mControllers.clear();
    }
}
