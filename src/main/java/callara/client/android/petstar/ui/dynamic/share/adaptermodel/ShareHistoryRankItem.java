/*
 * Adapter item for one day of the history rank list, showing the date and up to three dynamics
 * from a HistoryRankBean. Each dynamic appears as a square image with its like count and a video
 * flag. onBindViews looks up the views once, and onUpdateViews fills them for the current model.
 * One shared click listener turns taps on the more view or a slot into onClickMore or
 * onClickContent with the slot's index.
 */
package callara.client.android.petstar.ui.dynamic.share.adaptermodel;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.http.bean.HistoryRankBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * Subclasses supply the two abstract callbacks. The public view fields are set by onBindViews and
 * read by onUpdateViews and the click listener, so onBindViews must run first.
 */
abstract public class ShareHistoryRankItem extends AdapterItem<HistoryRankBean> {
    public TextView more;
    public FrescoImageView icon1;
    public FrescoImageView icon2;
    public FrescoImageView icon3;
    public TextView number1;
    public TextView number2;
    public TextView number3;
    public ImageView video_flag1;
    public ImageView video_flag2;
    public ImageView video_flag3;
    public TextView time;
    public RelativeLayout rl_layout1;
    public RelativeLayout rl_layout2;
    public RelativeLayout rl_layout3;

    @Override
    public int getLayoutResId() {
        return R.layout.square_history_rank_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon1 = view.findViewById(R.id.icon1);
        icon2 = view.findViewById(R.id.icon2);
        icon3 = view.findViewById(R.id.icon3);
        number1 = view.findViewById(R.id.number1);
        number2 = view.findViewById(R.id.number2);
        number3 = view.findViewById(R.id.number3);
        video_flag1 = view.findViewById(R.id.video_flag1);
        video_flag2 = view.findViewById(R.id.video_flag2);
        video_flag3 = view.findViewById(R.id.video_flag3);
        time = view.findViewById(R.id.time);
        more = view.findViewById(R.id.more);
        rl_layout1 = view.findViewById(R.id.rl_layout1);
        rl_layout2 = view.findViewById(R.id.rl_layout2);
        rl_layout3 = view.findViewById(R.id.rl_layout3);
    }

    /**
     * Whole-row clicks and long clicks do nothing here; only the more view and the three slots
     * respond, through mOnClickListener.
     */
    @Override
    public void onClickItem(HistoryRankBean model, int position) {

    }

    @Override
    public void onLongClickItem(HistoryRankBean model, int position) {

    }

    @Override
    public void onUpdateViews(HistoryRankBean model, int position) {
        super.onUpdateViews(model, position);
        List<DynamicBean> shareBeanList = model.dynamics;

        DynamicBean bean1 = null;
        DynamicBean bean2 = null;
        DynamicBean bean3 = null;
        // Only the first three dynamics are used, in list order. With two dynamics, bean3 stays
        // null and the third slot is hidden.
        if (shareBeanList.size() > 0) {
            bean1 = shareBeanList.get(0);
        }
        if (shareBeanList.size() > 1) {
            bean2 = shareBeanList.get(1);
        }
        if (shareBeanList.size() > 2) {
            bean3 = shareBeanList.get(2);
        }
        time.setText(PetTimeUtils.timeFormatSquareRank(model.date));
        more.setOnClickListener(mOnClickListener);
        if(bean1 != null){
            setVideoFlag(icon1, video_flag1, bean1);
            rl_layout1.setOnClickListener(mOnClickListener);
            number1.setText(String.valueOf(bean1.getLikeCount()));
            rl_layout1.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
            rl_layout1.setVisibility(View.INVISIBLE);
        }
        if(bean2 != null){
            setVideoFlag(icon2, video_flag2, bean2);
            rl_layout2.setOnClickListener(mOnClickListener);
            number2.setText(String.valueOf(bean2.getLikeCount()));
            rl_layout2.setVisibility(View.VISIBLE);
        }else{
            rl_layout2.setVisibility(View.INVISIBLE);
        }
        if(bean3 != null){
            setVideoFlag(icon3, video_flag3, bean3);
            rl_layout3.setOnClickListener(mOnClickListener);
            number3.setText(String.valueOf(bean3.getLikeCount()));
            rl_layout3.setVisibility(View.VISIBLE);
        }else{
            rl_layout3.setVisibility(View.INVISIBLE);
        }
    }

    private void setVideoFlag(FrescoImageView iconView, View flagView, DynamicBean shareBean) {
        // The flag shows only when the dynamic is a video and also has an image. The thumbnail is
        // forced to a square aspect ratio before its URI is set.
        flagView.setVisibility(shareBean.isVideo() && shareBean.hasImage() ? View.VISIBLE : View.GONE);
        iconView.setAspectRatio(1.f);
        iconView.setImageURI(UriUtils.parseUri(shareBean.getImageUrl()));
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Matches the clicked view by identity. Slots 1 to 3 map to indexes 0 to 2, the same
            // positions in the dynamics list that filled them. model is read when the tap happens,
            // not when the listener was created.
            if (v == more) {
                onClickMore(model);
            } else if (v == rl_layout1) {
                onClickContent(model, 0);
            } else if (v == rl_layout2) {
                onClickContent(model, 1);
            } else if (v == rl_layout3) {
                onClickContent(model, 2);
            }
        }
    };

    public abstract void onClickMore(HistoryRankBean model);

    public abstract void onClickContent(HistoryRankBean model, int index);

}
