/*
 * Shows one month's (or one year's) spending per category as a list under a header that holds the
 * date and the total. A date picker in the header, a result from another screen and a deletion
 * event each update mCurrentYear and mCurrentMonth, and each of these paths reloads through
 * loadData. loadData asks TallyController for a summary report. Its listener computes each row's
 * share of the total, passes the rows to the adapter and shows or hides the header line. The
 * adapter always puts the fragment's single mHeadItem at the top, so header updates made here
 * appear in the list.
 */
package callara.client.android.petstar.ui.services.tools.tally.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.tally.TallyDeleteEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyMapHeadItem;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyMapItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.ChoiceMonthWindow;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.TimeUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TallyMapFragment extends PetstarFragment {

    public static TallyMapFragment newInstance() {
        return new TallyMapFragment();
    }

    /**
     * Cast from the view returned by onSafeCreateView, so the fragment's root is the list itself.
     */
    private RecyclerView mRecyclerView;
    private TallyMapAdapter mAdapter;
    private TallyMapHeadItem mHeadItem;
    /**
     * Set when a request starts and cleared only by onNext or onError, so onSafeCheckData does not
     * stack a second request while one is in flight.
     */
    private boolean isLoadingData;

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FixedRecyclerView(getContext());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here is paired with the unregister in onSafeRelease, which stops deletion
        // events from reaching a released fragment.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        long now = System.currentTimeMillis();
        mCurrentYear = TimeUtils.getYear(now);
        mCurrentMonth = TimeUtils.getMonth(now);
        mHeadItem.setDateText(mCurrentYear, mCurrentMonth);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is empty, so returning to the tab keeps the rows already shown
        // instead of fetching again.
        if (mAdapter.isDataEmpty() && !isLoadingData) {
            loadData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    /**
     * Builds the date key: month 0 sends the bare year, and months 1 to 9 get a leading zero, so
     * month 3 becomes the year followed by "03" and month 11 becomes the year followed by "11".
     */
    private void loadData() {
        String date;
        if (mCurrentMonth == 0) {
            date = String.valueOf(mCurrentYear);
        } else {
            date = new StringBuilder().append(mCurrentYear).append(mCurrentMonth > 9 ? "" : "0").append(mCurrentMonth).toString();
        }
        registController(TallyController.getInstance().summaryReport(getLoginAccount(), true, date, new Listener<TallyReportListBean>() {

            @Override
            public void onStart(Controller controller) {
                isLoadingData = true;
            }

            @Override
            public void onCacheComplete(Controller controller, TallyReportListBean result) {
                // A cached result fills the list early but leaves isLoadingData set, because the
                // onNext result still follows and replaces it.
                calculatePercent(result);
                mAdapter.setData(result.reports);
                checkCount();
            }

            @Override
            public void onNext(Controller controller, TallyReportListBean result) {
                isLoadingData = false;
                calculatePercent(result);
                mAdapter.setData(result.reports);
                checkCount();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                isLoadingData = false;
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    /**
     * Hides the header line when there are no rows, and shows it otherwise.
     */
    private void checkCount() {
        mHeadItem.setHeadLineVisible(mAdapter.getDataCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sums every row's money into a long total, shows it in the header, then stores money / total
     * as a float fraction on each row. For example, 30 and 70 give a total of 100 and percents of
     * 0.3 and 0.7. A null or empty list only sets the total text to 0.
     */
    public void calculatePercent(TallyReportListBean result) {
        long total = 0;
        if (result.reports != null && result.reports.size() != 0) {
            for (TallyReportBean tallyReportBean : result.reports) {
                total += tallyReportBean.money;
            }
            mHeadItem.setTotalText(total);
            for (TallyReportBean tallyReportBean : result.reports) {
                tallyReportBean.percent = tallyReportBean.money * 1f / total;
            }
        } else {
            mHeadItem.setTotalText(0L);
        }
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TallyMapAdapter(null);
        // The anonymous subclass gives the header access to the adapter's rows and lets its date
        // button open the month picker.
        mHeadItem = new TallyMapHeadItem(getActivity(), mRecyclerView) {
            @Override
            public List<TallyReportBean> getData() {
                return mAdapter.getData();
            }

            @Override
            public void onDateSelect() {
                ChoiceMonthWindow choiceDayWindow = new ChoiceMonthWindow(getActivity(),
                        PetStringUtil.getString(R.string.pet_text_873), 2100, 1970, true);
                choiceDayWindow.setOnChoiceMonthListener(new ChoiceMonthWindow.OnChoiceMonthListener() {
                    @Override
                    public void onChoice(ChoiceMonthWindow window, int year, int month) {
                        // The year and month are written before loadData runs, because loadData
                        // reads these fields to build its date key.
                        TallyMapFragment.this.mCurrentYear = year;
                        TallyMapFragment.this.mCurrentMonth = month;
                        loadData();
                        // Called on the header item itself, because this code runs inside that
                        // item.
                        setDateText(TallyMapFragment.this.mCurrentYear, TallyMapFragment.this.mCurrentMonth);
                    }
                });
                choiceDayWindow.show(mRecyclerView, TallyMapFragment.this.mCurrentYear, TallyMapFragment.this.mCurrentMonth);
            }
        };
        // set after the head item exists, so the list binds its views even while the chart tab is hidden
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Shared by loadData, the picker, the activity result and the deletion handler; month 0 stands
     * for a whole-year request.
     */
    private int mCurrentYear;
    private int mCurrentMonth;

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        //检查是否修改过日期
        if (requestCode == 0 &&
                resultCode == Activity.RESULT_OK) {
            // Moves the view to the month of the returned tally's createTime and reloads it, so
            // the edited entry is shown where it now falls.
            TallyBean tallyBean = (TallyBean) data.getSerializableExtra("tallyBean");
            if (tallyBean != null) {
                mCurrentYear = TimeUtils.getYear(tallyBean.createTime);
                mCurrentMonth = TimeUtils.getMonth(tallyBean.createTime);
                loadData();
                mHeadItem.setDateText(mCurrentYear, mCurrentMonth);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TallyDeleteEvent event) {
        int year = TimeUtils.getYear(event.tallyBean.createTime);
        int month = TimeUtils.getMonth(event.tallyBean.createTime);
        if (mCurrentYear == year && mCurrentMonth == month) {
            loadData();
        }
    }

    /**
     * Every row is a new TallyMapItem, while the head is always the shared mHeadItem that loadData
     * and calculatePercent update.
     */
    private class TallyMapAdapter extends CommonRcvAdapter<TallyReportBean> {

        protected TallyMapAdapter(List<TallyReportBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mHeadItem;
        }

        @Override
        public AdapterItem<TallyReportBean> onCreateItem(int itemViewType) {
            return new TallyMapItem();
        }
    }
}
