/*
 * A header for mall rows that shows a left title, an optional clickable subtitle and, for type 2
 * beans, a day/hour/minute/second countdown. bindData resets any running timer and holds the
 * Activity only through a weak reference. It lays out the texts and starts a CountDownTimer toward
 * the bean's start or end time, measured against server time. When the timer finishes, it moves
 * the bean's timeStateType from 1 to 2, or on to 3, and writes that back into the bean. Window
 * visibility and screen on/off events stop the timer or rebind from the stored bean, which
 * restarts it with a fresh remaining time.
 */
package callara.client.android.petstar.ui.mall.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class MallItemTitleView extends RelativeLayout {

    private LinearLayout mTimeLayout;
    private TextView mLeftTitle;
    private TextView mRightTitle;
    private TextView mDayView;
    private TextView mHourView;
    private TextView mMinuteView;
    private TextView mSecondView;

    /**
     * Tick period in milliseconds, so the digits refresh once per second.
     */
    private static final long COUNT_DOWN_INTERVAL = 1000;

    /**
     * Held weakly so that a pending timer or click cannot keep the Activity alive. Once it has
     * been collected, rebinding and jumps do nothing.
     */
    private WeakReference<Activity> mActivityRef;
    private CountDownTimer mCountDownTimer;
    private MallScenesBean mMallScenesBean;

    public MallItemTitleView(Context context) {
        super(context);
        initView();
    }
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mall_index_item_title_view, this);
        mTimeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        mLeftTitle = (TextView) view.findViewById(R.id.left_title);
        mRightTitle = (TextView) view.findViewById(R.id.right_title);
        mDayView = (TextView) view.findViewById(R.id.day);
        mHourView = (TextView) view.findViewById(R.id.hour);
        mMinuteView = (TextView) view.findViewById(R.id.minute);
        mSecondView = (TextView) view.findViewById(R.id.second);
    }

    public void bindData(Activity activity, MallScenesBean model) {
        if (activity == null || model == null) {
            return;
        }
        // Cancels the previous bean's timer and zeroes the digits, so a reused header never counts
        // down for an old bean.
        release();
        mActivityRef = new WeakReference<Activity>(activity);
        mMallScenesBean = model;
        if (model.titleIsShow == 1) {
            mLeftTitle.setVisibility(VISIBLE);
            mLeftTitle.setText(model.title);
        } else {
            mLeftTitle.setVisibility(GONE);
        }

        if (model.subTitleIsShow == 1) {
            mRightTitle.setText(model.subTitle);
             // With no link, the subtitle loses its arrow and click handler and turns the fc6e56
             // colour. With a link, it gets the arrow icon, grey text and a click that opens the
             // link and records a statistics event with modelId.
             if (StringUtils.isEmpty(model.subUrl)) {
                setDrawable(mRightTitle, null);
                mRightTitle.setOnClickListener(null);
                mRightTitle.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.fc6e56));
            } else {
                setDrawable(mRightTitle, BaseApplication.app.getResources().getDrawable(R.drawable.icon_point_newpaget));
                mRightTitle.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                mRightTitle.setOnClickListener(new OnNotFastCommonClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        // Reads the current field at click time, so a later bindData with another
                        // bean redirects the already attached listener.
                        if (mMallScenesBean != null) {
                            jump(mMallScenesBean.subUrlOpenType, mMallScenesBean.subUrl);
                            UmengStatistics.addStatisticEvent(UmengStatistics.MALL_TEMPLATE_CLICK_MORE_AMOUNT,
                                    mMallScenesBean.modelId);
                        }
                    }
                });
            }
            mRightTitle.setVisibility(VISIBLE);
        } else {
            mRightTitle.setOnClickListener(null);
            mRightTitle.setVisibility(GONE);
        }
        // Type 1 hides the countdown. Type 2 picks its target from timeStateType: 1 counts to
        // startTime, 2 counts to endTime, and any other value shows the ended text with no timer.
        if (model.type == 1) {
            mTimeLayout.setVisibility(GONE);
        } else if (model.type == 2) {
            mTimeLayout.setVisibility(VISIBLE);
            if (model.timeStateType == 1) {
                mLeftTitle.setVisibility(VISIBLE);
                mLeftTitle.setText(PetStringUtil.getString(R.string.about_to_start));
                long currentTime = BaseApplication.getServerTime();
                // The remaining time can be zero or negative if the start has already passed.
                // CountDownTimer then calls onFinish right away, which moves straight on to the
                // end countdown.
                startTimer(model.startTime - currentTime);
            } else if (model.timeStateType == 2) {
                long currentTime = BaseApplication.getServerTime();
                startTimer(model.endTime - currentTime);
            } else {
                mLeftTitle.setVisibility(VISIBLE);
                mLeftTitle.setText(PetStringUtil.getString(R.string.mail_end));
            }

        }
    }
    /**
     * Unlike stop, this also drops the Activity reference and zeroes the digits. bindData calls it
     * before storing the new Activity and bean.
     */
    private void release() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mActivityRef != null) {
            mActivityRef.clear();
            mActivityRef = null;
        }
          initTimerView();
     }

    /**
     * Cancels only the timer and keeps the Activity and bean, so the no-argument bindData can
     * restart the countdown later.
     */
    private void stop() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
     }

    /**
     * Rebinds the stored bean. If the weak reference has been cleared, get() returns null and the
     * public bindData returns without changing anything.
     */
    private void bindData() {
        if (mActivityRef != null) {
            bindData(mActivityRef.get(), mMallScenesBean);
        }
    }

    /**
     * Replaces any running timer so that only one countdown drives the digits at a time.
     */
    private void startTimer(long time) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCountDownTimer = new CountDownTimer(time, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTimerView(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                initTimerView();
                // Phase change: a finished start countdown restores the real title and switches
                // the bean to state 2 with a new countdown to endTime. A finished end countdown
                // marks state 3. Because the bean itself is changed, later rebinds continue from
                // the new phase.
                if (mMallScenesBean.timeStateType == 1) {
                    if (mMallScenesBean.titleIsShow == 1) {
                        mLeftTitle.setVisibility(VISIBLE);
                        mLeftTitle.setText(mMallScenesBean.title);
                    }
                    mMallScenesBean.timeStateType = 2;
                    long currentTime = BaseApplication.getServerTime();
                    startTimer(mMallScenesBean.endTime - currentTime);
                } else {
                    mMallScenesBean.timeStateType = 3;
                    mLeftTitle.setVisibility(VISIBLE);
                    mLeftTitle.setText(PetStringUtil.getString(R.string.pet_text_933));
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Returning to a visible window rebinds, which recomputes the remaining time from server
        // time rather than resuming the cancelled timer.
        if (visibility == VISIBLE) {
            bindData();
        } else {
            stop();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // The screen turning on restarts the countdown through a rebind. Any other screen state
        // stops it.
        if (screenState == View.SCREEN_STATE_ON) {
            bindData();
        } else {
            stop();
        }
    }

    private void updateTimerView (long time) {
        if (time <= 0) {
            initTimerView();
        } else {
            // Example: 90,061,000 ms is 90,061 s, which shows day 01 (90,061 / 86,400), hour 01
            // (25 % 24), minute 01 (1,501 % 60) and second 01. The day count is not capped, so 100
            // or more days shows three digits.
            long seconds = time / 1000;
            String day = String.format(Locale.ENGLISH, "%02d", seconds / 86400);

            String hour = String.format(Locale.ENGLISH, "%02d", seconds / 3600 % 24);
            String minute = String.format(Locale.ENGLISH, "%02d", seconds / 60 % 60);
            String second = String.format(Locale.ENGLISH, "%02d", seconds / 1 % 60);

            mDayView.setText(day);
            mHourView.setText(hour);
            mMinuteView.setText(minute);
            mSecondView.setText(second);
        }
    }

    /**
     * The all-zero state is shown after release, when a timer finishes and when a tick arrives
     * with no time left.
     */
    private void initTimerView() {
        mDayView.setText("00");
        mHourView.setText("00");
        mMinuteView.setText("00");
        mSecondView.setText("00");
    }

    /**
     * Open type 1 uses the in-app web view, 2 runs the URL as a command, and 3 opens it
     * externally. Any other type, an empty URL or a collected Activity does nothing.
     */
    private void jump(int type, String url) {
        if (mActivityRef != null && mActivityRef.get() != null && !StringUtils.isEmpty(url)) {
            if (type == 1) {
                PublicWebViewActivity.launch(mActivityRef.get(), url, "");
            } else if (type == 2) {
                new DraviDorCommandHandlers(mActivityRef.get()).executeCommand(url);
            } else if (type == 3) {
                PublicWebViewActivity.launchExternal(mActivityRef.get(), url);
            }
        }
    }

    private void setDrawable(TextView textView, Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables draws only drawables that already have bounds, so the bounds
            // are set to the drawable's minimum size. Passing null clears the right-hand icon.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textView.setCompoundDrawables(null, null, drawable, null);
    }
}
