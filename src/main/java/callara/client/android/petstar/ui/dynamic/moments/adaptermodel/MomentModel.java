/*
 * Binds one circle cell: a square icon, the circle name and its post count in skin colours. Taps
 * are reported through the abstract onClickItem. The bean can come from the constructor or be
 * swapped with setup, and bind reads it fresh each time.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentCommonBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MomentModel extends YCEpoxyModelWithHolder<MomentModel.MomentHolder> {

    private MomentCommonBean momentCommonBean;

    public MomentModel(MomentCommonBean bean) {
        momentCommonBean = bean;
    }

    @Override
    protected MomentHolder createNewHolder() {
        return new MomentHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_item_view;
    }

    @Override
    public void bind(MomentHolder holder) {
        super.bind(holder);
        // With a null bean, bind changes nothing, so a reused holder keeps the previous cell's
        // content and listener.
        if (momentCommonBean != null) {
            // An aspect ratio of 1.0 makes the icon's height equal its width.
            holder.mIcon.setAspectRatio(1.0f);
            // The icon URL passes through ImageDisplayer.getWebP160PicUrl before being parsed into
            // a Uri for the image view.
            holder.mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentCommonBean.circle.icon)));
            holder.mTitle.setText(momentCommonBean.circle.circleName);
            holder.mPostCount.setText(String.format(PetStringUtil.getString(R.string.append_post_count), momentCommonBean.postCount));
            holder.mTitle.setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt", R.color.skin_moments_main_txt));
            holder.mPostCount.setTextColor(SkinManager.getInstance().getColor("skin_moments_content", R.color.skin_moments_content));
            // The listener reads the field when tapped, so a tap reports the bean held at that
            // moment, which differs if setup was called after binding.
            holder.rootView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickItem(momentCommonBean);
                }
            });
        }
    }

    /**
     * Changes the bean only; the views update on the next bind.
     */
    public void setup(MomentCommonBean bean) {
        momentCommonBean = bean;
    }

    public MomentCommonBean getMomentBean() {
        return momentCommonBean;
    }

    public abstract void onClickItem(MomentCommonBean momentCommonBean);

    /**
     * Holds the cell's views, looked up once when the holder is created.
     */
    class MomentHolder extends YCEpoxyHolder {
        public FrescoImageView mIcon;
        public TextView mTitle;
        public TextView mPostCount;
        public int position;

        private View rootView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            rootView = itemView.findViewById(R.id.root_layout);
            mIcon = (FrescoImageView) itemView.findViewById(R.id.icon);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mPostCount = (TextView) itemView.findViewById(R.id.post_count);
        }
    }

}
