/*
 * Renders a recommended news row with up to three images side by side, plus the title, view count
 * and image count. onBindViews caches the views into fields and a three-slot image array, and
 * onUpdateViews fills them from a NewsBean. onSetViews routes root clicks and long clicks to
 * onClickItem and onLongClickItem, both empty here.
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

public class NewsRecommendGalleryItem extends AdapterItem<NewsBean> {

    public TextView mTvCount;
    public TextView mTvTitle;
    /**
     * Three slots; the loop in onUpdateViews never indexes past 2.
     */
    public FrescoImageView[] mNewsPics = new FrescoImageView[3];

    public TextView mImgCount;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_recommend_pic_gallery;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPics[0] = (FrescoImageView) root.findViewById(R.id.img_pic);
        // Each slot gets aspect ratio 1.0 once at bind time, so all three share it.
        mNewsPics[0].setAspectRatio(1.0f);
        mNewsPics[1] = (FrescoImageView) root.findViewById(R.id.img_pic2);
        mNewsPics[1].setAspectRatio(1.0f);
        mNewsPics[2] = (FrescoImageView) root.findViewById(R.id.img_pic3);
        mNewsPics[2].setAspectRatio(1.0f);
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
        // A negative viewsNum hides the counter; zero and above show it as formatted by
        // LanguageUtil.getNewsUnitString.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        // The shown count comes from imagesNum, not from the size of the images list.
        mImgCount.setText(String.valueOf(model.imagesNum));
        // A null or empty images list skips loading altogether.
        if (model.images != null && !model.images.isEmpty()) {
            // The loop stops at the shorter of the list size and three: five images fill slots 0
            // to 2, two images fill slots 0 and 1.
            for (int i = 0; i < model.images.size() && i <=2; i++) {
                mNewsPics[i].setImageURI(Uri.parse(ImageDisplayer.getWebP320PicUrl(model.images.get(i))));
            }
        }
    }

    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });

        // The listener reads model and position at event time, and returning false leaves the long
        // press unconsumed.
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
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
