/*
 * Epoxy list model that shows one community card. It keeps the CommunityBean passed to its
 * constructor and creates a CommunityHolder whose bindView looks up the icon and two text views.
 * bind() then fills those views from the bean and sets a click listener. That listener passes the
 * same bean to the subclass's onClickItem.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.CommunityBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MyCommunityModel extends YCEpoxyModelWithHolder<MyCommunityModel.CommunityHolder> {
    /**
     * Set once in the constructor; both bind and the click listener read this same bean.
     */
    private CommunityBean mCommunityBean;
    public MyCommunityModel(CommunityBean communityBean) {
            mCommunityBean = communityBean;
    }
    public abstract void onClickItem(CommunityBean data);

    @Override
    protected CommunityHolder createNewHolder()  {
        return new CommunityHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.my_community_model;
    }

    @Override
    public void bind(CommunityHolder holder) {
        // The icon string is turned into a Uri by UriUtils before the Fresco view loads it.
        holder.mIcon.setImageURI(UriUtils.parseUri(mCommunityBean.icon));
        holder.mEntering.setText(mCommunityBean.title);
        // postCount is the only format argument supplied to the post-count string resource.
        holder.mSubscribe.setText(String.format(PetStringUtil.getString(R.string.append_post_count), mCommunityBean.postCount));
        // The listener is a single field instance, so every bind attaches the same object to the
        // holder.
        holder.setItemOnClickListener(onClickItemListener);
    }


    class CommunityHolder extends YCEpoxyHolder{
        public FrescoImageView mIcon;
        public TextView mEntering;
        public TextView mSubscribe;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            // These lookups run when the holder is bound to a view, so bind() needs them done
            // before it uses the holder's fields.
            mIcon = (FrescoImageView)itemView.findViewById(R.id.community_icon);
            mEntering = (TextView)itemView.findViewById(R.id.community_entering);
            mSubscribe = (TextView)itemView.findViewById(R.id.community_subscribe);
        }
    }

    private OnClickListener onClickItemListener = new OnClickListener() {
        @Override
        public void onSafeClick(View view) {
            // Always reports the model's own bean, not anything read from the clicked view.
            onClickItem(mCommunityBean);
        }
    };
}
