/*
 * Renders the first activity of a party list entry as a two-sided debate card and forwards taps to
 * subclass callbacks. onUpdateViews hands the entry's activities list to bindData. bindData reads
 * only element 0, writes the title between gray '#' marks and wires the card-wide click. It then
 * calls setDabateItemView to fill both sides, their colors, the progress bar and the vote handler.
 * The views cached by onBindViews must be bound before any update, because every later step writes
 * to them.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.view.DebateItemView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * Subclasses supply the two abstract callbacks; the inherited whole-item click and long-click
 * hooks are left empty here.
 */
public abstract class PartyDebateItem extends AdapterItem<PartyListBean> {

    /**
     * Whole card view; it receives the root click listener in bindData.
     */
    private View rootView;
    private TextView mTitle;
    private TextView mLeftContent;
    private TextView mRightContent;
    private DebateItemView mDebateItemView;

    @Override
    public int getLayoutResId() {
        return R.layout.party_dabate_card_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        rootView = itemView;
        mTitle = itemView.findViewById(R.id.title);
        mLeftContent = itemView.findViewById(R.id.debateContent1);
        mRightContent = itemView.findViewById(R.id.debateContent2);
        mDebateItemView = itemView.findViewById(R.id.debate_item_view);
    }

    @Override
    public void onUpdateViews(final PartyListBean model, int position) {
        super.onUpdateViews(model,position);
        // Only the activities list of the entry is used by this card.
        bindData(model.activities,position);

    }

    public void bindData(List<PartyMainDetailBean> data,int position){
        // On a null or empty list, or a missing first bean or target, nothing is written, so the
        // card keeps whatever it displayed last.
        if(data == null || data.isEmpty()){
            return;
        }
        final PartyMainDetailBean bean = data.get(0);
        if(bean == null || bean.targetObject == null){
            return;
        }
        final PartyCardCommonBean dabateBean = bean.targetObject;
        setTitle(mTitle,dabateBean.title);
        if (bean != null) {
            // The root tap passes the activity bean, not the inner card bean, to onClickRootView.
            rootView.setOnClickListener(new OnNotFastCommonClickListener() {

                @Override
                public void onClickNotFast(View v) {
                    onClickRootView(bean);
                }
            });
        }
        setDabateItemView(dabateBean,bean);
    }

    /**
     * Needs at least two items; anything after index 1 is ignored. Sides are picked by itemType,
     * not by list order: for items [type 2 "No", count 7] and [type 1 "Yes", count 3], the left
     * shows "Yes" with 3 and the right shows "No" with 7. When both items share a type the second
     * overwrites the first, and a side with no matching item keeps an empty string and a count of
     * 0.
     */
    private void setDabateItemView(final PartyCardCommonBean dabateBean,final PartyMainDetailBean bean){
        if(dabateBean.items == null || dabateBean.items.size() <= 1){
            return;
        }
        String debateContent1 = "";
        String debateContent2 = "";
        float debateNum1 = 0;
        float debateNum2 = 0;
        // 左侧数据 逻辑判断data.itemType等于1显示左侧，等于2显示右侧
        final PartyDetailItemBean itemBean1 = dabateBean.items.get(0);
        if(itemBean1 != null){
            if(itemBean1.itemType == 1){
                debateContent1 = itemBean1.content;
                debateNum1 = itemBean1.count;
            } else if(itemBean1.itemType == 2){
                debateContent2 = itemBean1.content;
                debateNum2 = itemBean1.count;
            }
        }
        // 右侧数据
        final PartyDetailItemBean itemBean2 = dabateBean.items.get(1);
        if(itemBean2 != null){
            if(itemBean2.itemType == 1){
                debateContent1 = itemBean2.content;
                debateNum1 = itemBean2.count;
            } else if(itemBean2.itemType == 2){
                debateContent2 = itemBean2.content;
                debateNum2 = itemBean2.count;
            }
        }
        mLeftContent.setText(debateContent1);
        mRightContent.setText(debateContent2);
        // 设置文字颜色
        if(dabateBean.supported != 0){
            // supported holds the id of the item voted for, with 0 meaning no vote. The chosen
            // side keeps the #666666 color and the other side turns the lighter #999999, while an
            // id matching neither item leaves both sides at the default.
            if(dabateBean.supported == itemBean1.id){
                setDefaultColor(mLeftContent);
                setNoChoiceColor(mRightContent);
            } else if(dabateBean.supported == itemBean2.id){
                setNoChoiceColor(mLeftContent);
                setDefaultColor(mRightContent);
            } else {
                setDefaultColor(mLeftContent);
                setDefaultColor(mRightContent);
            }
        } else {
            setDefaultColor(mLeftContent);
            setDefaultColor(mRightContent);
        }
        // 没有投票的没有进度条，没有数字
        if(dabateBean.isPartyEnd() || dabateBean.supported > 0){
            // The bar gets the left share of the combined count, e.g. 3 left and 7 right give 0.3;
            // the flags passed along say whether a vote exists and whether it went to the first
            // item in the list.
            float progress = debateNum1 / (debateNum1 + debateNum2);
            mDebateItemView.setLeftProgress(progress,dabateBean.supported > 0,dabateBean.supported == itemBean1.id);
        } else {
            mDebateItemView.noProgress();
        }
        // Called on every bind with the ended state, whether or not a bar is shown.
        mDebateItemView.setDarwable(dabateBean.isPartyEnd());
        mDebateItemView.setOnSupportListener(new DebateItemView.OnSupportListener() {
            @Override
            public void onSupport(boolean left) {
                // Taps are refused with a toast once the party has ended or a vote exists.
                // Otherwise the left side reports click index 0 with the item shown on the left, and
                // the right side reports index 1 with the item shown on the right.
                if (dabateBean.isPartyEnd()){
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                } else if(dabateBean.supported > 0){
                    ToastUtils.show(BaseApplication.app,PetStringUtil.getString(R.string.party_supported));
                } else {
                    // With items [type 2, type 1] the second item sits on the left, so a left tap
                    // sends itemBean2 with index 0 and a right tap sends itemBean1 with index 1.
                    boolean secondOnLeft = itemBean2 != null && itemBean2.itemType == 1;
                    if (left) {
                        onClickItem(dabateBean.id, secondOnLeft ? itemBean2 : itemBean1, 0,position);
                    } else {
                        onClickItem(dabateBean.id, secondOnLeft ? itemBean1 : itemBean2, 1,position);
                    }
                }
            }
        });

    }

    private void setDefaultColor(TextView tv){
        tv.setTextColor(Color.parseColor("#666666"));
    }

    private void setNoChoiceColor(TextView tv){
        tv.setTextColor(Color.parseColor("#999999"));
    }

    // 设置头部文字
    private void setTitle(TextView textView, String content) {
        // The title becomes '#' + content + '#', with the marks in 0xff999999 and the content in
        // opaque black.
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        replySpanBuild.append(new SpecialTextUnit("#", 0xff999999));
        replySpanBuild.append(new SpecialTextUnit(content, 0xff000000));
        replySpanBuild.append(new SpecialTextUnit("#", 0xff999999));
        textView.setText(replySpanBuild.build());
    }

    /**
     * Left empty; taps on this card reach subclasses through onClickRootView and onClickItem
     * instead.
     */
    @Override
    public void onLongClickItem(PartyListBean model, int position) {
    }

    @Override
    public void onClickItem(PartyListBean model, int position) {
    }

    /**
     * 点击top
     *
     * @param partyId
     */
    public abstract void onClickItem(long partyId, PartyDetailItemBean bean, int click,int position);

    /**
     * 点击根部
     */
    public abstract void onClickRootView(PartyMainDetailBean bean);


}
