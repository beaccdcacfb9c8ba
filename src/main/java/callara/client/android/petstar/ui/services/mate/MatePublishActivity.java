/*
 * Runs the screen where a user publishes a mate post for one pet: a short text, one to six images
 * and a city, sent to AdoptMateController.publishMate under the pet id taken from the launching
 * intent. The image adapter's list is the single store of chosen images, read when publishing,
 * saving state and opening pickers, while mChoiceClientLocation is shared by the location
 * callbacks, the city picker result and initAddress. After a successful publish the first returned
 * image is downloaded and shared down a fixed chain, Weibo then QZone then WeChat Moments, where
 * each step hands on to the next enabled platform. The mShare* flags read by that chain are set
 * only by the three share toggles.
 */
package callara.client.android.petstar.ui.services.mate;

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
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MatePublishCompleteEvent;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.location.ChoiceChinaLocationActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A launch with no valid pet id closes at once in onSafeCreate, so every view field here can still
 * be null in the stop, release and destroy callbacks.
 */
public class MatePublishActivity extends PetstarActivity {
    /**
     * Serves as both the intent extra key and the saved-state key, so the id survives recreation
     * under the same name.
     */
    public static final String PET_ID = "pet_id";
    //选择城市
    private static final int REQUEST_CODE_CHOICE_CITY = 8192;
    private static final int REQUEST_CODE_EDIT_IMAGES = 8193;

    //输入栏
    private SimpleInputBar mPublishInputBar;
    //正文
    private EditText mContentView;
    //多图选择列表
    private RecyclerView mImagesRecyclerView;
    //地点
    private TextView mLocationTextView;
    //图片
    private ArrayList<Uri> mImageUris;
    //图片size
    private int mImageSize;
    //分享
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    private ImageView mWechatBtn;
    /**
     * Each flag turns true only after its toggle finds a stored token or an auth completes; the
     * share chain reads them after publishing succeeds.
     */
    private boolean mShareWeibo;
    private boolean mShareQZone;
    private boolean mShareWechat;
    //位置信息
    private int mCityId;
    private long mLat;
    private long mLng;
    private String mLongAddress;
    //位置
    private ClientLocation mChoiceClientLocation;
    /**
     * Filled only by the ClientLatLng callback, and used by initAddress only when no
     * ClientLocation has been chosen.
     */
    private ClientLatLng mChoiceClientLatLng;
    //宠物id
    private long petId;

    /**
     * Captured in the publish listener's onStart so the next publish attempt can cancel a request
     * that is still running.
     */
    public Controller mLastController;
    /**
     * Set to true only when the image editor returns a result; with isEditContent it decides
     * whether leaving asks for confirmation first.
     */
    private boolean isChooseImagse = false;
    /**
     * Trimmed text kept in a field because the success callback passes it on to the share chain
     * after next() has returned.
     */
    private String mContent;

    /**
     * Built in initView from the restored list, which is null on a fresh start.
     */
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;

    /**
     * A null activity is ignored; the pet id travels as the PET_ID extra.
     */
    public static void launchToPublish(Activity activity,long petId) {
        if (activity != null) {
            Intent intent = new Intent(activity, MatePublishActivity.class);
            intent.putExtra(PET_ID,petId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        initArguments(savedInstanceState);
        if(petId<=0){
            finish();
        }else{
            setContentView(R.layout.activity_mate_publish);
            // Four tiles fit across the width after 48dp of spacing; if dp2px(48) returns 144 on a
            // 1080-pixel screen, each tile is (1080 - 144) / 4 = 234 pixels.
            mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 12 * 4)) / 4;
            initTitleBar();
            initView();
            initPublishInputBar();
        }
    }

    private void initArguments(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent; if the key is absent, petId keeps its
        // current value.
        if (savedInstanceState != null) {
            petId = savedInstanceState.getLong(PET_ID, petId);
            // The images are stored under this key only when the list is non-empty, so an empty
            // selection comes back as null.
            mImageUris = savedInstanceState.getParcelableArrayList("LastCameraPicOutPath");
            isChooseImagse = savedInstanceState.getBoolean("isChooseImagse");
            mChoiceClientLocation = (ClientLocation) savedInstanceState.getSerializable("ChoiceClientLocation");
        } else {
            petId = getIntent().getLongExtra(PET_ID, -1l);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(PET_ID, petId);
        outState.putBoolean("isChooseImagse", isChooseImagse);
        if (!mImagesRecyclerAdapter.getData().isEmpty()) {
            outState.putParcelableArrayList("LastCameraPicOutPath", new ArrayList<Uri>(mImagesRecyclerAdapter.getData()));
        }
        outState.putSerializable("ChoiceClientLocation", mChoiceClientLocation);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        //获取地址
        getLocationModule().getClientLocation(false, true, true, true);
        // The two-argument runOnUiThread call is given a delay of 1000 before it reveals the input
        // bar and attaches the content field to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView, true, 300);
            }
        }, 1000);
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        if (mPublishInputBar != null) {
            mPublishInputBar.hideAll();
        }
        if (mContentView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }

    /**
     * Finds the content field, sets up the horizontal image list and the location row, and then
     * wires the share toggles.
     */
    private void initView() {
        mContentView = (EditText) findViewById(R.id.content);
        //图片选择
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(),
                0, R.drawable.item_decoration_h_8));
        // With no item animator, each setData call redraws the rows without animating the changes.
        mImagesRecyclerView.setItemAnimator(null);
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(mImageUris);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);
        //地点
        mLocationTextView = (TextView) findViewById(R.id.location);
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
        View locationLayout = findViewById(R.id.location_layout);
        // The city picker opens with a preselected city taken, in order, from the chosen location,
        // then the last stored location, then none; the picked city comes back under
        // REQUEST_CODE_CHOICE_CITY.
        locationLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChoiceClientLocation != null) {
                    ChoiceChinaLocationActivity.launch(getActivity(), mChoiceClientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                } else {
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if (clientLocation != null) {
                        ChoiceChinaLocationActivity.launch(getActivity(), clientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                    } else {
                        ChoiceChinaLocationActivity.launch(getActivity(), REQUEST_CODE_CHOICE_CITY);
                    }
                }
            }
        });
        initShareButton();
    }

    /**
     * The content field accepts up to 600 characters while typing, but next() refuses to publish
     * more than 100 after trimming.
     */
    private void initPublishInputBar() {
        //文本输入
        EditTextUtil.autoLimitLength(mContentView, 600);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        // Each time the input bar reports that it is shown, it attaches the content field again,
        // this time passing false.
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                if (isShow) {
                    mPublishInputBar.attachEditText(mContentView, false, 300);
                }
            }
        });
    }
    /**
     * Back asks for confirmation once text has been edited or the image editor has returned; the
     * right title view starts publishing.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Clears any click listener on the title bar itself; only its left and right views react
        // to taps.
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_519));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mPublishInputBar.isEditContent() || isChooseImagse) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                next();
            }
        });
    }
    /**
     * Checks run in a fixed order, and only the first failure acts: text over 100 characters after
     * trimming, then an empty image list, then a missing city. For example, 120 characters with no
     * images shows only the length toast.
     */
    private void next(){
        UmengStatistics.addStatisticEvent(UmengStatistics.MATE_CLICK_PUBLISH_BUTTON);
        mContent = mContentView.getText().toString().trim();
        if (mContent.length() > 100) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_990));
        } else if (mImagesRecyclerAdapter.getData().isEmpty()) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1275));
        }else {
            // Must run before the city check, because it computes mCityId from the chosen location
            // or the account.
            initAddress();
            if (mCityId <= 0) {
                // With no city the picker opens instead of publishing; its result only updates the
                // location label, so the user must tap publish again.
                ChoiceChinaLocationActivity.launch(getActivity(), mChoiceClientLocation == null ? 0 : mChoiceClientLocation.getCityId(),
                        false, REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_146));
            } else {
                // The keyboard is hidden before the progress dialog appears.
                KeyBoardUtils.hideSoftInput(getActivity(),mContentView);
                publishContrller(mContent);
            }
        }
    }
    /**
     * Cancels any earlier publish request, then registers a new one carrying the pet id, the
     * address fields and a new LinkedList copy of the current image list.
     */
    private void publishContrller(String content) {
        cancelController(mLastController);
        registController(AdoptMateController.getInstance().publishMate(
                getLoginAccount(),
                petId,
                new LinkedList<>(mImagesRecyclerAdapter.getData()),
                StringUtils.filterSpace(content),
                mCityId,
                mLat,mLng,mLongAddress,
                new Listener<ImageListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Keeps this controller in mLastController so a later call to
                        // publishContrller can cancel it.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                    }
                    @Override
                    public void onNext(Controller controller, ImageListBean result) {
                        getDialogModule().dismissDialog();
                        downloadPicAndShare(result, mContent);
                        ActivitiesHelper.getInstance().closeTarget(MatePetChoiceActivity.class);
                        EventBusUtil.getInstance().getCommonEventBus().post(new MatePublishCompleteEvent());
                        UmengStatistics.addStatisticEvent(UmengStatistics.MATE_PUBLISH_SUCCESS);
                        finish();
                    }
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                        ExceptionLogUtils.postCatchedException("Publish", "publish mate post fail", error);
                    }
                }));
    }
    /**
     * A chosen location supplies every field. Without one, the city and address come from the
     * account when its city id is above 0, and the coordinates come from the device fix or 0. For
     * example, no choice and an account city of 0 gives mCityId 0, which makes next() open the
     * picker.
     */
    private void initAddress(){
        mCityId = mChoiceClientLocation == null
                ? getLoginAccount().getCityId() > 0 ? getLoginAccount().getCityId() : 0
                : mChoiceClientLocation.getCityId();
        mLat = mChoiceClientLocation == null
                ? mChoiceClientLatLng == null ? 0L : mChoiceClientLatLng.getLongLat()
                : mChoiceClientLocation.getLongLat();
        mLng = mChoiceClientLocation == null
                ? mChoiceClientLatLng == null ? 0L : mChoiceClientLatLng.getLongLng()
                : mChoiceClientLocation.getLongLng();
        mLongAddress = mChoiceClientLocation == null
                ? getLoginAccount().getCityId() > 0 ? getLoginAccount().getAddress() : PetStringUtil.getString(R.string.pet_text_1093)
                : mChoiceClientLocation.toString();
    }
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        mChoiceClientLatLng = clientLatLng;
    }
    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        refreshLocation(clientLocation);
    }
    @Override
    public void onGetClientLocationError(ClientException e) {
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            refreshLocation(clientLocation);
        } else {
            refreshLocation(null);
            if (e instanceof LocationAccessException) {
                getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location),
                        PetStringUtil.getString(R.string.pet_text_508), null);
            } else {
                ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }
    /**
     * null resets the label to its placeholder; otherwise the label reads the province name, a
     * space and the city name.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        mChoiceClientLocation = clientLocation;
        if (mChoiceClientLocation != null) {
            mLocationTextView.setText(clientLocation.getProvinceName() + " " + clientLocation.getCityName());
        } else {
            mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
        }
    }
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            refreshLocation(clientLocation);
        }else if(requestCode == REQUEST_CODE_EDIT_IMAGES&& resultCode == Activity.RESULT_OK){
            String[] uris = data.getStringArrayExtra("uris");
            if(uris != null ){
                List<Uri> imageUris = new ArrayList<>();
                for(String url: uris){
                    // Only the first six URIs are kept; with eight returned, the last two are
                    // dropped.
                    if (imageUris.size() < 6) {
                        imageUris.add(UriUtils.parseUri(url));
                    }
                }
                isChooseImagse = true;
                mImagesRecyclerAdapter.setData(imageUris);
                // Scrolls to the last row the adapter reports, so the newest content is in view.
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }
    /**
     * Does nothing for a null result. Sharing starts only from the download listener's onNext,
     * with the local file path; when there is no first image URL, it starts at once with an empty
     * path.
     */
    private void downloadPicAndShare(ImageListBean mImageListBean,String content){
        if (mImageListBean != null) {
            String image = "";
            if (mImageListBean.imageUrls != null && !mImageListBean.imageUrls.isEmpty()) {
                // Only the first returned image is used, converted by ImageDisplayer into its
                // WebP160 URL before the download.
                image = ImageDisplayer.getWebP160PicUrl(mImageListBean.imageUrls.get(0));
            }
            if (!TextUtils.isEmpty(image)) {
                registController(PictureController.getInstance().downloadPic(getLoginAccount(), image,
                        new Listener<File>() {
                            @Override
                            public void onNext(Controller controller, File result) {
                                shareToWeibo(content, result.getPath(),mImageListBean);
                            }
                        }));
            } else {
                shareToWeibo(content, "",mImageListBean);
            }
        }
    }
    /**
     * Head of the share chain. If Weibo is off it goes straight to QZone, or else to WeChat
     * Moments; with all three off, nothing is shared.
     */
    private void shareToWeibo(final String content, final String picturePath, final ImageListBean bean) {
        if (mShareWeibo) {
            final String url = WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WEIBO);
            String contentStr;
            // Empty text becomes a single space; otherwise the text is cut by limitString to 20
            // and wrapped in curly quotes.
            if (TextUtils.isEmpty(content)) {
                contentStr = " ";
            } else {
                contentStr = "“" + EditTextUtil.limitString(content, 20, false) + "”";
            }
            // The limit of 80 applies only to the formatted text, so the URL and the Weibo name
            // appended after it are never cut by it.
            String shareContent = EditTextUtil.limitString(String.format(PetStringUtil.getString(R.string.pet_text_1115), contentStr), 80, false) + url + ThirdShareModule.getWeiBoName();
            // An empty picture path falls back to ThirdShareModule's Weibo logo image.
            getThirdShareModule().shareToWeibo(shareContent, TextUtils.isEmpty(picturePath)
                            ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : picturePath,
                    new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(content, picturePath,bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath,bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, bean.id, url, WebUrlConfig.SHARE_FROM_WEIBO, null);
                        }
                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            if (mShareQZone) {
                                shareToQZone(content, picturePath,bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath,bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }

                        }

                        @Override
                        public void onCancel(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(content, picturePath,bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath,bean);
                            }
                        }
                    });
        } else if (mShareQZone) {
            shareToQZone(content, picturePath,bean);
        } else if (mShareWechat) {
            shareToWeiChatMoments(content, picturePath,bean);
        }
    }
    /**
     * Unlike Weibo, QZone gets the image as a remote S150 URL built from the first returned image,
     * not as the downloaded file; picturePath is only passed on to WeChat.
     */
    private void shareToQZone(final String content, final String picturePath,final ImageListBean bean) {
        if (mShareQZone) {
            String image = "";
            if (bean.imageUrls != null && !bean.imageUrls.isEmpty()) {
                image = ImageDisplayer.getS150PicUrl(bean.imageUrls.get(0));
            }
            final String url = WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_QZONE);
            final String str;
            // Empty text uses a fixed resource string; otherwise the text is cut by limitString to
            // 100 and quoted.
            if (TextUtils.isEmpty(content)) {
                str = PetStringUtil.getString(R.string.pet_text_1183);
            } else {
                str = "“" + EditTextUtil.limitString(content, 100, false) + "”";
            }
            // With no image URL, ThirdShareModule's logo path is sent instead, and the boolean
            // argument becomes true.
            getThirdShareModule().shareToQZone(" ", str,
                    TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image,
                    url, TextUtils.isEmpty(image), new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath,bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, bean.id, url, WebUrlConfig.SHARE_FROM_QZONE, null);
                        }
                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath,bean);
                            } else {
                                if (throwable != null && throwable instanceof QQClientNotExistException) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                                }
                            }
                        }

                        @Override
                        public void onCancel(String platformName) {
                            if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath,bean);
                            }
                        }
                    });
        } else {
            shareToWeiChatMoments(content, picturePath,bean);
        }
    }
    /**
     * Last step of the chain, so it never hands on. Empty text uses the fixed resource string;
     * otherwise the text is cut by limitString to 60 and quoted. The local file is sent, or
     * ThirdShareModule's logo path when the path is empty.
     */
    private void shareToWeiChatMoments(final String content, final String picturePath,final ImageListBean bean) {
        final String url = WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
        final String str;
        if (TextUtils.isEmpty(content)) {
            str = PetStringUtil.getString(R.string.pet_text_1183);
        } else {
            str = "“" + EditTextUtil.limitString(content, 60, false) + "”";
        }
        getThirdShareModule().shareToWechatMoments(str, " ",
                TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH : picturePath,
                url, 4, new ShareUtils.PlatformShareListener() {
                    // Shows the done toast and reports the share with the WeChat Moments source.
                    @Override
                    public void onComplete(String platformName) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, bean.id, url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                    @Override
                    public void onCancel(String platformName) {

                    }
                });
    }
    /**
     * Each of the three buttons toggles its platform flag and swaps its icon between grey and
     * light. Turning a platform on needs a stored token, or else an auth flow whose completion
     * sets the flag; a failed or cancelled auth leaves the platform off.
     */
    private void initShareButton() {
        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);
        //微信
        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // WeChat checks for a valid client before anything else; without one it shows a
                // dialog, and the flag keeps its value.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new DraviDorDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                            .show();
                } else if (mShareWechat) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                    mShareWechat = false;
                } else {
                    if (getThirdShareModule().checkWechatToken()) {
                        mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                        mShareWechat = true;

                    } else {
                        getThirdShareModule().wechatAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String uid, String token, String unionId, long expireTime) {
                                mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                mShareWechat = true;
                            }

                            @Override
                            public void onFail(Throwable t) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });
        //微博
        mWeiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                } else {
                    if (getThirdShareModule().checkWeiboToken()) {
                        mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                        mShareWeibo = true;

                    } else {
                        getThirdShareModule().weiboAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String uid, String token, String unionId, long expireTime) {
                                mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                                mShareWeibo = true;
                            }

                            @Override
                            public void onFail(Throwable t) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            }
        });
        // qq 空间
        mQZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else {
                    // QZone counts as authorised when either a QZone token or a QQ token is
                    // stored.
                    if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    } else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String uid, String token, String unionId, long expireTime) {
                                mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                                mShareQZone = true;
                            }

                            @Override
                            public void onFail(Throwable t) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Offers the camera at index 0 and the multi-image picker at index 1; cancelling or touching
     * outside does nothing.
     */
    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(MatePublishActivity.this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(
                        PetStringUtil.getString(R.string.pet_text_36),
                        PetStringUtil.getString(R.string.pet_text_614)
                ).setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    getPickerModule().launchSystemCameraToPictureForResult();
                } else if (index == 1) {
                    // The current images are passed as strings in the already-selected list, and
                    // the picker is given a maximum of 6.
                    ArrayList<String> selected = new ArrayList<String>();
                    List<Uri> lists = mImagesRecyclerAdapter.getData();
                    for (Uri imageUri : lists) {
                        selected.add(imageUri.toString());
                    }
                    getPickerModule().launchMultilPickerForResult(6, selected);
                }
            }
        }).show();
    }
    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (photoUris != null) {
            List<Uri> imageUris = new ArrayList<>();
            for (Uri uri : photoUris) {
                if (imageUris.size() < 6) {
                    imageUris.add(uri);
                }
            }
            mImagesRecyclerAdapter.setData(imageUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }
    @Override
    public void onPickerImage(Uri photoUri) {
        if (photoUri != null && mImagesRecyclerAdapter.getDataCount() < 6) {
            mImagesRecyclerAdapter.addData(photoUri);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }
    @Override
    public void onBackPressed() {
        if (mPublishInputBar.onBackKeyDown()) {
            return;
        }
        if (mPublishInputBar.isEditContent() || isChooseImagse) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * The confirm button closes MatePetChoiceActivity as well as this screen; the second callback
     * is null, so the other button runs no code here.
     */
    private void showDialog(){
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                            which) {
                        ActivitiesHelper.getInstance().closeTarget(MatePetChoiceActivity.class);
                        finish();
                    }
                }, null);
    }
    /**
     * Shows one tile per chosen image, followed by an add tile while the list is below the limit
     * of six.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {
        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // For example, five images show the add tile and six hide it, so no more can be added
            // from the list.
            return getDataCount() < 6;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {

            // The add tile opens the image source menu. An empty list gives it a 12dp left margin,
            // the same as the first image row; otherwise it gets a 4dp right margin.
            return new AdapterFootItem(getActivity(), mImagesRecyclerView) {

                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.mate_publish_image_item_add;
                }

                @Override
                public void onBindViews(View root) {
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    // Fresh RelativeLayout params are set first, so the cast to
                    // RelativeLayout.LayoutParams a few lines below holds.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            showChoiceImagesActionMenu();
                        }
                    });
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    if (isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;

                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(params);
                }
                @Override
                public void onUpdateViews() {
                    // The icon depends on whether the list is empty, and the size passed is
                    // mImageSize run through dp2px.
                    img.setImageURI(isDataEmpty() ?
                                    R.drawable.help_public_add_pet : R.drawable.help_public_add_img2,
                            ScreenUtils.dp2px(getContext(), mImageSize),
                            ScreenUtils.dp2px(getContext(), mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int itemViewType) {
            // imagePath remembers the image bound to this row, so a rebind with the same path
            // skips the layout, image and delete-button work.
            return new AdapterItem<Uri>() {
                public FrescoImageView img;
                public ImageView delete;
                public String imagePath;

                @Override
                public int getLayoutResId() {
                    return R.layout.mate_publish_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    // Square params are set here so the cast to RelativeLayout.LayoutParams in
                    // onUpdateViews holds.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(final Uri model, final int position) {
                    super.onUpdateViews(model, position);
                    if (imagePath == null || !imagePath.equals(model.getPath())) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        // Only the first row gets the 12dp left margin; margins are reset only
                        // when the bound path changes.
                        if (position == 0) {
                            params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                            params.rightMargin = 0;
                        } else {
                            params.leftMargin = 0;
                            params.rightMargin = 0;
                        }
                        img.setLayoutParams(params);
                        img.setImageURI(model,ScreenUtils.dp2px(getContext(), mImageSize),
                                ScreenUtils.dp2px(getContext(),mImageSize));
                        imagePath = model.getPath();
                        delete.setVisibility(View.VISIBLE);
                        // Removes the image from the adapter's list and pushes the list back
                        // through setData, so the rows and the add tile are rebuilt.
                        delete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                List<Uri> uriList = getData();
                                // The image bound to this row is removed by value, so a shifted
                                // position after an earlier removal does not matter.
                                uriList.remove(model);
                                setData(uriList);
                            }
                        });
                    }
                }

                @Override
                public void onClickItem(Uri model, int position) {
                    List<Uri> uriList = mImagesRecyclerAdapter.getData();
                    String[] uris = new String[uriList.size()];
                    for (int i = 0; i < uriList.size(); i++) {
                        uris[i] = uriList.get(i).toString();
                    }
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                }

                @Override
                public void onLongClickItem(Uri model, int position) {
                }
            };
        }
    }
}
