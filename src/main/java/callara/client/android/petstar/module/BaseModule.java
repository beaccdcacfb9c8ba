package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * One piece of screen behaviour that a ModuleManager creates for an activity or fragment and
 * keeps in step with its lifecycle.
 */
public abstract class BaseModule {

    public abstract String getModuleName();

    public abstract void onActivityCreateView(View rootView);

    public abstract void onActivityCreate();

    public abstract void onActivityRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onActivityResume();

    public abstract void onActivityPause();

    public abstract void onActivitySaveInstanceState(Bundle outState);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onActivityFinish();

    public abstract void onActivityRelease();
}
