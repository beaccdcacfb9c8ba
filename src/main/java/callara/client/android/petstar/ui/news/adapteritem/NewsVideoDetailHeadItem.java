/*
 * A header row for a video detail list. It shows the current video's title, intro and view count,
 * a share bar, and up to three recommended-news slots, with an optional "more" link and a no-data
 * panel. Callers push data and flags in through the setters, which only store them. Nothing
 * reaches the screen until onUpdateViews runs. onBindViews must run before onSetViews and
 * onUpdateViews, because both use the view fields it fills. Slot clicks, the more link and share
 * taps all end in abstract callbacks that a subclass supplies.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.ThirdShareView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;

import java.util.List;

/**
 * Abstract because the three click callbacks have no body here, so every concrete header must
 * decide what "more", share and a recommendation tap do.
 */
public abstract class NewsVideoDetailHeadItem extends AdapterHeadItem {
    public TextView mTitle;
    public TextView mInfo;
    /**
     * mNewsPic, mTvTitle, mTvAuthor, mTvPlayTimes, rootViewArray and lineViews are parallel
     * arrays. Index i in each refers to the same recommendation slot.
     */
    public FrescoImageView[] mNewsPic;
    public View mLayoutRecommend;
    public TextView[] mTvTitle;
    public TextView[] mTvAuthor;
    public TextView[] mTvPlayTimes;
    public View[] rootViewArray;
    public View[] lineViews;
    public View mLayoutNoData;
    public View moreView;
    public TextView mRecommendHeadText;
    public TextView mTvReviewNumber;//浏览次数
    private TextView noDataText;
    /**
     * Compared with each recommendation's newsId to pick the highlight color, so set it before the
     * recommendations are bound.
     */
    public long mPlayNewsId;// 当前正在播放的新闻Id
    private NewsVideoInfoBean mNewsVideoInfoBean;// 视频详情
    private List<NewsBean> mRecommendNewsList;// 推荐新闻
    private ThirdShareView thirdShareView;
    /**
     * These flags take effect only on the next bind, not when they are set.
     */
    private boolean isShowNoDataView = false;
    private boolean isShowMoreView = false;

    public NewsVideoDetailHeadItem(Activity context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video_info;
    }

    @Override
    public void onBindViews(View view) {
        mTitle = (TextView) view.findViewById(R.id.tv_video_title);
        mInfo = (TextView) view.findViewById(R.id.tv_video_intro);
        // 推荐部分
        mLayoutRecommend = view.findViewById(R.id.layout_news_video_recommend);
        // Each array gets exactly three entries, matching the layout's three slots.
        // bindRecommendNewsData relies on every array having the length of rootViewArray.
        mTvTitle = new TextView[3];
        mTvTitle[0] = (TextView) view.findViewById(R.id.tv_news_title);
        mTvTitle[1] = (TextView) view.findViewById(R.id.tv_news_title2);
        mTvTitle[2] = (TextView) view.findViewById(R.id.tv_news_title3);
        mTvReviewNumber = (TextView) view.findViewById(R.id.tv_review_num);
        mTvPlayTimes = new TextView[3];
        mTvPlayTimes[0] = (TextView) view.findViewById(R.id.tv_review_num1);
        mTvPlayTimes[1] = (TextView) view.findViewById(R.id.tv_review_num2);
        mTvPlayTimes[2] = (TextView) view.findViewById(R.id.tv_review_num3);
        mNewsPic = new FrescoImageView[3];
        mNewsPic[0] = (FrescoImageView) view.findViewById(R.id.img_pic);
        mNewsPic[1] = (FrescoImageView) view.findViewById(R.id.img_pic2);
        mNewsPic[2] = (FrescoImageView) view.findViewById(R.id.img_pic3);
        mTvAuthor = new TextView[3];
        mTvAuthor[0] = (TextView) view.findViewById(R.id.tv_author);
        mTvAuthor[1] = (TextView) view.findViewById(R.id.tv_author2);
        mTvAuthor[2] = (TextView) view.findViewById(R.id.tv_author3);
        rootViewArray = new View[3];
        rootViewArray[0] = view.findViewById(R.id.news_item_layout);
        rootViewArray[1] = view.findViewById(R.id.news_item_layout2);
        rootViewArray[2] = view.findViewById(R.id.news_item_layout3);
        mLayoutNoData = view.findViewById(R.id.layout_no_data);
        moreView = view.findViewById(R.id.tv_more);
        mRecommendHeadText = (TextView) view.findViewById(R.id.tv_recommend_title);
        noDataText = (TextView) view.findViewById(R.id.tv_no_data);
        lineViews = new View[3];
        lineViews[0] = view.findViewById(R.id.line_one);
        lineViews[1] = view.findViewById(R.id.line_two);
        lineViews[2] = view.findViewById(R.id.line_three);

        thirdShareView = (ThirdShareView) view.findViewById(R.id.third_share_layout);
        thirdShareView.setIsShowMoreBtn(true);
        // The share bar reports which target was tapped as an int type, which is passed through
        // unchanged to onClickShare.
        thirdShareView.setShareListener(new ThirdShareView.ThirdShareListener() {
            @Override
            public void onItemClick(int type) {
                onClickShare(type);
            }
        });
    }

    @Override
    public void onSetViews() {
        // rootViewArray is only assigned in onBindViews, so this check skips all wiring if the
        // views are not yet bound.
        if (rootViewArray != null) {
            // All three slots and the more link share one listener, which tells them apart by view
            // id.
            rootViewArray[0].setOnClickListener(mOnClickListener);
            rootViewArray[1].setOnClickListener(mOnClickListener);
            rootViewArray[2].setOnClickListener(mOnClickListener);
            moreView.setOnClickListener(mOnClickListener);
            noDataText.setTypeface(Helper.getCustomTypeface(BaseApplication.app));
        }
    }

    @Override
    public void onUpdateViews() {
        // If no video bean has been set, the previous texts stay. The no-data panel is also not
        // refreshed, because that happens only inside bindVideoInfoData.
        if (mNewsVideoInfoBean != null) {
            bindVideoInfoData(mNewsVideoInfoBean);
        }
        // A null or empty list hides the whole recommendation section and skips slot binding
        // entirely.
        if (mRecommendNewsList != null && !mRecommendNewsList.isEmpty()) {
            mLayoutRecommend.setVisibility(View.VISIBLE);
            bindRecommendNewsData(mRecommendNewsList);
        } else {
            mLayoutRecommend.setVisibility(View.GONE);
        }
    }

    private void bindVideoInfoData(NewsVideoInfoBean bean) {
        if (bean != null) {
            if (mTitle != null) {
                mTitle.setText(bean.title);
            }
            if (mInfo != null) {
                // Without a video object, the intro keeps whatever text it had before.
                if (bean.video != null) {
                    mInfo.setText(bean.video.videoContent);
                }
            }
            if (mTvReviewNumber != null) {
                mTvReviewNumber.setText(String.valueOf(bean.reviewNum));
            }
            // This is the only place the no-data flag is applied, so isShowNoDataTip needs a video
            // bean and a later onUpdateViews to show.
            setNoDataViewVisible();
        }
    }

    /**
     * Any view other than the more link is taken to be a slot, and its NewsBean is read from the
     * tag set in bindRecommendNewsData.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.tv_more) {
                onClickMore();// 点击更多
            } else {
                NewsBean newsBean = (NewsBean) v.getTag();
                onClickRecommendNews(newsBean);// 点击某个推荐视频
            }
        }
    };

    public abstract void onClickMore();

    public abstract void onClickShare(int type);

    public abstract void onClickRecommendNews(NewsBean newsBean);

    public void bindRecommendNewsData(List<NewsBean> recommendNewsList) {
        moreView.setVisibility(isShowMoreView ? View.VISIBLE : View.GONE);
        // Only videoType 2 selects the old-videos heading. Any other type, or a missing info or
        // video object, uses the default heading.
        if (null != mNewsVideoInfoBean && null != mNewsVideoInfoBean.video && mNewsVideoInfoBean.video.videoType == 2) {// 老视频
            mRecommendHeadText.setText(BaseApplication.app.getString(R.string.old_videos));
        } else {
            mRecommendHeadText.setText(BaseApplication.app.getString(R.string.pet_text_749));
        }
        // All slots are hidden first and only the bound ones are made visible again, so a shorter
        // list never leaves old content or tags showing.
        for (int i = 0; i < rootViewArray.length; i++) {
            rootViewArray[i].setVisibility(View.GONE);
            lineViews[i].setVisibility(View.GONE);
            rootViewArray[i].setTag(null);
        }
        // Binding stops after index 2 or at the first null entry. For example, a list of five
        // fills slots 0–2, while [a, null, c] fills only slot 0 and leaves c unshown.
        for (int i = 0; i < recommendNewsList.size(); i++) {
            if (i > 2) {
                break;
            }
            NewsBean newsBean = recommendNewsList.get(i);
            if (newsBean == null) {
                break;
            }
            // The entry that is playing now is drawn in the highlight color. The else branch
            // resets the color, because slots are reused across binds.
            if (newsBean.newsId == mPlayNewsId) {
                mTvTitle[i].setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));// 当前播放的视频,高亮
            } else {
                mTvTitle[i].setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));// 其他视频,黑色
            }
            rootViewArray[i].setVisibility(View.VISIBLE);
            lineViews[i].setVisibility(View.VISIBLE);
            mTvTitle[i].setText(newsBean.title);
            mTvAuthor[i].setText(newsBean.authorName);
            // Without a video object, the play count keeps its old text. Likewise, without images
            // the picture keeps its old content, because neither is cleared above.
            if (newsBean.video != null) {
                mTvPlayTimes[i].setText(LanguageUtil.getNewsUnitString(newsBean.video.videoPlayTimes));
            }
            if (newsBean.images != null && !newsBean.images.isEmpty()) {
                mNewsPic[i].setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(newsBean.images.get(0))));
            }
            // The tag is set last. It is what the shared click listener reads to know which bean
            // was tapped.
            rootViewArray[i].setTag(newsBean);
        }
    }

    private void setNoDataViewVisible() {
        if (mLayoutNoData != null) {
            mLayoutNoData.setVisibility(isShowNoDataView ? View.VISIBLE : View.GONE);
        }
    }

    public void setNewsVideoBean(NewsVideoInfoBean newsVideoBean) {
        this.mNewsVideoInfoBean = newsVideoBean;
    }

    public void setRecommendNewsList(List<NewsBean> recommendNewsList) {
        this.mRecommendNewsList = recommendNewsList;
    }

    /**
     * Only stores the flag. The panel changes on the next video-info bind.
     */
    public void isShowNoDataTip(boolean isShow) {
        isShowNoDataView = isShow;
    }

    /**
     * 相关推荐新闻中是否需要显示"查看更多"Item
     */
    public void setIsShowMoreView(boolean isNeedShowMore) {
        // Only stores the flag. bindRecommendNewsData reads it for the more link's visibility.
        isShowMoreView = isNeedShowMore;
    }
}
