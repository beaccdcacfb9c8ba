/*
 * One NewsBean becomes a recommended-video row showing title, author, localized play count and the
 * first image at a 160 WebP size. Click and long-click on the row are routed to onClickItem and
 * onLongClickItem, which are empty here and left for subclasses. The listeners read model and
 * position when the tap happens, so they see the item most recently bound to this row.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * 视频推荐item
 *
 */
public abstract class NewsVideoRecommendItem extends AdapterItem<NewsBean> {
    public TextView mTvTitle;
    public FrescoImageView mNewsPic;
    public TextView mTvWatchTimes;// 播放数量
    private TextView mTvAuthor;
    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video_series;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_news_title);
        mTvWatchTimes = (TextView) view.findViewById(R.id.tv_review_num);
        mNewsPic = (FrescoImageView) view.findViewById(R.id.img_pic);
        mTvAuthor = (TextView) view.findViewById(R.id.tv_author);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        mTvAuthor.setText(model.authorName);
        // With no video object, or no images, the play count or picture keeps whatever an earlier
        // bind left in this reused row.
        if (model.video != null) {
            mTvWatchTimes.setText(LanguageUtil.getNewsUnitString(model.video.videoPlayTimes));
        }
        if (model.images != null && !model.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        }
    }

    @Override
    public void onSetViews() {
        // The click goes through OnNotFastClickListener, whose onSafeClickNotFast receives the
        // tap.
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
                // Returning false reports the long press as not consumed, so Android's own
                // long-click handling may still follow.
                return false;
            }
        });
    }

    @Override
    public void onClickItem(NewsBean songInfo, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean songInfo, int position) {
    }
}
