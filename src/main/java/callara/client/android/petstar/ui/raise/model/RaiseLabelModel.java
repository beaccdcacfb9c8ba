/*
 * A section header row that shows a fixed label text and a "more" view whose click goes to the
 * abstract onClickMore, so the subclass that creates it decides what "more" opens.
 */
package callara.client.android.petstar.ui.raise.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class RaiseLabelModel extends YCEpoxyModelWithHolder<RaiseLabelModel.LabelHolder> implements RaiseMainDecoration.Space, RaiseMainDecoration.Extra {

    /**
     * Set only by the constructor; this class has no method to change it.
     */
    private String mLabel;

    public RaiseLabelModel(String label){
        this.mLabel = label;
    }

    @Override
    protected LabelHolder createNewHolder() {
        return new LabelHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_label_layout;
    }

    public abstract void onClickMore();

    @Override
    public void bind(LabelHolder holder) {
        super.bind(holder);

        holder.labelView.setText(mLabel);
        // A new listener is set on every bind, so a reused holder always calls back into the model
        // most recently bound to it.
        holder.moreView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onClickMore();
            }
        });
    }

    class LabelHolder extends YCEpoxyHolder {
        TextView labelView;
        TextView moreView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            labelView = (TextView)itemView.findViewById(R.id.label);
            moreView = (TextView)itemView.findViewById(R.id.more);
        }
    }


}
