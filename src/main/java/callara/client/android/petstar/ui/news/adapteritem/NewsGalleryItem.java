/*
 * Renders a news entry with up to three square pictures side by side, plus the title, author, view
 * count, picture count and top and essence tags. onBindViews finds the views once, fixes each
 * picture at aspect ratio 1 and sets the author colour from the skin. onUpdateViews refills
 * everything for each entry. onSetViews routes taps and long presses to onClickItem and
 * onLongClickItem, which are empty here.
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

public class NewsGalleryItem extends AdapterItem<NewsBean> {
    public TextView mTvAuthorName;
    public TextView mTvTitle;
    public TextView mImgCount;
    public TextView mTvCount;
    /**
     * There are exactly three slots, and the loop in onUpdateViews never indexes past 2.
     */
    public FrescoImageView[] mNewsPics = new FrescoImageView[3];
    public TextView mTvTop;
    public TextView mTvEssence;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_gallery;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPics[0] = (FrescoImageView) root.findViewById(R.id.img_pic);
        // An aspect ratio of 1 keeps each thumbnail square whatever width the layout gives it.
        mNewsPics[0].setAspectRatio(1);
        mNewsPics[1] = (FrescoImageView) root.findViewById(R.id.img_pic2);
        mNewsPics[1].setAspectRatio(1);
        mNewsPics[2] = (FrescoImageView) root.findViewById(R.id.img_pic3);
        mNewsPics[2].setAspectRatio(1);
        mTvCount= (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
        mTvTop = (TextView)root.findViewById(R.id.tv_top);
        mTvEssence= (TextView)root.findViewById(R.id.tv_essence);
        mTvAuthorName = (TextView)root.findViewById(R.id.tv_author);
        // The author colour is applied once when the views are bound, not for each entry.
        mTvAuthorName.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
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
        // A negative count hides the counter, while zero is still shown.
        if(model.viewsNum >=0){
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        }else{
            mTvCount.setVisibility(View.GONE);
        }
        mTvAuthorName.setText(model.authorName);

        // The picture count badge appears only from three pictures up: imagesNum 2 hides it, and 5
        // shows "5". Its text is set in either case.
        if(model.imagesNum < 3){
            mImgCount.setVisibility(View.GONE);
        }else{
            mImgCount.setVisibility(View.VISIBLE);
        }
        mImgCount.setText(String.valueOf(model.imagesNum));
        mTvTop.setVisibility(model.isTop()? View.VISIBLE : View.GONE);
        mTvEssence.setVisibility(model.isEssence() ? View.VISIBLE : View.GONE);

        // Every slot is reset first so a recycled row never shows a stale picture. INVISIBLE
        // rather than GONE keeps the space of empty slots, so the row layout stays fixed.
        mNewsPics[0].setVisibility(View.INVISIBLE);
        mNewsPics[1].setVisibility(View.INVISIBLE);
        mNewsPics[2].setVisibility(View.INVISIBLE);
        if(model.images != null && !model.images.isEmpty()){
            // With five images only indexes 0 to 2 are filled before the break; with two images,
            // slot 2 stays invisible.
            for(int i = 0; i < model.images.size(); i++){
                if(i > 2){
                    break;
                }
                mNewsPics[i].setVisibility(View.VISIBLE);
                mNewsPics[i].setImageURI(Uri.parse(ImageDisplayer.getWebP320PicUrl(model.images.get(i))));
            }
        }
    }

    @Override
    public void onSetViews() {
        // The listeners read model and position when the event fires, so they follow the entry
        // currently bound to the row.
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
