/*
 * Renders one news article row for a list adapter from a NewsBean: onBindViews looks up the child
 * views once and keeps them in fields, and onUpdateViews fills them for each bound item.
 * onSetViews attaches click and long-click listeners to the root, which route to onClickItem and
 * onLongClickItem, both empty here. The listeners read the inherited model and position fields
 * when the event fires, so they act on whichever item was bound last.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.text.TextUtils;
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

public class NewsMagazineArticleItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    public TextView mTvMark;
    public FrescoImageView mNewsPic;
    public TextView mTvSummary;
    public TextView mTvTop;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_magazine_article;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvMark = (TextView) root.findViewById(R.id.tv_mark);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvSummary = (TextView) root.findViewById(R.id.tv_news_intro);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        // TextUtils.isEmpty is true for both null and "", so a missing mark hides the label; the
        // text is also cleared so a recycled row cannot keep a previous item's mark.
        if (TextUtils.isEmpty(model.showMark)) {
            mTvMark.setVisibility(View.GONE);
            mTvMark.setText("");
        } else {
            mTvMark.setVisibility(View.VISIBLE);
            mTvMark.setText(model.showMark);
        }
        mTvSummary.setText(model.summary);
        // GONE rather than INVISIBLE, so a non-top item leaves no gap where the label would be.
        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
        // Each branch passes a named skin color together with its matching color resource, and
        // both must set a color because a recycled view may carry the other one.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // An empty bigImage requests no image.
        if (!StringUtils.isEmpty(model.bigImage)) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        }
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
                // Returning false leaves the long press unconsumed, so Android can still run its
                // default long-click handling.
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
