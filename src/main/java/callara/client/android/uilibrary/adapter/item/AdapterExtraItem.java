/*
 * Base for the non-data rows of a list. createView inflates getLayoutResId into the given parent
 * without attaching the view. It then calls onBindViews and onSetViews once, in that order, and
 * keeps the result in root. The adapter calls onUpdateViews on every bind after that.
 */
package callara.client.android.uilibrary.adapter.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a list that is not a data row (header, footer, count). It is inflated once into the
 * list it was made for.
 */
public abstract class AdapterExtraItem {
    private final Activity mActivity;
    /**
     * Null until createView has run; each later createView call replaces it.
     */
    protected View root;

    public AdapterExtraItem(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public abstract int getLayoutResId();

    public void onBindViews(View root) {
    }

    public void onSetViews() {
    }

    /**
     * Called each time the row is shown.
     */
    public void onUpdateViews() {
    }

    public View getRoot() {
        return root;
    }

    /**
     * Inflates the row into parent (not attached) and binds it.
     */
    public View createView(ViewGroup parent) {
        // Inflating against parent with attachToRoot false gives the root layout params from the
        // parent's type without adding it to the parent.
        root = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false);
        onBindViews(root);
        onSetViews();
        return root;
    }
}
