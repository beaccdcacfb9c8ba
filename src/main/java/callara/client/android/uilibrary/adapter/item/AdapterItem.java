/*
 * Draws one data row and is reused for whichever model the row shows. createView inflates the
 * layout, runs onBindViews and then onSetViews, and wires the click and long-click listeners once.
 * Each bind then goes through updateViews, which stores model and position before calling
 * onUpdateViews. The listeners read those fields when they fire, so a click always reports the
 * model the row was last bound to.
 */
package callara.client.android.uilibrary.adapter.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One data row of a CommonAdapter / CommonRcvAdapter. The adapter inflates getLayoutResId(),
 * then calls onBindViews and onSetViews once, and onUpdateViews every time the row shows a model.
 */
public abstract class AdapterItem<T> {
    protected View root;
    /**
     * Set by updateViews before onUpdateViews runs, so an override that never calls super still
     * finds them filled.
     */
    protected T model;
    protected int position;

    public abstract int getLayoutResId();

    /**
     * Look the row's views up here.
     */
    public void onBindViews(View root) {
    }

    /**
     * Set up what does not depend on the model.
     */
    public void onSetViews() {
    }

    /**
     * Show the model; position is its index in the adapter's data.
     */
    public void onUpdateViews(T model, int position) {
        this.model = model;
        this.position = position;
    }

    public void onClickItem(T model, int position) {
    }

    public void onLongClickItem(T model, int position) {
    }

    /**
     * Whether the adapter should route clicks on the row to onClickItem.
     */
    public boolean hasOnClickItemListener() {
        return true;
    }

    /**
     * Whether the adapter should route long clicks on the row to onLongClickItem.
     */
    public boolean hasOnLongClickItemListener() {
        return true;
    }

    public T getModel() {
        return model;
    }

    public int getPosition() {
        return position;
    }

    public View getRoot() {
        return root;
    }

    /**
     * Inflates the row into parent (not attached), binds it and wires the click listeners.
     */
    public View createView(ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false);
        onBindViews(root);
        onSetViews();
        // Both has* answers are read once here, so changing what they return after the view is
        // made has no effect on that row.
        if (hasOnClickItemListener()) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // model and position are read when the click happens, not when the listener is
                    // made, so a recycled row reports its current model.
                    onClickItem(model, position);
                }
            });
        }
        if (hasOnLongClickItemListener()) {
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClickItem(model, position);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
        return root;
    }

    /**
     * Shows model at position (the fields are set first, so onUpdateViews may read them).
     */
    public void updateViews(T model, int position) {
        this.model = model;
        this.position = position;
        onUpdateViews(model, position);
    }
}
