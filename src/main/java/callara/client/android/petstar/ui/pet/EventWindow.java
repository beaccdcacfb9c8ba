/*
 * A popup for choosing a pet event from a grid of grouped event types, plus a date, and reporting
 * both to a listener. The caller hands in groups with setPetEventGroups, and EventAdapter turns
 * each group into a header model followed by one model per event in a five-column grid. The caller
 * then calls show with a birthday, which sets the earliest date allowed in the day picker. Tapping
 * an event stores it in mSelectEvent and redraws the grid and the title; the date text opens
 * ChoiceDayWindow; the confirm button passes the selection and the date to
 * OnRecordEventChoiceListener. dismiss clears the selection, so each showing starts with nothing
 * picked.
 */
package callara.client.android.petstar.ui.pet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventGroupBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.model.EventModel;
import callara.client.android.petstar.ui.pet.model.EventTypeModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.WeakHandler;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class EventWindow extends PopupWindow {
    private Context mContext;
    private RecyclerView recyclerView;
    public List<PetEventGroupBean> mPetEventGroups = new ArrayList<>();
    private TextView mDateTextView;
    /**
     * The chosen day in milliseconds; it is reset to the current time on every show and replaced
     * by the picker's choice.
     */
    private long date;
    /**
     * The view the popup was shown over, reused as the anchor for the day picker.
     */
    private View mParent;

    private EventAdapter mAdapter;
    private OnRecordEventChoiceListener mListener;
    private TextView mTitleText;
    private ChoiceDayWindow mChoiceDayWindow;
    private View mNoticeTips;
    /**
     * Matched against grid items by id only; null means nothing is picked.
     */
    private PetEventBean mSelectEvent;
    private WeakHandler mHandler = new WeakHandler();

    public EventWindow(Context context) {
        // Full-screen in both dimensions and created not focusable; show turns focus on before
        // displaying it.
        super(LayoutInflater.from(context).inflate(R.layout.event_dialog, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        this.mContext = context;
        initView();
        View itemView = getContentView();
        // The content view fills the screen, so a tap on it that no child handles closes the
        // popup.
        itemView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
    }

    private Context getContext() {
        return mContext;
    }

    private View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    public void setPetEventGroups(List<PetEventGroupBean> petEventGroups) {
        if (petEventGroups == null) {
            mPetEventGroups = new ArrayList<>();
        } else {
            // The field gets its own list holding the same group beans, while the adapter receives
            // the argument as passed; a null or empty argument leaves the grid models unchanged.
            mPetEventGroups = new ArrayList<>(petEventGroups);
        }
        if (mAdapter != null) {
            mAdapter.addEventList(petEventGroups);
        }
    }


    public void setOnRecordEventChoiceListener(OnRecordEventChoiceListener listener) {
        this.mListener = listener;
    }

    private void updateDateText() {
        // Today's date shows a fixed label; any other day shows the month and day joined by a
        // hyphen.
        if (DateUtils.isSameDay(System.currentTimeMillis(), date)) {
            mDateTextView.setText(R.string.pet_text_624);
        } else {
            mDateTextView.setText(TimeUtils.getMonth(date) + "-" + TimeUtils.getDay(date));
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        mDateTextView = (TextView) findViewById(R.id.date_text);
        mNoticeTips = findViewById(R.id.notice_tips);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        mAdapter = new EventAdapter(new LoadingModel(), new LoadMoreModel());
        // The adapter is given the same span count of 5 as the layout manager and supplies its
        // span lookup, so the two counts must be changed together.
        mAdapter.setSpanCount(5);
        layoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
        recyclerView.setAdapter(mAdapter);

        View mCancelView = findViewById(R.id.cancel);
        View mEnterView = findViewById(R.id.ok);
        mTitleText = (TextView) findViewById(R.id.event_content);

        mEnterView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The listener runs before dismiss because dismiss resets mSelectEvent to null;
                // with no selection, confirming just closes the popup.
                if (mListener != null && mSelectEvent != null) {
                    mListener.onRecordEventChoice(mSelectEvent, date);
                }
                dismiss();
            }
        });
        mCancelView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        mDateTextView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Opens the picker preset to the current date value; the chosen day comes back
                // through the listener set in show.
                mChoiceDayWindow.show(mParent, TimeUtils.getYear(date), TimeUtils.getMonth(date), TimeUtils.getDay(date));
            }
        });
    }

    public void refreshUI() {
        // With a selection the title shows its content in opaque dark gray; without one it shows
        // hint text in a lighter gray.
        if (mSelectEvent != null) {
            mTitleText.setText(mSelectEvent.content);
            mTitleText.setTextColor(0xff464646);
        } else {
            mTitleText.setText(PetStringUtil.getString(R.string.pet_text_220));
            mTitleText.setTextColor(0xff999999);
        }
    }

    public void show(View parent, long birthday) {
        if (mPetEventGroups != null) {
            mParent = parent;
            // The picker is built only on the first show, so the birthday passed at that time
            // fixes its minimum date for all later shows.
            if (mChoiceDayWindow == null) {
                mChoiceDayWindow = new ChoiceDayWindow(getContext(), PetStringUtil.getString(R.string.pet_text_873), DateUtils.getYear(), TimeUtils.getYear(birthday));
                mChoiceDayWindow.setMinDate(TimeUtils.getYear(birthday), TimeUtils.getMonth(birthday), TimeUtils.getDay(birthday), PetStringUtil.getString(R.string.not_before_birthday_tip));
                mChoiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        date = TimeUtils.getMillsFromDate(year, month, day);
                        updateDateText();
                    }
                });
            }
            // Every show resets the date to now and refreshes the date text, the title and the
            // grid, so state from the previous showing does not carry over.
            date = System.currentTimeMillis();
            updateDateText();
            refreshUI();
            mAdapter.notifyDataSetChanged();
            // A background drawable is set together with outside touch and focus, so touches
            // outside the popup and the back key can close it.
            setBackgroundDrawable(new BitmapDrawable());
            setOutsideTouchable(true);
            setFocusable(true);
            showAtLocation(parent, Gravity.CENTER, 0, 0);
            update();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the selection and cancelling the pending tip hide happen on every dismiss,
        // whether it comes from the buttons or from a background tap.
        mSelectEvent = null;
        mHandler.removeCallbacks(mRunnable);
    }

    class EventAdapter extends YCEpoxyAdapter {
        public EventAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
            super(loadingModel, loadMoreModel);
        }

        public void addEventList(List<PetEventGroupBean> groupList) {
            if (groupList == null || groupList.isEmpty()) {
                return;
            }
            List<EpoxyModel<?>> modelList = new ArrayList<>();
            for (PetEventGroupBean groupBean : groupList) {
                // Groups without events are skipped entirely, header included.
                if (groupBean.events == null || groupBean.events.isEmpty()) {
                    continue;
                }
                EventTypeModel typeModel = new EventTypeModel(groupBean.name);
                modelList.add(typeModel);
                int rows = (int) Math.ceil(groupBean.events.size() / 5.0);
                int i = ScreenUtils.dp2px(EventWindow.this.getContext(), 68f) * rows;
                for (final PetEventBean eventBean : groupBean.events) {
                    EventModel eventModel = new EventModel(eventBean) {
                        @Override
                        public boolean isSelected(PetEventBean petEventBean) {
                            // Selection is worked out again on each bind by comparing ids, which
                            // is why the click handler refreshes the whole adapter.
                            return mSelectEvent != null && mSelectEvent.id == petEventBean.id;
                        }

                        @Override
                        public void onItemClick(PetEventBean petEventBean) {
                            // Tapping the event that is already selected changes nothing; the
                            // selection can only be cleared by dismissing the popup.
                            if (mSelectEvent == null || mSelectEvent.id != petEventBean.id) {
                                mSelectEvent = petEventBean;
                                mAdapter.notifyDataSetChanged();
                                refreshUI();
                                // For events with a positive noticeType the tip is shown for 2000
                                // ms; removing the pending runnable first restarts the timer when
                                // another such event is tapped within that time.
                                if (mSelectEvent.noticeType > 0) {
                                    mHandler.removeCallbacks(mRunnable);
                                    mNoticeTips.setVisibility(View.VISIBLE);
                                    mHandler.postDelayed(mRunnable, 2000);
                                }
                            }
                        }
                    };
                    modelList.add(eventModel);
                }
            }
            // On later calls the existing item models are replaced, so groups are not appended
            // twice.
            if (hasItemModel()) {
                replaceItemModels(modelList);
            } else {
                addItemModels(modelList);
            }
        }
    }

    /**
     * Hides the notice tip after the delay set in the click handler; dismiss cancels it if it is
     * still pending.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNoticeTips != null) {
                mNoticeTips.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Receives the selected event and the chosen day in milliseconds when confirm is pressed with
     * a selection.
     */
    public interface OnRecordEventChoiceListener {
        void onRecordEventChoice(PetEventBean petEventBean, long selectDate);

    }

}
