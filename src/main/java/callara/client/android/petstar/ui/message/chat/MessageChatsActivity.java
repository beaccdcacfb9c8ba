/*
 * Hosts the chat list screen: launch opens it, onSafeCreate inflates the layout, sets up the title
 * bar and places a MessageChatsFragment in content_layout, and onSafePostCreate may then show a
 * one-time notice HUD. The title bar's right button marks all messages of the logged-in account as
 * read and records a statistics event. getSysModel turns the device brand into a small integer
 * code, which is passed into the URL the HUD redirects to.
 */
package callara.client.android.petstar.ui.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.HudView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.DeviceUtils;

public class MessageChatsActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private MessageChatsFragment mMessageChatsFragment;
    /**
     * A null activity makes this a no-op; no extras are put on the intent, so the screen needs no
     * arguments.
     */
    public static void launch(Activity activity) {
        if(activity!=null) {
            Intent intent = new Intent(activity, MessageChatsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_message);
        initTitleBar();
        mMessageChatsFragment = MessageChatsFragment.newInstance();
        // commitAllowingStateLoss lets the fragment transaction go through even after instance
        // state has been saved, instead of throwing, at the risk of the change not being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, mMessageChatsFragment).commitAllowingStateLoss();
    }
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after onSafeCreate, so the title bar and the fragment are already in place when the
        // HUD is built.
        initTipView();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar_messages);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The title is hidden here but setTitleBarRightViewDefault makes it visible again and sets
        // its text, so the final state is a visible title.
        mTitleBar.setTitleViewIsGone();
        setTitleBarRightViewDefault();
    }

    private void setTitleBarRightViewDefault() {
        mTitleBar.setTitleViewIsVisible();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_683));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_78));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Marks every message of the logged-in account as read; no listener is passed, so
                // nothing in this screen reacts to the result.
                MessagingController.getInstance().setReadedAll(getLoginAccount(), 0, null);
                UmengStatistics.addStatisticEvent(UmengStatistics.MESSAGE_POP_OPERATION, 1L);
            }
        });
    }

    private void initTipView() {
        // The first-open flag is only cleared inside the runnable, after the activity is checked
        // to be alive, so if the activity is gone by then the tip stays pending for a later visit.
        if(ClientUtils.isFirstOpenApp(getContext(), "open_application_white_list_notice_tip")
                && DeviceUtils.isNeedNotice(getContext())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Guards against building a HUD on an activity that has gone away while the
                    // runnable was waiting.
                    if(getActivity()!=null && !isDestroyedActivity()) {
                        ClientUtils.setFirstOpenApp(getContext(), "open_application_white_list_notice_tip", false);
                        HudView.createBuilder(getActivity(), getSupportFragmentManager())
                                .setTitle(PetStringUtil.getString(R.string.message_chats_hud_tip))
                                .setRedirectUrl(WebUrlConfig.getMessageChatsHudUrl(getSysModel()))
                                .setAutoDismiss(false)
                                .show();
                    }
                }
            }, 500);
        }
    }

    /**
     * Checks the brands in a fixed order and returns the code of the first match, 1 through 9, or
     * 0 when none matches; only the Smartisan check needs a Context.
     */
    private int getSysModel() {
        int sysModel = 0;
        if(DeviceUtils.isCoolpadBrand()) {
            sysModel = 1;
        } else if(DeviceUtils.isHuaweiBrand()) {
            sysModel = 2;
        } else if(DeviceUtils.isLenovoBrand()) {
            sysModel = 3;
        } else if(DeviceUtils.isMeizuBrand()) {
            sysModel = 4;
        } else if(DeviceUtils.isOppoBrand()) {
            sysModel = 5;
        } else if(DeviceUtils.isSamsungBrand()) {
            sysModel = 6;
        } else if(DeviceUtils.isSmartisanBrand(getContext())) {
            sysModel = 7;
        } else if(DeviceUtils.isVivoBrand()) {
            sysModel = 8;
        } else if(DeviceUtils.isXiaomiBrand()) {
            sysModel = 9;
        }
        return sysModel;
    }
}
