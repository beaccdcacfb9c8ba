/*
 * Shows the authentication-condition web page under a fixed title, with a bottom button that opens
 * the application screen. When the base web view asks it to load, the activity registers one
 * DraviDorCommandHandlers for this activity and loads the URL from WebUrlConfig.
 * onGetCommandHandlers hands the base class that same list.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.person.me.AuthConditionActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.webview.IWebView;

public class AuthConditionWebViewActivity extends WebViewActivity {

    /**
     * Shared with the base class through onGetCommandHandlers. It is empty until onLoadWebView
     * adds a handler.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    /**
     * A null activity starts nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AuthConditionWebViewActivity.class));
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_authcondition_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1404));
    }

    @Override
    public void onInitView() {
        // The bottom view opens AuthConditionActivity and records a statistics event on each tap,
        // with rapid repeat taps filtered out by the listener.
        TextView mAuthConditionView = (TextView) findViewById(R.id.bottom_view);
        mAuthConditionView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AuthConditionActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.AUTHENTICATION_APPLY_FOR);
            }
        });
    }

    @Override
    public void onLoadWebView(IWebView webview, LoadingView loadingView) {
        // Each call appends another handler to the list. The handler is added before loadUrl, so
        // it is already in the list when the page load starts.
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        loadUrl(WebUrlConfig.getAuthconditionUrl());
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }
}
