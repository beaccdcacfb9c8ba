/*
 * Renders one TallyBean row as its name plus a date label next to a dot icon. The label is the
 * year and a formatted date when the bean asks for the year; otherwise it is a "today" string in
 * blue with a blue dot, a yesterday string, or the formatted date in gray.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.SampleDataItem;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

public class TallyMoneyItem extends SampleDataItem<TallyBean> {
    private TextView tallyText;
    private View date;
    private TextView tallyDate;

    @Override
    public int getLayoutResId() {
        return R.layout.tally_money_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        tallyText = (TextView) root.findViewById(R.id.text);
        date = root.findViewById(R.id.date_icon);
        tallyDate = (TextView) root.findViewById(R.id.date_text);
    }

    @Override
    public void onUpdateViews(TallyBean data, int position) {
        super.onUpdateViews(data, position);

        // The dot is reset to gray on every bind because only the today branch changes it, so a
        // recycled row that once showed today would otherwise keep the blue dot.
        date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));
        // The display-year flag wins over the day checks, so even a record from today shows the
        // year and date in gray.
        if (data.isDisplayYear()) {
            // Puts the year on the first line and the formatted date on the second.
            String text = TimeUtils.getYear(data.createTime) + "\n" + PetTimeUtils.timeFormat7(data.createTime);
            tallyDate.setText(text);
            // Each branch sets the text color explicitly, because recycled rows would otherwise
            // keep the previous row's color; 0xff999999 is an opaque gray.
            tallyDate.setTextColor(0xff999999);
        } else {
            // Compares the current time in milliseconds with createTime to decide whether the
            // record falls on today.
            if (DateUtils.isSameDay(DateUtils.now().getTime(), data.createTime)) {
                tallyDate.setText(PetStringUtil.getString(R.string.pet_text_624));
                tallyDate.setTextColor(0xff507DAF);
                date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray_blue));
            } else if (DateUtils.isYesToday(data.createTime)) {
                tallyDate.setText(PetStringUtil.getString(R.string.yesterday));
                tallyDate.setTextColor(0xff999999);
            } else {
                tallyDate.setText(PetTimeUtils.timeFormat7(data.createTime));
                tallyDate.setTextColor(0xff999999);
            }
        }
        tallyText.setText(data.name);
    }

    @Override
    public void onClickItem(TallyBean data, int position) {

    }

    @Override
    public void onLongClickItem(TallyBean data, int position) {

    }
}
