/*
 * Epoxy header for a circle detail page. From a MomentDetailBean it fills the circle icon and
 * name, a join button or arrow, and the member and post counts, then shows or hides a banner
 * carousel, a top-post list and a horizontal tag strip. The top posts and whether members see the
 * join button come from abstract methods, and every tap or touch goes back through abstract
 * callbacks, so a subclass supplies both data and actions. setup() swaps the bean or the tag to
 * select, and bind() applies the change.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.view.MomentPostHorizonTagView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MomentDetailHeadModel extends YCEpoxyModelWithHolder<MomentDetailHeadModel.MomentDetailHolder> {

    /**
     * When null, bind() touches no view, so a reused holder keeps whatever it showed before.
     */
    private MomentDetailBean momentDetailBean;

    //不大于0代表不需要选中任何一项
    private int tagId;


    /**
     * Stores the bean and the tag to select; no view is touched until bind().
     */
    public MomentDetailHeadModel(MomentDetailBean detailBean, int tagId) {
        this.tagId = tagId;
        momentDetailBean = detailBean;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected MomentDetailHolder createNewHolder() {
        return new MomentDetailHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moments_detail_item;
    }

    /**
     * Changes only the tag to select. The strip shows it only after the next bind().
     */
    public void setup(int tagId) {
        this.tagId = tagId;
    }

    public void setup(MomentDetailBean detailBean, int tagId) {
        this.tagId = tagId;
        momentDetailBean = detailBean;
    }

    @Override
    public void bind(MomentDetailHolder holder) {
        super.bind(holder);
        if (momentDetailBean != null) {

            // Without a circle, the icon and name are left as they were.
            if (momentDetailBean.circle != null) {
                holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentDetailBean.circle.icon)));
                holder.name.setText(momentDetailBean.circle.circleName);
            }
            // Members get either a grey join-state button or the arrow, chosen by isShowJoinBtn().
            // Non-members always get the join button with the add-friend icon, and the arrow is
            // hidden.
            if (momentDetailBean.isJoin()) {
                if (isShowJoinBtn()) {
                    holder.joinBtn.setTextGrey(PetStringUtil.getString(R.string.pet_text_346), R.drawable.corners_stroke_gray_transparent_bg_small_1);
                    holder.joinBtn.setVisibility(View.VISIBLE);
                    holder.arrowBtn.setVisibility(View.GONE);
                } else {
                    holder.arrowBtn.setVisibility(View.VISIBLE);
                    holder.joinBtn.setVisibility(View.GONE);
                }
            } else {
                holder.joinBtn.setVisibility(View.VISIBLE); //加入按钮
                holder.joinBtn.setText(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300),
                        R.color.vi, R.drawable.corners_stroke_gray_transparent_bg_small_1);
                holder.arrowBtn.setVisibility(View.GONE);
            }
            // Each count is inserted into its localized pattern with String.format on every bind.
            holder.memberNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_membernum), momentDetailBean.memberCount));
            holder.postNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_postnum), momentDetailBean.postCount));

            // The carousel and its separator line appear or vanish together. Each banner tap logs
            // an analytics event before calling onClickAdView().
            if (momentDetailBean.banners != null && !momentDetailBean.banners.isEmpty()) {
                holder.mAdsView.setVisibility(View.VISIBLE);
                holder.bannerLineview.setVisibility(View.VISIBLE);
                holder.mAdsView.bindData(momentDetailBean.banners, new AdsView.OnAdsViewClickListener() {
                    @Override
                    public void onClick(AdBean adBean) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENT_DETAIL_CLICK_BANNER);
                        onClickAdView(adBean);
                    }
                });
            } else {
                holder.mAdsView.setVisibility(View.GONE);
                holder.bannerLineview.setVisibility(View.GONE);
            }

            // Top posts come from the subclass, not from the bean. Each bind builds a new adapter,
            // and only MomentPostBean items reach onClickTopPost().
            List<MomentPostBean> topPostList = getTopMomentsPost();
            if (topPostList != null && !topPostList.isEmpty()) {
                holder.topPostListView.setVisibility(View.VISIBLE);
                holder.topLineview.setVisibility(View.VISIBLE);
                TopHelpsListViewAdapter topAdapter = new TopHelpsListViewAdapter(topPostList);
                holder.topPostListView.setAdapter(topAdapter);
                holder.topPostListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object item, View v, int position) {
                        if (item != null && item instanceof MomentPostBean) {
                            onClickTopPost((MomentPostBean) item);
                        }
                    }
                });
            } else {
                holder.topPostListView.setVisibility(View.GONE);
                holder.topLineview.setVisibility(View.GONE);
            }

            // The strip gets the bean's tags, then selects tagId only if isIncludeTag() finds it,
            // so an id of 0 or less, or one missing from the list, selects nothing here.
            if (momentDetailBean.tagList != null && !momentDetailBean.tagList.isEmpty()) {
                //标签内容
                holder.mTagView.setVisibility(View.VISIBLE);
                holder.mTagView.setup((momentDetailBean.tagList));

                //如果list数据中包含这个tagId的item,默认选中
                if (isIncludeTag()) {
                    holder.mTagView.choiceItem(tagId);
                }
                holder.mTagView.setOnClickTagListener(new MomentPostHorizonTagView.OnClickTagListener() {

                    @Override
                    public void onClickItem(int position, TagBean tagBean) {
                        onClickSwitchTag(position, tagBean);
                    }

                    @Override
                    public void onUpdateDate() {

                    }

                    @Override
                    public void onTouchView(boolean isTouch) {
                        // The strip's touch state is passed as is to setRefreshViewPullEnable().
                        setRefreshViewPullEnable(isTouch);
                    }
                });
            } else {
                holder.mTagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scans tagList for tagId, stopping at the first match. A tagId of 0 or less returns false
     * without scanning. For example, tagId 7 with tags 3, 7, 9 returns true at the second tag.
     * bind() calls it only when tagList is non-null and non-empty.
     */
    private boolean isIncludeTag() {
        boolean result = false;
        if (tagId > 0) {
            for (TagBean tagBean : momentDetailBean.tagList) {
                if (tagBean.tagId == tagId) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    public abstract void onClickJoinButton();

    public abstract boolean isShowJoinBtn();

    public abstract void onClickAdView(AdBean add);

    public abstract void onClickTopLayout();

    public abstract void onClickTopPost(MomentPostBean postBean);

    public abstract void onClickSwitchTag(int position, TagBean tagBean);

    public abstract List<MomentPostBean> getTopMomentsPost();

    public abstract void setRefreshViewPullEnable(boolean isEnable);

    /**
     * Looks up the header views once and wires the two fixed tap targets to the outer model's
     * abstract callbacks.
     */
    public class MomentDetailHolder extends YCEpoxyHolder {

        public View topLayout;
        private FrescoImageView icon;
        private TextView name;
        private CornersTextView joinBtn; //加入按钮
        private TextView arrowBtn;//箭头

        private TextView memberNum;
        private TextView postNum;

        private AdsView mAdsView;
        private View bannerLineview;

        private View topLineview;
        private SimpleListView topPostListView;

        private MomentPostHorizonTagView mTagView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            topLayout = itemView.findViewById(R.id.top_layout);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            joinBtn = (CornersTextView) itemView.findViewById(R.id.join_btn);
            arrowBtn = (TextView) itemView.findViewById(R.id.arrow_icon);

            memberNum = (TextView) itemView.findViewById(R.id.member_num);
            postNum = (TextView) itemView.findViewById(R.id.post_num);
            mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);

            bannerLineview = itemView.findViewById(R.id.banner_lineview);

            topLineview = itemView.findViewById(R.id.top_lineview);
            topPostListView = (SimpleListView) itemView.findViewById(R.id.simple_list_view);
            // The divider between top-post rows is set once here, not on every bind.
            topPostListView.setDividerView(R.layout.simple_layout_divider_line_e7e7e7);

            mTagView = (MomentPostHorizonTagView) itemView.findViewById(R.id.horizontal_list);

            topLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickTopLayout();
                }
            });

            joinBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The join callback runs only when InterceptUtils.interceptVistor() returns
                    // false.
                    if (!InterceptUtils.interceptVistor()) {
                        onClickJoinButton();
                    }
                }
            });
        }
    }

    /**
     * Adapter for the top-post list; each row shows one post's text up to its first line break.
     */
    private class TopHelpsListViewAdapter extends CommonAdapter<MomentPostBean> {

        protected TopHelpsListViewAdapter(List<MomentPostBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<MomentPostBean> onCreateItem(int itemViewType) {
            return new AdapterItem<MomentPostBean>() {
                private TextView title;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_detail_head_top_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    title = (TextView) root.findViewById(R.id.title);
                    // Caps the title width at the screen width minus 60 dp, e.g. 1080 px minus 180
                    // px on a 3x-density screen gives 900 px.
                    title.setMaxWidth((ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 60)));
                }

                @Override
                public void onUpdateViews(MomentPostBean momentsBean, int position) {
                    super.onUpdateViews(momentsBean, position);
                    // Only the text before the first newline is shown, so "Lost cat\nseen near
                    // park" displays "Lost cat".
                    if (momentsBean.content.contains("\n")) {
                        String subStr = momentsBean.content.substring(0, momentsBean.content.indexOf("\n"));

                        title.setText(subStr);
                    } else {
                        title.setText(momentsBean.content);
                    }
                }

                // Left empty; taps reach onClickTopPost() through the item listener that bind()
                // sets on the list.
                @Override
                public void onClickItem(MomentPostBean momentsBean, int position) {
                }

                @Override
                public void onLongClickItem(MomentPostBean momentsBean, int position) {
                }
            };
        }
    }
}
