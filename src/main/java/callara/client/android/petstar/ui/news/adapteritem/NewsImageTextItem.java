/*
 * Renders a news entry as a text row with one thumbnail, showing the title coloured by read state,
 * the author, the view count and the top and essence tags. onBindViews finds the views and sets
 * the author colour once from the skin, and onUpdateViews must follow it because it fills those
 * views for each entry. onSetViews routes taps and long presses to onClickItem and
 * onLongClickItem, which are empty here.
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

public class NewsImageTextItem extends AdapterItem<NewsBean> {
    public FrescoImageView mNewsPic;
    public TextView mTvCount;
    public TextView mTvTitle;
    public View mNewsItemLayout;
    public ImageView imgIconVideo;
    public TextView mTvAuthorName;
    public TextView mTvTop;  //置顶
    public TextView mTvEssence; //精华

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_text;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mNewsItemLayout = root.findViewById(R.id.news_item_layout);
        imgIconVideo = (ImageView) root.findViewById(R.id.img_ic_video);

        mTvAuthorName = (TextView) root.findViewById(R.id.tv_author);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);

        // The author colour is set once at bind time, not for each entry.
        mTvAuthorName.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
        mTvTop = (TextView)root.findViewById(R.id.tv_top);
        mTvEssence = (TextView)root.findViewById(R.id.tv_essence);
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
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);
        if(model.isRead){
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        }else{
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // Only a negative count hides the counter: -1 gives GONE, and 0 is shown.
        if(model.viewsNum >=0){
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        }else{
            mTvCount.setVisibility(View.GONE);
        }

        // Only the first image is used, at the 160 size; with no images the picture view keeps
        // whatever it held.
        if (model.images != null && !model.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        }

        mTvAuthorName.setText(model.authorName);
        // The video icon is hidden for every entry of this row type.
        imgIconVideo.setVisibility(View.GONE);
        // Both tags are set on every bind, so a recycled row drops the tags of the entry it showed
        // before.
        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
        mTvEssence.setVisibility(model.isEssence() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickItem(NewsBean item, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean item, int position) {
    }
}
