/*
 * Renders the header of an expert help detail list: the asker's avatar, name and city, the post
 * text, the review count, any attached images, and the asker's first pet with its care notes. The
 * constructor hands the activity and list to the loading-view parent. onBindViews looks up every
 * child view once, onSetViews wires click handlers and fixed text sizes, and onUpdateViews reads
 * the current bean from getExpertHelpBean and fills the views. Subclasses supply the bean and
 * react to taps on the user, pet, content and images. The private image adapter reports image taps
 * back through onClickImage, and release forwards a release call to that adapter if one was made.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.GridSpacesItemDecoration;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class ExpertHelpDetailItem extends WithLoadingViewHeadItem {

    /**
     * Outer container of the header. It is hidden whenever there is no bean or the bean has no
     * user, so the whole header collapses.
     */
    private View rootLayout;

    private UserAvatarView iconView;
    private TextView nameView;
    private TextView locationView;
    private TextView timeView;
    private TextView contentView;
    private TextView reviewNumView;
    private FrescoImageView petIconView;
    private ImageView petSexView;
    private TextView petNameView;
    private RoundLetterView petTypeView;
    private TextView petAgeView;
    private View petLayout;
    private View petInfoLayout;
    private RecyclerView postDetailImagesRecyclerView;
    /**
     * Built lazily on the first update that carries images, then kept for the life of the item. It
     * stays null while no images have been shown.
     */
    private ImageRecyclerAdapter imageRecyclerAdapter;
    /**
     * Care-note labels for the pet section. Each one is hidden when its text from the bean is
     * empty.
     */
    private TextView immunity, inDisinfestation, outDisinfestation, sterilization;

    public ExpertHelpDetailItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.expert_help_detail_list_head;
    }

    /**
     * Later methods use these fields without null checks, so the views must be bound here before
     * onSetViews or onUpdateViews run.
     */
    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        rootLayout = root.findViewById(R.id.root_layout);

        iconView = (UserAvatarView) root.findViewById(R.id.icon);
        petLayout = root.findViewById(R.id.pet_layout);
        nameView = (TextView) root.findViewById(R.id.name);
        locationView = (TextView) root.findViewById(R.id.location);
        timeView = (TextView) root.findViewById(R.id.time);
        contentView = (TextView) root.findViewById(R.id.content);
        reviewNumView = (TextView) root.findViewById(R.id.reviewNum);
        petIconView = (FrescoImageView) root.findViewById(R.id.pet_icon);
        petSexView = (ImageView) root.findViewById(R.id.pet_sex_icon);
        petNameView = (TextView) root.findViewById(R.id.pet_name);
        petTypeView = (RoundLetterView) root.findViewById(R.id.pet_type);
        petAgeView = (TextView) root.findViewById(R.id.pet_age);

        petInfoLayout = root.findViewById(R.id.pet_info_layout);
        immunity = (TextView) root.findViewById(R.id.immunity);
        inDisinfestation = (TextView) root.findViewById(R.id.inDisinfestation);
        outDisinfestation = (TextView) root.findViewById(R.id.outDisinfestation);
        sterilization = (TextView) root.findViewById(R.id.sterilization);

        postDetailImagesRecyclerView = (RecyclerView) root.findViewById(R.id.imgs_recycler_view);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        iconView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                onClickUser();
            }
        });

        // With no item animator, changes to the image list appear at once, without RecyclerView's
        // default add and change animations.
        postDetailImagesRecyclerView.setItemAnimator(null);

        // Adds a fixed extra spacing of dp2px(3) and multiplies the line height by 1.2 for the
        // post text.
        contentView.setLineSpacing(ScreenUtils.dp2px(BaseApplication.app, 3), 1.2f);

        // The name is capped to the screen width minus dp2px(140). For example, with a 1080-pixel
        // screen where dp2px(140) returns 420, long names are limited to 660 pixels.
        nameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        // The pet name uses a larger 240 margin. With the same scale, dp2px(240) returns 720,
        // which leaves 360 pixels.
        petNameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 240));

        petIconView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickPet();
            }
        });

        contentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                onLongClickContent();
                // Returning true marks the long press as consumed, so the view's normal click
                // handling does not also run for it.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        // The bean is fetched again on every update. A null bean, or a bean without a user, takes
        // the else branch and hides rootLayout.
        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        if (expertHelpBean != null && expertHelpBean.user != null) {
            rootLayout.setVisibility(View.VISIBLE);

            reviewNumView.setText(String.valueOf(expertHelpBean.reviewCount));

            iconView.showUser(expertHelpBean.user);
            nameView.setText(expertHelpBean.user.getDisplayName());
            // The city is shown only when its name is non-empty and its id is positive. A city
            // name with cityId 0 still hides the label.
            if (!TextUtils.isEmpty(expertHelpBean.user.cityName) && expertHelpBean.user.cityId > 0) {
                locationView.setText(expertHelpBean.user.cityName);
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.GONE);
            }
            timeView.setText(PetTimeUtils.timeFormat(expertHelpBean.createTime));
            timeView.setVisibility(View.GONE);
            contentView.setText(expertHelpBean.content);

            // The layout manager, decoration and adapter are set up only on the first update that
            // carries images. Once the adapter exists this branch is skipped, so decorations are
            // not added twice and later updates leave the shown images as they were.
            if (expertHelpBean.imageUrls == null || expertHelpBean.imageUrls.isEmpty()) {
                postDetailImagesRecyclerView.setVisibility(View.GONE);
            } else if (imageRecyclerAdapter == null) {
                // more than four images go into a 3-column grid, otherwise a single horizontal row
                if (expertHelpBean.imageUrls.size() > 4) {
                    // Five URLs give a grid of two rows, holding 3 and 2 images. Four or fewer
                    // URLs take the else branch and form a single row.
                    GridLayoutManager layoutManager = new GridLayoutManager(BaseApplication.app, 3);
                    postDetailImagesRecyclerView.setLayoutManager(layoutManager);
                    // Spaces the three grid columns by the margin_10 dimension, in pixels.
                    postDetailImagesRecyclerView.addItemDecoration(new GridSpacesItemDecoration(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_10), 3));

                } else {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false);
                    postDetailImagesRecyclerView.setLayoutManager(layoutManager);
                    // The horizontal row uses the item_decoration_h_8 drawable as the divider
                    // between images.
                    postDetailImagesRecyclerView.addItemDecoration(new ListDividerDecoration(BaseApplication.app, 0, R.drawable.item_decoration_h_8));
                }
                // Created empty; the image URLs are supplied right after through setData.
                imageRecyclerAdapter = new ImageRecyclerAdapter(null);
                postDetailImagesRecyclerView.setAdapter(imageRecyclerAdapter);
                imageRecyclerAdapter.setData(expertHelpBean.imageUrls);
                postDetailImagesRecyclerView.setVisibility(View.VISIBLE);
            }

            if (expertHelpBean.user.pets != null && !expertHelpBean.user.pets.isEmpty()) {
                petLayout.setVisibility(View.VISIBLE);
                // Only the first pet in the user's list is shown.
                PetBean petBean = expertHelpBean.user.pets.get(0);
                petIconView.setImageURI(petBean.getBigIconUri());
                petNameView.setText(petBean.name);
                // Any pet for which isBoy is false gets the girl badge.
                if (petBean.isBoy()) {
                    petSexView.setBackgroundResource(R.drawable.space_pet_sex_boy);
                } else {
                    petSexView.setBackgroundResource(R.drawable.space_pet_sex_girl);
                }
                if (petBean.breed != null) {
                    petTypeView.setTitleText(petBean.breed.name);
                    // The breed color string drives both the background and the title color. 0 and
                    // opaque black are passed as the second argument of the respective parseColor
                    // calls.
                    petTypeView.setBackgroundColor(Helper.parseColor(petBean.breed.color, 0));
                    petTypeView.setTitleColor(Helper.parseColor(petBean.breed.color, 0xff000000));
                }
                petAgeView.setText(PetTimeUtils.getPetAge(petBean.birthday));

                petInfoLayout.setVisibility(View.VISIBLE);
                // Each of the four care notes is shown only when its getter returns text.
                // TextUtils.isEmpty treats null and an empty string alike.
                if (TextUtils.isEmpty(expertHelpBean.getImmunity())) {
                    immunity.setVisibility(View.GONE);
                } else {
                    immunity.setVisibility(View.VISIBLE);
                    immunity.setText(expertHelpBean.getImmunity());
                }

                if (TextUtils.isEmpty(expertHelpBean.getInDisinfestation())) {
                    inDisinfestation.setVisibility(View.GONE);
                } else {
                    inDisinfestation.setVisibility(View.VISIBLE);
                    inDisinfestation.setText(expertHelpBean.getInDisinfestation());
                }

                if (TextUtils.isEmpty(expertHelpBean.getOutDisinfestation())) {
                    outDisinfestation.setVisibility(View.GONE);
                } else {
                    outDisinfestation.setVisibility(View.VISIBLE);
                    outDisinfestation.setText(expertHelpBean.getOutDisinfestation());
                }

                if (TextUtils.isEmpty(expertHelpBean.getSterilization())) {
                    sterilization.setVisibility(View.GONE);
                } else {
                    sterilization.setVisibility(View.VISIBLE);
                    sterilization.setText(expertHelpBean.getSterilization());
                }
            }
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Safe to call before any images were shown, because a missing adapter is simply skipped.
     */
    public void release() {
        if (imageRecyclerAdapter != null) {
            imageRecyclerAdapter.release();
        }
    }

    /**
     * Called for taps on the avatar, after passing through OnNotFastClickListener.
     */
    public abstract void onClickUser();

    public abstract void onClickPet();

    /**
     * Called for long presses on the post text.
     */
    public abstract void onLongClickContent();

    /**
     * Receives the raw URL string from the bean, not the rewritten thumbnail URL, together with
     * the tapped position.
     */
    public abstract void onClickImage(String imageUrl, int pos);

    /**
     * Called on every onUpdateViews. Returning null hides the whole header.
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    /**
     * Redeclared abstract, so each concrete header must handle taps on the load-failure view.
     */
    @Override
    public abstract void onClickLoadFailView();


    /**
     * Shows the post's image URLs as fixed-size thumbnails and forwards taps to the enclosing
     * item.
     */
    private class ImageRecyclerAdapter extends CommonRcvAdapter<String> {


        /**
         * The enclosing item passes null here and fills the data later through setData.
         */
        protected ImageRecyclerAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            return new AdapterItem<String>() {
                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_detail_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    // Replaces the size from the layout file with a square of dp2px(64) on each
                    // side, using RelativeLayout parameters for the image's parent.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.dp2px(BaseApplication.app, 64), ScreenUtils.dp2px(BaseApplication.app, 64)));
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    Uri imageUri;
                    // HTTP URLs are rewritten through ImageDisplayer.getWebP160PicUrl before
                    // parsing; any other string is parsed as given.
                    if (ResourceUtils.isHttpScheme(model)) {
                        imageUri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model));
                    } else {
                        imageUri = UriUtils.parseUri(model);
                    }
                    // The requested decode size matches the dp2px(64) view size set in
                    // onBindViews.
                    img.setImageURI(imageUri, ScreenUtils.dp2px(BaseApplication.app, 64), ScreenUtils.dp2px(BaseApplication.app, 64));
                }

                @Override
                public void onClickItem(String model, int pos) {
                    // Passes the raw URL and its adapter position to the outer item's
                    // onClickImage.
                    onClickImage(model, pos);
                }

                @Override
                public void onLongClickItem(String model, int pos) {

                }
            };
        }
    }
}
