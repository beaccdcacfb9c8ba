/*
 * Keeps the root view handed to onActivityCreateView and looks up views in it by id to attach
 * click listeners. A lookup does nothing when the view is missing, or when the root is not yet set
 * or already released. The manager is kept only to reach the host activity for the window-wide
 * fallback.
 */
package callara.client.android.petstar.module;

import android.app.Activity;
import android.view.View;

/**
 * Small view helpers bound to the screen's content view.
 */
public class UIModule extends BaseModule {

    private ModuleManager mModuleManager;
    private View mContentView;

    public UIModule(ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    @Override
    public String getModuleName() {
        return "UIModule";
    }

    @Override
    public void onActivityCreateView(View rootView) {
        // Replaced on every call, so the latest root view is used; until the first call, every
        // lookup misses.
        mContentView = rootView;
    }

    /**
     * Sets the listener on the view with this id inside the content view. A missing view is
     * skipped, so shared code can name views that some layouts lack.
     */
    public void setViewOnClickListener(int viewId, View.OnClickListener listener) {
        View view = mContentView != null ? mContentView.findViewById(viewId) : null;
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Like setViewOnClickListener, but looks in the whole window of the host activity when the
     * content view does not hold the view (e.g. views added outside the inflated layout).
     */
    public void setViewInertOnClickListener(int viewId, View.OnClickListener listener) {
        View view = mContentView != null ? mContentView.findViewById(viewId) : null;
        Activity activity = mModuleManager.getActivity();
        // The window is searched only when the content view lookup failed and an activity is
        // present.
        if (view == null && activity != null) {
            view = activity.findViewById(viewId);
        }
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /** Sets the listener on the view with this id inside the given view (e.g. a list header). */
    public void setViewInertOnClickListener(View parentView, int viewId, View.OnClickListener listener) {
        View view = parentView != null ? parentView.findViewById(viewId) : null;
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    public void onActivityRelease() {
        // Drops the root reference; later lookups then miss unless the activity window holds the
        // view.
        mContentView = null;
    }
}
