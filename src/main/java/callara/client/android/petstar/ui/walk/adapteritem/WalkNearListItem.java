/*
 * Binds one walk record to a list row: the walker's name, gender icon, avatar and post time, up to
 * three pet icons, and the walk's distance and duration. onBindViews looks up and caches the row's
 * child views, and onUpdateViews fills them from a WalkBean, so it needs onBindViews to have run
 * first. Taps on the name, avatar or time go to the abstract onClickUser, and taps on a pet icon
 * go to onClickPet. Subclasses decide what those taps do, while plain item clicks and long clicks
 * do nothing.
 */
package callara.client.android.petstar.ui.walk.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class WalkNearListItem extends AdapterItem<WalkBean> {

    /**
     * Child views are cached by onBindViews and stay null until that call.
     */
    private UserAvatarView userIcon;
    public TextView userName;
    public TextView createTime;
    private FrescoImageView petsIcons1;
    private FrescoImageView petsIcons2;
    private FrescoImageView petsIcons3;
    public TextView walkDistance;
    public TextView walkTime;

    @Override
    public int getLayoutResId() {
        return R.layout.walk_nearlist_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        userName = (TextView) root.findViewById(R.id.user_name);
        // The name is capped at the screen width minus 120dp converted to pixels, so a long name
        // cannot push out the rest of the header. On a 1080px-wide screen where 120dp comes to
        // 360px, the cap is 720px.
        userName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 120.0F));
        userIcon = (UserAvatarView) root.findViewById(R.id.user_icon);
        createTime = (TextView) root.findViewById(R.id.create_time);
        petsIcons1 = (FrescoImageView) root.findViewById(R.id.pet_icon1);
        petsIcons2 = (FrescoImageView) root.findViewById(R.id.pet_icon2);
        petsIcons3 = (FrescoImageView) root.findViewById(R.id.pet_icon3);
        walkDistance = (TextView) root.findViewById(R.id.walk_distance);
        walkTime = (TextView) root.findViewById(R.id.walk_time);
    }

    @Override
    public void onUpdateViews(final WalkBean model, final int position) {
        super.onUpdateViews(model, position);

        // The name, avatar and time all route to onClickUser. setOnClickListener replaces the
        // previous listener, so each update rebinds the three views to the current model and
        // position when the row is reused.
        userName.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickUser(model, position);
            }
        });

        userIcon.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickUser(model, position);
            }
        });

        createTime.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickUser(model, position);
            }
        });
        // model.user must be non-null here and for the two calls below, because it is dereferenced
        // without a check.
        userName.setText(model.user.getDisplayName());
        // The gender icon is drawn to the right of the name: the boy icon when isBoy() is true,
        // the girl icon otherwise.
        ViewUtils.setRightDrawable(userName, model.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        userIcon.showUser(model.user);
        createTime.setText(PetTimeUtils.timeFormatForDynamic(model.createTime));
        // All three pet icons are hidden first, so a reused row that showed three pets and now
        // binds a one-pet walk ends with icons 2 and 3 hidden.
        petsIcons1.setVisibility(View.GONE);
        petsIcons2.setVisibility(View.GONE);
        petsIcons3.setVisibility(View.GONE);

        // The checks are cumulative, and model.pets must be non-null. With two pets, icons 1 and 2
        // are shown and icon 3 stays hidden. With five pets, only the first three appear.
        if (model.pets.size() >= 1) {
            petsIcons1.setVisibility(View.VISIBLE);
            petsIcons1.setImageURI(model.pets.get(0).getSmallIconUri());
            // The listener reads model.pets.get(0) when tapped, not when bound, so it reports
            // whichever pet is first in the list at that moment.
            petsIcons1.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickPet(model, model.pets.get(0), position);
                }
            });
        }
        if (model.pets.size() >= 2) {
            petsIcons2.setVisibility(View.VISIBLE);
            petsIcons2.setImageURI(model.pets.get(1).getSmallIconUri());
            petsIcons2.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickPet(model, model.pets.get(1), position);
                }
            });
        }
        if (model.pets.size() >= 3) {
            petsIcons3.setVisibility(View.VISIBLE);
            petsIcons3.setImageURI(model.pets.get(2).getSmallIconUri());
            petsIcons3.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickPet(model, model.pets.get(2), position);
                }
            });
        }
        // Distance and duration are formatted by the shared location and time helpers, the same
        // ones the record list uses.
        walkDistance.setText(LocationUtils.covertSelfDistance(model.walkDistance));
        walkTime.setText(PetTimeUtils.timeFormat8(model.walkTime));
    }

    /**
     * Called for taps on the name, avatar or post time, with the bound walk and its adapter
     * position.
     */
    public abstract void onClickUser(WalkBean model, int position);

    /**
     * Left empty, so a tap outside the user and pet views has no effect.
     */
    @Override
    public void onClickItem(WalkBean model, int position) {

    }

    /**
     * Left empty, so long presses are ignored.
     */
    @Override
    public void onLongClickItem(WalkBean model, int position) {

    }

    /**
     * Called with the walk, the tapped pet (one of its first three) and the row position.
     */
    public abstract void onClickPet(WalkBean model, PetBean petBean, int position);

}
