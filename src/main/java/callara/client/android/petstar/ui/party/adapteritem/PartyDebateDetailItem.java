/*
 * Renders the header of a two-sided debate page: title, HTML body, banner ads, the two options
 * with their vote split, and an ended label. Subclasses supply the hosting activity, the current
 * PartyDetailBean and the vote action. onBindViews finds the views, onSetViews configures them
 * once and wires the vote listener, and onUpdateViews redraws from getPartyDetailBean on each
 * call. The first two entries of the bean's items list are the two sides, placed left or right by
 * itemType 1 or 2. The HTML body is loaded into the web view at most once per instance.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.party.view.DebateItemView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;

import dravidor.client.android.webview.YCWebView;

/**
 * 群辩头部
 */
public abstract class PartyDebateDetailItem extends WithLoadingViewHeadItem {

    private TextView mPartyTitleView;
    private YCWebView mPartyContentView;
    private DebateItemView mDebateItemView;
    private TextView mDebateContent1View;
    private TextView mDebateContent2View;
    private TextView mPartyStatusView;
    private AdsView mAdsView;

    /**
     * Set after the first non-empty body is loaded, so later updates never reload the web view
     * even if the body changes.
     */
    private boolean isLoadedContent; //只显示内容一次

    public PartyDebateDetailItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    /**
     * Activity used to open ad targets.
     */
    public abstract Activity getCurrentActivity();

    /**
     * Read afresh on every update and every vote; when it is null, nothing is drawn and no vote is
     * sent.
     */
    public abstract PartyDetailBean getPartyDetailBean();

    /**
     * Receives the chosen option and its index in items (0 or 1), but only when a vote is allowed.
     */
    public abstract void onClickItem(PartyDetailItemBean model, int position);

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_debate_detail_head_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);

        mAdsView = view.findViewById(R.id.ad_view);
        mDebateContent1View = view.findViewById(R.id.debateContent1);
        mDebateContent2View = view.findViewById(R.id.debateContent2);
        mPartyTitleView = view.findViewById(R.id.title);
        mPartyContentView = view.findViewById(R.id.content);
        mDebateItemView = view.findViewById(R.id.debate_item_view);
        mPartyStatusView = view.findViewById(R.id.status);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        getLoadingView().setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));

        // The web view only displays the body HTML; script and file access are turned off.
        mPartyContentView.getWebViewSettings().setJavaScriptEnabled(false);
        mPartyContentView.getWebViewSettings().setAllowFileAccess(false);
        //取消文本webview领取焦点，无法点击
        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);
        mPartyContentView.setClickable(false);

        mDebateItemView.setOnSupportListener(new DebateItemView.OnSupportListener() {
            @Override
            public void onSupport(boolean isSupport) {
                PartyDetailBean partyDetailBean = getPartyDetailBean();
                // Needs at least two options; each side votes for the item shown on it (itemType 1
                // on the left, 2 on the right), whatever its place in the list.
                if (partyDetailBean == null || partyDetailBean.items == null || partyDetailBean.items.size() <= 1) {
                    return;
                }

                PartyDetailItemBean itemBean1 = partyDetailBean.items.get(0);
                PartyDetailItemBean itemBean2 = partyDetailBean.items.get(1);

                // Checks run in order: ended party first, then an existing vote (supported is
                // positive once voted), and only then is a vote sent.
                if (partyDetailBean.isPartyEnd()) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                } else if (partyDetailBean.supported > 0) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_supported));
                } else {
                    // Trace: if items[1] has itemType 1 and isSupport is true, then true != true
                    // is false, so items[1] gets the vote. If items[1] has itemType 2, the same
                    // tap gives true != false and votes for items[0].
                    if (isSupport != (itemBean2 != null && itemBean2.itemType == 1)) {
                        onClickItem(itemBean1, 0);
                    } else {
                        onClickItem(itemBean2, 1);
                    }
                }
            }
        });
    }

    /**
     * Builds the title as #title#, with grey hash marks around black text.
     */
    private void setPartyTitle(TextView textView, String title) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        replySpanBuild.append(new SpecialTextUnit("#", Color.parseColor("#999999")));
        replySpanBuild.append(new SpecialTextUnit(title, Color.parseColor("#000000")));
        replySpanBuild.append(new SpecialTextUnit("#", Color.parseColor("#999999")));
        textView.setText(replySpanBuild.build());
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        PartyDetailBean partyDetailBean = getPartyDetailBean();
        if (partyDetailBean != null) {
            if (!isLoadedContent && !StringUtils.isEmpty(partyDetailBean.body)) {
                isLoadedContent = true; //只显示内容一次
                // Empty base URL; the body is treated as UTF-8 HTML.
                mPartyContentView.loadDataWithBaseURL("", partyDetailBean.body, "text/html", "UTF-8", "");
            }

            // Banners are rebound on every update. openType 1 opens the URL in the in-app web
            // page, 2 runs it through the command handler, and 3 launches it externally; any other
            // value ignores the tap.
            mAdsView.bindData(partyDetailBean.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean ad) {
                    if (ad.openType == 1) {
                        PublicWebViewActivity.launch(getCurrentActivity(), ad.redirectUrl, ad.content);
                    } else if (ad.openType == 2) {
                        new DraviDorCommandHandlers(getCurrentActivity()).executeCommand(ad.redirectUrl);
                    } else if (ad.openType == 3) {
                        PublicWebViewActivity.launchExternal(getCurrentActivity(), ad.redirectUrl);
                    }
                }
            });

            setPartyTitle(mPartyTitleView, partyDetailBean.title);

            // Needs two items. If either of the first two is null, nothing in this block runs, and
            // the earlier text and colours stay as they were.
            if (partyDetailBean.items != null && partyDetailBean.items.size() > 1) {
                PartyDetailItemBean itemBean1 = partyDetailBean.items.get(0);
                PartyDetailItemBean itemBean2 = partyDetailBean.items.get(1);
                if (itemBean1 != null && itemBean2 != null) {
                    String content1 = "", content2 = "";
                    float percent1 = 0f, percent2 = 0f;
                    // The side comes from itemType: 1 fills the left text and count, 2 fills the
                    // right. If both items share a type, the second one wins and the other side
                    // stays empty with a count of 0.
                    if (itemBean1.itemType == 1) {
                        content1 = itemBean1.content;
                        percent1 = itemBean1.count;
                    } else if (itemBean1.itemType == 2) {
                        content2 = itemBean1.content;
                        percent2 = itemBean1.count;
                    }
                    if (itemBean2.itemType == 1) {
                        content1 = itemBean2.content;
                        percent1 = itemBean2.count;
                    } else if (itemBean2.itemType == 2) {
                        content2 = itemBean2.content;
                        percent2 = itemBean2.count;
                    }
                    mDebateContent1View.setText(content1);
                    mDebateContent2View.setText(content2);

                    //设置字体颜色
                    if (partyDetailBean.supported != 0) {//已经点赞
                        if (partyDetailBean.supported == itemBean1.id) {//左边为选择
                            setDefaultColor(mDebateContent1View);
                            setNoChoiceColor(mDebateContent2View);
                        } else if (partyDetailBean.supported == itemBean2.id) {//右边选择
                            setDefaultColor(mDebateContent2View);
                            setNoChoiceColor(mDebateContent1View);
                        } else {//错误
                            setDefaultColor(mDebateContent1View);
                            setDefaultColor(mDebateContent2View);
                        }
                    } else {//未点赞
                        setDefaultColor(mDebateContent1View);
                        setDefaultColor(mDebateContent2View);
                    }

                    // The split is shown only after the party has ended or the user has voted. For
                    // example, a left count of 30 and a right count of 10 give 30 / 40 = 0.75 for
                    // the left bar. The last argument is true when the vote went to items[0].
                    if (partyDetailBean.isPartyEnd() || partyDetailBean.supported > 0) {
                        float percent = percent1 / (percent1 + percent2);
                        mDebateItemView.setLeftProgress(percent, partyDetailBean.supported > 0, itemBean1.id == partyDetailBean.supported);
                    } else {
                        mDebateItemView.noProgress();
                    }
                    // The drawable state depends only on whether the party has ended.
                    mDebateItemView.setDarwable(partyDetailBean.isPartyEnd());
                }
            }


            // The status label is visible only for ended parties.
            if (partyDetailBean.isPartyEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Exposes the body web view to the host.
     */
    public YCWebView getWebView() {
        return mPartyContentView;
    }

    /**
     * 设置默认颜色
     */
    private void setDefaultColor(TextView tv) {
        // Used for the chosen side, and for both sides when there is no vote or the vote matches
        // neither id.
        tv.setTextColor(Color.parseColor("#666666"));
    }

    /**
     * 设置灰色
     */
    private void setNoChoiceColor(TextView tv) {
        // Lighter grey for the side that was not chosen.
        tv.setTextColor(Color.parseColor("#999999"));
    }


}
