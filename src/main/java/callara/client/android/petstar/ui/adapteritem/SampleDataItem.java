/*
 * Abstract adapter item for models that carry a date, used to label each row with a date marker.
 * onBindViews finds the date icon, text and layout, and onUpdateViews chooses the label: the year
 * plus a formatted date when isDisplayYear is set, otherwise today's text in blue, yesterday's
 * text, or the formatted date. Subclasses that override onBindViews must call super first, or
 * onUpdateViews meets null fields.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BaseDateBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

public abstract class SampleDataItem<T extends BaseDateBean> extends AdapterItem<T> {
    /**
     * Protected for subclasses; this class only looks it up.
     */
    protected View dateLayout;
    private View date;
    private TextView tallyDate;

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        date = rootView.findViewById(R.id.date_icon);
        tallyDate = (TextView) rootView.findViewById(R.id.date_text);
        dateLayout = rootView.findViewById(R.id.date_layout);
    }

    @Override
    public void onUpdateViews(T model, int position) {
        super.onUpdateViews(model, position);
        // The gray dot is reset on every update, so only the today branch leaves the blue drawable
        // in place.
        date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));
        // The year check comes first, so a model flagged to show its year gets the year on one
        // line and timeFormat7 on the next even when its date is today.
        if (model.isDisplayYear()) {
            String text = TimeUtils.getYear(model.getDate()) + "\n" + PetTimeUtils.timeFormat7(model.getDate());
            tallyDate.setText(text);
            // The colors are opaque ARGB values; gray is used everywhere except for today.
            tallyDate.setTextColor(0xff999999);
        } else {
            // Compares the current time in milliseconds with the model date to detect today.
            if (DateUtils.isSameDay(DateUtils.now().getTime(), model.getDate())) {
                tallyDate.setText(PetStringUtil.getString(R.string.pet_text_624));
                tallyDate.setTextColor(0xff507daf);
                date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray_blue));
            } else {
                // Dates that are neither today nor yesterday fall through to the plain timeFormat7
                // text.
                if (DateUtils.isYesToday(model.getDate())) {
                    tallyDate.setText(PetStringUtil.getString(R.string.yesterday));
                    tallyDate.setTextColor(0xff999999);
                } else {
                    tallyDate.setText(PetTimeUtils.timeFormat7(model.getDate()));
                    tallyDate.setTextColor(0xff999999);
                }
            }
        }
    }
}
