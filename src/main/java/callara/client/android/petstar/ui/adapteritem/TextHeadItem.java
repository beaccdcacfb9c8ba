/*
 * A RecyclerView header item that inflates the head_text layout and keeps its TextView for
 * subclasses. It sets no text itself, and onSetViews and onUpdateViews do nothing.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

public class TextHeadItem extends AdapterHeadItem {
    /**
     * Protected for subclasses to fill in; it stays null until onBindViews has run.
     */
    protected TextView mTextView;

    public TextHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.head_text;
    }

    @Override
    public void onBindViews(View rootView) {
        mTextView = (TextView) rootView.findViewById(R.id.tv_text);
    }

    @Override
    public void onSetViews() {
        // nothing
    }

    @Override
    public void onUpdateViews() {
        // nothing
    }
}
