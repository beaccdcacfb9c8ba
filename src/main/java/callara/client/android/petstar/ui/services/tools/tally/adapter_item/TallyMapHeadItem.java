/*
 * Provides an abstract list header for the tally map. It binds a background view and the date and
 * total labels, and on each update paints the background with a MultiColorCircleDrawable built
 * from the subclass's getData(). A tap on the date calls the subclass's onDateSelect. Subclasses
 * supply the data and the date-picking behavior, while the setters here format the date and total
 * labels.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.MultiColorCircleDrawable;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.List;

public abstract class TallyMapHeadItem extends AdapterHeadItem {

    public View background;
    public TextView dateText;
    public TextView totalText;

    public TallyMapHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public TallyMapHeadItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        // These fields stay null until onBindViews runs, so the setters below must not be called
        // before then.
        background = root.findViewById(R.id.tally_map_background);
        dateText = (TextView) root.findViewById(R.id.date_text);
        totalText = (TextView) root.findViewById(R.id.total_text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onDateSelect();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tally_map_head;
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // A new drawable is built on every update, so the circle always reflects the current
        // result of getData().
        MultiColorCircleDrawable multiColorCircleDrawable = new MultiColorCircleDrawable(getData());
        background.setBackgroundDrawable(multiColorCircleDrawable);
    }

    public abstract List<TallyReportBean> getData();
    public abstract void onDateSelect();

    public void setDateText(int year, int month) {
        // A month of 0 means the whole year: the year is shown followed by a string resource.
        // Otherwise the month is zero-padded after a dash, so month 3 gives "-03" and month 11
        // gives "-11".
        if (month == 0){
            dateText.setText(year + BaseApplication.app.getString(R.string.pet_text_2028));
        } else {
            String dateText = year + "-" + (month < 10 ? "0" : "") + month;
            this.dateText.setText(dateText);
        }
    }

    public void setTotalText(long total) {
        // Turns the total into a string, formats it with the detail fragment's money helper and
        // prefixes it with "¥ ".
        String text = "¥ " + TallyDetailFragment.getMoneyFormatString(String.valueOf(total));
        totalText.setText(text);
    }

    public void setHeadLineVisible(int visible) {
        // Looks up the bottom line through the inherited root on every call instead of caching it.
        View view = root.findViewById(R.id.bottom_line);
        view.setVisibility(visible);
    }
}
