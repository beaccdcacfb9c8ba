/*
 * Renders a recommended news row with one large image. onBindViews caches the views; onUpdateViews
 * writes the title, view count, image count and image from a NewsBean. onSetViews routes root
 * clicks and long clicks to onClickItem and onLongClickItem, which are empty here. Title colors
 * are fixed hex values rather than skin lookups.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.graphics.Color;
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

public class NewsRecommendBigImageItem extends AdapterItem<NewsBean> {

    public TextView mTvCount;
    public TextView mTvTitle;
    public FrescoImageView mNewsPics;
    public TextView mImgCount;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_recommend_big_pic;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPics = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        if (model.isRead) {
            mTvTitle.setTextColor(Color.parseColor("#999999"));
        } else {
            mTvTitle.setTextColor(Color.parseColor("#ffffff"));
        }
        // Only a negative viewsNum hides the counter: viewsNum -1 gives GONE, while 0 is shown as
        // the text LanguageUtil.getNewsUnitString returns for 0.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        // String.valueOf writes the raw count, so 12 shows as "12" with no unit formatting.
        mImgCount.setText(String.valueOf(model.imagesNum));
        // Only null skips the image; an empty string still goes through getWebPPicUrl and
        // Uri.parse.
        if (model.bigImage != null) {
            mNewsPics.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        }
    }

    @Override
    public void onSetViews() {
        // The listeners read the inherited model and position at event time, so they act on the
        // most recently bound item.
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
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onClickItem(NewsBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {
    }
}
