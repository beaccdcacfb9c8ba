/*
 * Builds the about screen: a title bar whose back control finishes the activity, a fixed version
 * label, and four rows that each act on a click that OnNotFastClickListener lets through. Two rows
 * open PublicWebViewActivity with a URL from WebUrlConfig and a title string. The phone and email
 * rows first check that the device can handle the intent, and show a toast when it cannot. No
 * state is kept between clicks.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;

public class AboutActivity extends PetstarActivity {

    /**
     * Recipient placed in the email intent of the suggestions row; the subject and body are passed
     * as empty strings.
     */
    private static final String EMAIL = "support@petapp.example";
    // 联系客服
    private static final String PHONE_NUM = "02000000000";

    /**
     * Does nothing when activity is null, so callers need not check before launching.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent starter = new Intent(activity, AboutActivity.class);
            activity.startActivity(starter);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initTitleBar and the findViewById calls below, which would
        // otherwise find no views.
        setContentView(R.layout.activity_about);

        initTitleBar();

        // 版本
        RoundLetterView vType= (RoundLetterView) findViewById(R.id.type);
        // The version shown is a fixed string in code, not read from the installed package.
        vType.setTitleText("V 4.4.0");

        // 用户协议
        getUIModule().setViewInertOnClickListener(R.id.agreement, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getUserProtocolUrl(), PetStringUtil.getString(R.string.pet_text_1327));
            }
        });
        // 致电
        getUIModule().setViewInertOnClickListener(R.id.phone, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Devices without telephony get a toast and never build the dial intent.
                if(!Helper.isTelephonyEnabled(getContext())){
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1551));
                    return;
                }

                Intent intent = IntentUtils.dialPhone(PHONE_NUM);
                // Second guard: even with telephony, startActivity would throw if no activity
                // resolves the dial intent, so that case falls back to a toast.
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1054));
                }
            }
        });
        // 征求建议
        getUIModule().setViewInertOnClickListener(R.id.email, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                final Intent intent = IntentUtils.sendEmail(EMAIL, "", "");
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    // Wrapping the intent in a chooser lets the user pick the mail app each time
                    // instead of going straight to a default one.
                    startActivity(Intent.createChooser(intent, PetStringUtil.getString(R.string.pet_text_1049)));
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1196));
                }
            }
        });
        // 关于页面
        getUIModule().setViewInertOnClickListener(R.id.website, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAboutUrl(), PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
    }

    private void initTitleBar() {
        TitleBar mTitleBar= (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_42));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }
}
