/*
 * Hooks cover the host's life from view creation through result handling to finish and release; a
 * subclass must supply only getModuleName.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * One piece of screen behaviour that a ModuleManager creates for an activity or fragment and
 * keeps in step with its lifecycle; a step a module does not override does nothing.
 */
public abstract class BaseModule {

    /**
     * Both modules shown return their class name as a fixed string.
     */
    public abstract String getModuleName();

    public void onActivityCreateView(View rootView) {
    }

    public void onActivityCreate() {
    }

    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivitySaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityFinish() {
    }

    /**
     * LocationModule stops its request in both onActivityFinish and here, and drops its callback
     * only here.
     */
    public void onActivityRelease() {
    }
}
