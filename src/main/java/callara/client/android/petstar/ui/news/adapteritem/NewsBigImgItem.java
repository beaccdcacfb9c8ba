/*
 * Renders one news entry as a list row built around a single large picture, with the title, view
 * count, picture count and a top tag. onBindViews looks up the row's views once, and onUpdateViews
 * must run after it because it fills those same fields from a NewsBean each time the row is shown.
 * onSetViews sends taps and long presses to onClickItem and onLongClickItem, which do nothing here
 * and are left for subclasses to override.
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

public class NewsBigImgItem extends AdapterItem<NewsBean> {
    public FrescoImageView mNewsPic;
    public TextView mImgCount;
    public TextView mTvTitle;
    public TextView mTvCount;
    public TextView mTvTop;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_big;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvCount= (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
        mTvTop = (TextView)root.findViewById(R.id.tv_top);    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);
        // Both branches set a colour so that a recycled row never keeps the read or unread colour
        // of the entry it showed before.
        if(model.isRead){
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        }else{
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }

        // Only a negative count hides the counter: -1 gives GONE, while 0 is still shown as the
        // formatted unit string.
        if(model.viewsNum >=0){
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        }else{
            mTvCount.setVisibility(View.GONE);
        }

        mImgCount.setText(String.valueOf(model.imagesNum));
        // The picture is requested only when a big image URL exists, and the URL is first passed
        // through the WebP helper.
        if(model.bigImage != null){
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        }
        mTvTop.setVisibility(model.isTop()? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSetViews() {
        // The listeners read the inherited model and position fields when the event fires, so they
        // follow whichever entry the row is bound to at that moment.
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
                // Returning false reports the long press as not consumed.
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
