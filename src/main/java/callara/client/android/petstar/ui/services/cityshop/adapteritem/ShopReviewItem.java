/*
 * Renders one review row with the author's avatar and name, the review text, a formatted time and
 * up to three image thumbnails. Taps on the avatar and on a thumbnail go to the subclass through
 * onClickUserIcon and onClickImage, while row clicks and long clicks do nothing. onBindViews must
 * run before onUpdateViews, because it fills the three-slot image array that the update loop
 * reads.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class ShopReviewItem extends AdapterItem<BusinessReviewBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;

    /**
     * There are three fixed slots, so a review with more images shows only the first three. A
     * thumbnail tap still passes the full list.
     */
    private FrescoImageView[] imgs = new FrescoImageView[3];

    @Override
    public int getLayoutResId() {
        return R.layout.activity_shop_review_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        content = (TextView) root.findViewById(R.id.content);
        time = (TextView) root.findViewById(R.id.tv_time);
        imgs[0] = (FrescoImageView) root.findViewById(R.id.img1);
        imgs[1] = (FrescoImageView) root.findViewById(R.id.img2);
        imgs[2] = (FrescoImageView) root.findViewById(R.id.img3);
    }

    @Override
    public void onUpdateViews(final BusinessReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model leaves every view as it was.
        if (model != null) {
            // With no user, the avatar is hidden and the name and the avatar listener are cleared,
            // so a reused row does not keep the previous author.
            if (model.user != null) {
                icon.setVisibility(View.VISIBLE);
                icon.showUser(model.user);
                name.setText(model.user.getDisplayName());
                icon.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        onClickUserIcon(model.user);
                    }
                });
            } else {
                icon.setVisibility(View.INVISIBLE);
                icon.setOnClickListener(null);
                name.setText("");
            }
            content.setText(model.content);
            time.setText(PetTimeUtils.timeFormat(model.reviewTime));

            // A slot is shown only when the list exists, the index is in range and the entry is
            // non-null; otherwise it is set to GONE. For example, with two images, slots 0 and 1
            // show and slot 2 hides. A null entry at index 1 hides only slot 1. p is a final copy
            // of i so each listener keeps its own slot index.
            for (int i=0;i<3;i++){
                final int p = i;
                if (model.imageUrls!=null&&i<model.imageUrls.size()&&model.imageUrls.get(i)!=null){
                    ImageUrlBean url = model.imageUrls.get(p);
                    imgs[p].setVisibility(View.VISIBLE);
                    imgs[p].setAspectRatio(1);
                    imgs[p].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(url.image)));
                    imgs[p].setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // Builds full-size URLs with getWebPPicUrl for every image in the
                            // review, not only the three shown. Null entries become empty strings
                            // so the positions stay aligned with p. For example, five images and a
                            // tap on the second thumbnail pass five URLs with n = 1.
                            String[] imagesUrl = new String[model.imageUrls.size()];
                            for (int j=0;j<imagesUrl.length;j++){
                                if (model.imageUrls.get(j) == null){
                                    imagesUrl[j] = "";
                                }else {
                                    imagesUrl[j] = ImageDisplayer.getWebPPicUrl(model.imageUrls.get(j).image);
                                }
                            }
                            onClickImage(model,imagesUrl,p);
                        }
                    });
                }else {
                    imgs[i].setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Row taps are ignored; only the avatar and the thumbnails react.
     */
    @Override
    public void onClickItem(BusinessReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(BusinessReviewBean model, int position) {

    }

    public abstract void onClickUserIcon(UserBean user);

    public abstract void onClickImage(BusinessReviewBean model, String[] images, int n);
    public abstract int getReviewCount();
}
