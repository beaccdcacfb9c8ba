/*
 * Renders one magazine tile from a NewsBean, with side margins that alternate so even and odd
 * positions mirror each other. onBindViews caches the title, image and mark views and fixes the
 * image aspect ratio. onSetViews converts the margin sizes from dp to pixels and attaches click
 * and long-click listeners. onUpdateViews applies margins, title color and text, and the image.
 * The margins rely on onSetViews having filled dp17, dp24 and dp33 before onUpdateViews runs;
 * until then they are still zero.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

public class NewsMagazineItem extends AdapterItem<NewsBean> {

    private TextView mTvTitle;
    private FrescoImageView mNewsPic;
    private TextView mTvTime;
    /**
     * Pixel sizes for 17, 24 and 33 dp, computed once from the application context and reused on
     * every update.
     */
    private int dp17;
    private int dp24;
    private int dp33;


    @Override
    public int getLayoutResId() {
        return R.layout.item_news_magazine;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        // Holds the tv_mark view, which onUpdateViews fills with showMark.
        mTvTime = (TextView) root.findViewById(R.id.tv_mark);
        // The aspect ratio of 0.7 is set once per created view, so every recycled tile keeps it.
        mNewsPic.setAspectRatio(0.7f);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        dp17 = ScreenUtils.dp2px(BaseApplication.app,17);
        dp24 = ScreenUtils.dp2px(BaseApplication.app,24);
        dp33 = ScreenUtils.dp2px(BaseApplication.app,33);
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
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        // Even positions get the wider margin on the left and odd ones on the right: position 0
        // gets left dp33 and right dp17, position 3 gets left dp17 and right dp33; both have no
        // top margin and dp24 below.
        if(position % 2 == 0){
            // A fresh RelativeLayout.LayoutParams replaces the root's params on every update, so a
            // recycled view cannot keep the margins of its previous position.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dp33, 0, dp17, dp24);
            root.setLayoutParams(params);
        }else{
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dp17, 0, dp33, dp24);
            root.setLayoutParams(params);
        }
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        mTvTitle.setText(model.title);
        mTvTime.setText(model.showMark);

        // No image is requested when bigImage is empty.
        if (!StringUtils.isEmpty(model.bigImage)) {
            mNewsPic.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.bigImage)));
        }
    }

    @Override
    public void onClickItem(NewsBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {
    }
}
