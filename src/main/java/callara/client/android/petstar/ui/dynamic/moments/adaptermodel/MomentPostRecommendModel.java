/*
 * Shows up to three recommended posts in fixed slots, each with text and a thumbnail, and reports
 * a tapped post through the abstract onClickItem. The holder looks up each slot's container, text
 * view and image view through parallel id arrays, and bind walks those slots by index against the
 * list. Slots past the end of the list are hidden and lose their listener, while a null or empty
 * list leaves every slot untouched, still showing what an earlier bind set.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.LinkedList;

public abstract class MomentPostRecommendModel extends YCEpoxyModelWithHolder<MomentPostRecommendModel.RecommendHolder>
        implements IYCModel<LinkedList<MomentPostBean>> {
    private LinkedList<MomentPostBean> recommendList;

    public MomentPostRecommendModel(LinkedList<MomentPostBean> recommendList) {
        this.recommendList = recommendList;
    }

    @Override
    protected RecommendHolder createNewHolder() {
        return new RecommendHolder();
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moments_detail_recommend_post_item;
    }

    @Override
    public void bind(RecommendHolder holder) {
        super.bind(holder);
        if (recommendList != null && !recommendList.isEmpty()) {
            // The slot index is also the list index, so slot i shows recommendList.get(i): a list
            // of five fills slots 0 to 2, and a list of two fills slots 0 and 1 and hides slot 2.
            for (int i = 0; i < holder.mLayouts.length; i++) {
                if (i <= 2) {//只显示前三条数据
                    if (i < recommendList.size()) {
                        holder.mLayouts[i].setVisibility(View.VISIBLE);
                        final MomentPostBean momentPostBean = recommendList.get(i);
                        // A null entry still makes its slot visible but changes neither its text
                        // nor its listener, so both keep their earlier values.
                        if (momentPostBean != null) {
                            if (momentPostBean.topics != null && !momentPostBean.topics.isEmpty()) {
                                // Topic titles are joined with no separator and placed before the
                                // content: topics "A" and "B" with content "hi" give "ABhi".
                                String topicStr = "";
                                for (TopicBean topicLinkBean : momentPostBean.topics) {
                                    topicStr = topicStr + topicLinkBean.title;
                                }
                                holder.mContents[i].setText(topicStr + momentPostBean.content);
                            } else {
                                holder.mContents[i]
                                        .setText(momentPostBean.content);
                            }

                            // Reads the first image of each post, if it has one; a post with no
                            // image keeps the icon the slot showed before. It loads the
                            // small-thumbnail URL variant.
                            if (momentPostBean.getImages() != null && !momentPostBean.getImages().isEmpty()) {
                                holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(momentPostBean.getImages().get(0).image)));
                            }
                            holder.mLayouts[i].setOnClickListener(new OnNotFastClickListener() {
                                @Override
                                public void onSafeClickNotFast(View view) {
                                    onClickItem(momentPostBean);
                                }
                            });
                        }
                    } else {
                        // Clearing the listener stops a hidden slot from reporting a post it
                        // showed earlier.
                        holder.mLayouts[i].setVisibility(View.GONE);
                        holder.mLayouts[i].setOnClickListener(null);
                    }
                }
            }
        }
    }

    @Override
    public LinkedList<MomentPostBean> getData() {
        return recommendList;
    }

    /**
     * Only the list reference changes; the slots reflect it at the next bind.
     */
    public void setup(LinkedList<MomentPostBean> recommendList) {
        this.recommendList = recommendList;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    public abstract void onClickItem(MomentPostBean bean);

    /**
     * The three id arrays are parallel: index i in each one names slot i's icon, text and
     * container, and bind indexes all three view arrays with the same i.
     */
    class RecommendHolder extends YCEpoxyHolder {

        private View[] mLayouts = new View[3];
        private TextView[] mContents = new TextView[3];
        private FrescoImageView[] mIcons = new FrescoImageView[3];
        private int[] mIconIds = new int[]{R.id.icon1, R.id.icon2, R.id.icon3};
        private int[] mContentIds = new int[]{R.id.content1, R.id.content2, R.id.content3};
        private int[] mLayoutIds = new int[]{R.id.item_layout_1, R.id.item_layout_2, R.id.item_layout_3};//3条数据


        @Override
        protected void bindView(View view) {
            super.bindView(view);

           // Each loop fills one view array from its matching id array in the same order, so all
           // of slot i's views come from the i-th ids.
           int i = 0;
            for (i = 0; i < mIconIds.length; i++) {
                mIcons[i] = (FrescoImageView) view.findViewById(mIconIds[i]);
            }
            for (i = 0; i < mContentIds.length; i++) {
                mContents[i] = (TextView) view.findViewById(mContentIds[i]);
            }
            for (i = 0; i < mLayoutIds.length; i++) {
                mLayouts[i] = view.findViewById(mLayoutIds[i]);
            }
        }
    }

}
