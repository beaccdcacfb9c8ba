/*
 * Epoxy model for a full-width label row whose liked text view forwards taps to the abstract
 * onLikeClick, which a subclass must implement. The holder looks up both text views once per
 * inflated layout, and bind attaches the listener each time the row is shown.
 */
package callara.client.android.petstar.ui.dynamic.share.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class ShareDetailLabelModel extends YCEpoxyModelWithHolder<ShareDetailLabelModel.LabelHolder> {

    @Override
    protected LabelHolder createNewHolder() {
        return new  LabelHolder();
    }


    @Override
    public int getSpanSize(int totalSpanSize, int position, int itemCount) {
        // Returning the whole span count makes the row fill its grid line whatever the column
        // count.
        return totalSpanSize;
    }


    @Override
    public void bind(LabelHolder holder) {
        super.bind(holder);
        // A new listener is attached on every bind, so a tap reaches this model rather than any
        // model that earlier used the same recycled holder.
        holder.likedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onLikeClick();
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.label_layout;
    }

    class LabelHolder extends YCEpoxyHolder {
        TextView labelText;
        TextView likedText;
        protected void bindView(View itemView) {
            super.bindView(itemView);

            labelText = itemView.findViewById(R.id.text);
            likedText = itemView.findViewById(R.id.liked);
        }
    }

    abstract public void onLikeClick();
}
