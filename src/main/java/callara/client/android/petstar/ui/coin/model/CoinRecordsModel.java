/*
 * Binds one coin history entry into a list row: its icon, task name, signed amount, currency badge
 * and a date label. The holder looks up the row's views once when the layout is inflated, and bind
 * then fills them from the bean and flag given to the constructor. The amount's text colour
 * depends on its sign and on currencyType, and the badge depends on currencyType alone. The date
 * label has three cases: entries that display a year show year and date on two lines; otherwise
 * the label depends on whether the entry falls on today, yesterday or an earlier day.
 */
package callara.client.android.petstar.ui.coin.model;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserCoinHistoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;
import callara.client.android.utils.java.UriUtils;

public class CoinRecordsModel extends YCEpoxyModelWithHolder<CoinRecordsModel.CordRecordsHolder> {
    /**
     * Source of every value bind writes into the row; it is fixed at construction.
     */
    UserCoinHistoryBean mHistoryBean;

    /**
     * Controls only the date column's visibility; INVISIBLE rather than GONE keeps the column's
     * space, so rows with and without a date stay aligned.
     */
    boolean mShowDate;

    public CoinRecordsModel(UserCoinHistoryBean bean,boolean showDate){
        mHistoryBean = bean;
        mShowDate = showDate;
    }

    @Override
    public void bind(CordRecordsHolder holder) {
        super.bind(holder);
        holder.icon.setImageURI(UriUtils.parseUri(mHistoryBean.icon));
        holder.name.setText(mHistoryBean.taskName);
        // Zero counts as a gain, so a count of 0 shows "+0" with the positive colours; 15 shows
        // "+15".
        if(mHistoryBean.coinCount >= 0) {
            holder.scoreChange.setText("+"+mHistoryBean.coinCount);
            holder.name.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c464646));
            // currencyType 2 selects one amount colour; every other value, including unknown ones,
            // falls to the other.
            if(mHistoryBean.currencyType==2){
                holder.scoreChange.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            }else{
                holder.scoreChange.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffa632));
            }
        }else{
            // Concatenating with an empty string turns the int into text, and the minus sign comes
            // from the number itself, so -15 shows "-15".
            holder.scoreChange.setText(""+mHistoryBean.coinCount);
            holder.name.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.ff5555));
            holder.scoreChange.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff5555));
        }
        // The badge depends only on currencyType, not on whether the amount is a gain or a loss.
        if(mHistoryBean.currencyType==2){
            holder.coinType.setImageResource(R.drawable.gift_diamond_icon);
        }else {
            holder.coinType.setImageResource(R.drawable.icon_god);
        }

        holder.dateLayout.setVisibility(mShowDate?View.VISIBLE:View.INVISIBLE);
        // The background is reset on every bind because the same-day branch below swaps it, and a
        // reused row would otherwise keep that swapped background.
        holder.date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.corners_point_gray));
        // Year entries put the year on the first line and the timeFormat7 date on the second, both
        // in grey.
        if (mHistoryBean.isDisplayYear()) {
            String date = TimeUtils.getYear(mHistoryBean.getDate()) + "\n" + PetTimeUtils.timeFormat7(mHistoryBean.getDate());
            holder.tallyDate.setText(date);
            holder.tallyDate.setTextColor(0xff999999);
        } else {
            // The comparison uses the clock at bind time, so the same entry can get a different
            // label if it is bound again on a later day.
            if (DateUtils.isSameDay(DateUtils.now().getTime(), mHistoryBean.getDate())) {
                holder.tallyDate.setText(PetStringUtil.getString(R.string.pet_text_624));
                holder.tallyDate.setTextColor(0xff507daf);
                holder.date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.corners_point_gray_blue));
            } else if (DateUtils.isYesToday(mHistoryBean.getDate())) {
                holder.tallyDate.setText(PetStringUtil.getString(R.string.yesterday));
                holder.tallyDate.setTextColor(0xff999999);
            } else {
                String s = TimeUtils.getMonth(mHistoryBean.getDate()) + "-" + TimeUtils.getDay(mHistoryBean.getDate());
                holder.tallyDate.setText(PetTimeUtils.timeFormat7(mHistoryBean.getDate()));
                holder.tallyDate.setTextColor(0xff999999);
            }
        }
    }

    @Override
    protected CordRecordsHolder createNewHolder() {
        return new CordRecordsHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.score_statement_list_item;
    }

    /**
     * Caches the row's view references so bind does not search the view tree on each call.
     */
    class CordRecordsHolder extends YCEpoxyHolder{
        public FrescoImageView icon;
        public TextView name;
        public TextView scoreChange;
        public View line;
        public ImageView coinType;
        public View date;
        public TextView tallyDate;
        public View dateLayout;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            scoreChange = (TextView) view.findViewById(R.id.scoreChange);
            line = view.findViewById(R.id.line);
            coinType = (ImageView) view.findViewById(R.id.coinType);
            dateLayout = view.findViewById(R.id.date_layout);
            date = view.findViewById(R.id.date_icon);
            tallyDate = (TextView) view.findViewById(R.id.date_text);
            dateLayout = view.findViewById(R.id.date_layout);
        }
    }


}
