/*
 * Lets the user choose when a pet care reminder next fires and how many days ahead to be notified,
 * then sends that choice to the server. The pet, the reminder and an optional immunization
 * reminder are read from the launching intent. The scheme text comes from a lookup by breed and
 * type. Two pickers then fill mNextTime (the date) and mNoticeDay (the advance-notice option). The
 * title bar's right button calls petNoticeOpen, which refuses to send until a date is picked and
 * closes the screen after success. mLastController holds the request in flight, so a new request,
 * a dismissed progress dialog or release can cancel it.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.NoticeBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class NoticeCommonActivity extends PetstarActivity{

    /**
     * Immunization reminder, used only to keep a bath date away from it; it is null when the
     * three-argument launch was used.
     */
    private PetNoticeBean mImmunePetNoticeBean;

    private PetNoticeBean mPetNoticeBean;

    private PetBean mPetBean;

    private NoticeBean mNoticeBean;

    /**
     * Milliseconds in a day: 1000 * 60 * 60 * 24 = 86,400,000, computed in int and widened to
     * long.
     */
    private long ONE_DAY_TIME = 1000 * 60 * 60 * 24;
    private View mPlanTimeLayout;
    /**
     * Index into mNoticeDayArray, starting at 0; it is sent unchanged as the notice-day value.
     */
    private int mNoticeDay;
    private TextView mSolutionView;
    private View mTimeLayout;
    private TextView mTimeView;
    private TextView mTimeNameView;
    /**
     * Chosen reminder time in epoch milliseconds; 0 means nothing was picked yet, which
     * petNoticeOpen rejects.
     */
    private long mNextTime;
    /**
     * Together with mTimeMonth and mTimeYear this holds the last accepted date (today at first),
     * used to reopen the date picker on it and for the late-evening check.
     */
    private int mTimeDay;
    private int mTimeMonth;
    private int mTimeYear;
    private Controller mLastController;

    /**
     * Launches without an immunization reminder, so the bath-date check never triggers; does
     * nothing when activity is null.
     */
    public static void launch(final Activity activity, final PetBean petBean, final PetNoticeBean petNoticeBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NoticeCommonActivity.class).putExtra("PetBean", petBean)
                            .putExtra("PetNoticeBean", petNoticeBean));
        }
    }

    /**
     * Same as the other launch, also passing the immunization reminder under the "immuneNotice"
     * key.
     */
    public static void launch(final Activity activity, final PetBean petBean, final PetNoticeBean petNoticeBean, PetNoticeBean immuneNotice) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NoticeCommonActivity.class).putExtra("PetBean", petBean)
                    .putExtra("PetNoticeBean", petNoticeBean).putExtra("immuneNotice", immuneNotice));
        }
    }

    private TitleBar mTitleBar;
    private TextView mPlanTimeNameView;
    private String[] mNoticeDayArray;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_common);
        Intent intent = getIntent();
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");
        mImmunePetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("immuneNotice");
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        // Every later step reads the pet and the reminder, so the screen closes without either;
        // the immunization reminder is optional.
        if (mPetBean == null || mPetNoticeBean == null) {
            finish();
            return;
        }
        initTitleBar();
        initView();
        // Loaded before setListener so the plan-time picker has its options; the click handler
        // still checks for null.
        mNoticeDayArray = NoticeController.getInstance().getNoticeDayArray(3);
        initData();
        setListener();
    }

    private void setListener() {
        // Seeds the picked date with today, so the first date picker opens on today.
        mTimeYear = TimeUtils.getYear(System.currentTimeMillis());
        mTimeMonth = TimeUtils.getMonth(System.currentTimeMillis());
        mTimeDay = TimeUtils.getDay(System.currentTimeMillis());
        // Taken once when the listeners are set, so the 20:00 check uses the hour the screen
        // opened, not the hour of the pick.
        final int mTimeHour = TimeUtils.getHour(System.currentTimeMillis());

        mTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity());
                // Days before today cannot be chosen.
                choiceDayWindow.setMinDate(TimeUtils.getYear(System.currentTimeMillis()), TimeUtils.getMonth(System.currentTimeMillis()),
                        TimeUtils.getDay(System.currentTimeMillis()), PetStringUtil.getString(R.string.pet_text_1276));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow choiceWindow, int year, int month, int day) {
                        try {
                            // Month and day are not zero-padded; this same string is what the time
                            // view shows.
                            String timeStr = String.valueOf(year) + "-" + month + "-" + day;
                            // The parsed time is midnight of the chosen day in the device's
                            // default time zone.
                            long time = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(timeStr).getTime();
                            // A bath date within 7 days after the immunization date gets a later date suggested instead
                            if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_BATH && mImmunePetNoticeBean != null
                                    && time - mImmunePetNoticeBean.getNextTime() >= 0 && time - mImmunePetNoticeBean.getNextTime() <= 7 *  ONE_DAY_TIME ) {
                                // With the immunization at time T, any pick from T to T +
                                // 604,800,000 ms (seven days) is not accepted; the dialog offers T
                                // + 7 days instead, and mTimeYear, mTimeMonth and mTimeDay keep
                                // their old values.
                                showBathDialog(mImmunePetNoticeBean.getNextTime() + 7 * ONE_DAY_TIME);
                            } else {
                                mTimeView.setText(timeStr);
                                // Shows a toast only when the chosen day is today and the screen
                                // was opened at 20:00 or later.
                                if (mTimeHour >= 20 && mTimeYear == year && mTimeMonth == month && mTimeDay == day) {
                                    ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.today_notice_toase));
                                }
                                // This branch and the bath dialog's button are the only places
                                // that set mNextTime.
                                mNextTime = time;
                                mTimeYear = year;
                                mTimeMonth = month;
                                mTimeDay = day;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Reopens on the last accepted date rather than today.
                choiceDayWindow.show(mTitleBar, mTimeYear, mTimeMonth, mTimeDay);
            }
        });

        mPlanTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mNoticeDayArray != null) {
                    ChoiceCommentStringWindow noticeDayWindow = new ChoiceCommentStringWindow(getContext(), mNoticeDayArray);
                    noticeDayWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                        @Override
                        public void onChoice(ChoiceCommentStringWindow choiceWindow, int position, String entity) {
                            // The position is what gets sent; the entity text is only shown.
                            mNoticeDay = position;
                            mPlanTimeNameView.setText(entity);
                        }
                    });
                    noticeDayWindow.show(mTitleBar, mNoticeDay);
                }
            }
        });
    }

    /**
     * The suggestion is adopted only if the user presses the button; closing the dialog otherwise
     * leaves mNextTime unchanged.
     */
    private void showBathDialog(final long suggestList) {
        final String playTime = TimeUtils.timeFormatDate(suggestList);
        getDialogModule().showOneButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1214), playTime),
                PetStringUtil.getString(R.string.pet_text_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mNextTime = suggestList;
                        mTimeView.setText(playTime);
                    }
                });
    }

    private void petNoticeOpen() {
        // No date picked yet, so a toast names the reminder and nothing is sent.
        if (mNextTime == 0) {
            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1015), mPetNoticeBean.getName()));
        } else {
            // Cancels any earlier request so only one is in flight.
            cancelController(mLastController);
            // The three zeros are passed fixed; only the time and the notice-day index come from
            // the pickers.
            registController(NoticeController.getInstance().petNoticeOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, 0,
                    0, 0, mNextTime, mNoticeDay, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // Stored so that dismissing the progress dialog cancels this request.
                            mLastController = controller;
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    cancelController(mLastController);
                                }
                            });
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            getDialogModule().dismissDialog();
                            // Records the new time on the reminder bean this screen holds.
                            mPetNoticeBean.setNextTime(mNextTime);
                            // Closes the screen through the base activity's two-argument
                            // runOnUiThread, passed 200.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            // The screen stays open with the chosen values, so the user can try
                            // again.
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }));
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels a request still running when the activity is released.
        cancelController(mLastController);
    }

    private void initData() {
        // Looks up by the breed's raceId and the reminder type; when nothing matches, the labels
        // keep their layout text and the statistics event omits noticeId.
        mNoticeBean = NoticeController.getInstance().getNoticeByBreedAndType(mPetBean.breed.raceId, mPetNoticeBean.type);
        if (mNoticeBean != null) {
            mSolutionView.setText(mNoticeBean.scheme);
            mTimeNameView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1015), mNoticeBean.noticeName));
            mPlanTimeNameView.setText(PetStringUtil.getString(R.string.pet_text_483));
        }
    }

    private void initView() {
        mTimeLayout = findViewById(R.id.time_layout);
        mTimeView = (TextView) findViewById(R.id.time);
        mTimeNameView = (TextView) findViewById(R.id.time_name);
        mSolutionView = (TextView) findViewById(R.id.solution);
        mPlanTimeLayout = findViewById(R.id.plan_time_layout);
        mPlanTimeNameView = (TextView) findViewById(R.id.play_time_name);
    }

    protected void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(mPetNoticeBean.getName());
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The statistics event below is logged even when petNoticeOpen sends nothing
                // because no date was picked.
                petNoticeOpen();
                Map<String, Object> map = new ArrayMap<>();
                // Event 10126 carries type 1 and, when the lookup succeeded, the notice type as
                // noticeId.
                map.put("type", 1);
                if (mNoticeBean != null) {
                    map.put("noticeId", mNoticeBean.noticeType);
                }
                StatisticsController.getInstance()
                        .onStatisticsEvent(
                                UmengStatistics.newCommonStatistics(10126, map)
                        );
            }
        });
    }
}
