/*
 * Shows one nearby user in a list: avatar, nickname with a gender icon, distance, an optional
 * signature and a row of up to four small pet icons. onBindViews looks up the views and keeps an
 * inflater, and onUpdateViews must follow it because it uses those fields and builds a fresh
 * UserPetsAdapter for the pet row. The inner adapter reads the inherited model field, as does the
 * pet click listener, which routes taps to the two abstract callbacks a subclass supplies for one
 * pet or the full pet list.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class NearUserItem extends AdapterItem<NearUserBean> {

    public UserAvatarView icon;
    public TextView nickname;
    public TextView distance;
    public TextView sign;
    public SimpleListView horizontalPetListLayout;

    private LayoutInflater layoutInflater;
    /**
     * Slot 3 is the fourth and last cell UserPetsAdapter can hold, and getView draws it as a more
     * icon, so a tap there goes to onClickMorePet; any other slot casts its item to PetBean and
     * passes it to onClickPet.
     */
    private SimpleListView.OnItemClickListener mOnItemClickListener = new SimpleListView.OnItemClickListener() {
        @Override
        public void onItemClick(Object itemObject, View view, int position) {
            if (position == 3) {
                onClickMorePet(model);
            } else  {
                onClickPet(model, (PetBean) itemObject);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.near_user_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        layoutInflater = LayoutInflater.from(root.getContext());
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        nickname = (TextView) view.findViewById(R.id.nickname);
        distance = (TextView) view.findViewById(R.id.distance);
        sign = (TextView) view.findViewById(R.id.sign);
        horizontalPetListLayout = (SimpleListView) view.findViewById(R.id.horizontal_pet_list);
        // Limits the nickname to the screen width minus 160dp; for example, on a 1080px-wide
        // screen where 160dp is 480px, the name can be at most 600px wide.
        nickname.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 160));
    }

    @Override
    public void onUpdateViews(NearUserBean user, int position) {
        super.onUpdateViews(user, position);

        icon.showUser(user);
        nickname.setText(user.getDisplayName());
        ViewUtils.setRightDrawable(nickname, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        distance.setText(LocationUtils.covertSelfDistance(user.distance));
        // TextUtils.isEmpty treats null and an empty string alike, so a missing signature hides
        // the line instead of leaving an empty gap.
        if (TextUtils.isEmpty(user.signText)) {
            sign.setVisibility(View.GONE);
        } else {
            sign.setVisibility(View.VISIBLE);
            sign.setText(user.signText);
        }

        // A new adapter is set on every update so the pet row matches this user; with no pets the
        // whole row is hidden and its earlier adapter stays in place.
        if (user.pets != null && !user.pets.isEmpty()) {
            horizontalPetListLayout.setVisibility(View.VISIBLE);
            horizontalPetListLayout.setDividerView(R.layout.simple_layout_divider);
            horizontalPetListLayout.setAdapter(new UserPetsAdapter());
            horizontalPetListLayout.setOnItemClickListener(mOnItemClickListener);
        } else {
            horizontalPetListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(NearUserBean model, int position) {
    }

    @Override
    public void onLongClickItem(NearUserBean model, int position) {
    }

    public abstract void onClickPet(NearUserBean nearUserBean, PetBean petBean);

    public abstract void onClickMorePet(NearUserBean nearUserBean);

    /**
     * Holds at most the first four pets of model.pets and draws them as square icons; it copies
     * from model when constructed, so it must be created after model holds the user being shown.
     */
    private class UserPetsAdapter extends BaseAdapter {

        private List<PetBean> pets = new ArrayList<>();

        public UserPetsAdapter() {
            pets.clear();
            if (model.pets != null && !model.pets.isEmpty()) {
                for (PetBean pet : model.pets) {
                    pets.add(pet);
                    // Stops at four because getView turns position 3 into the more cell: with six
                    // pets the list keeps the first four, cells 0 to 2 show pets and cell 3 shows
                    // the more icon, while with three pets no more cell appears.
                    if (pets.size() == 4) {
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return pets.size();
        }

        @Override
        public PetBean getItem(int position) {
            return pets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused, so each call inflates a new cell.
            View view = null;
            if (position == 3) {
                view = layoutInflater.inflate(R.layout.space_pet_list_item_more, parent, false);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                // The inflated view may have no layout params yet, so new ones are made; either
                // way the cell ends up square at the img_size_26 dimension.
                if (params == null) {
                    params = new LinearLayout.LayoutParams(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26), BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26));
                } else {
                    params.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                    params.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                }
                view.setLayoutParams(params);

                ((ImageView)view).setImageResource(R.drawable.icon_more3);
            } else {
                view = layoutInflater.inflate(R.layout.space_pet_list_item, parent, false);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26), BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26));
                } else {
                    params.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                    params.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                }
                // Only pet cells get a right margin, which spaces them apart; the more cell at the
                // end has none.
                params.rightMargin = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_4);
                view.setLayoutParams(params);

                ((FrescoImageView)view).setImageURI(pets.get(position).getSmallIconUri());
            }
            return view;
        }
    }
}
