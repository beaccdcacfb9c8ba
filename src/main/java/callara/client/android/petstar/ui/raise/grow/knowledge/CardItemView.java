/*
 * All three constructors lead to the three-argument one. It inflates getLayoutId() into this view
 * as parent with attachToRoot true, then passes the result to newView. bindView is left for the
 * owner to call with each card's data.
 */
package callara.client.android.petstar.ui.raise.grow.knowledge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One card of a CardSlidePanel: inflates its layout into itself, then lets the subclass find its
 * views once (newView) and show a card's data (bindView).
 */
public abstract class CardItemView extends FrameLayout {

    public CardItemView(Context context) {
        this(context, null);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId and newView run inside the superclass constructor, before subclass field
        // initializers, so implementations must not rely on their own instance fields already
        // being set.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        // With attachToRoot true, inflate returns the root, so newView receives this CardItemView
        // itself and finds the children inside it.
        newView(view);
    }

    public abstract int getLayoutId();

    public abstract void newView(View view);

    public abstract void bindView(CardDataItem itemData);
}
