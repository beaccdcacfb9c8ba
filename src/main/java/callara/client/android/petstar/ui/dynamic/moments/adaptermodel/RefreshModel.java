/*
 * Full-width list item whose content text view calls the subclass's onClickItem when tapped,
 * through an OnNotFastClickListener.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class RefreshModel extends YCEpoxyModelWithHolder<RefreshModel.RefreshHolder> {
    public RefreshModel() {
    }

    @Override
    protected RefreshHolder createNewHolder() {
        return new RefreshHolder();
    }

    /**
     * Spans every column so the item fills a whole grid row.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_refresh_model_view;
    }

    class RefreshHolder extends YCEpoxyHolder {
        private TextView content;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            content = itemView.findViewById(R.id.content);
        }
    }

    @Override
    public void bind(RefreshHolder holder) {
        super.bind(holder);

        // The listener is set again on each bind, so a recycled holder calls the onClickItem of
        // the model now bound to it.
        holder.content.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem();
            }
        });
    }

    /**
     * Called from the content view's click; the subclass decides what the tap does.
     */
    public abstract void onClickItem();
}
