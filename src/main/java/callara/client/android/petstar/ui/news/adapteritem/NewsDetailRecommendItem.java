/*
 * Renders one row of the recommended-news list on a detail page, showing the title coloured by
 * read state, the author, the formatted view count and a small thumbnail of the first image.
 * onBindViews looks up the views once, and onUpdateViews fills them for each entry. Taps and long
 * presses go to onClickItem and onLongClickItem, which are empty here.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class NewsDetailRecommendItem extends AdapterItem<NewsBean> {
    /**
     * Divider under the row, kept public so an adapter can hide it, as the detail header does for
     * its last row.
     */
    public View mLine;
    public FrescoImageView mNewsPic;
    public TextView mTvTitle;
    public TextView mTvWatchTimes;
    public TextView mTvAuthor;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_detail_recommend;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvWatchTimes = (TextView) root.findViewById(R.id.tv_view_num);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvAuthor = (TextView)root.findViewById(R.id.tv_author);
        mLine = root.findViewById(R.id.line);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        if(model.isRead){
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        }else{
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }

        mTvAuthor.setText(model.authorName);

        // There is no sign check here, so the count is always formatted and shown.
        mTvWatchTimes.setText(LanguageUtil.getNewsUnitString(model.viewsNum));

        // Only the first image is used, at the 160 size; with no images the picture view is left
        // untouched.
        if(model.images != null && !model.images.isEmpty()){
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        }
    }

    @Override
    public void onSetViews() {
        // The listeners read model and position when the event fires, so they follow the entry
        // currently bound to a recycled row.
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onLongClickItem(model, position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onClickItem(NewsBean item, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean item, int position) {
    }
}
