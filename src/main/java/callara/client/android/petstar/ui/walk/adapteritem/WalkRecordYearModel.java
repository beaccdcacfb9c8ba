/*
 * Produces a list header row that shows a year number. The year is given to the constructor and
 * written into the holder's TextView when bound.
 */
package callara.client.android.petstar.ui.walk.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class WalkRecordYearModel extends YCEpoxyModelWithHolder<WalkRecordYearModel.InnerHolder> {

    /**
     * The year to show. Only positive values are written to the view.
     */
    private int mYear;

    @Override
    public int getDefaultLayout() {
        return R.layout.walk_recordlist_year_item;
    }

    public WalkRecordYearModel(int year) {
        mYear = year;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new WalkRecordYearModel.InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);

        // For zero or a negative year, the text is left unchanged, so the layout's own text or a
        // reused holder's earlier text remains.
        if (mYear > 0) {
            // Concatenating with an empty string turns the int into its decimal text.
            holder.yearView.setText(mYear + "");
        }
    }

    class InnerHolder extends YCEpoxyHolder {

        public TextView yearView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            yearView = (TextView) root.findViewById(R.id.year);
        }
    }
}
