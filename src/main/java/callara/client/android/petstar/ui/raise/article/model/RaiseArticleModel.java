/*
 * Binds one article entry in a list: its title, category name, page-view count and thumbnail,
 * taken from a RaiseArticleBean. The bean passed to the constructor, or later to update, is read
 * only when the holder is bound. It is also returned through getData to the list interfaces the
 * class implements.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.view.View;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class RaiseArticleModel extends YCEpoxyModelWithHolder<RaiseArticleModel.RaiseArticleHolder> implements RaiseMainDecoration.Divider,IYCModel<RaiseArticleBean>, RaiseAdapter.RaiseListModel{
    public static final String TAG = "RaiseArticleModel";
    /**
     * May be null, in which case bind leaves the recycled views showing whatever they last held.
     */
    private RaiseArticleBean mRaiseArticleBean;

    @Override
    public String getTag() {
        return TAG;
    }

    public RaiseArticleModel(RaiseArticleBean raiseArticleBean) {
        mRaiseArticleBean = raiseArticleBean;
    }

    @Override
    public RaiseArticleBean getData() {
        return mRaiseArticleBean;
    }


    /**
     * Only replaces the bean. The views show the new data on the next bind.
     */
    public void update(RaiseArticleBean raiseArticleBean){
        mRaiseArticleBean = raiseArticleBean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_article_layout;
    }

    @Override
    protected RaiseArticleHolder createNewHolder() {
        return new RaiseArticleHolder();
    }

    @Override
    public void bind(RaiseArticleHolder holder) {
        super.bind(holder);
        if (mRaiseArticleBean != null) {
            holder.title.setText(mRaiseArticleBean.title);
            // The title colour comes from the current skin under the key skin_news_title_txt, with
            // the color resource as the fallback.
            holder.title.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt",R.color.skin_news_title_txt));
            holder.categoryName.setText(mRaiseArticleBean.categoryName);
            // category 2 shows no page views
            if(mRaiseArticleBean.categoryId == 2){
                // Visibility is set in both branches because holders are recycled. A view hidden
                // for one article must be shown again for the next.
                holder.pages.setVisibility(View.GONE);
            }else{
                holder.pages.setVisibility(View.VISIBLE);
                holder.pages.setText(String.valueOf(mRaiseArticleBean.pageViews));
            }
            // The image URL is rewritten by ImageDisplayer before being parsed into the Uri the
            // view loads.
            holder.image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mRaiseArticleBean.image)));
        }
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    /**
     * Keeps the item's views, found once in bindView, so bind does not have to look them up on
     * every bind.
     */
    class RaiseArticleHolder extends YCEpoxyHolder{
        FixedTextView title;
        FixedTextView categoryName;
        FixedTextView pages;
        FrescoImageView image;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            title = (FixedTextView) view.findViewById(R.id.title);
            categoryName = (FixedTextView) view.findViewById(R.id.category_name);
            pages = (FixedTextView) view.findViewById(R.id.page_views);
            image = (FrescoImageView) view.findViewById(R.id.image);
        }
    }
}
