/*
 * Shows a weekly's detail as a web-view head item whose template, read from the "article/" assets,
 * is filled key by key, with "title" and "body" taken from the stored bean. bindData stores the
 * bean and, once the views exist, ends the loading state, shows the past-weeklies link and fills
 * the page. onUpdateViews repeats this with the stored bean, so data given before the views
 * existed is shown later. Clicks are handed to the abstract handlers.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WebInfoHeadItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Head of a weekly's detail: the weekly's page in a web view (its own page when it has one, else
 * its content in the news template) and a link to the past weeklies.
 */
public abstract class PartyWeekDetailWebViewItem extends WebInfoHeadItem {

    /**
     * The last non-null weekly given to bindData; the key lookups read it.
     */
    private PartyWeekDetailBean mBean;
    private View mPastWeeklyView;

    public PartyWeekDetailWebViewItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_party_week_detail_web;
    }

    @Override
    public int getWebViewId() {
        return R.id.web_view;
    }

    @Override
    protected String getAssetsPath() {
        return "article/";
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mPastWeeklyView = root.findViewById(R.id.past_weekly);
        mPastWeeklyView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickPastWeekly();
            }
        });
    }

    /**
     * Shows the weekly; a null bean keeps what is shown.
     */
    public void bindData(PartyWeekDetailBean bean) {
        if (bean == null) {
            return;
        }
        // Stored before the root check, so onUpdateViews can bind it later.
        mBean = bean;
        if (getRoot() == null) {
            // Bound again by onUpdateViews once the views exist.
            return;
        }
        setLoading(false);
        mPastWeeklyView.setVisibility(View.VISIBLE);
        // Must come after mBean is set, since the key lookups below read it.
        bindData();
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // A bean given before the views existed is shown here.
        if (mBean != null) {
            bindData(mBean);
        }
    }

    @Override
    protected String onBindDataKey(String key) {
        // A missing bean, an unknown key or a null content gives an empty string, while the title
        // is passed as it is.
        if (mBean == null) {
            return "";
        }
        if ("title".equals(key)) {
            return mBean.title;
        }
        if ("body".equals(key)) {
            return !TextUtils.isEmpty(mBean.content) ? mBean.content : "";
        }
        return "";
    }

    @Override
    protected WebImageBean onBindImageKey(String key) {
        // Weekly content carries its pictures inline.
        return null;
    }

    public abstract void onClickWeekUser(UserBean model);

    public abstract void onClickRelativeParty(PartyWeekDetailOtherBean relativeActivity);

    public abstract void onClickPastWeekly();
}
