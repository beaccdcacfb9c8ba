/*
 * Generic base for paged list screens, built on PetstarListActivity with item type K and page bean
 * T. It adds a SwipeBackLayout that getSwipeBackLayout creates on first use and onSafePostCreate
 * attaches to the activity.
 */
package callara.client.android.petstar.ui.raise.article;

import callara.client.android.library.http.bean.PageBean;
import callara.client.android.petstar.PetstarListActivity;
import callara.client.android.petstar.ui.SwipeBackLayout;

/**
 * Paged list screen for articles and their reviews; the content can be swiped from the left edge
 * to close.
 */
public abstract class ArticleBaseActivity<K, T extends PageBean<K>> extends PetstarListActivity<K, T> {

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
        // A single instance per activity, created lazily. Every call also runs attachToActivity,
        // so onSafePostCreate and any later caller act on the same instance.
        if (mSwipeBackLayout == null) {
            mSwipeBackLayout = new SwipeBackLayout(this);
        }
        mSwipeBackLayout.attachToActivity();
        return mSwipeBackLayout;
    }
}
