package callara.client.android.petstar.ui.party.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * Adapter item for a weekly party card that shows up to two activities side by side. Subclasses
 * decide what happens when either half is tapped, through onClickItem(PartyMainDetailBean).
 */
public abstract class PartyWeeklyItem extends AdapterItem<PartyListBean> {
    private LinearLayout leftLayout, rightLayout;
    private FrescoImageView mLeftIcon, mRightIcon;
    /**
     * Kept as fields so the click listeners read the current bean at tap time. A bind with no
     * activities leaves the values from an earlier bind in place.
     */
    private PartyMainDetailBean leftData = null, rightData = null;

    @Override
    public int getLayoutResId(){
        return R.layout.party_weekly_card_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        leftLayout = (LinearLayout)root.findViewById(R.id.left_layout);
        rightLayout = (LinearLayout)root.findViewById(R.id.right_layout);
        mLeftIcon = (FrescoImageView)root.findViewById(R.id.left_icon);
        mRightIcon = (FrescoImageView)root.findViewById(R.id.right_icon);
    }

    @Override
    public void onUpdateViews(PartyListBean item, int position){
        super.onUpdateViews(item, position);
        // Every bind goes through bindData, so a recycled card shows the sides that the new list
        // fills, and its right side is cleared when the list has one entry.
        bindData(item.activities);
    }

    @Override
    public void onLongClickItem(PartyListBean item, int position) {

    }

    @Override
    public void onClickItem(PartyListBean item, int position) {

    }

    /**
     * Called with the left or right activity. The row-level onClickItem above does nothing, so
     * only this overload reacts to taps.
     */
    public abstract void onClickItem(PartyMainDetailBean item);

    public void bindData(List<PartyMainDetailBean> activities){
        // A null or empty list returns at once, leaving whatever the views showed before.
        if (activities == null || activities.isEmpty()) {
            return;
        }

        leftData = activities.get(0);
        if(leftData != null){
            setLeftView();
        }

        // The right half is only filled when a second entry exists. With one entry, the right side
        // is cleared of its previous image and listener.
        if(activities.size() > 1) {
            rightData = activities.get(1);
            if(rightData != null) {
                setRightView();
            }
        } else {
            rightData = null;
            mRightIcon.setImageURI((Uri) null);
            rightLayout.setOnClickListener(null);
        }

    }

    private void setLeftView(){
        PartyCardCommonBean commonBean = leftData.targetObject;
        if (commonBean != null) {
            String avatarUrl = commonBean.icon;
            // Only http(s) icons are rewritten to the WebP width-640 variant. Other URIs, such as
            // local ones, are passed through unchanged.
            if (ResourceUtils.isHttpScheme(avatarUrl)) {
                avatarUrl = ImageDisplayer.getWebPWh640PicUrl(avatarUrl);
            }

            // Width is 1.8 times height; a 360px-wide view is drawn 200px tall.
            mLeftIcon.setAspectRatio(1.8f);
            mLeftIcon.setImageURI(UriUtils.parseUri(avatarUrl));
            leftLayout.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    onClickItem(leftData);
                }
            });
        }
    }

    private void setRightView(){
        PartyCardCommonBean commonBean = rightData.targetObject;
        if (commonBean != null) {
            String avatarUrl = commonBean.icon;
            if (ResourceUtils.isHttpScheme(avatarUrl)) {
                // This side uses getWebPPicUrl, while the left side asks for the width-640
                // variant.
                avatarUrl = ImageDisplayer.getWebPPicUrl(avatarUrl);
            }

            mRightIcon.setAspectRatio(1.8f);
            mRightIcon.setImageURI(UriUtils.parseUri(avatarUrl));
            rightLayout.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    onClickItem(rightData);
                }
            });
        }
    }
}
