/*
 * Builds the head item of a party detail list, inside the loading view that
 * WithLoadingViewHeadItem provides. On each update it asks the abstract getPartyDetailBean for
 * data, loads the HTML body into a web view once, rebinds the banner ads, shows an ended status
 * when the party is over, and shows the title between grey '#' marks. Ad taps open pages or run
 * commands through the activity from getCurrentActivity. getWebView exposes the content view to
 * callers.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.utils.StringUtils;

import dravidor.client.android.webview.YCWebView;

public abstract class PartyTextDetailItem extends WithLoadingViewHeadItem {

    private AdsView mAdsView;

    private YCWebView mPartyContentView;

    private TextView mPartyStatusView;

    private TextView mTitleView;

    /**
     * Becomes true after the first non-empty body is loaded; later updates skip loading even if
     * the body changes, while an empty body leaves it false so a later update can still load.
     */
    private boolean isLoadedContent;

    public PartyTextDetailItem(Activity context, RecyclerView parent) {
        super(context, parent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_text_detail_head_view;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        mAdsView =  rootView.findViewById(R.id.ad_view);
        mPartyContentView = rootView.findViewById(R.id.summary);
        mPartyStatusView = rootView.findViewById(R.id.status);
        mTitleView = rootView.findViewById(R.id.title);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));

        // The body is shown as static content: no scripts, no file access, and the web view
        // neither takes focus nor handles clicks itself.
        mPartyContentView.getWebViewSettings().setJavaScriptEnabled(false);
        mPartyContentView.getWebViewSettings().setAllowFileAccess(false);
        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);
        mPartyContentView.setClickable(false);
    }

    private void setPartyTitle(TextView textView, String content) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        // The colors are ARGB: '#' marks in grey around black text, so a title "Walk" reads
        // "#Walk#".
        replySpanBuild.append(new SpecialTextUnit("#", 0xff999999));
        replySpanBuild.append(new SpecialTextUnit(content, 0xff000000));
        replySpanBuild.append(new SpecialTextUnit("#", 0xff999999));
        textView.setText(replySpanBuild.build());
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        PartyDetailBean detailBean = getPartyDetailBean();
        if (detailBean != null) {
            if (!isLoadedContent && !StringUtils.isEmpty(detailBean.body)) {
                isLoadedContent = true;
                // The HTML is loaded with empty base and history URLs and UTF-8 encoding.
                mPartyContentView.loadDataWithBaseURL("", detailBean.body, "text/html", "UTF-8", "");
            }

            // Banners are rebound on every update. openType 1 opens redirectUrl in the in-app web
            // page with content passed along, 2 runs redirectUrl as a command, 3 opens it
            // externally, and any other value does nothing.
            mAdsView.bindData(detailBean.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(getCurrentActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        new DraviDorCommandHandlers(getCurrentActivity()).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(getCurrentActivity(), adBean.redirectUrl);
                    }
                }
            });

            // The status view is shown only for an ended party and hidden otherwise, so a reused
            // header never keeps a stale status.
            if (detailBean.isPartyEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }

            setPartyTitle(mTitleView, detailBean.title);
        }
    }

    public YCWebView getWebView() {
        return mPartyContentView;
    }

    /**
     * Called on every onUpdateViews; when it returns null the head views are left as they were.
     */
    public abstract PartyDetailBean getPartyDetailBean();

    public abstract Activity getCurrentActivity();

}
