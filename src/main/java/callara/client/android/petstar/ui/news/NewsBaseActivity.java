/*
 * Gives news detail screens a SwipeBackLayout, created on first request and attached from
 * onSafePostCreate, which subclasses can reach through getSwipeBackLayout.
 */
package callara.client.android.petstar.ui.news;

import android.os.Bundle;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.SwipeBackLayout;

/**
 * Base of the news detail screens: the content can be swiped from the left edge to close.
 */
public abstract class NewsBaseActivity extends PetstarActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        getSwipeBackLayout().attachToActivity();
    }

    /**
     * Created on first use; wraps the content as soon as the content view is set.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        // One instance per activity; later calls reuse it.
        if (mSwipeBackLayout == null) {
            mSwipeBackLayout = new SwipeBackLayout(this);
        }
        mSwipeBackLayout.attachToActivity();
        return mSwipeBackLayout;
    }
}
