/*
 * List model for one received gift, showing its icon, gift name, charm amount, gift count, the
 * sender's name and the send time, all read from the GiftReceiveBean given at construction. The
 * inner holder looks up the views once and wires taps on the sender name to the abstract
 * onClickUserName(), which a subclass implements. bind fills the holder's views from the stored
 * bean, and unbind only delegates to the parent.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GiftReceiveBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftReceiveModel extends YCEpoxyModelWithHolder<GiftReceiveModel.GiftReceiveHolder> {

    /**
     * Set once in the constructor; bind reads gift and user from it, so both must be non-null.
     */
    private GiftReceiveBean model;

    public GiftReceiveModel(GiftReceiveBean receiveBean) {
        model = receiveBean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_gift_receive_layout;
    }

    @Override
    public void bind(GiftReceiveHolder holder) {
        super.bind(holder);
        // The icon string is parsed into a Uri before the image view loads it.
        holder.iconView.setImageURI(UriUtils.parseUri(model.gift.icon));
        holder.nameView.setText(model.gift.giftName);
        // The charm value and, below, the gift count are each passed as the single argument of a
        // string resource format.
        holder.charmView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), model.gift.charmValue));
        holder.userNameView.setText(model.user.getDisplayName());
        holder.timeView.setText(PetTimeUtils.timeFormat(model.sendTime));
        holder.giftNumView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2098), model.gift.giftCount));
    }

    @Override
    protected GiftReceiveHolder createNewHolder() {
        return new GiftReceiveHolder();
    }

    @Override
    public void unbind(GiftReceiveHolder holder) {
        super.unbind(holder);
    }

    /**
     * Declared non-static, so its listener can call the enclosing model's onClickUserName().
     */
    class GiftReceiveHolder extends YCEpoxyHolder {
        FrescoImageView iconView;
        TextView nameView;
        TextView timeView;
        TextView charmView;
        TextView userNameView;
        TextView giftNumView;

        @Override
        protected void bindView(View itemView) {
            iconView = (FrescoImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            charmView = (TextView) itemView.findViewById(R.id.charm);
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            giftNumView = (TextView) itemView.findViewById(R.id.gift_num);

            // The listener is attached when the holder binds its views, not on each bind of the
            // model.
            userNameView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickUserName();
                }
            });
        }
    }

    public abstract void onClickUserName();
}
