/*
 * The skin module works in two passes. During inflation, onCreateView, fed by ModuleManager,
 * stores an id, an attribute and a colour name for each view that has an android:id and whose
 * background or textColor resource entry starts with skin_. onActivityCreateView then finds those
 * ids in the root view, keeps the views it finds and paints them. A SkinChangeEvent on the common
 * event bus repaints every kept view. The module subscribes once in onActivityCreate, and
 * onActivityRelease unsubscribes and drops every stored view.
 */
package callara.client.android.petstar.module;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.EventBusUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-colours views whose layout attributes name a "skin_" colour when the skin changes. While
 * isNeedRecordChangeView is set, inflated views are noted by id; createSkinView then finds them in
 * the inflated tree.
 */
public class SkinModule extends BaseModule {

    /**
     * Namespace used to read the android:id, android:background and android:textColor attributes.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String SKIN_PREFIX = "skin_";

    /**
     * Must be true before inflation for views to be noted, and again at onActivityCreateView for
     * them to be bound.
     */
    public boolean isNeedRecordChangeView = false;

    private ModuleManager mModuleManager;
    /** Noted during inflation: view id, attribute name and skin colour name. */
    private final List<Object[]> mPendingAttrs = new ArrayList<>();
    /** Bound views: view, attribute name and skin colour name. */
    private final List<Object[]> mSkinViews = new ArrayList<>();
    private boolean mRegistered;

    public SkinModule(ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    @Override
    public String getModuleName() {
        return "SkinModule";
    }

    /** Notes the skin colours of a view about to be inflated, if recording is on. */
    public void onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!isNeedRecordChangeView || attrs == null) {
            return;
        }
        // getAttributeResourceValue returns 0 for a view without an id, and such a view could not
        // be found again later.
        int viewId = attrs.getAttributeResourceValue(ANDROID_NS, "id", 0);
        if (viewId == 0) {
            return;
        }
        Resources resources = context.getResources();
        String[] names = {"background", "textColor"};
        for (String attrName : names) {
            // A literal value such as a colour written inline is not a resource reference, so it
            // yields 0 and is skipped.
            int resId = attrs.getAttributeResourceValue(ANDROID_NS, attrName, 0);
            if (resId == 0) {
                continue;
            }
            try {
                // Gives the bare entry name; e.g. @color/skin_title gives "skin_title", which
                // matches the prefix.
                String entry = resources.getResourceEntryName(resId);
                if (entry.startsWith(SKIN_PREFIX)) {
                    mPendingAttrs.add(new Object[]{viewId, attrName, entry});
                }
            } catch (Resources.NotFoundException e) {
                // not a resource of this app
            }
        }
    }

    /** Binds the noted ids to the views of this tree and applies the current skin to them. */
    public void createSkinView(View rootView) {
        if (rootView == null) {
            return;
        }
        for (Object[] pending : mPendingAttrs) {
            // findViewById returns the first view in the tree with that id.
            View view = rootView.findViewById((Integer) pending[0]);
            if (view != null) {
                Object[] skinView = new Object[]{view, pending[1], pending[2]};
                mSkinViews.add(skinView);
                apply(skinView);
            }
        }
        // Cleared so that ids not found here are dropped and a later call does not bind the same
        // views again.
        mPendingAttrs.clear();
    }

    private void apply(Object[] skinView) {
        View view = (View) skinView[0];
        String attrName = (String) skinView[1];
        String colorName = (String) skinView[2];
        // The name is looked up as a color resource of the app package; e.g. a drawable named
        // skin_x with no color skin_x gives 0 and the view is left as it is.
        int colorRes = view.getResources().getIdentifier(colorName, "color", view.getContext().getPackageName());
        if (colorRes == 0) {
            return;
        }
        // The colour painted is whatever SkinManager returns for the name and its resource id.
        int color = SkinManager.getInstance().getColor(colorName, colorRes);
        // textColor on a view that is not a TextView is ignored; background is set as a flat
        // colour.
        if ("textColor".equals(attrName) && view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if ("background".equals(attrName)) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * MAIN delivery runs on the UI thread, which apply needs because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SkinChangeEvent event) {
        for (Object[] skinView : mSkinViews) {
            apply(skinView);
        }
    }

    @Override
    public void onActivityCreateView(View rootView) {
        if (isNeedRecordChangeView) {
            createSkinView(rootView);
        }
    }

    @Override
    public void onActivityCreate() {
        // The flag keeps the module registered only once if onActivityCreate is called again.
        if (!mRegistered) {
            EventBusUtil.getInstance().getCommonEventBus().register(this);
            mRegistered = true;
        }
    }

    @Override
    public void onActivityRelease() {
        if (mRegistered) {
            EventBusUtil.getInstance().getCommonEventBus().unregister(this);
            mRegistered = false;
        }
        // Drops the view references, so later skin events have nothing left to repaint.
        mSkinViews.clear();
        mPendingAttrs.clear();
    }
}
