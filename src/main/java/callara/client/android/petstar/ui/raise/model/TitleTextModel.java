/*
 * A single text row with an optional divider line beneath it. The concrete subclass decides per
 * bind through isShowLineView whether the divider is shown.
 */
package callara.client.android.petstar.ui.raise.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public abstract class TitleTextModel extends YCEpoxyModelWithHolder<TitleTextModel.InnerHolder> {

    public String model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_topic_detail_text_item;
    }


    public TitleTextModel(String model){
        this.model = model;
    }




    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A null string leaves the title's previous text in place.
        if(model != null){
            holder.titleView.setText(model);
        }
        // Visibility is set in both cases on every bind, so a reused holder never keeps a divider
        // state from an earlier row.
        holder.lineView.setVisibility(isShowLineView()?View.VISIBLE:View.GONE);
    }

    /**
     * Called during each bind, so its answer can change between binds.
     */
    public abstract boolean isShowLineView();


    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private View lineView;
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            titleView = (TextView) itemView.
                    findViewById(R.id.title);
            lineView = itemView.findViewById(R.id.line);

        }
    }
}
