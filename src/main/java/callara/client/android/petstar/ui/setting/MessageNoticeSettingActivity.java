/*
 * Shows and edits the message-notification switches for the logged-in account.
 * initAccountNoticeSetting reads the account's notice-setting int into the switches, and only
 * afterwards does initListener attach listeners, so filling the screen does not trigger saves or
 * uploads. Sound and vibrate are kept on the account through saveLocal, while the other switches
 * are packed back into the int and sent through UserController by upload. While the master switch
 * is off, the eight switches under it are cleared and disabled. Their previous values are kept in
 * the boolean snapshot fields, which saveLocal and upload read in place of the cleared switches.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

public class MessageNoticeSettingActivity extends PetstarActivity {

    /**
     * The master switch governs eight switches; the show-detail switch is not among them and stays
     * enabled whatever the master's state.
     */
    private SwitchButton mAllCheckBox;
    private SwitchButton mShowDetailCheckBox;
    private SwitchButton mSoundCheckBox;
    private SwitchButton mVibrateCheckBox;
    private SwitchButton mNewMessageCheckBox;
    private SwitchButton mNewCommentCheckBox;
    private SwitchButton mNewLikeCheckBox;
    private SwitchButton mSystemCheckBox;
    private SwitchButton mHarassCheckBox;
    private SwitchButton mNewsCheckBox;

    /**
     * Snapshot of the eight governed switches. It is filled at load and each time the master goes
     * off, and read back to restore them when it comes on; saveLocal and upload use it instead of
     * the switches while the master is off.
     */
    private boolean mSoundCheckBoxIsCheck;
    private boolean mVibrateCheckBoxIsCheck;
    private boolean mNewMessageCheckBoxIsCheck;
    private boolean mNewCommentCheckBoxIsCheck;
    private boolean mNewLikeCheckBoxIsCheck;
    private boolean mSystemCheckBoxIsCheck;
    private boolean mHarassCheckBoxIsCheck;
    private boolean mNewsRemindIsCheck;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent starter = new Intent(activity, MessageNoticeSettingActivity.class);
            activity.startActivity(starter);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_msg_notice);
        mAllCheckBox = (SwitchButton) findViewById(R.id.all_cb);
        mShowDetailCheckBox = (SwitchButton) findViewById(R.id.show_detail_cb);
        mSoundCheckBox = (SwitchButton) findViewById(R.id.sound_cb);
        mVibrateCheckBox = (SwitchButton) findViewById(R.id.vibrate_cb);
        mNewMessageCheckBox = (SwitchButton) findViewById(R.id.newmessage_cb);
        mNewCommentCheckBox = (SwitchButton) findViewById(R.id.newcomment_cb);
        mNewLikeCheckBox = (SwitchButton) findViewById(R.id.newlike_cb);
        mSystemCheckBox = (SwitchButton) findViewById(R.id.system_cb);
        mHarassCheckBox = (SwitchButton) findViewById(R.id.harass_cb);
        mNewsCheckBox = (SwitchButton) findViewById(R.id.cb_news);
        // initAccountNoticeSetting must run before initListener; in the other order, loading the
        // stored state would fire saveLocal, upload and statistics for every switch that changes.
        initTitleBar();
        initAccountNoticeSetting();
        initListener();
    }

    private void initListener() {
        mAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the master on restores each governed switch from the snapshot, so the
                // values the user had before switching it off come back.
                if (isChecked) {
                    mSoundCheckBox.setChecked(mSoundCheckBoxIsCheck);
                    mVibrateCheckBox.setChecked(mVibrateCheckBoxIsCheck);
                    mNewMessageCheckBox.setChecked(mNewMessageCheckBoxIsCheck);
                    mNewCommentCheckBox.setChecked(mNewCommentCheckBoxIsCheck);
                    mNewLikeCheckBox.setChecked(mNewLikeCheckBoxIsCheck);
                    mSystemCheckBox.setChecked(mSystemCheckBoxIsCheck);
                    mHarassCheckBox.setChecked(mHarassCheckBoxIsCheck);
                    mNewsCheckBox.setChecked(mNewsRemindIsCheck);
                } else {
                    //统计
                    addStatistics(isChecked, 1);
                    //记录关闭前的状态
                    mSoundCheckBoxIsCheck = mSoundCheckBox.isChecked();
                    // These reads come before the switches are cleared below, so the snapshot
                    // keeps the user's choices, and saveLocal or upload running while the master
                    // is off sends those instead of false.
                    mVibrateCheckBoxIsCheck = mVibrateCheckBox.isChecked();
                    mNewMessageCheckBoxIsCheck = mNewMessageCheckBox.isChecked();
                    mNewCommentCheckBoxIsCheck = mNewCommentCheckBox.isChecked();
                    mNewLikeCheckBoxIsCheck = mNewLikeCheckBox.isChecked();
                    mSystemCheckBoxIsCheck = mSystemCheckBox.isChecked();
                    mHarassCheckBoxIsCheck = mHarassCheckBox.isChecked();
                    mNewsRemindIsCheck = mNewsCheckBox.isChecked();
                    //全部关闭
                    mSoundCheckBox.setChecked(false);
                    mVibrateCheckBox.setChecked(false);
                    mNewMessageCheckBox.setChecked(false);
                    mNewCommentCheckBox.setChecked(false);
                    mNewLikeCheckBox.setChecked(false);
                    mSystemCheckBox.setChecked(false);
                    mHarassCheckBox.setChecked(false);
                    mNewsCheckBox.setChecked(false);
                }
                // The governed switches are enabled only while the master is on, so the user
                // cannot change them while they are forced off.
                mSoundCheckBox.setEnabled(isChecked);
                mVibrateCheckBox.setEnabled(isChecked);
                mNewMessageCheckBox.setEnabled(isChecked);
                mNewCommentCheckBox.setEnabled(isChecked);
                mNewLikeCheckBox.setEnabled(isChecked);
                mSystemCheckBox.setEnabled(isChecked);
                mHarassCheckBox.setEnabled(isChecked);
                mNewsCheckBox.setEnabled(isChecked);
                // Both stores are written on every master change: saveLocal for sound and vibrate,
                // upload for the master bit and the rest.
                saveLocal();
                upload();
            }
        });
        mSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sound and vibrate persist only on the local account, unlike the other switches,
                // which go through upload.
                saveLocal();
                addStatistics(isChecked, 3);
            }
        });
        mVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveLocal();
                addStatistics(isChecked, 4);
            }
        });
        mHarassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each of these switches re-sends the whole packed int, not just its own bit; the
                // second argument of addStatistics is the type code for that switch.
                upload();
                addStatistics(isChecked, 10);
            }
        });
        mSystemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
                addStatistics(isChecked, 9);
            }
        });
        mNewLikeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
                addStatistics(isChecked, 7);
            }
        });
        mNewMessageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
                addStatistics(isChecked, 5);
            }
        });
        mNewCommentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
                addStatistics(isChecked, 6);
            }
        });
        mShowDetailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Show-detail is not governed by the master, so upload reads it straight from the
                // switch even while the master is off.
                upload();
                addStatistics(isChecked, 2);
            }
        });
        mNewsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
                addStatistics(isChecked, 8);
            }
        });
    }

    private void initAccountNoticeSetting() {
        Account account = AccountManager.getInstance().getLoginAccount();
        // The flags sit in the bytes at index 3 and index 2 of Helper.int2Bytes. Each bit read
        // here is written back at the same position in upload, so the two methods must change
        // together.
        int dataFormService = account.getNoticeSetting();
        byte bit24 = Helper.int2Bytes(dataFormService)[3];
        byte bit34 = Helper.int2Bytes(dataFormService)[2];
        mHarassCheckBox.setChecked(BitUtils.checkBitValue(bit24, 0));//骚扰消息
        mSystemCheckBox.setChecked(BitUtils.checkBitValue(bit24, 1));//系统消息
        mNewLikeCheckBox.setChecked(BitUtils.checkBitValue(bit24, 2));//新赞
        mNewCommentCheckBox.setChecked(BitUtils.checkBitValue(bit24, 3));//新评论
        mNewMessageCheckBox.setChecked(BitUtils.checkBitValue(bit24, 4));//新消息
        mAllCheckBox.setChecked(BitUtils.checkBitValue(bit24, 5));//全局开关
        mNewsCheckBox.setChecked(BitUtils.checkBitValue(bit24, 6));//资讯开关
        // Inverted: a set bit 0 in the index-2 byte means details are hidden, so the switch shows
        // on when that bit is clear.
        mShowDetailCheckBox.setChecked(!BitUtils.checkBitValue(bit34, 0));//显示消息详情
        mSoundCheckBox.setChecked(account.isShowNoticeHasSound());
        mVibrateCheckBox.setChecked(account.isShowNoticeHasVibrate());
        // The snapshot is taken from the stored values before the master check below clears the
        // switches; otherwise turning the master on later would restore every switch to off.
        mSoundCheckBoxIsCheck = mSoundCheckBox.isChecked();
        mVibrateCheckBoxIsCheck = mVibrateCheckBox.isChecked();
        mNewMessageCheckBoxIsCheck = mNewMessageCheckBox.isChecked();
        mNewCommentCheckBoxIsCheck = mNewCommentCheckBox.isChecked();
        mNewLikeCheckBoxIsCheck = mNewLikeCheckBox.isChecked();
        mSystemCheckBoxIsCheck = mSystemCheckBox.isChecked();
        mHarassCheckBoxIsCheck = mHarassCheckBox.isChecked();
        mNewsRemindIsCheck = mNewsCheckBox.isChecked();
        // 初始时，若总开关是关闭的
        if (!mAllCheckBox.isChecked()) {
            mSoundCheckBox.setChecked(false);
            mVibrateCheckBox.setChecked(false);
            mNewMessageCheckBox.setChecked(false);
            mNewCommentCheckBox.setChecked(false);
            mNewLikeCheckBox.setChecked(false);
            mSystemCheckBox.setChecked(false);
            mHarassCheckBox.setChecked(false);
            mNewsCheckBox.setChecked(false);
            mSoundCheckBox.setEnabled(false);
            mVibrateCheckBox.setEnabled(false);
            mNewMessageCheckBox.setEnabled(false);
            mNewCommentCheckBox.setEnabled(false);
            mNewLikeCheckBox.setEnabled(false);
            mSystemCheckBox.setEnabled(false);
            mHarassCheckBox.setEnabled(false);
            mNewsCheckBox.setEnabled(false);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1228));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    /**
     * Persists only sound and vibrate to the logged-in account. While the master is off the
     * snapshot is stored, so a reopened screen can still restore it.
     */
    private void saveLocal() {
        Account account = AccountManager.getInstance().getLoginAccount();
        // Example: with the master off, the sound switch shows off but a true snapshot keeps sound
        // true on the account.
        account.setShowNoticeHasSound(mAllCheckBox.isChecked() ? mSoundCheckBox.isChecked() : mSoundCheckBoxIsCheck);
        account.setShowNoticeHasVibrate(mAllCheckBox.isChecked() ? mVibrateCheckBox.isChecked() : mVibrateCheckBoxIsCheck);
        account.updateToLoginAccount();
    }

    /**
     * Starts from the current stored int so bits this screen does not manage are kept, then
     * rewrites each managed bit from its switch, or from the snapshot while the master is off.
     */
    private void upload() {
        Account account = AccountManager.getInstance().getLoginAccount();
        int dataFormService = account.getNoticeSetting();
        byte[] bytes = Helper.int2Bytes(dataFormService);
        // Each governed bit follows one rule: while the master is on, take the switch; while it is
        // off, take the snapshot. Example: with the master off and mNewLikeCheckBoxIsCheck true,
        // bit 2 of bytes[3] is set to 1 although the switch shows off.
        if (mAllCheckBox.isChecked() ? mHarassCheckBox.isChecked() : mHarassCheckBoxIsCheck) {
            bytes[3] = BitUtils.setBitValue(bytes[3], 0, (byte) 1);//骚扰消息
        } else {
            bytes[3] = BitUtils.setBitValue(bytes[3], 0, (byte) 0);
        }
        if (mAllCheckBox.isChecked() ? mSystemCheckBox.isChecked() : mSystemCheckBoxIsCheck) {
            bytes[3] = BitUtils.setBitValue(bytes[3], 1, (byte) 1);//系统消息
        } else {
            bytes[3] = BitUtils.setBitValue(bytes[3], 1, (byte) 0);
        }
        if (mAllCheckBox.isChecked() ? mNewLikeCheckBox.isChecked() : mNewLikeCheckBoxIsCheck) {
            bytes[3] = BitUtils.setBitValue(bytes[3], 2, (byte) 1);//新赞
        } else {
            bytes[3] = BitUtils.setBitValue(bytes[3], 2, (byte) 0);
        }
        if (mAllCheckBox.isChecked() ? mNewCommentCheckBox.isChecked() : mNewCommentCheckBoxIsCheck) {
            bytes[3] = BitUtils.setBitValue(bytes[3], 3, (byte) 1);//新评论
        } else {
            bytes[3] = BitUtils.setBitValue(bytes[3], 3, (byte) 0);
        }
        if (mAllCheckBox.isChecked() ? mNewMessageCheckBox.isChecked() : mNewMessageCheckBoxIsCheck) {
            bytes[3] = BitUtils.setBitValue(bytes[3], 4, (byte) 1);//新消息
        } else {
            bytes[3] = BitUtils.setBitValue(bytes[3], 4, (byte) 0);
        }
        // The master bit is the only one written straight from mAllCheckBox, with no snapshot
        // fallback.
        if (mAllCheckBox.isChecked()) {
            bytes[3] = BitUtils.setBitValue(bytes[3], 5, (byte) 1);//全局消息开关
        } else {
            bytes[3] = BitUtils.setBitValue(bytes[3], 5, (byte) 0);
        }
        if (mAllCheckBox.isChecked() ? mNewsCheckBox.isChecked() : mNewsRemindIsCheck) {
            bytes[3] = BitUtils.setBitValue(bytes[3], 6, (byte) 1);//资讯开关
        } else {
            bytes[3] = BitUtils.setBitValue(bytes[3], 6, (byte) 0);
        }
        // Written inverted to match the read in initAccountNoticeSetting: the switch on clears bit
        // 0 of bytes[2], and the switch off sets it.
        if (mShowDetailCheckBox.isChecked()) {
            bytes[2] = BitUtils.setBitValue(bytes[2], 0, (byte) 0);//显示消息内容
        } else {
            bytes[2] = BitUtils.setBitValue(bytes[2], 0, (byte) 1);
        }
        // Only failure is handled here, with a toast of the exception detail; the switches are
        // left as the user set them.
        registController(UserController.getInstance().updateNoticeSetting(getLoginAccount(), Helper.bytes2Int(bytes), new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }));
    }

    /**
     * Records an event only when a switch turns off, tagged with that switch's type code; turning
     * a switch on is not counted.
     */
    private void addStatistics(boolean isChecked, int type) {
        if (!isChecked) {
            UmengStatistics.addStatisticEvent(UmengStatistics.SETTING_MESSAGE_REMIND_SWITCH, type);
        }
    }
}
