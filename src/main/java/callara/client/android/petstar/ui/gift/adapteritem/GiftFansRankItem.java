/*
 * Row for a fans ranking list: each GiftFansRankBean shows its rank number, avatar, display name
 * and charm value, and the first three positions get a medal background, a rank icon and fixed
 * text colours. onBindViews caches the child views once, and onUpdateViews restyles them on every
 * bind. Styles set for a top-three row are undone in the else branch, so a recycled view reused
 * for a lower position loses them. Long clicks are ignored.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;

public abstract class GiftFansRankItem extends AdapterItem<GiftFansRankBean> {
    PetstarTextView nameView;
    ImageView rankIconView;
    UserAvatarView userIconView;
    RelativeLayout rankLayout;
    TextView rankView;
    TextView valueView;
    ImageView rankBackgroundView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_fans_rank_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        nameView = (PetstarTextView) itemView.findViewById(R.id.name);
        rankIconView = (ImageView) itemView.findViewById(R.id.rank_icon);
        userIconView = (UserAvatarView) itemView.findViewById(R.id.user_icon);
        rankLayout = (RelativeLayout) itemView.findViewById(R.id.rank_layout);
        rankView = (TextView) itemView.findViewById(R.id.rank);
        valueView = (TextView) itemView.findViewById(R.id.value);
        rankBackgroundView = (ImageView) itemView.findViewById(R.id.rank_background);
    }
    
    @Override
    public void onLongClickItem(GiftFansRankBean model, int position) {
    }

    @Override
    public void onUpdateViews(GiftFansRankBean model, int position) {
        super.onUpdateViews(model, position);
        // Bold name, bold value and the darker value colour are set first as the top-three
        // defaults; the else branch below switches them off for later rows.
        nameView.getPaint().setFakeBoldText(true);
        valueView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
        valueView.getPaint().setFakeBoldText(true);
        // position is zero-based, so 0, 1 and 2 are the first three ranks.
        if (position == 0) {
            rankBackgroundView.setImageResource(R.drawable.gift_fans_first_icon);
            rankView.setTextColor(0xFFDB8928);
            rankIconView.setImageResource(R.drawable.gift_rank_first_icon);
        } else if (position == 1) {
            rankBackgroundView.setImageResource(R.drawable.gift_fans_second_icon);
            rankView.setTextColor(0xFF999999);
            rankIconView.setImageResource(R.drawable.gift_rank_second_icon);
        } else if (position == 2) {
            rankBackgroundView.setImageResource(R.drawable.gift_fans_third_icon);
            rankView.setTextColor(0xFFA96049);
            rankIconView.setImageResource(R.drawable.gift_rank_third_icon);
        } else {
            // Rows from the fourth on clear both images and go back to regular weight and lighter
            // colours, so a recycled top-three view drops its medal styling.
            rankView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
            nameView.getPaint().setFakeBoldText(false);
            rankBackgroundView.setImageDrawable(null);
            valueView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            valueView.getPaint().setFakeBoldText(false);
            rankIconView.setImageBitmap(null);
        }
        // The displayed rank is one-based: position 0 shows "1" and position 7 shows "8".
        rankView.setText(String.valueOf(position + 1));
        // model.user is dereferenced for the avatar and the name, so each bean must carry a
        // non-null user.
        userIconView.showUser(model.user);
        nameView.setText(model.user.getDisplayName());
        valueView.setText(String.valueOf(model.charmValue));
    }

}
