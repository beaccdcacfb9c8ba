/*
 * Binds one row of the tally report list under the ring chart. The dot colour comes from
 * MultiColorCircleDrawable.getColor with the same position the ring uses for its arc. Next come
 * the share as a percent with one decimal and the amount formatted by TallyDetailFragment. The row
 * reports no click or long-click handling.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.MultiColorCircleDrawable;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.Locale;

/**
 * A row under the ring chart: the colour of its arc, its share (percent holds a 0..1 fraction)
 * and its amount.
 */
public class TallyMapItem extends AdapterItem<TallyReportBean> {

    private View mColorView;
    private TextView mPercentView;
    private TextView mMoneyView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_tally_map;
    }

    @Override
    public void onBindViews(View root) {
        mColorView = root.findViewById(R.id.color);
        mPercentView = (TextView) root.findViewById(R.id.percent);
        mMoneyView = (TextView) root.findViewById(R.id.money);
    }

    @Override
    public void onUpdateViews(TallyReportBean model, int position) {
        super.onUpdateViews(model, position);
        // A new oval drawable per bind gives each row its own dot colour.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(MultiColorCircleDrawable.getColor(position));
        mColorView.setBackgroundDrawable(dot);
        // A fraction of 0.256 shows as "25.6%"; Locale.US keeps the dot, and "%%" prints the
        // percent sign.
        mPercentView.setText(String.format(Locale.US, "%.1f%%", model.percent * 100));
        // The amount is passed as a string to TallyDetailFragment's formatter and shown after "¥
        // ".
        mMoneyView.setText("¥ " + TallyDetailFragment.getMoneyFormatString(String.valueOf(model.money)));
    }

    @Override
    public boolean hasOnClickItemListener() {
        return false;
    }

    @Override
    public boolean hasOnLongClickItemListener() {
        return false;
    }
}
