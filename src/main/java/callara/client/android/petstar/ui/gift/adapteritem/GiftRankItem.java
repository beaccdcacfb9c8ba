/*
 * Binds one row of a gift ranking below the podium, showing a rank number, the user's avatar,
 * display name and either the charm or the pride value, as chosen by the subclass through
 * isCharm().
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.ViewUtils;

public abstract class GiftRankItem extends AdapterItem<GiftRankBean> {

    TextView rankView;
    UserAvatarView userIconView;
    PetstarTextView nameView;
    TextView valueView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_rank_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        nameView = (PetstarTextView) itemView.findViewById(R.id.name);
        userIconView = (UserAvatarView) itemView.findViewById(R.id.user_icon);
        rankView = (TextView) itemView.findViewById(R.id.rank);
        valueView = (TextView) itemView.findViewById(R.id.value);
    }


    @Override
    public void onUpdateViews(GiftRankBean model, int position) {
        super.onUpdateViews(model, position);
        // Rows are numbered from 4, after the three podium places: adapter position 0 shows 4 and
        // position 6 shows 10.
        rankView.setText(String.valueOf(position + 4));
        // There is no null check here, unlike the header, so each model and its user must be
        // non-null.
        userIconView.showUser(model.user);
        nameView.setText(model.user.getDisplayName());
        updateValue(valueView, model);
        // The icon sits on the right of the value and matches the mode chosen by isCharm().
        ViewUtils.setRightDrawable(valueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_icon : R.drawable.gift_pride_icon));
    }

    private void updateValue(TextView valueView, GiftRankBean bean) {
        valueView.setText(String.valueOf(isCharm() ? bean.charmValue : bean.prideValue));
    }

    /**
     * Long clicks are ignored.
     */
    @Override
    public void onLongClickItem(GiftRankBean model, int position) {

    }

    public abstract boolean isCharm();
}
