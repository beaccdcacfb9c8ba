package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * One news item in magazine style: title, mark text and a large picture.
 */
public class MagazineModel extends YCEpoxyModelWithHolder<MagazineModel.MagazineHolder> {

    private NewsBean model;

    public MagazineModel(NewsBean newsBean) {
        this.model = newsBean;
    }

    @Override
    protected MagazineHolder createNewHolder() {
        return new MagazineHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_news_magazine;
    }

    @Override
    public void bind(MagazineHolder holder) {
        super.bind(holder);
        // Colour is set before the text so a rebound view never shows a stale read/unread colour.
        updateReadState(holder);
        holder.mTvTitle.setText(model.title);
        holder.mTvTime.setText(model.showMark);
        // When bigImage is empty the picture is left unchanged, so a recycled view may still show
        // the previous item's image.
        if (!StringUtils.isEmpty(model.bigImage)) {
            holder.mNewsPic.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.bigImage)));
        }
    }

    /**
     * Recolours the title after the read flag changes; does nothing while no holder is attached.
     */
    public void updateReadState() {
        updateReadState(getHolder());
    }

    private void updateReadState(MagazineHolder holder) {
        if (holder != null) {
            // Read items use the skin's read colour, unread ones the title colour, each with a
            // resource fallback.
            if (model.isRead) {
                holder.mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
            } else {
                holder.mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
            }
        }
    }

    static class MagazineHolder extends YCEpoxyHolder {
        private TextView mTvTitle;
        private FrescoImageView mNewsPic;
        private TextView mTvTime;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_news_title);
            mNewsPic = itemView.findViewById(R.id.img_pic);
            mTvTime = itemView.findViewById(R.id.tv_mark);
            // Fixes the picture's aspect ratio once per holder rather than on each bind.
            mNewsPic.setAspectRatio(0.7f);
        }
    }

}
