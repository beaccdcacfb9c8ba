/*
 * Shows one pet's reminder of a given notice type: the next due date split into year, month and
 * day, a sentence on how many days remain, and the pet's name and picture. The pet id, notice type
 * and an optional first due time come in through the launch intent. The screen draws first from
 * that time, then from the cached and then the fresh notice record fetched through
 * NoticeController. Buttons close, ignore, postpone or complete the reminder, each sending one
 * request tracked in mLastController. Close, ignore and postpone end the screen on success, while
 * completing stays open and redraws with the returned next date.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Two controllers are kept apart: mLastInfoController for the notice-record fetch and
 * mLastController for whichever user action ran last, so starting an action never cancels the
 * fetch and a new fetch never cancels an action; finish() cancels both.
 */
public class DisplayNoticeActivity extends PetstarActivity {

    public static final String NOTICE_TYPE = "notice_type";
    public static final String PET_ID = "petId";
    /**
     * Optional extra; the launch overloads without a nextTime leave it out, so onSafeCreate reads
     * 0 and the first drawing shows no day-distance text until the notice record arrives.
     */
    public static final String NEXT_TIME = "next_time";
    private TitleBar mTitleBar;

    private TextView mTvNextTimeDesc;
    private TextView mTvNextTimeYear;
    private TextView mTvNextTimeMonth;
    private TextView mTvNextTimeDay;
    private TextView mPetName;
    private FrescoImageView mPetIcon;

    private TextView mTvDistanceDayDesc;

    private TextView mTvCompleteNotice;
    private long mPetId;
    /**
     * Looked up from the logged-in account by mPetId; it may be null, in which case the pet header
     * stays empty and the title bar's right button does nothing.
     */
    private PetBean mPetBean;
    private int mNoticeType;
    /**
     * Millisecond time of the next due date; every updateView call overwrites it, and the postpone
     * window reads it to decide how many days can be offered.
     */
    private long mNextTime;
    /**
     * Display name of the notice type, filled in initData from NoticeController and used in the
     * title, the description texts and every day-distance sentence.
     */
    private String mHoticeDesc;
    /**
     * The user-action request currently running, set in each action's onStart and cleared when its
     * progress dialog is dismissed.
     */
    private Controller mLastController;
    private Controller mLastInfoController;
    /**
     * Latest notice record from cache, network or a completion result; the complete button does
     * nothing until this and its notice part are non-null.
     */
    private GetPetNoticeHistoryBean mGetPetNoticeHistoryBean;

    /**
     * Takes a plain Context so it can be called from outside an activity; no nextTime is sent, so
     * the screen starts at 0 until the record loads.
     */
    public static void launch(Context context, int noticeType, long petId) {
        if(context != null) {
            Intent intent = new Intent(context, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, noticeType);
            // Starting an activity from a non-Activity context such as a service or the
            // application requires FLAG_ACTIVITY_NEW_TASK, otherwise Android throws when
            // startActivity runs.
            if(!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

    }

    /**
     * Same as the three-argument Context form, but also passes a due time so the date can be drawn
     * before the notice record arrives.
     */
    public static void launch(Context context, int noticeType, long petId,long nextTime) {
        if(context != null) {
            Intent intent = new Intent(context, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, noticeType);
            intent.putExtra(NEXT_TIME,nextTime);
            if(!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Chosen over the Context overload whenever the argument's static type is Activity; no task
     * flag is needed because the new screen joins the caller's task.
     */
    public static void launch(Activity activity, int noticeType, long petId) {
        if(activity != null) {
            Intent intent = new Intent(activity, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, noticeType);
            activity.startActivity(intent);
        }

    }

    public static void launch(Activity activity, int noticeType, long petId,long nextTime) {
        if(activity != null) {
            Intent intent = new Intent(activity, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, noticeType);
            intent.putExtra(NEXT_TIME,nextTime);
            activity.startActivity(intent);
        }
    }

    /**
     * Reads the extras, binding every view before the pet lookup, because renderPetInfo writes
     * into mPetName and mPetIcon, which initView sets.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_close_notice);
        Intent intent = getIntent();
        // Missing extras default to 0 for the pet id, the notice type and the next time.
        mPetId = intent.getLongExtra(PET_ID, 0);
        mNoticeType = intent.getIntExtra(NOTICE_TYPE, 0);
        mNextTime = intent.getLongExtra(NEXT_TIME,0);
        initTitleBar();
        initView();
        mPetBean = getLoginAccount().getPet(mPetId);
        renderPetInfo();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starts the record fetch once creation is complete; results reach updateView, which
        // relies on the views bound in onSafeCreate.
        getNoticeInfo();
    }

    private void getNoticeInfo(){
        // Cancels any earlier fetch first so two responses cannot race to overwrite
        // mGetPetNoticeHistoryBean and the date display.
        cancelController(mLastInfoController);
        mLastInfoController = NoticeController.getInstance().getPetNoticeInfo(getLoginAccount(), mPetId, mNoticeType, new Listener<GetPetNoticeHistoryBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), null);
            }

            @Override
            public void onCacheComplete(Controller controller, GetPetNoticeHistoryBean result) {
                super.onCacheComplete(controller, result);
                mGetPetNoticeHistoryBean = result;
                if(result != null && result.notice != null){
                    updateView(result.notice.nextTime);
                }
            }

            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                super.onNext(controller, result);
                mGetPetNoticeHistoryBean = result;
                getDialogModule().dismissDialog();
                if(result != null && result.notice != null && result.notice.nextTime != 0){
                    updateView(result.notice.nextTime);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1142));
                    finish();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
        registController(mLastInfoController);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        // The not-fast listener guards against repeated quick taps; going back both closes the
        // screen and records a statistics event.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                DisplayNoticeActivity.this.finish();
                UmengStatistics.addStatisticEvent(40037008,4);
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1162));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The help page needs the pet's breed raceId, so nothing opens when the pet or its
                // breed is unknown.
                if(mPetBean != null && mPetBean.breed != null ) {
                    PublicWebViewActivity.launch(getActivity(),
                            WebUrlConfig.getPetNoticeUrl(mPetBean.breed.raceId, mNoticeType), "");
                    UmengStatistics.addStatisticEvent(40037008,5);
                }
            }
        });
    }

    private void initView() {
        mTvNextTimeDesc = (TextView) findViewById(R.id.tv_next_notice_desc);
        mTvNextTimeYear = (TextView) findViewById(R.id.tv_next_notice_time_year);
        mTvNextTimeMonth = (TextView) findViewById(R.id.tv_next_notice_time_month);
        mTvNextTimeDay = (TextView) findViewById(R.id.tv_next_notice_time_day);
        mPetName = (TextView) findViewById(R.id.pet_name);
        mPetIcon = (FrescoImageView) findViewById(R.id.pet_icon);
        mTvDistanceDayDesc = (TextView) findViewById(R.id.tv_distance_desc);
        mTvCompleteNotice = (TextView) findViewById(R.id.tv_complete);

        // These three views are only needed to attach listeners, so they stay local instead of
        // becoming fields.
        TextView mTvCloseNotice = (TextView) findViewById(R.id.tv_close_notice);
        TextView mTvIgnoreNotice = (TextView) findViewById(R.id.tv_ignore_notice);
        TextView mTvDelayNotice = (TextView) findViewById(R.id.tv_delay_notice);


        // Completing goes through the not-fast listener, like the back button, while close, ignore
        // and postpone use the plain OnClickListener.
        mTvCompleteNotice.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                showFinishNoticeWindow();
                UmengStatistics.addStatisticEvent(40037008,4);
            }
        });

        mTvCloseNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showCloseNoticeDialog();
                UmengStatistics.addStatisticEvent(40037008,1);
            }
        });

        mTvIgnoreNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showIgnoreNoticeDialog();
                UmengStatistics.addStatisticEvent(40037008,2);
            }
        });

        mTvDelayNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showDelayNoticeWindow();
                UmengStatistics.addStatisticEvent(40037008,3);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    private void initData() {
        String nextTimeDesc = getString(R.string.next_notice_time);
        mHoticeDesc = NoticeController.getInstance().getName(mNoticeType);
        // The string resources are format templates; the notice-type name fills their placeholder.
        nextTimeDesc = String.format(nextTimeDesc, mHoticeDesc);
        mTvNextTimeDesc.setText(nextTimeDesc);

        String completeNotice = getString(R.string.complete_notice);
        completeNotice = String.format(completeNotice, mHoticeDesc);
        mTvCompleteNotice.setText(completeNotice);
        mTitleBar.setTitleView(mHoticeDesc);
        // First drawing uses the intent's time; later record results replace it through the same
        // updateView.
        updateView(mNextTime);
    }

    /**
     * Builds the day-distance sentence for a due time: an empty string for 0, a today, future or
     * past template otherwise, and null if the date text cannot be parsed.
     */
    private String getNoticeString(long time, String hoticeDesc){
        String nextNoticeDayDesc;
        if(time == 0) {
            nextNoticeDayDesc = "";
        } else {
            try {
                String timeStr = TimeUtils.timeFormatDate(time);
                // The pattern carries no time of day, so the parsed value is midnight of the due
                // date in the device's default time zone, comparing calendar dates rather than
                // exact times.
                long timeDay = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(timeStr).getTime();
                // days until the notice date, rounding a partial day up
                long day = (timeDay - System.currentTimeMillis()) / 86400000L;
                // Java division truncates toward zero and the remainder keeps the dividend's sign,
                // so only a positive partial day rounds up. At 10:00 on day D, a due date D+2
                // gives 38 h, 1 day plus a remainder, so 2; a due date D gives minus 10 h, 0 with
                // a negative remainder, so today; a due date D-1 gives minus 34 h, so minus 1.
                if (((timeDay - System.currentTimeMillis()) % 86400000L) > 0) {
                   day++;
                }
                if (day == 0) {
                    nextNoticeDayDesc = getString(R.string.distance_today_notice_time);
                    nextNoticeDayDesc = String.format(nextNoticeDayDesc, hoticeDesc);
                } else if (day > 0) {
                    nextNoticeDayDesc = getString(R.string.distance_next_notice_time);
                    nextNoticeDayDesc = String.format(nextNoticeDayDesc, hoticeDesc, day);
                } else {
                    nextNoticeDayDesc = getString(R.string.distance_past_notice_time);
                    // The past template takes the day count first and the name second, the reverse
                    // of the future template, and receives the count as a negative number.
                    nextNoticeDayDesc = String.format(nextNoticeDayDesc, day, hoticeDesc);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                nextNoticeDayDesc = null;
            }
        }
        return nextNoticeDayDesc;
    }
    /**
     * Stores the time as the current next time and writes it to the year, month and day views plus
     * the distance sentence; a null sentence from a parse failure reaches setText unchanged.
     */
    private void updateView(long time) {
        mNextTime = time;
        String nextNoticeDayDesc = getNoticeString(time,mHoticeDesc);
        mTvNextTimeYear.setText(String.valueOf(TimeUtils.getYear(time)));
        String monthStr;
        int month = TimeUtils.getMonth(time);
        // Pads single-digit values so the month and day views always show two digits, for example
        // month 3 becomes 03 while 11 stays 11.
        if(month < 10){
            monthStr = "0" + String.valueOf(month);
        } else {
            monthStr = String.valueOf(month);
        }

        String dayStr;
        int day = TimeUtils.getDay(time);
        if(day < 10){
            dayStr = "0" + String.valueOf(day);
        } else {
            dayStr = String.valueOf(day);
        }
        mTvNextTimeMonth.setText(monthStr);
        mTvNextTimeDay.setText(dayStr);
        mTvDistanceDayDesc.setText(nextNoticeDayDesc);
    }

    private void showCloseNoticeDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.close_notice_there_is_no_remind_are_u_sure),
                getString(R.string.sure), getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        closeNotice();
                        Map<String, Object> statisticsParamsMap = new ArrayMap<>();
                        statisticsParamsMap.put("type", 2);
                        statisticsParamsMap.put("noticeId", mNoticeType);
                        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(10126, statisticsParamsMap));
                    }
                }, null);
    }

    /**
     * Lets the user pick the completion date, which may not be earlier than the record's lastTime;
     * the picker opens on today's date and anchors to the title bar.
     */
    public void showFinishNoticeWindow(){
        // Without a loaded record there is no lastTime to bound the picker, so the tap is ignored.
        if(mGetPetNoticeHistoryBean == null || mGetPetNoticeHistoryBean.notice == null){
            return;
        }
        long currentTime = System.currentTimeMillis();
        ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(),PetStringUtil.getString(R.string.pet_text_873));
        choiceDayWindow.setMinDate(mGetPetNoticeHistoryBean.notice.lastTime, PetStringUtil.getString(R.string.finish_notice_choice_time_min_tip));
        choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
            @Override
            public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                // The picked year, month and day are turned back into milliseconds by TimeUtils
                // before being sent as the finish time.
                long time = TimeUtils.getMillsFromDate(year, month, day);
                finishNotice(time);
            }
        });
        choiceDayWindow.show(mTitleBar,TimeUtils.getYear(currentTime), TimeUtils.getMonth(currentTime), TimeUtils.getDay(currentTime));
    }

    /**
     * Offers postponing by 1 to N days, where N is 7 when the due date lies in a later month or
     * year and the days left when it falls later in the current month. For example, today the 10th
     * and due the 13th gives options 1 to 3 days. A due date today shows a tip and returns; an
     * earlier due date leaves the array null and nothing opens.
     */
    public void showDelayNoticeWindow(){
        long currentTime = System.currentTimeMillis();
        final int currentYear = TimeUtils.getYear(currentTime);
        final int currentMonth = TimeUtils.getMonth(currentTime);
        final int currentDay = TimeUtils.getDay(currentTime);

        final int nextYear = TimeUtils.getYear(mNextTime);
        final int nextMonth = TimeUtils.getMonth(mNextTime);
        final int nextDay = TimeUtils.getDay(mNextTime);
        String[] mDayArray = null;
        if (currentYear < nextYear){
            mDayArray = new String[7];
        } else if ((currentYear == nextYear)&&(currentMonth < nextMonth)){
            mDayArray = new String[7];
        } else if ((currentYear == nextYear)&&(currentMonth == nextMonth)){
            if (currentDay<nextDay){
                mDayArray = new String[nextDay-currentDay];
            } else if (currentDay == nextDay){
                ToastUtils.show(getActivity(),PetStringUtil.getString(R.string.delay_notice_tip));
                return;
            }
        }

        if (mDayArray!=null){
            for (int i=0;i<mDayArray.length;i++){
                // Each label is its 1-based count followed by the localized day word, so index i
                // stands for i+1 days.
                mDayArray[i] = i+1+PetStringUtil.getString(R.string.day);
            }
            ChoiceCommentStringWindow brandWindow = new ChoiceCommentStringWindow(getContext(),mDayArray
            );
            brandWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                @Override
                public void onChoice(ChoiceCommentStringWindow choicePetWeightWindow, int position, String name) {
                    // The list position is 0-based, so position 0 postpones by one day, matching
                    // the labels built above.
                    delayNotice(position+1);
                }
            });
            brandWindow.show(mTitleBar, 0);
        }
    }

    private void showIgnoreNoticeDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.ignore_notice_dialog_title),
                getString(R.string.sure), getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Runs only from the dialog's confirm callback; the ignore request then
                        // shows its own progress dialog.
                        ignoreNotice();
                    }
                }, null);
    }

    /**
     * Sends the close request; closeNotice, ignoreNotice, delayNotice and finishNotice share one
     * pattern: cancel the previous action, register the new controller, track it in
     * mLastController and show a progress dialog.
     */
    private void closeNotice(){
        cancelController(mLastController);
        registController(NoticeController.getInstance().petNoticeClose(this.getLoginAccount(), mPetId, mNoticeType, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                // Storing the controller here lets the dialog's dismiss listener cancel exactly
                // this request when the user dismisses the dialog early.
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The null check and reset keep the cancel from running twice on the same
                        // controller and leave no stale request to cancel later.
                        if(mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                LogUtils.e("result :  " + result);
                getDialogModule().dismissDialog();
                // A successful close ends the screen since the reminder no longer applies; the
                // Boolean result is only logged.
                DisplayNoticeActivity.this.finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure the dialog closes and the error detail is shown through the
                // application context, keeping the screen open for another try.
                getDialogModule().dismissDialog();
                ToastUtils.show(getApplicationContext(), error.getDetail());
            }
        }));
    }

    private void ignoreNotice(){
        cancelController(mLastController);
        registController(NoticeController.getInstance().ignoreNotice(this.getLoginAccount(), mPetId, mNoticeType, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                LogUtils.e("result :  " + result);
                getDialogModule().dismissDialog();
                // Unlike close and postpone, a successful ignore shows a confirmation toast before
                // ending the screen.
                ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.ignore_notice_tip));
                DisplayNoticeActivity.this.finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getApplicationContext(), error.getDetail());
            }
        }));
    }

    /**
     * The day count is the number chosen in the postpone window, from 1 up to at most 7.
     */
    private void delayNotice(int day){
        cancelController(mLastController);
        registController(NoticeController.getInstance().delayNotice(this.getLoginAccount(), mPetId, mNoticeType, day, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                LogUtils.e("result :  " + result);
                getDialogModule().dismissDialog();
                DisplayNoticeActivity.this.finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getApplicationContext(), error.getDetail());
            }
        }));
    }

    /**
     * Sends the chosen completion time; the server returns a fresh record, so the screen stays
     * open and shows the next due date.
     */
    private void finishNotice(long finishTime){
        cancelController(mLastController);
        registController(NoticeController.getInstance().petNoticeFinish(getLoginAccount(), mPetId, mNoticeType, finishTime, new Listener<GetPetNoticeHistoryBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                LogUtils.e("finish result :  " + result);
                getDialogModule().dismissDialog();
                // The returned record replaces the stored one, so the next completion picker uses
                // its lastTime as the new minimum date.
                mGetPetNoticeHistoryBean = result;
                if(result != null && result.notice != null){
                    updateView(result.notice.nextTime);
                }
                // The success toast appears even when the returned record or its notice is null
                // and the date is left unchanged.
                ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.finish_notice_toase));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getApplicationContext(), error.getDetail());
            }
        }));
    }

    @Override
    public void finish() {
        super.finish();
        cancelController(mLastController);
        cancelController(mLastInfoController);
    }

    private void renderPetInfo(){
        if(mPetBean != null){
            mPetName.setText(mPetBean.name);
            // Shows the pet's large icon URI in the Fresco image view; with no pet found both
            // views keep their layout defaults.
            mPetIcon.setImageURI(mPetBean.getBigIconUri());
        }
    }

}
