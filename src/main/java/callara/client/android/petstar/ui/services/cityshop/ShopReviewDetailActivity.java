/*
 * Displays one shop review: the author's avatar and name, the text, a formatted time and a
 * vertical list of images sized from their stored dimensions. The screen can start from a full
 * review object or from a review id in the intent. A review object that was passed in is drawn
 * right after creation, and a fetch for mReviewId is then always requested; its result replaces
 * the object and redraws the screen. mReviewDetailBean is the state that the title bar, click
 * handlers, image URL builders and delete flow all read. When the logged-in user wrote the review,
 * a title action opens an action sheet; confirming it deletes the review on the server, posts
 * ShopDeleteReviewEvent and closes the screen.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ShopDeleteReviewEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class ShopReviewDetailActivity extends PetstarActivity {

    /**
     * Defaults to -1 when the intent carried only the review object.
     */
    private long mReviewId;
    /**
     * Null until either the intent supplies it or loadData delivers it; every handler checks it
     * before use except getHelpImages.
     */
    private BusinessReviewBean mReviewDetailBean;

    private UserAvatarView mIcon;
    private TextView mName;
    private TextView mContent;
    private TextView mTime;
    private SimpleListView mImagesListView;
    private ImageRecyclerAdapter mImageRecyclerAdapter;
    private ActionSheet mActionSheet;

    /**
     * Opens the screen with a full review, so content can be shown before any network reply; a
     * null activity makes this a no-op.
     */
    public static void launch(Activity activity, BusinessReviewBean data) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopReviewDetailActivity.class)
                    .putExtra("reviewData", data);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the screen with just an id; content stays empty until loadData returns.
     */
    public static void launch(Activity activity, long reviewId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopReviewDetailActivity.class)
                    .putExtra("reviewId", reviewId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The -1 default together with the <= 0 test means a missing, zero or negative id counts
        // as absent.
        mReviewId = getIntent().getLongExtra("reviewId", -1);
        mReviewDetailBean = (BusinessReviewBean)getIntent().getSerializableExtra("reviewData");
        // With neither an id nor a review object there is nothing to show, so the screen closes
        // before any layout is set.
        if (mReviewId <= 0 && mReviewDetailBean == null) {
            finish();
        } else {
            setContentView(R.layout.activity_shop_review_detail);
            initTitleBar();
            initView();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Drawing first shows a passed-in review at once, and the fetch that follows refreshes it.
        refreshView();
        loadData();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Retries the fetch only while no review has arrived, so an already loaded review is not
        // requested again here.
        if (mReviewDetailBean == null) {
            loadData();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.shop_review_detail));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // This is evaluated once during creation, so the delete action appears only when the
        // review object came in the intent and its author uid equals the logged-in uid; a review
        // loaded later by id does not add it.
        if (mReviewDetailBean != null && mReviewDetailBean.user != null
                && mReviewDetailBean.user.uid == getLoginAccount().getUid()) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_48));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    delete();
                }
            });
        } else {
            // Clears the right view and its listener so non-authors get no delete entry.
            mTitleBar.setRightView("");
            mTitleBar.setRightViewOnClickListener(null);
        }
    }

    private void initView() {
        mIcon = (UserAvatarView)findViewById(R.id.icon);
        mName = (TextView)findViewById(R.id.name);
        mContent = (TextView)findViewById(R.id.content);
        mTime = (TextView)findViewById(R.id.time);
        mImagesListView = (SimpleListView)findViewById(R.id.imgs);
        mImagesListView.setOrientation(SimpleListView.VERTICAL);
        // The clicked position indexes the array from getReviewImages, which keeps one slot per
        // image so positions stay aligned.
        mImagesListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object data, View view, int position) {
                if (mReviewDetailBean != null) {
                    ShowImagesActivity.launchToPosition(getActivity(), getReviewImages(),
                            position);
                }
            }
        });
        mIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (getActivity() != null && mReviewDetailBean != null
                        && mReviewDetailBean.user != null) {
                    UserSpaceActivity.launch(getActivity(), mReviewDetailBean.user.uid,
                            mReviewDetailBean.user);
                }
            }
        });
    }

    /**
     * On success the fetched review replaces the current one and the whole view is redrawn.
     */
    private void loadData() {
        registController(CityServiceController.getInstance().getBusinessReviewInfo(getLoginAccount(),
                mReviewId,
                new Listener<BusinessReviewBean>() {
                    @Override
                    public void onNext(Controller controller, BusinessReviewBean data) {
                        super.onNext(controller, data);
                        mReviewDetailBean = data;
                        refreshView();
                    }
                }));
    }

    private void refreshView() {
        // A null review leaves every view as it is.
        if (mReviewDetailBean != null) {
            // Without a user, the avatar and name keep whatever they showed before.
            if (mReviewDetailBean.user != null) {
                mIcon.showUser(mReviewDetailBean.user);
                mName.setText(mReviewDetailBean.user.getDisplayName());
            }
            mContent.setText(mReviewDetailBean.content);
            mTime.setText(PetTimeUtils.timeFormatForDynamic(mReviewDetailBean.reviewTime));
            if (mReviewDetailBean.hasImage()) {
                // The adapter is created on the first review with images and made visible only
                // then; later results just swap its data.
                if (mImageRecyclerAdapter == null) {
                    mImageRecyclerAdapter = new ImageRecyclerAdapter(null);
                    mImagesListView.setAdapter(mImageRecyclerAdapter);
                    mImageRecyclerAdapter.setData(mReviewDetailBean.imageUrls);
                    mImagesListView.setVisibility(View.VISIBLE);
                } else {
                    mImageRecyclerAdapter.setData(mReviewDetailBean.imageUrls);
                }
            } else {
                // A later result without images hides the list even if an earlier one showed it.
                mImagesListView.setVisibility(View.GONE);
            }
        }
    }

    private void delete() {
        // Repeats the author check so the sheet never opens for someone else's review.
        if (mReviewDetailBean != null && mReviewDetailBean.user != null
                && mReviewDetailBean.user.uid == getLoginAccount().getUid()) {
            mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // The sheet has a single extra button, so index 0 is the delete
                            // confirmation.
                            if (index == 0) {
                                //删除点评
                                UmengStatistics.addStatisticEvent(UmengStatistics.SHOP_REVIEW_DETAIL_DELETE);
                                registController(CityServiceController.getInstance().deleteReview(
                                        getLoginAccount(), mReviewDetailBean.id, new Listener<Boolean>() {
                                            @Override
                                            public void onNext(Controller controller, Boolean data) {
                                                super.onNext(controller, data);
                                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                                                // Broadcasts the deleted review id on the common
                                                // event bus before the screen closes.
                                                EventBusUtil.getInstance().getCommonEventBus().post(
                                                        new ShopDeleteReviewEvent(mReviewDetailBean.id));
                                                finish();
                                            }

                                        }));
                            }
                        }
                    }).show();
        }
    }

    private String[] getReviewImages() {
        String[] datas;
        // Returns an empty array when there is no review or no image list, so the image viewer
        // receives no URLs.
        if (mReviewDetailBean == null || mReviewDetailBean.imageUrls == null) {
            datas = new String[0];
        } else {
            datas = new String[mReviewDetailBean.imageUrls.size()];
            for (int i = 0; i < datas.length; i++) {
                // A null entry becomes an empty string rather than being skipped, so with entries
                // [a, null, c] position 2 still maps to c.
                if (mReviewDetailBean.imageUrls.get(i) == null) {
                    datas[i] = "";
                } else {
                    datas[i] = ImageDisplayer.getWebPPicUrl(mReviewDetailBean.imageUrls.get(i).image);
                }
            }
        }
        return datas;
    }

    /**
     * Each image row is sized from its bean's width and height before the image is loaded.
     */
    private class ImageRecyclerAdapter extends CommonAdapter<ImageUrlBean> {

        protected ImageRecyclerAdapter(List<ImageUrlBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<ImageUrlBean> onCreateItem(int type) {
            return new AdapterItem<ImageUrlBean>() {

                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.shop_review_detail_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView)root.findViewById(R.id.img);
                }

                @Override
                public void onUpdateViews(ImageUrlBean model, int position) {
                    super.onUpdateViews(model, position);
                    // size[0] is used as the width and size[1] as the height in pixels; a zero in
                    // either means the dimensions are unknown.
                    int[] size = model.getSize();
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                    if (size[0] != 0 && size[1] != 0) {
                        // Images wider than the screen minus 24dp fill the row; for example, on a
                        // 1080px screen at density 3 the limit is 1080 - 72 = 1008, so a 1200x800
                        // image matches parent with ratio 1.5.
                        if (size[0] > ScreenUtils.getScreenWidth(BaseApplication.app)
                                - ScreenUtils.dp2px(BaseApplication.app, 24)) {
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            // Narrower images keep their pixel width; a 600x400 image gets width
                            // 600 and, through the 1.5 ratio, a height of 400.
                            layoutParams.width = size[0];
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        // Multiplying by 1.0f forces float division, so 600/400 gives 1.5 and not
                        // 1.
                        img.setAspectRatio(size[0] * 1.0f / size[1]);
                    } else {
                        // With unknown dimensions the image is shown as a 128dp square.
                        layoutParams.width = ScreenUtils.dp2px(BaseApplication.app, 128);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        img.setAspectRatio(1.0f);
                    }
                    img.setLayoutParams(layoutParams);

                    Uri imageUri;
                    // Only http(s) addresses are rewritten through getWebPPicUrl; other values are
                    // parsed as given.
                    if (ResourceUtils.isHttpScheme(model.image)) {
                        imageUri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image));
                    } else {
                        imageUri = UriUtils.parseUri(model.image);
                    }

                    // The placeholder is chosen from the width before the request starts, so it
                    // shows while loading and on failure.
                    setDefaultImage(size[0]);
                    img.setImageURI(imageUri);
                }

                private void setDefaultImage(int width) {
                    // Uses a light grey background with focus crop for the image and a centred
                    // placeholder for both the loading and failure states.
                    img.setDraweeHierarchy(R.color.eeeeee, ScalingUtils.ScaleType.FOCUS_CROP,
                            getDefaultImageResId(width), ScalingUtils.ScaleType.CENTER,
                            getDefaultImageResId(width), ScalingUtils.ScaleType.CENTER);
                }

                @Override
                public void onClickItem(ImageUrlBean model, int position) {
                    if (model != null) {
                        // getHelpImages builds the URL list; it is reached only after the adapter
                        // exists, which requires a loaded review with images.
                        ShowImagesActivity.launchToPosition(getActivity(), getHelpImages(), position);
                    }
                }

                @Override
                public void onLongClickItem(ImageUrlBean model, int position) {

                }
            };
        }
    }

    private String[] getHelpImages() {
        String[] imgs;
        // Assumes mReviewDetailBean is non-null and that no image entry is null, unlike
        // getReviewImages.
        if (mReviewDetailBean.imageUrls == null) {
            imgs = new String[0];
        } else {
            imgs = new String[mReviewDetailBean.imageUrls.size()];
            for (int i = 0; i < imgs.length; i++) {
                imgs[i] = ImageDisplayer.getWebPPicUrl(mReviewDetailBean.imageUrls.get(i).image);
            }
        }

        return imgs;
    }

    /**
     * Picks a placeholder by pixel width: above 360 is large, 150 to 360 medium, 50 to 89 extra
     * small, and everything else small; for example 400 gives large, 100 gives small, 60 gives
     * extra small and 0 gives small.
     */
    public static int getDefaultImageResId(int width) {
        int resId = R.drawable.default_pic_s;
        LogUtils.e("width : " + width);
        if (width > 360) {
            resId = R.drawable.default_pic_l;
        } else if (width >= 150) {
            resId = R.drawable.default_pic_m;
        } else if (width < 90 && width >= 50) {
            resId = R.drawable.default_pic_xs;
        }
        return resId;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open delete sheet and leaves the activity only when no sheet is
        // showing.
        if (mActionSheet != null && !mActionSheet.isDismissed()) {
            mActionSheet.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Hands the image adapter to the base class for release; it is null when no review with
        // images was ever drawn.
        releaseCommonAdapter(mImageRecyclerAdapter);
    }
}
