/*
 * Shows the shop site in a WebView whose client takes over the links the WebView asks about.
 * App-scheme links go to the command handlers, and other links open in a separate web screen, so
 * taps on the shop page don't navigate this WebView. The start address is read from
 * BaseApplication.HOST_SHOP when the view is created and passed through
 * WebUrlConfig.addCommonParams; when it is empty, nothing loads. The back button appears only when
 * newInstance got true, and the WebView is destroyed on release.
 */
package callara.client.android.petstar.ui.mall;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The coin mall: the shop site's home page (HOST_SHOP from the login answer). App links
 * (youchong://) run as app commands, other pages open in the in-app web screen. As its own screen
 * (MallActivity) it shows a back button.
 */
public class MallFragment extends PetstarFragment {

    private static final String ARG_SHOW_BACK = "showBack";
    /**
     * Compared with startsWith, so the match is case-sensitive.
     */
    private static final String APP_SCHEME = "youchong://";

    private WebView mWebView;

    public static MallFragment newInstance(boolean showBack) {
        MallFragment fragment = new MallFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_BACK, showBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Missing arguments mean no back button.
        boolean showBack = getArguments() != null && getArguments().getBoolean(ARG_SHOW_BACK, false);
        View back = view.findViewById(R.id.mall_back);
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (getActivity() != null) {
                    // Finishes the host activity itself rather than popping a fragment.
                    getActivity().finish();
                }
            }
        });
        mWebView = (WebView) view.findViewById(R.id.mall_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // With no activity attached or no url, false lets the WebView load the url itself.
                if (getActivity() == null || url == null) {
                    return false;
                }
                if (url.startsWith(APP_SCHEME)) {
                    new DraviDorCommandHandlers(getActivity()).executeCommand(url);
                } else {
                    PublicWebViewActivity.launch(getActivity(), url, "");
                }
                // Returning true keeps the WebView from loading the url that was handed off.
                return true;
            }
        });
        loadMall();
    }

    private void loadMall() {
        // HOST_SHOP is read only here, so a value set later takes effect only when the view is
        // created again.
        if (!TextUtils.isEmpty(BaseApplication.HOST_SHOP)) {
            mWebView.loadUrl(WebUrlConfig.addCommonParams(BaseApplication.HOST_SHOP));
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Destroys the WebView and drops the reference; the null check means a second release does
        // not touch a destroyed view.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
