/*
 * Renders one news row in search results from a NewsBean. onBindViews caches the child views and
 * sets the summary color once; onUpdateViews writes title, read-state color, mark, summary, top
 * flag and image for each bound item. onSetViews wires root clicks and long clicks to onClickItem
 * and onLongClickItem, which are empty here. The listeners read the inherited model and position
 * fields when they fire, so they follow the latest bound item.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

public class NewsMagazineForSearchItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    public FrescoImageView mNewsPic;
    public View mNewsItemLayout;
    public TextView mTvSummary;
    public View mRootLayout;
    public TextView mTvMark;
    public TextView mTvTop;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_magazine_search;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mNewsItemLayout = root.findViewById(R.id.news_item_layout);
        mTvSummary = (TextView) root.findViewById(R.id.tv_news_intro);
        mRootLayout = root.findViewById(R.id.root_layout);
        mTvMark = (TextView) root.findViewById(R.id.tv_mark);
        // The summary color is applied once per created view rather than on every update, so a
        // recycled row keeps the color it got at bind time.
        mTvSummary.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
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
                // Returning false leaves the long press unconsumed for Android's default handling.
                return false;
            }
        });
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        // Title color follows read state and is set in both branches, since a recycled view may
        // still hold the other color.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // The mark label is never hidden here; a null or empty showMark just leaves it without
        // text.
        mTvMark.setText(model.showMark);
        mTvSummary.setText(model.summary);
        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
        // Only a non-empty bigImage triggers a load; the URL comes from getSS300PicUrl and is
        // parsed with UriUtils.parseUri.
        if (!StringUtils.isEmpty(model.bigImage)) {
            mNewsPic.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.bigImage)));
        }
    }

    /**
     * Empty here; a subclass or anonymous instance overrides it to handle taps on a result.
     */
    @Override
    public void onClickItem(NewsBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {
    }
}
