/*
 * Row model that shows a single year number as a header line, using its own layout.
 */
package callara.client.android.petstar.ui.coin.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class CoinRecordsYearModel extends YCEpoxyModelWithHolder<CoinRecordsYearModel.YearHolder> {
    /**
     * Public so code building the list can read the year this header stands for.
     */
    public int mYear;

    public CoinRecordsYearModel(int year){
        mYear=year;
    }

    @Override
    protected YearHolder createNewHolder() {
        return new YearHolder();
    }

    @Override
    public void bind(YearHolder holder) {
        super.bind(holder);
        // String.valueOf prints the plain number, for example 2019 becomes "2019", with no
        // grouping separators.
        holder.yearText.setText(String.valueOf(mYear));
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.score_statement_year_item;
    }

    class YearHolder extends YCEpoxyHolder{

        TextView yearText;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            yearText = (TextView) view.findViewById(R.id.year_text);
        }
    }

}
