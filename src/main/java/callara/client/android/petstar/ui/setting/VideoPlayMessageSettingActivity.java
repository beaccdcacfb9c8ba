/*
 * Lets the user pick one of three video message play modes (Wi-Fi only, always auto play, never
 * auto play) and stores the choice on the logged-in account when the screen closes. On create, the
 * account's stored value decides which box starts checked. Each row click checks its own box and
 * logs a statistics event. Nothing is saved while the screen is open: finish is reached from the
 * back key and from the title bar back button, reads whichever box is checked, and writes -1, 1 or
 * 0 back to the account.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.CheckBoxUtils;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class VideoPlayMessageSettingActivity extends PetstarActivity {
    private CheckBox mWifiPlayCheckBox;
    private CheckBox mNotAutoPlayCheckBox;
    private CheckBox mAutoPlayCheckBox;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, VideoPlayMessageSettingActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_message_setting);

        View mWifiPlayView = findViewById(R.id.wifi_play_layout);
        View mAutoPlayView = findViewById(R.id.auto_play_layout);
        View mNotAutoPlayView = findViewById(R.id.not_auto_play_layout);
        mWifiPlayCheckBox = (CheckBox) findViewById(R.id.wifi_play);
        mAutoPlayCheckBox = (CheckBox) findViewById(R.id.auto_play);
        mNotAutoPlayCheckBox = (CheckBox) findViewById(R.id.not_auto_play);

        // Row taps only ever check a box, never uncheck it, so tapping a row that is already
        // chosen neither changes state nor logs a second event.
        mWifiPlayView.setOnClickListener(new OnClickListener(){

            @Override
            public void onSafeClick(View v) {
                if(!mWifiPlayCheckBox.isChecked()) {
                    mWifiPlayCheckBox.setChecked(true);
                    UmengStatistics.addStatisticEvent(UmengStatistics.VIDEO_SETTING_WIFI);
                }
            }
        });
        mAutoPlayView.setOnClickListener(new OnClickListener(){

            @Override
            public void onSafeClick(View v) {
                if(!mAutoPlayCheckBox.isChecked()) {
                    mAutoPlayCheckBox.setChecked(true);
                    UmengStatistics.addStatisticEvent(UmengStatistics.VIDEO_SETTING_AUTO);
                }
            }
        });
        mNotAutoPlayView.setOnClickListener(new OnClickListener(){

            @Override
            public void onSafeClick(View v) {
                if(!mNotAutoPlayCheckBox.isChecked()) {
                    mNotAutoPlayCheckBox.setChecked(true);
                    UmengStatistics.addStatisticEvent(UmengStatistics.VIDEO_SETTING_FORBID);
                }
            }
        });

        // 0 = never auto play, 1 = always auto play, anything else = wifi only
        int defaultSetting = 0;
        // The chosen number matches the box's position in the array passed to makeCheckBoxGroup
        // below. Stored 0 gives 2 (the not auto play box), stored 1 gives 1 (auto play), and any
        // other value, such as the -1 that finish writes, keeps 0 (Wi-Fi).
        if(getLoginAccount().getVideoMessagePlaySetting() == 0) {
            defaultSetting = 2;
        } else if(getLoginAccount().getVideoMessagePlaySetting() == 1) {
            defaultSetting = 1;
        }

        CheckBoxUtils.makeCheckBoxGroup(new CheckBox[]{mWifiPlayCheckBox, mAutoPlayCheckBox, mNotAutoPlayCheckBox}, defaultSetting);

        initTitleBar();
        UmengStatistics.addStatisticEvent(UmengStatistics.VIDEO_SETTING);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back is handled here and consumed by returning true, and it goes through finish so the
        // chosen mode is saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void finish() {
        // Saving happens after super.finish and reads the checkboxes still held in memory; if no
        // box is checked, the account is left unchanged. The -1 written for Wi-Fi falls into the
        // "anything else" case when the screen is next opened.
        super.finish();
        if(mWifiPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoMessagePlaySetting(-1);
            account.updateToLoginAccount();
        } else if(mAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoMessagePlaySetting(1);
            account.updateToLoginAccount();
        } else if(mNotAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoMessagePlaySetting(0);
            account.updateToLoginAccount();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.chat_video_play_setting));
        mTitleBar.setRightViewIsGone();
        // The back arrow also goes through finish, so leaving by either route stores the
        // selection.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

}
