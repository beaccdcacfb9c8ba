/*
 * Lets the user apply filters, stickers and bubbles to one or more photos, then hands the rendered
 * images back to the caller as an activity result. The static launchers pack a list of
 * GalleryFragment.ChoiceMedia into the "datas" extra together with a launchType. onSafeCreate
 * copies that list into mChoiceImageMedias and feeds it to the thumbnail strip and to
 * PhotoPrettifyView, then places the tab fragments into the ViewFlipper. The fragments report
 * choices through their listener interfaces, and this activity applies each one to the image at
 * mCurrentPosition, the index shared by the strip, the view and the media list. The strip's add
 * tile reopens the picker, and its result is merged back by file path.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.entity.Filter;
import callara.client.android.library.entity.Media;
import callara.client.android.library.events.message.StaticStickersRedDotMsgChangeEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.fragment.BubblesFragment;
import callara.client.android.petstar.ui.media.photo.fragment.FiltersFragment;
import callara.client.android.petstar.ui.media.photo.fragment.PhotoPrettifyView;
import callara.client.android.petstar.ui.media.photo.fragment.PrettifyToolsFragment;
import callara.client.android.petstar.ui.media.photo.fragment.StickerFragment;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.petstar.ui.media.photo.widget.InputBarView;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoPrettifyActivity extends PetstarActivity implements PrettifyToolsFragment.PrettifyToolsFragmentListener,StickerFragment.StickerFragmentListener,
        FiltersFragment.FiltersFragmentListener,BubblesFragment.BubblesFragmentListener,PhotoPrettifyView.PrettifyFragmentListener{
    /**
     * Request codes for results this activity receives. A successful REQUEST_CODE_SHARE result
     * makes this activity finish with RESULT_OK as well. REQUEST_CODE_ADD is used by the strip's
     * add tile to open the picker.
     */
    private static final int REQUEST_CODE_SHARE = 0xfb00;
    private static final int REQUEST_CODE_ADD = 0xfb01;

    private PhotoPrettifyView mPhotoPrettifyView;
    /**
     * Its children are selected by index: 0 for filters, 1 for stickers and 2 for bubbles, as set
     * by the onClick* tab callbacks.
     */
    private ViewFlipper mContentViewFlipper;

    /**
     * The sliding panel is enabled only on the stickers tab, and only once the sticker fragment is
     * set up or a sticker group has been chosen.
     */
    private SlidingUpPanelLayout mPanelLayout;
    private FiltersFragment mFiltersFragment;
    private StickerFragment mStickerFragment;
    private BubblesFragment mBubblesFragment;
    private PrettifyToolsFragment mPrettifyToolsFragment;

    private RecyclerView mImagesRecyclerView;
    /**
     * Holds the edited (cropped) image URIs in strip order, plus an optional trailing add tile.
     */
    private CommonRcvAdapter<Uri> mImageAdapter;

    /**
     * When true the thumbnail strip is hidden. The launchers always pass false; the value defaults
     * to true only if the extra is missing.
     */
    private boolean isSingleMode;
    /**
     * Index of the selected image, valid for mImageAdapter, mPhotoPrettifyView and
     * mChoiceImageMedias alike. It is reset to 0 whenever a picker result adds or removes an
     * image.
     */
    private int mCurrentPosition = 0;
    /**
     * The working selection. Its order defines the positions used everywhere else, and media.path
     * is the identity used when merging picker results.
     */
    private LinkedList<GalleryFragment.ChoiceMedia> mChoiceImageMedias;
    private InputBarView mInputBarView;

    /**
     * 需要先裁切后启动美化。
     * @param activity
     * @param cropedFileUri 裁剪之后的文件
     * @param maxPickerCount 最大可选图片数量
     * @param requestCode 请求code
     * @param params 额外参数，透传
     */
    public static void launchToShareForResult(Activity activity, String cropedFileUri, int maxPickerCount, int requestCode, Bundle params){
        // Wraps the single cropped file in a one-item list. The path parsed from the URI is used
        // for both Media path arguments, while croppedUri keeps the original string.
        LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias = new LinkedList<>();
        String cropedFilePath = UriUtils.parseUri(cropedFileUri).getPath();
        Media media = new Media(cropedFilePath, cropedFilePath, "camera",System.currentTimeMillis());
        GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
        choiceMedia.croppedUri = cropedFileUri;
        choiceImageMedias.add(choiceMedia);
        // launchType 1 marks the share flow. It is forwarded to every tab fragment and tested in
        // addStatistics.
        Intent intent = new Intent(activity, PhotoPrettifyActivity.class)
                .putExtra("datas", choiceImageMedias)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("params", params)
                .putExtra("launchType", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 需要先裁切后启动美化。
     * @param activity
     * @param choiceImageMedias 允许裁切过的文件，列表
     * @param maxPickerCount 最大可选图片数量
     * @param requestCode 请求code
     * @param params 额外参数，透传
     */
    public static void launchToShareForResult(Activity activity, LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias,
                                              int maxPickerCount, int requestCode, Bundle params){
        // Same extras as the single-file variant, except that the caller's list is sent as-is.
        Intent intent = new Intent(activity, PhotoPrettifyActivity.class)
                .putExtra("datas", choiceImageMedias)
                .putExtra("params", params)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("launchType", 1);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Moments flow, launchType 2. No "params" extra is put here, so saveImage returns a null
     * "params" bundle for this flow.
     */
    public static void launchToMomentsForResult(Activity activity, String cropedFileUri, int maxPickerCount,int requestCode){
        LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias = new LinkedList<>();
        String cropedFilePath = UriUtils.parseUri(cropedFileUri).getPath();
        Media media = new Media(cropedFilePath, cropedFilePath, "camera",System.currentTimeMillis());
        GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
        choiceMedia.croppedUri = cropedFileUri;
        choiceImageMedias.add(choiceMedia);
        Intent intent = new Intent(activity, PhotoPrettifyActivity.class)
                .putExtra("datas", choiceImageMedias)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("launchType", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchToMomentsForResult(Activity activity,LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias, int maxPickerCount,int requestCode){
        Intent intent = new Intent(activity, PhotoPrettifyActivity.class)
                .putExtra("datas", choiceImageMedias)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("launchType", 2);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; Android throws if a feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isSingleMode = getIntent().getBooleanExtra("isSingleMode", true);
        setContentView(R.layout.activity_prettify_photo);
        initTitleBar();
        initView();
        if(isSingleMode){
            mImagesRecyclerView.setVisibility(View.GONE);
        }else{
            mImagesRecyclerView.setVisibility(View.VISIBLE);
        }
        // The extra list is copied into a new LinkedList, so the later add and remove calls in
        // onSafeActivityResult work on this activity's own copy. A missing extra becomes an empty
        // list.
        List<GalleryFragment.ChoiceMedia> choiceImageMedias;
        if (getIntent() != null) {
            choiceImageMedias = (List<GalleryFragment.ChoiceMedia>)getIntent().getSerializableExtra("datas");
        } else {
            choiceImageMedias = null;
        }
        if (choiceImageMedias != null) {
            mChoiceImageMedias = new LinkedList<GalleryFragment.ChoiceMedia>(choiceImageMedias);
        } else {
            mChoiceImageMedias = new LinkedList<GalleryFragment.ChoiceMedia>();
        }
        // Must run after initView, because it fills mImageAdapter and mPhotoPrettifyView, which
        // initView creates.
        initFragments(mChoiceImageMedias);

    }

    /**
     * The sticker and bubble fragments are always created. The filter and tools fragments are
     * wired to this activity only when there is at least one image. All fragments are committed
     * with commitAllowingStateLoss.
     */
    private void initFragments(LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias) {
        mStickerFragment = StickerFragment.newInstance();
        mStickerFragment.setStickersFragmentListener(this);
        mStickerFragment.setLaunchType(getIntent().getIntExtra("launchType", 0));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.prettify_content_tab2, mStickerFragment)
                .commitAllowingStateLoss();

        mBubblesFragment = BubblesFragment.newInstance();
        mBubblesFragment.setBubblesFragmentListener(this);
        mBubblesFragment.setLaunchType(getIntent().getIntExtra("launchType", 0));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.prettify_content_tab3, mBubblesFragment)
                .commitAllowingStateLoss();

        // Builds two parallel lists: index i in both refers to the same ChoiceMedia. The source
        // URI comes from the original file path and the edited URI from croppedUri.
        if (choiceImageMedias != null && !choiceImageMedias.isEmpty()) {

            List<Uri> sourceImageUris = new ArrayList<Uri>();
            List<Uri> imageUris = new ArrayList<Uri>();
            for (GalleryFragment.ChoiceMedia choiceMedia:choiceImageMedias) {
                sourceImageUris.add(Uri.fromFile(new File(choiceMedia.media.path)));
                imageUris.add(UriUtils.parseUri(choiceMedia.croppedUri));
            }
            mImageAdapter.setData(imageUris);

            // Starts at index 0, which matches the initial mCurrentPosition.
            mPhotoPrettifyView.setData(sourceImageUris, imageUris, 0);
            mPhotoPrettifyView.setPrettifyFragmentListener(this);
            // Seeds the filter previews with the first edited image.
            mFiltersFragment = FiltersFragment.newInstance(mImageAdapter.getItem(0));

            mFiltersFragment.setFiltersFragmentListener(this);
            mFiltersFragment.setLaunchType(getIntent().getIntExtra("launchType", 0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.prettify_content_tab1, mFiltersFragment)
                    .commitAllowingStateLoss();

            mPrettifyToolsFragment = PrettifyToolsFragment.newInstance();
            mPrettifyToolsFragment.setPrettifyToolsFragmentListener(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.prettify_tools_fragment, mPrettifyToolsFragment)
                    .commitAllowingStateLoss();
        }
        else{
            // Empty selection: no listeners are set on the filter and tools fragments and the view
            // gets no data, so callbacks from those two fragments do not reach this activity.
            mFiltersFragment = FiltersFragment.newInstance();
            mFiltersFragment.setLaunchType(getIntent().getIntExtra("launchType", 0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.prettify_content_tab1, mFiltersFragment)
                    .commitAllowingStateLoss();

            mPrettifyToolsFragment = PrettifyToolsFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.prettify_tools_fragment, mPrettifyToolsFragment)
                    .commitAllowingStateLoss();
        }

    }

    private void initView() {
        mContentViewFlipper = (ViewFlipper) findViewById(R.id.prettify_content_switcher);
        mImageAdapter = new CommonRcvAdapter<Uri>(null) {
            @Override
            public boolean hasFootView() {
                // The add tile shows only while there are fewer images than the limit. The limit
                // defaults to 9 and is clamped to at least 1. For example, with a limit of 3 the
                // tile is shown for 2 images and hidden for 3.
                int maxCount = Math.max(1,getIntent().getIntExtra("maxPickerCount", 9));
                return getDataCount() < maxCount;
            }

            @Override
            public AdapterFootItem onCreateFootItem() {
                return new AdapterFootItem(getActivity(), mImagesRecyclerView) {

                    public FrescoImageView img;

                    @Override
                    public int getLayoutResId() {
                        return R.layout.photo_prettify_image_item_add;
                    }

                    @Override
                    public void onBindViews(View root) {
                        img = (FrescoImageView) root.findViewById(R.id.img);
                    }

                    @Override
                    public void onSetViews() {
                        img.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.dp2px(getContext(), 36), ScreenUtils.dp2px(getContext(), 36)));
                        root.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                // Opens the photo picker with the current selection and the same
                                // clamped limit. Its result is merged in onSafeActivityResult
                                // under REQUEST_CODE_ADD.
                                int maxCount = Math.max(1, getIntent().getIntExtra("maxPickerCount", 9));
                                MediaPickerActivity.launchToEditPickerOnlyPhotoForResult(getActivity(), mChoiceImageMedias, maxCount, REQUEST_CODE_ADD);
                            }
                        });
                    }

                    @Override
                    public void onUpdateViews() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        // With no images the tile is the only item and gets a 12dp left margin.
                        // Otherwise it sits after the thumbnails with a 4dp right margin.
                        if (isDataEmpty()) {
                            params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                            params.rightMargin = 0;
                        } else {
                            params.leftMargin = 0;
                            params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                        }
                        img.setLayoutParams(params);
                        img.setImageURI(R.drawable.photo_prettify_add_img,ScreenUtils.dp2px(getContext(), 36),ScreenUtils.dp2px(getContext(), 36));
                    }
                };
            }

            @Override
            public AdapterItem<Uri> onCreateItem(int i) {
                return new AdapterItem<Uri>() {
                    private FrescoImageView frescoImageView;
                    @Override
                    public int getLayoutResId() {
                        return R.layout.photo_prettify_image_item;
                    }

                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        frescoImageView = (FrescoImageView) root.findViewById(R.id.img);
                    }

                    @Override
                    public void onUpdateViews(Uri model, int position) {
                        super.onUpdateViews(model, position);
                        // The selected thumbnail gets a 2dp border in color vi on top of the 4dp
                        // rounded corners that every thumbnail has. Images are requested at 36dp
                        // by 36dp.
                        if (mCurrentPosition == position) {
                            RoundingParams roundingParams = new RoundingParams();
                            roundingParams.setCornersRadius(ScreenUtils.dp2px(getContext(),4));
                            roundingParams.setBorder(ContextCompat.getColor(getContext(),R.color.vi),ScreenUtils.dp2px(getContext(),2));
                            frescoImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP,roundingParams);
                        }else{
                            RoundingParams roundingParams = new RoundingParams();
                            roundingParams.setCornersRadius(ScreenUtils.dp2px(getContext(),4));
                            frescoImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP,roundingParams);
                        }
                        frescoImageView.setImageURI(model,ScreenUtils.dp2px(getContext(), 36),ScreenUtils.dp2px(getContext(), 36));
                    }

                    @Override
                    public void onClickItem(Uri uri, int i) {
                        // The order matters here. Store the new index, redraw the strip so the
                        // border moves, hide the filter strength option, switch the view to the
                        // image and reset its crop frame, and only then tell the filter fragment
                        // the new URI with that image's stored filter id, so its selection matches
                        // the image.
                        mCurrentPosition = i;
                        notifyDataSetChanged();
                        mPhotoPrettifyView.hideOptionView();
                        mPhotoPrettifyView.setCurrent(i);
                        mPhotoPrettifyView.initCropFrame();
                        mFiltersFragment.setUpImageUri(uri, mPhotoPrettifyView.getImageFilterId(mCurrentPosition));
                        System.gc();
                    }

                    @Override
                    public void onLongClickItem(Uri uri, int i) {
                    }
                };
            }
        };
        // The strip is a horizontal list with an 8dp divider decoration.
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imageRecyclerView);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_8));
        mImagesRecyclerView.setItemAnimator(null);
        mImagesRecyclerView.setAdapter(mImageAdapter);

        mPhotoPrettifyView = (PhotoPrettifyView) findViewById(R.id.prettify_photo_view);
        mInputBarView = (InputBarView) findViewById(R.id.inputbar);
        // A mask covers the screen while the input method is open. Tapping it (see below) hides
        // the input bar.
        mInputBarView.setInputBarListener(new InputBarView.InputBarListener() {

            @Override
            public void onShowInputMethod() {
                findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideInputMethod() {
                findViewById(R.id.input_mask).setVisibility(View.GONE);
            }
        });
        mPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The tools bar is hidden while the panel is expanded and shown again when it collapses.
        mPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelCollapsed(View panel) {
                mPrettifyToolsFragment.show();
            }

            @Override
            public void onPanelExpanded(View panel) {
                mPrettifyToolsFragment.hide();
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });

        findViewById(R.id.input_mask).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mInputBarView.hideAll();
            }
        });
        View prettifyContentView = findViewById(R.id.prettify_content);
        // The content area takes half the screen height. For example, a 1920 px tall screen gives
        // 960 px.
        prettifyContentView.getLayoutParams().height = ScreenUtils.getScreenHeight(getContext()) / 2;
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Opens on the filters tab, then registers on both event buses. onSafeDestroy unregisters
        // from the same two buses.
        onClickFilters();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        // The null checks cover a teardown that happens before initView has assigned these views.
        if(mInputBarView != null){
            mInputBarView.release();
        }
        if(mPhotoPrettifyView != null){
            mPhotoPrettifyView.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The right button saves the images. The left button and onBackPressed both ask for
        // confirmation before finish(); the negative button only closes the dialog.
        titleBar.setLeftViewIsBack();
        titleBar.setLeftView(R.drawable.icon_back_sel);
        titleBar.setRightView(getString(R.string.pet_text_1024));
        titleBar.setRightViewTextColor(ContextCompat.getColor(getContext(), R.color.vi));
        titleBar.setFullScreen(true);
        titleBar.setTitleViewIsGone();
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1024));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                saveImage();
                addStatistics();
            }
        });
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                new DraviDorDialogBuilder(getActivity())
                        .content(PetStringUtil.getString(R.string.pet_text_604))
                        .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        new DraviDorDialogBuilder(getActivity())
                .content(PetStringUtil.getString(R.string.pet_text_604))
                .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Every tab switch first collapses the panel and shows the tools bar again. Filters and
     * bubbles keep the panel disabled.
     */
    @Override
    public void onClickFilters() {
        closeStickersPanel();
        mContentViewFlipper.setDisplayedChild(0);
        mPanelLayout.setEnabled(false);
    }

    /**
     * The sticker panel becomes draggable only if the sticker fragment reports that it is set up.
     * When the static-stickers flag is set for the logged-in account, the remote sticker groups
     * are reloaded.
     */
    @Override
    public void onClickStickers() {
        closeStickersPanel();
        mContentViewFlipper.setDisplayedChild(1);
        mPanelLayout.setEnabled(mStickerFragment.hasSetup());
        mPhotoPrettifyView.initCropFrame();
        if(RedDotMsgPreferencesStore.getStaticStickersIsShowed(getLoginAccount())){
            mStickerFragment.initRemoteStickerGroups(true);
        }
    }

    @Override
    public void onClickBubbles() {
        closeStickersPanel();
        mContentViewFlipper.setDisplayedChild(2);
        mPanelLayout.setEnabled(false);
        mPhotoPrettifyView.initCropFrame();
    }

    /**
     * The tags tab has no effect here.
     */
    @Override
    public void onClickTags() {

    }

    /**
     * Also reached from each tab switch, so the panel never stays open across tabs.
     */
    public void closeStickersPanel() {
        mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        mPrettifyToolsFragment.show();
    }

    /**
     * Sticker, filter and bubble choices all apply only to the image at mCurrentPosition.
     */
    @Override
    public void onChoiceSticker(StickerBean stickerBean) {
        mPhotoPrettifyView.setupSticker(mCurrentPosition, stickerBean);
    }

    /**
     * Hides the strength option before applying the filter, so the option view does not stay open
     * over a different filter.
     */
    @Override
    public void onChoiceFilter(Filter filter) {
        mPhotoPrettifyView.hideOptionView();
        mPhotoPrettifyView.setupFilter(mCurrentPosition, filter);
    }

    /**
     * Shows or hides the strength option for the current image only.
     */
    @Override
    public void onOptionFilter(boolean isOption) {
        if (isOption) {
            mPhotoPrettifyView.showOptionView(mCurrentPosition);
        } else {
            mPhotoPrettifyView.hideOptionView();
        }
    }

    @Override
    public void onChoiceBubble(Bubble bubble) {
        mPhotoPrettifyView.setupBubble(mCurrentPosition,bubble);
    }

    /**
     * The tools bar hides at once. The runnable is given a delay argument of 300; it enables the
     * panel and raises it to ANCHORED only if it is still COLLAPSED, leaving any other state as it
     * is.
     */
    @Override
    public void onChoiceStickerGroup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPanelLayout.setEnabled(true);
                if(mPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED){
                    mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            }
        }, 300);
        mPrettifyToolsFragment.hide();
    }

    /**
     * Does nothing but show a toast when canPrettify is false. Otherwise a progress dialog covers
     * the work, rendering happens inside runOnBackgroundThread, and each outcome goes back through
     * runOnUiThread before any dialog or result call is made.
     */
    private void saveImage() {
        if(!mPhotoPrettifyView.canPrettify()){
            ToastUtils.show(getContext(),R.string.pet_text_1441);
            return;
        }
        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3),false);
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final List<Uri> uris = mPhotoPrettifyView.getPrettifyBitmapSync();
                // Each rendered URI becomes a ChoiceMedia with source "picker", its path as both
                // Media path arguments and its string form as croppedUri. The caller's "params"
                // bundle is passed back unchanged. A null or empty list leaves the activity open
                // with an error toast.
                if (uris != null && !uris.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDialogModule().dismissDialog();
                            LinkedList<GalleryFragment.ChoiceMedia> choiceImageMedias = new LinkedList<GalleryFragment.ChoiceMedia>();
                            for (Uri uri:uris) {
                                Media media = new Media(uri.getPath(), uri.getPath(), "picker",System.currentTimeMillis());
                                GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
                                choiceMedia.croppedUri = uri.toString();
                                choiceImageMedias.add(choiceMedia);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("datas", choiceImageMedias);
                            intent.putExtra("params", getIntent().getBundleExtra("params"));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_363));
                        }
                    });
                }
            }
        });
    }

    /**
     * Touching the photo collapses the sticker panel unless it is already collapsed.
     */
    @Override
    public void onTouchPrettifyLayout() {
        if(mPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED){
            mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onStickerViewInput(StickerView stickerView) {
        mInputBarView.showInput(stickerView);
    }

    /**
     * The strength slider value is cached per image, keyed by mCurrentPosition.
     */
    @Override
    public void onFilterOptionProgress(int progress) {
        mPhotoPrettifyView.cacheImageFilterProgress(mCurrentPosition,progress);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // When the share screen this activity started succeeds, this activity also finishes with
        // RESULT_OK, without result data.
        if(requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
        else if(requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK){
            if(data != null){
                List<GalleryFragment.ChoiceMedia> choiceImageMedias = (List<GalleryFragment.ChoiceMedia>) data.getSerializableExtra("datas");
                if(choiceImageMedias != null) {
                    // The merge runs in two passes, matched by media.path. The first pass appends
                    // unknown items and copies croppedUri onto known ones. The second pass removes
                    // local items that are absent from the result. For example, with [A,B] locally
                    // and [B',C] returned, the first pass gives [A,B with B' crop,C] and the
                    // second gives [B,C]. Kept items stay in local order with new items appended.
                    for(Iterator<GalleryFragment.ChoiceMedia> mediaIterator = choiceImageMedias.iterator(); mediaIterator.hasNext();){
                        GalleryFragment.ChoiceMedia media = mediaIterator.next();
                        GalleryFragment.ChoiceMedia choiceMedia = hasChoicedMedia(mChoiceImageMedias, media);
                        if (choiceMedia == null){
                            mChoiceImageMedias.add(media);
                            mCurrentPosition = 0;

                            LogUtils.d("demo","添加了一张");
                        }else{
                            choiceMedia.croppedUri = media.croppedUri;
                        }
                    }

                    for(Iterator<GalleryFragment.ChoiceMedia> mediaIterator = mChoiceImageMedias.iterator(); mediaIterator.hasNext();){
                        GalleryFragment.ChoiceMedia media = mediaIterator.next();
                        GalleryFragment.ChoiceMedia choiceMedia = hasChoicedMedia(choiceImageMedias, media);
                        if(choiceMedia ==null){
                            mediaIterator.remove();
                            mCurrentPosition =0;

                            LogUtils.d("demo","删除了一张");

                        }
                    }
                    // Rebuilds the parallel source and edited lists from the merged selection,
                    // just like initFragments, and resets the view to the current index.
                    List<Uri> sourceImageUris = new ArrayList<Uri>();
                    List<Uri> imageUris = new ArrayList<Uri>();
                    for (GalleryFragment.ChoiceMedia choiceMedia:mChoiceImageMedias) {
                        sourceImageUris.add(Uri.fromFile(new File(choiceMedia.media.path)));
                        imageUris.add(UriUtils.parseUri(choiceMedia.croppedUri));
                    }
                    mImageAdapter.setData(imageUris);

                    mPhotoPrettifyView.setData(sourceImageUris, imageUris, mCurrentPosition);

                    Uri uri = mPhotoPrettifyView.getImageUri(mCurrentPosition);
                    LogUtils.d("demo", "imageUris--->" + imageUris.get(0).toString());
                    LogUtils.d("demo","uri--->"+uri.toString());
                    // Same order of steps as a thumbnail click: hide the option, switch the image,
                    // reset the crop frame, then resync the filter fragment.
                    mPhotoPrettifyView.hideOptionView();
                    mPhotoPrettifyView.setCurrent(mCurrentPosition);
                    mPhotoPrettifyView.initCropFrame();
                    mFiltersFragment.setUpImageUri(uri, mPhotoPrettifyView.getImageFilterId(mCurrentPosition));
                    System.gc();
                }
            }

        }
    }

    /**
     * Linear search by media.path that returns the first matching list entry, or null if none
     * matches. The path of the media argument must be non-null because equals is called on it.
     */
    private GalleryFragment.ChoiceMedia hasChoicedMedia(List<GalleryFragment.ChoiceMedia> choiceMedias, GalleryFragment.ChoiceMedia media) {
        for(int i=0; i<choiceMedias.size(); i++){
            GalleryFragment.ChoiceMedia listMedia = choiceMedias.get(i);
            if (media.media.path.equals(listMedia.media.path)){
                return listMedia;
            }
        }
        return null;
    }

    /**
     * Lets the sliding panel tell scrolling of the given view apart from dragging of the panel
     * itself.
     */
    @Override
    public void onCreateScrollableView(View view) {
        mPanelLayout.setScrollableView(view);
    }

    /**
     * Records the statistic only for launchType 1 or 2. A missing extra reads as 0 and is skipped.
     */
    private void addStatistics(){
        int launchType = getIntent().getIntExtra("launchType", 0);
        if(launchType == 1 || launchType == 2){
            UmengStatistics.addStatisticEvent(UmengStatistics.PHOTO_PRETTIFY_NEXT, launchType);
        }
    }

    /**
     * Delivered on the main thread. The destroyed check keeps it from touching fragments after
     * teardown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StaticStickersRedDotMsgChangeEvent event) {
        if (!isDestroyedActivity()) {
            setStickersFlag();
        }
    }

    /**
     * Marks the stickers tab in the tools bar. The null check guards the case where the event
     * arrives before initFragments has assigned the fragment.
     */
    private void setStickersFlag(){
        if(mPrettifyToolsFragment != null){
            mPrettifyToolsFragment.setStickersFlag();
        }
    }
}
