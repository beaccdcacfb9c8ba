/*
 * One NewsBean becomes a picture-and-text news row marked as video. The title is colored by read
 * state through SkinManager, and the row shows play count, first image, author, a video icon that
 * is always visible, and top and essence badges. Clicks and long clicks on the row go to
 * onClickItem and onLongClickItem. These are empty here, but the class is concrete, so it can be
 * used as is.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 *  新闻视频
 */
public class NewsVideoTextItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    public FrescoImageView mNewsPic;
    public TextView mTvCount;
    public ImageView imgIconVideo;
    public TextView mTvAuthorName;
    public TextView mTvTop,mTvEssence;
    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_text;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) view.findViewById(R.id.img_pic);
        imgIconVideo = (ImageView) view.findViewById(R.id.img_ic_video);
        mTvAuthorName = (TextView) view.findViewById(R.id.tv_author);
        mTvCount = (TextView) view.findViewById(R.id.tv_count);
        // The author color is taken once, when views are bound. SkinManager looks it up by key,
        // with the resource color passed alongside the key.
        mTvAuthorName.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));

        mTvTop = (TextView) view.findViewById(R.id.tv_top);
        mTvEssence = (TextView) view.findViewById(R.id.tv_essence);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);

        // The title color is set again on every update, both read and unread. A reused row would
        // otherwise keep the previous item's color.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // The play-count view is hidden when the bean has no video. It is shown and filled
        // otherwise.
        if (model.video != null) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.video.videoPlayTimes));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        // An empty or missing image list leaves the picture from a previous bind in place.
        if (model.images != null && !model.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        }
        mTvAuthorName.setText(model.authorName);
        // The video icon is shown for every item bound here, whatever the bean holds.
        imgIconVideo.setVisibility(View.VISIBLE);

        // Both badges are set each time from the bean's isTop and isEssence, so a reused row drops
        // stale badges.
        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
        mTvEssence.setVisibility(model.isEssence() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // False leaves the long press unconsumed, so other long-click handling may still
                // run.
                return false;
            }
        });
    }

    @Override
    public void onClickItem(NewsBean bean, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean bean, int position) {
    }
}
