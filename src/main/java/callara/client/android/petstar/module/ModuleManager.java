/*
 * Each screen builds one manager and registers module classes, which are created by reflection
 * with the manager or the owner passed to their constructors. The screen then forwards its own
 * lifecycle calls to the on* methods, and each method walks the module list. Exactly one of the
 * activity and fragment fields is set, chosen by the constructor, and getActivity and getOwner
 * pick whichever is present. Modules are found by type through getModule, so a typed getter
 * returns null for a module the screen never registered. onCreateView goes only to the skin
 * module; every other callback goes to the whole list.
 */
package callara.client.android.petstar.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the modules of one activity or fragment and forwards its lifecycle to them in the order
 * they were registered.
 */
public class ModuleManager {

    private static final String TAG = "ModuleManager";

    /**
     * Only one of these two is non-null, depending on which constructor was used; getActivity and
     * getOwner test mActivity first.
     */
    private PetstarActivity mActivity;
    private PetstarFragment mFragment;
    /**
     * Keeps registration order, which is the order every callback loop below follows.
     */
    private final List<BaseModule> mModules = new ArrayList<>();

    public ModuleManager(PetstarActivity activity) {
        mActivity = activity;
    }

    public ModuleManager(PetstarFragment fragment) {
        mFragment = fragment;
    }

    /**
     * The host activity; for a fragment, the activity it is attached to (null when detached).
     */
    public Activity getActivity() {
        return mActivity != null ? mActivity : mFragment.getActivity();
    }

    /** The activity or fragment that owns the modules; it implements their callbacks. */
    private Object getOwner() {
        return mActivity != null ? mActivity : mFragment;
    }

    /**
     * Builds the module through its public constructor: a ModuleManager parameter gets this
     * manager, any other parameter the owner (which implements the module's callback). A class
     * registered twice keeps its first instance.
     */
    public void registerModule(Class<? extends BaseModule> moduleClz) {
        // The check uses isInstance, so a class is also skipped when an instance of one of its
        // subclasses is already registered.
        if (getModule(moduleClz) != null) {
            return;
        }
        Object owner = getOwner();
        // Constructors are tried in the order getConstructors returns them, and the first one
        // whose parameters can all be filled wins; a public no-argument constructor always
        // matches, because its loop never runs.
        for (Constructor<?> constructor : moduleClz.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean match = true;
            for (int i = 0; i < types.length; i++) {
                // ModuleManager is tested before the owner, so a manager parameter always receives
                // this manager; e.g. SkinModule(ModuleManager) is called with args = {this}.
                if (types[i] == ModuleManager.class) {
                    args[i] = this;
                } else if (types[i].isInstance(owner)) {
                    args[i] = owner;
                } else {
                    // A parameter of any other type rules out this constructor, and the next one
                    // is tried.
                    match = false;
                    break;
                }
            }
            if (match) {
                try {
                    mModules.add((BaseModule) constructor.newInstance(args));
                    return;
                } catch (Exception e) {
                    // An exception from the constructor or from reflection stops registration, and
                    // nothing is added to the list.
                    throw new IllegalStateException("cannot create module " + moduleClz.getName(), e);
                }
            }
        }
        // Reached when no public constructor matched, including when the class has no public
        // constructor.
        throw new IllegalArgumentException("no usable constructor in " + moduleClz.getName());
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseModule> T getModule(Class<T> moduleClz) {
        for (BaseModule module : mModules) {
            if (moduleClz.isInstance(module)) {
                return (T) module;
            }
        }
        return null;
    }

    /**
     * All typed getters return null when the screen never registered that module, so callers must
     * check.
     */
    public DialogModule getDialogModule() {
        return getModule(DialogModule.class);
    }

    public UIModule getUIModule() {
        return getModule(UIModule.class);
    }

    public PickerModule getPickerModule() {
        return getModule(PickerModule.class);
    }

    public SkinModule getSkinModule() {
        return getModule(SkinModule.class);
    }

    public LocationModule getLocationModule() {
        return getModule(LocationModule.class);
    }

    public ThirdShareModule getThirdShareModule() {
        return getModule(ThirdShareModule.class);
    }

    /** Lets the skin module see each view the activity inflates. */
    public void onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        SkinModule skinModule = getSkinModule();
        // The skin module is optional; without it, inflation callbacks are dropped.
        if (skinModule != null) {
            skinModule.onCreateView(parent, name, context, attrs);
        }
    }

    public void onActivityCreateView(View view) {
        // In this loop and the lifecycle loops below, an exception from one module stops the loop
        // and reaches the caller, so the modules after it miss the call.
        for (BaseModule module : mModules) {
            module.onActivityCreateView(view);
        }
    }

    public void onActivityCreate() {
        for (BaseModule module : mModules) {
            module.onActivityCreate();
        }
    }

    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        for (BaseModule module : mModules) {
            module.onActivityRestoreInstanceState(savedInstanceState);
        }
    }

    public void onActivityResume() {
        for (BaseModule module : mModules) {
            module.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (BaseModule module : mModules) {
            module.onActivityPause();
        }
    }

    public void onActivitySaveInstanceState(Bundle outState) {
        for (BaseModule module : mModules) {
            module.onActivitySaveInstanceState(outState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseModule module : mModules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityFinish() {
        for (BaseModule module : mModules) {
            module.onActivityFinish();
        }
    }

    /** Releases every module; a failing one is logged so the others are still released. */
    public void onActivityRelease() {
        for (BaseModule module : mModules) {
            try {
                module.onActivityRelease();
            } catch (Exception e) {
                LogUtils.e(TAG, "release " + module.getModuleName(), e);
            }
        }
    }
}
