/*
 * Lets the user write a review for one shop, attach up to nine images and publish it through
 * CityServiceController. The shop id comes from the launch intent or from saved state. The text
 * field is tied to a SimpleInputBar that watches the keyboard. Images are held only in
 * ImagesRecyclerAdapter: the multi picker and the image editor replace them, the camera appends
 * one, and each row's delete button removes one. A footer tile opens the image choice sheet while
 * fewer than nine are held, and leaving asks for confirmation when text was edited or images came
 * back from the editor.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 发表宠物店评价
 */
public class ShopPublishReviewActivity extends PetstarActivity {
    /**
     * Request code for ShowImagesActivity opened from an image row; onSafeActivityResult accepts
     * only a result with this code and RESULT_OK.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES = 26521;
    /**
     * Passed by launch to startActivityForResult, so the calling activity receives the outcome
     * under this code.
     */
    public static final int REQUEST_CODE_FROM_PUBLISH_REVIEW=1026;

    private SimpleInputBar mPublishInputBar;
    private EditText mContentView;

    private ActionSheet mActionSheet;
    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    private String mContent;
    private long mShopId;
    private int mImageSize;
    /**
     * Set in onStart of the publish listener and cancelled before the next publish, so a repeated
     * tap replaces the earlier request instead of running beside it.
     */
    public Controller mLastController;

    /**
     * Set only when the image editor returns images; isChange combines it with the input bar's
     * edit state.
     */
    private boolean isChooseImagse = false;

    public static void launch(Activity activity, long id){
        if(activity!=null){
            activity.startActivityForResult(new Intent(activity, ShopPublishReviewActivity.class).putExtra("shopId", id), REQUEST_CODE_FROM_PUBLISH_REVIEW);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_review_public);
        // Four square thumbnails fit across the screen after 48dp of margins and gaps. For
        // example, on a 1080px wide screen at density 3 that is (1080 - 144) / 4 = 234px per side.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48))/4;
        mContentView = (EditText) findViewById(R.id.content);
        initArguments(savedInstanceState);
        initView();
        initTitleBar();
        initPublishInputBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the shop id and the trimmed text are stored; initArguments reads them back when the
        // activity is recreated.
        super.onSaveInstanceState(outState);
        String content = mContentView.getText().toString().trim();
        outState.putLong("shopId", mShopId);
        outState.putString("content", content);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Passes a delay of 1000 to the base activity's runOnUiThread. The bar is then shown and
        // attached to the content field with a limit of 200 and the flag true, unlike the keyboard
        // listener, which passes false.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView, true, 200);
            }
        }, 1000);
    }

    private void initArguments(Bundle savedInstanceState){
        // Saved state wins over the intent. A fresh start reads the shop id from the intent,
        // defaulting to -1, and leaves mContent null, so initView sets no text.
        if (savedInstanceState != null) {
            mShopId = savedInstanceState.getLong("shopId");
            mContent = savedInstanceState.getString("content");
        }else{
            mShopId = getIntent().getLongExtra("shopId", -1);
        }
    }

    private void initView(){
        mContentView = (EditText) findViewById(R.id.content);
        if(!TextUtils.isEmpty(mContent)){
            mContentView.setText(mContent);
        }
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        mImagesRecyclerView.setItemAnimator(null);
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Clears any click listener on the bar itself; only the left and right views react to
        // taps.
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.shop_publish_review));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Statistic types used in this class: 1 for back, 2 for publish, 3 for the add
                // image tile.
                addStatistics(1);
                if(isChange()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addStatistics(2);
                publicReview();
            } 
        });
    }

    private void initPublishInputBar(){
        // EditTextUtil caps the field at 1600, while publicReview separately rejects text whose
        // calculateLength exceeds 200.
        EditTextUtil.autoLimitLength(mContentView, 1600);

        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean show) {
                if(show){
                    // Re-attaches the field each time the keyboard appears, with false instead of
                    // the true used in onSafePostCreate.
                    mPublishInputBar.attachEditText(mContentView, false, 200);
                }
            }
        });
    }

    private void publicReview(){
        String content = mContentView.getText().toString().trim();
        // The text is trimmed before the check, so 14 characters padded with spaces still fail the
        // 15 minimum and only show a toast.
        if(ValidationUtils.isEmptyOrNull(content) || content.length() < 15) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.shop_publish_less_tip));
            return;
        }
        // Second gate, measured with EditTextUtil.calculateLength rather than String.length.
        if(EditTextUtil.calculateLength(content, true)>200){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.shop_publish_tanto_tip));
            return;
        }
        KeyBoardUtils.hideSoftInput(getActivity());
        // Cancels the request recorded by a previous call before starting a new one.
        cancelController(mLastController);
        // A LinkedList copy of the adapter's images is sent, so later edits to the adapter list do
        // not change the request.
        registController(CityServiceController.getInstance().publishReview(getLoginAccount(), mShopId, content, new LinkedList<>(mImagesRecyclerAdapter.getData()), new Listener<IdBean>() {
            @Override
            public void onStart(Controller controller){
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
            }
            
            @Override
            public void onNext(Controller controller, IdBean result) {
                getDialogModule().dismissDialog();
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure the progress dialog closes, the error detail is shown and the
                // exception is logged, while the screen stays open with its text and images for
                // another try.
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
                ExceptionLogUtils.postCatchedException("Publish", "publish shop review fail", error);
            }
        }));
    }

    private void showChoiceImagesActionMenu() {
        // The sheet closes on an outside touch, and its onDismiss callback does nothing;
        // onBackPressed also closes it while it is showing.
        mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 opens the camera. Index 1 opens the multi picker with a limit of
                        // 9 and the current images preselected, so its result replaces the list.
                        if(index==0){
                            getPickerModule().launchSystemCameraToPictureForResult();
                        }else if(index==1){
                            ArrayList<String> selected = new ArrayList<>();

                            List<Uri> lists =  mImagesRecyclerAdapter.getData();
                            for (Uri imageUri : lists){
                                selected.add(imageUri.toString());
                            }
                            getPickerModule().launchMultilPickerForResult(9, selected);
                        }
                    }
                }).show();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_CODE_EDIT_IMAGES && resultCode == Activity.RESULT_OK){
            // A null uris extra leaves the list untouched. Otherwise only the first nine strings
            // are parsed and they replace the adapter data; for example, eleven returned uris keep
            // indices 0 to 8.
            String[] uris = data.getStringArrayExtra("uris");
            if(uris!=null) {
                List<Uri> images = new ArrayList<>();
                for(String url : uris){
                    if(images.size() < 9){
                        images.add(UriUtils.parseUri(url));
                    }
                }
                isChooseImagse = true;
                mImagesRecyclerAdapter.setData(images);
                // Scrolls to the last adapter position so the end of the row is in view.
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        // Replaces the whole list with up to the first nine picked images, which matches the
        // preselection passed to the picker; a null list changes nothing.
        if(photoUris!=null) {
            List<Uri> images = new ArrayList<>();
            for(Uri url : photoUris){
                if(images.size() < 9){
                    images.add(url);
                }
            }
            mImagesRecyclerAdapter.setData(images);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        if(photoUri!=null) {
            // A single image is appended only while fewer than nine are held; a tenth is dropped
            // without a message.
            if(mImagesRecyclerAdapter.getDataCount() < 9) {
                mImagesRecyclerAdapter.addData(photoUri);
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }
    
    private boolean isChange(){
        // True when the input bar reports edited text or the image editor returned images.
        return mPublishInputBar.isEditContent() || isChooseImagse;
    }

    private void showDialog() {
        // Only the confirm button has a callback, which finishes the screen; the callback for the
        // other button is null.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok) , PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        },null) ;
    }
    
    @Override
    public void onBackPressed() {
        // Back handling order: an open action sheet closes first, then the input bar may consume
        // the key, then unsaved text or images bring up the discard dialog, and only otherwise the
        // default back action runs.
        if(mActionSheet != null && !mActionSheet.isDismissed()) {
            mActionSheet.dismiss();
        } else if(mPublishInputBar.onBackKeyDown()) {
            return;
        } else if(isChange()) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Hides the keyboard from the content field on release; the null check skips this when the
        // field was never found.
        if(mContentView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Hands the image adapter to the base activity's release helper.
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }

    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri>{

        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The add tile appears only while fewer than nine images are held, the same cap the
            // pickers use; at nine it disappears.
            return getDataCount() < 9;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(ShopPublishReviewActivity.this.getActivity(), mImagesRecyclerView) {

                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.shop_review_publish_list_item_image_item_add;
                }

                @Override
                public void onBindViews(View root){
                    img=(FrescoImageView)root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    // Gives the tile the same square size as the image rows and opens the image
                    // choice sheet on a tap.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            addStatistics(3);
                            showChoiceImagesActionMenu();
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // With no images the tile is the first item, so it gets the 12dp left inset.
                    // Otherwise it follows the images with a 4dp right margin and a different add
                    // icon.
                    if (isDataEmpty()) {
                        layoutParams.leftMargin= ScreenUtils.dp2px(getContext(), 12);
                        layoutParams.rightMargin= 0;
                    } else {
                        layoutParams.leftMargin= 0;
                        layoutParams.rightMargin= ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(layoutParams);
                    img.setImageURI(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2, ScreenUtils.dp2px(getContext(), mImageSize),  ScreenUtils.dp2px(getContext(), mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int itemViewType) {
            return new AdapterItem<Uri>() {

                private FrescoImageView img;
                private String imagePath;
                private ImageView delete;

                @Override
                public int getLayoutResId() {
                    return R.layout.shop_review_publish_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img=(FrescoImageView)root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(Uri image, int position) {
                    super.onUpdateViews(image, position);
                    // imagePath remembers the last bound path, so rebinding the same image skips
                    // the layout, the image loading and the listener setup.
                    if(imagePath==null || !imagePath.equals(image.getPath())){
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        // Only the first row gets a 12dp left inset, the same as the add tile when
                        // it stands alone.
                        if (position == 0) {
                            layoutParams.leftMargin= ScreenUtils.dp2px(getContext(), 12);
                            layoutParams.rightMargin= 0;
                        } else {
                            layoutParams.leftMargin= 0;
                            layoutParams.rightMargin= 0;
                        }
                        img.setLayoutParams(layoutParams);
                        img.setImageURI(image, ScreenUtils.dp2px(getContext(), mImageSize),  ScreenUtils.dp2px(getContext(), mImageSize));
                        imagePath=image.getPath();
                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                List<Uri> uriList = ImagesRecyclerAdapter.this.getData();
                                // The image bound to this row is removed by value, so a shifted
                                // position after an earlier removal does not matter.
                                uriList.remove(image);
                                // Setting the shortened list back on the adapter refreshes the
                                // row.
                                ImagesRecyclerAdapter.this.setData(uriList);
                            }
                        });
                    }
                }

                @Override
                public void onClickItem(Uri data, int position) {
                    // All current images are passed as strings with the tapped position; the
                    // edited list comes back through onSafeActivityResult under
                    // REQUEST_CODE_EDIT_IMAGES.
                    List<Uri> uriList = ImagesRecyclerAdapter.this.getData();
                    String[] uris = new String[uriList.size()];
                    for(int i=0; i < uriList.size(); i++) {
                        uris[i] = uriList.get(i).toString();
                    }
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                }

                @Override
                public void onLongClickItem(Uri data, int position) {

                }
            };
        }
    }

    /**
     * Sends one statistics event carrying the given type.
     */
    private void addStatistics(int type){
        UmengStatistics.addStatisticEvent(UmengStatistics.SHOP_PUBLISH_REVIEW_OTHER, type);
    }
}
