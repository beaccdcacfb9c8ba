/*
 * Lets the user compose and publish a pet-community post made of text plus up to nine photos or a
 * single video, tagged with a pet (or the owner) and a location, and optionally cross-posted to
 * Weibo, QZone and WeChat Moments. Setup runs in onSafeCreate, and onSafePostResume opens the
 * media picker. A publish request is built in publicDynamic from the adapter's media, mPublicPet
 * and the location fields. When the request succeeds, mListener starts a share chain that visits
 * Weibo, then QZone, then WeChat Moments according to the three mShare flags, then opens the
 * detail screen and finishes. The thumbnail adapter, pet picker, input bar and title bar share
 * these fields, so the order of the init calls matters.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.http.bean.AddShareBean;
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
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.PetListSlideView;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SharePublishActivity extends PetstarActivity {
    /**
     * Request codes that tell apart the three sub-screens whose results arrive in
     * onSafeActivityResult: city choice, media picker and image editor.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 0x5000;
    private static final int REQUEST_CODE_ADD_IMAGE = 0x7799;
    private static final int REQUEST_CODE_EDIT_IMAGES = 0x6799;
    /**
     * Candidates for the slide picker. Index 0 is the synthetic owner entry with id 0 that
     * initChoicePet adds, and the account's pets follow it.
     */
    private final List<PetBean> mAllPets = new ArrayList<>();
    private PetstarEditText mContentEditView;
    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    private TitleBar mTitleBar;
    private SimpleInputBar mPublishInputBar;
    private PetListSlideView mPetChoiceView;
    /**
     * Pet the post is attributed to. publicDynamic sends its id, or 0 when it is null. It is set
     * by refreshDefaultPetIcon and by clicks in the pet picker.
     */
    private PetBean mPublicPet;
    private FrescoImageView mPublicPetIcon;
    /**
     * Controller of the most recent publish request, recorded in mListener.onStart so it can be
     * cancelled before a new publish and on release.
     */
    private Controller mLastController;
    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    /**
     * Cross-post toggles. Each becomes true only when the platform already has a token or its auth
     * flow completes. The share chain reads them after the post is created.
     */
    private boolean mShareWechat;
    private boolean mShareQZone;
    private boolean mShareWeibo;
    /**
     * Is -1 when the params bundle lacks the key, and stays at the field default 0 when there is
     * no bundle or the activity is recreated. initChoicePet looks up a pet only when this value is
     * greater than 0.
     */
    private long mDefaultPublishPetId;
    /**
     * When true, the pet icon gets no click listener and the choice marker stays hidden, so the
     * pet can't be changed from the icon.
     */
    private boolean isNotChangePet;
    private TextView mLocationTextView;
    /**
     * Location sent with the post. When it is null, the label shows the default text.
     */
    private ClientLocation mCurrentClientLocation;
    private ClientLatLng mCurrentClientLatLng;
    /**
     * Draft text restored from saved state; initView writes it back into the edit field.
     */
    private String mContent;
    /**
     * Callbacks for the publish request. onStart shows a non-cancelable progress dialog. onNext
     * cross-posts using the new server id, opens the detail screen and finishes. onError shows the
     * error detail and logs the exception.
     */
    private Listener<AddShareBean> mListener = new Listener<AddShareBean>() {
        @Override
        public void onStart(Controller controller) {
            mLastController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426),false);
        }

        @Override
        public void onNext(Controller controller, AddShareBean result) {
            getDialogModule().dismissDialog();
            // Cross-posting is started with the server-assigned id before the detail screen is
            // launched and this activity finishes.
            share(result.shareInfo.getId());
            ShareDetailActivity.launch(getActivity(),result.shareInfo.id);
            finish();
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            getDialogModule().dismissDialog();
            ToastUtils.show(getContext(), error.getDetail());
            ExceptionLogUtils.postCatchedException("Publish", "publish moments post fail", error);
        }
    };

    /**
     * Starts with no params bundle, so the pet stays changeable and the owner entry is the
     * default.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SharePublishActivity.class));
        }
    }

    /**
     * initArguments reads isNotChangePet and defaultPetId from the bundle. The footer also
     * forwards the same bundle to the photo-only picker.
     */
    public static void launch(Activity activity, Bundle params) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SharePublishActivity.class).putExtra("params", params));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_share_post_public);
        // Thumbnail side length in pixels: screen width minus 48dp, divided by four. For example,
        // a 1080px-wide screen at 3x density gives (1080 - 144) / 4 = 234. It is set here, before
        // any item binds, because both adapter item types size their images with it.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(),48)) / 4;
        mContentEditView = (PetstarEditText) findViewById(R.id.content);
        // initArguments must run before initView so a restored draft reaches the edit field.
        // initView and initTitleBar must run before initChoicePet, which uses mPetChoiceView,
        // mPublicPetIcon and mTitleBar.
        initArguments(savedInstanceState);
        initView();
        initTitleBar();
        initChoicePet();
        initPublishInputBar();
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Opens the picker allowing 9 items. A result that is not OK, or has no data, makes
        // onSafeActivityResult finish this screen, so a post begins with choosing media.
        MediaPickerActivity.launchToShareForResult(getActivity(),9,REQUEST_CODE_ADD_IMAGE);
    }

    /**
     * Saved state takes precedence. On recreation only the draft comes back, and isNotChangePet
     * and mDefaultPublishPetId keep their field defaults (false and 0).
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mContent = savedInstanceState.getString("content");
        } else {
            Bundle bundleParams = getIntent().getBundleExtra("params");
            if (bundleParams != null) {
                isNotChangePet = bundleParams.getBoolean("isNotChangePet", false);
                mDefaultPublishPetId = bundleParams.getLong("defaultPetId", -1);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trimmed draft is saved so that initArguments and initView can restore it after
        // recreation.
        String content = mContentEditView.getText().toString().trim();
        outState.putString("content",content);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Requests the device location. Coordinates and the address arrive through the two
        // onGetClientLocation overloads, and failures through onGetClientLocationError.
        getLocationModule().getClientLocation(false, true, false);
        // Shows the input bar and attaches the editor with a 140 argument, using the runOnUiThread
        // overload that takes a 1000 delay.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentEditView,true,140);
            }
        },1000);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean first) {
        // Only the coordinates are kept here; they go to the server with the post. The label is
        // updated by the ClientLocation overload.
        mCurrentClientLatLng = clientLatLng;
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean first) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException error) {
        // Falls back to the last stored location. When none is stored, refreshLocation(null) shows
        // the default label and the post carries no location.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            refreshLocation(clientLocation);
        } else {
            refreshLocation(null);
        }
    }

    /**
     * Sets the location used by publicDynamic and shows it as the province name, a space, and the
     * city name. A null location shows the default text instead.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        mCurrentClientLocation = clientLocation;
        if (mCurrentClientLocation != null){
            mLocationTextView.setText(mCurrentClientLocation.getProvinceName() + " " + mCurrentClientLocation.getCityName());
        } else {
            mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));
        }
    }

    @Override
    protected void onSafeStop() {
        // Closes the input bar's panels and the soft keyboard when the screen stops.
        super.onSafeStop();
        if (mPublishInputBar != null) {
            mPublishInputBar.hideAll();
        }
        if (mContentEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(),mContentEditView);
        }
    }

    @Override
    protected void onSafeRelease() {
        // Releases the input bar and cancels the last publish request.
        super.onSafeRelease();
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the thumbnail adapter through the base class helper, and the input bar again.
        releaseCommonAdapter(mImagesRecyclerAdapter);
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }


    private void initView() {
        mPetChoiceView = (PetListSlideView)findViewById(R.id.pet_choice_view);
        View locationLayout = findViewById(R.id.location_layout);
        // Opens the city chooser preset to the current city, else to the last stored city, else
        // with no preset city. The choice comes back under REQUEST_CODE_CHOICE_CITY.
        locationLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_PUBLISH, 5);
                if (mCurrentClientLocation != null) {
                    ChoiceChinaLocationActivity.launch(getActivity(), mCurrentClientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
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
        // Looks up the content view again, then fills it with the restored draft when one exists.
        mContentEditView = (PetstarEditText) findViewById(R.id.content);
        if (!TextUtils.isEmpty(mContent)) {
            mContentEditView.setText(mContent);
        }
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        // Horizontal thumbnail strip with 8-style dividers. The item animator is off, so adds and
        // setData redraw without animation.
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_8));
        mImagesRecyclerView.setItemAnimator(null);
        // Starts with null data; items come from picker and editor results.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        mPublicPetIcon = (FrescoImageView) findViewById(R.id.public_pet_icon);
        mLocationTextView = (TextView) findViewById(R.id.location);
        // Default label shown until a location arrives.
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));
        
        initShareButton();
    }


    private void initChoicePet() {
        // The icon becomes clickable, and the choice marker visible, only when changing is allowed
        // and the account has at least one pet.
        if(!isNotChangePet) {
            if (getLoginAccount().getPets().size() > 0) {
                findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
                mPublicPetIcon.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        switchPetsListShown();
                    }
                });
            } else {
                findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
            }
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        }

        // Synthetic owner entry. refreshDefaultPetIcon treats id 0 as the owner and shows its icon
        // from a drawable resource URI.
        PetBean ownerBean = new PetBean();
        ownerBean.id = 0;
        ownerBean.name = PetStringUtil.getString(R.string.pet_text_227);
        ownerBean.setIcon(FrescoUtils.getUriFromRes(R.drawable.public_share_owner_icon).toString());
        mAllPets.add(ownerBean);
        // Account pets follow the owner entry, so a size above 1 means the account has at least
        // one pet.
        mAllPets.addAll(getLoginAccount().getPets());
        mPetChoiceView.setPetList(mAllPets);
        // onPetClick records the pet and dismisses the list. onDismiss then hides the title and
        // redraws the icon from mPublicPet, so the new choice appears once the list closes. onShow
        // closes the input bar's panels.
        mPetChoiceView.setOnPetClickListener(new PetListSlideView.OnPetSlideListener() {
            @Override
            public void onPetClick(PetBean petBean) {
                if (petBean != null) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_PUBLISH, 4);
                    mPublicPet = petBean;
                    mPetChoiceView.dismiss();
                }
            }

            @Override
            public void onShow() {
                mPublishInputBar.hideAll();
            }

            @Override
            public void onDismiss() {
                mTitleBar.setTitleViewIsGone();
                mPublicPetIcon.setVisibility(View.VISIBLE);
                refreshDefaultPetIcon(mPublicPet);
            }

            @Override
            public boolean isPetSelect(PetBean petBean) {
                // A pet is shown as selected when it equals mPublicPet.
                return petBean.equals(mPublicPet);
            }
        });

        // Uses the params pet only when its id is positive and the account owns it; if the lookup
        // finds nothing, mPublicPet stays null and 0 is sent. Otherwise the owner entry at index 0
        // is the default.
        if (mDefaultPublishPetId > 0) {
            PetBean pet = getLoginAccount().getPet(mDefaultPublishPetId);
            if (pet != null) {
                refreshDefaultPetIcon(pet);
            }
        } else {
            PetBean pet = mAllPets.get(0);
            if (pet != null) {
                refreshDefaultPetIcon(pet);
            }
        }

        // The picker starts hidden.
        mPetChoiceView.dismiss();
    }

    private void initPublishInputBar() {
        // Hard cap of 1600 on the field. Separately, publicDynamic rejects content whose
        // calculated length exceeds 280.
        EditTextUtil.autoLimitLength(mContentEditView, 1600);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        // Each time the input panel shows, the editor is attached again with a false flag, unlike
        // the true used in onSafePostCreate.
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                if (isShow) {
                    mPublishInputBar.attachEditText(mContentEditView,false,140);
                }
            }
        });
    }

    private void initShareButton() {
        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);
        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Requires a valid WeChat client; without one an info dialog appears and the flag
                // is unchanged. Turning the toggle off only greys the icon. Turning it on needs a
                // stored token or a completed auth, and failure or cancel leave it off.
                if(!getThirdShareModule().checkWechatClientValid()) {
                    new DraviDorDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                            .show();
                } else {
                    if (mShareWechat) {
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
                                public void onFail(Throwable throwable) {

                                }
                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                }
            }
        });

        // Same toggle flow for Weibo, without a client check and using the plain click listener.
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
                            public void onFail(Throwable throwable) {

                            }
                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });

        mQZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else {
                    // A QZone token or a QQ token each count as authorized for QZone.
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
                            public void onFail(Throwable throwable) {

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

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // Clicks on the bar itself are cleared. Back asks for confirmation when there is text or
        // media, otherwise it finishes.
        mTitleBar.setOnClickListener(null);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_title));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mPublishInputBar.isEditContent() || !mImagesRecyclerAdapter.isDataEmpty()) {
                    showDialog();
                }else {
                    finish();
                }
                UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_PUBLISH,2);
            }
        });
        // This listener toggles the pet list, but showRightTitle below replaces it, so the right
        // button ends up publishing.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mAllPets.size() > 1) {
                    switchPetsListShown();
                }
            }
        });
        // Sets the right text again and binds the right button to publicDynamic.
        showRightTitle();
    }

    private void showRightTitle() {
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publicDynamic();
            }
        });
    }

    private void hideRightTitle() {
        // Hides the right button and removes its listener so publishing can't be triggered.
        mTitleBar.setRightViewIsGone();
        mTitleBar.setRightViewOnClickListener(null);
    }

    public void refreshDefaultPetIcon(PetBean pet) {
        // Always records the pet. A null pet leaves the icon as it was, but publish then sends id
        // 0.
        mPublicPet = pet;
        if (pet != null) {
            mPublicPetIcon.setVisibility(View.VISIBLE);
            if(pet.id == 0){
                //当id == 0,是主人的头像
                mPublicPetIcon.setImageURI(pet.getIcon());
            }else {
                // Real pets show their large icon URI.
                mPublicPetIcon.setImageURI(pet.getBigIconUri());
            }
            mTitleBar.setTitleViewIsGone();
            mTitleBar.setOnClickListener(null);
        }
    }

    private void switchPetsListShown() {
        // Toggles the slide picker between shown and hidden.
        if (!mPetChoiceView.isShowing()) {
            mPetChoiceView.show();
        } else {
            mPetChoiceView.dismiss();
        }
    }

    /**
     * Picks the share image from the first media item: a video's thumbnail file or a photo's
     * cropped URI, each turned into a path by UriUtils. An empty result makes each platform fall
     * back to its logo image. Empty trimmed text is replaced with a fixed promotional string.
     */
    private void share(long momentsPostId) {
        String image = "";
        if(mImagesRecyclerAdapter != null && !mImagesRecyclerAdapter.getData().isEmpty()) {
            GalleryFragment.ChoiceMedia firstChoiceMedia = mImagesRecyclerAdapter.getData().get(0);
            if(firstChoiceMedia.media.isVideo()){
                image =  UriUtils.getFromMediaUri(getContext(), Uri.fromFile(new File(mImagesRecyclerAdapter.getData().get(0).media.thumb)));
            }else{
                image = UriUtils.getFromMediaUri(getContext(), UriUtils.parseUri(mImagesRecyclerAdapter.getData().get(0).croppedUri));
            }
        }
        String finalContent = mContentEditView.getText().toString().trim();
        if(TextUtils.isEmpty(finalContent)){
            finalContent = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }
        // The chain always enters through the Weibo step, which forwards to the later platforms
        // when Weibo is off.
        shareToWeibo(momentsPostId, finalContent, image);
    }

    /**
     * Fixed order Weibo → QZone → WeChat Moments. After complete, error or cancel, each step calls
     * the next enabled platform, and only a step with nothing after it shows a toast. For example,
     * with Weibo and WeChat on: Weibo completes, QZone is skipped, WeChat shares and shows the
     * result toast. Each completion is reported to the server with the URL and a platform tag.
     */
    private void shareToWeibo(final long shareId, final String content, final String image) {
        if (mShareWeibo) {
            // Share URL tagged with the Weibo source; the other steps build their own URLs with
            // their own tags.
            final String url = WebUrlConfig.getShareWebUrl(shareId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO);
            // Weibo text is the content cut to 80, a space, the URL, then the name suffix.
            getThirdShareModule().shareToWeibo(
                    EditTextUtil.limitString(content, 80, false) + " " + url + ThirdShareModule.getWeiBoName(),
                    TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO: image,
                    new ShareUtils.PlatformShareListener(){

                @Override
                public void onComplete(String platform) {
                    if (mShareQZone) {
                        shareToQZone(shareId, content, image);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(shareId, content, image);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }

                    // Reported only on completion, after the next step has already been started.
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),2,shareId,url,WebUrlConfig.SHARE_FROM_WEIBO,null);
                }

                @Override
                public void onError(String platform, Throwable throwable) {
                    if (mShareQZone) {
                        shareToQZone(shareId, content, image);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(shareId, content, image);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }

                @Override
                public void onCancel(String platform) {
                    if (mShareQZone) {
                        shareToQZone(shareId, content, image);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(shareId, content, image);
                    }
                }
            });
        } else if(mShareQZone) {
            shareToQZone(shareId, content, image);
        } else if (mShareWechat) {
            shareToWeiChatMoments(shareId, content, image);
        }
    }

    private void shareToQZone(final long shareId, final String content, final String image) {
        final String url = WebUrlConfig.getShareWebUrl(shareId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE);
        // QZone gets a single-space title and the content cut to 100 as the summary.
        getThirdShareModule().shareToQZone(
                " ",
                EditTextUtil.limitString(content, 100, false),
                TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image,
                url,
                true,
                new ShareUtils.PlatformShareListener() {

                    @Override
                    public void onComplete(String platform) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(shareId, content, image);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }

                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),2,shareId,url,WebUrlConfig.SHARE_FROM_QZONE,null);
                    }

                    @Override
                    public void onError(String platform, Throwable throwable) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(shareId, content, image);
                        } else if (throwable != null && throwable instanceof QQClientNotExistException) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        }
                    }

                    @Override
                    public void onCancel(String platform) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(shareId, content, image);
                        }
                    }

                });
    }

    private void shareToWeiChatMoments(final long shareId, final String content, final String image) {
        final String url = WebUrlConfig.getShareWebUrl(shareId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
        // Moments uses the content cut to 60 as the title and a single-space description, with 4
        // passed as given.
        getThirdShareModule().shareToWechatMoments(
                EditTextUtil.limitString(content, 60, false),
                " ",
                TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image,
                url,
                4,
                new ShareUtils.PlatformShareListener() {

                    @Override
                    public void onComplete(String platform) {
                        // Last step of the chain: it reports success or failure by toast, and
                        // reports completion to the server.
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));

                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),2,shareId,url,WebUrlConfig.SHARE_FROM_WECHAT_MONENTS,null);
                    }

                    @Override
                    public void onError(String platform, Throwable throwable) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                    @Override
                    public void onCancel(String platform) {
                    }

                });
    }

    private void publicDynamic(){
        UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_PUBLISH, 1);
        // Validation: there must be media, or trimmed text at least 5 chars long (&& binds before
        // ||). With no media, "hello" passes and "hi" gets the too-short tip. Passing content must
        // also have a calculated length of 280 or less, else a different toast appears.
        String content = mContentEditView.getText().toString().trim();
        if (!mImagesRecyclerAdapter.isDataEmpty() || !ValidationUtils.isEmptyOrNull(content) && (content.length() >= 5)) {
            if (EditTextUtil.calculateLength(content,true)<=280) {
                KeyBoardUtils.hideSoftInput(getActivity());
                // Cancels any earlier request so only one publish is in flight; mListener.onStart
                // records the new one.
                cancelController(mLastController);
                // Request type follows the media: none means a text post; one video means a video
                // post with its path, thumbnail and local flag; anything else means an image post.
                if (mImagesRecyclerAdapter.getDataCount() == 0) {
                    registController(DynamicController.getInstance().addTextShare(getLoginAccount(),
                            mCurrentClientLocation,
                            mCurrentClientLatLng,
                            mPublicPet == null ? 0 : mPublicPet.id,
                            content,
                            mListener));
                }else if(mImagesRecyclerAdapter.getDataCount() == 1 && mImagesRecyclerAdapter.getData().get(0).media.isVideo()){
                    GalleryFragment.ChoiceMedia choiceMedia = mImagesRecyclerAdapter.getData().get(0);
                    Media media = choiceMedia.media;
                    registController(DynamicController.getInstance().addVideoShare(getLoginAccount(),
                            mCurrentClientLocation,
                            mCurrentClientLatLng,
                            mPublicPet == null ? 0 : mPublicPet.id,
                            media.path,media.thumb,
                            content,
                            choiceMedia.isLocalVideo,
                            mListener));
                } else {
                    // Image URIs are parsed from each item's cropped URI, in strip order.
                    LinkedList<Uri> imageUris = new LinkedList<>();
                    List<GalleryFragment.ChoiceMedia> choiceMedias = mImagesRecyclerAdapter.getData();
                    for (GalleryFragment.ChoiceMedia choiceMedia : choiceMedias) {
                        imageUris.add(UriUtils.parseUri(choiceMedia.croppedUri));
                    }
                    registController(DynamicController.getInstance().addImagesShare(getLoginAccount(),
                            mCurrentClientLocation,
                            mCurrentClientLatLng,
                            mPublicPet == null ? 0 : mPublicPet.id,
                            imageUris,
                            content,
                            mListener));
                }
            }else {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1424));
            }
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_publish_less_tip));
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // An editor result replaces the whole list. Each returned URI becomes "camera" Media whose
        // path and thumb are the cropped file path, and at most nine are kept.
        if(requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == RESULT_OK) {
            String[] uris = data.getStringArrayExtra("uris");
            if(uris != null) {
                mImagesRecyclerAdapter.clearDatas();
                for(String uri : uris) {
                    final String cropedFilePath = UriUtils.parseUri(uri).getPath();
                    Media media = new Media(cropedFilePath, cropedFilePath, "camera", System.currentTimeMillis());
                    GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
                    choiceMedia.croppedUri = uri;
                    // The cap is checked before each add, so the list never passes nine.
                    if(mImagesRecyclerAdapter.getDataCount() >= 9) {
                        break;
                    }
                    mImagesRecyclerAdapter.addData(choiceMedia);
                }

                // Scrolls to the last item, which is the add footer when it is shown.
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        } else if(requestCode == REQUEST_CODE_ADD_IMAGE){
            // Any non-OK result or missing data finishes the screen. This covers both the initial
            // picker and pickers opened from the footer.
            if (resultCode == RESULT_OK && data!=null) {
                // Picked media are appended until the list holds nine.
                final List<GalleryFragment.ChoiceMedia> choiceImageMedias = (List<GalleryFragment.ChoiceMedia>) data.getSerializableExtra("datas");
                if(choiceImageMedias != null) {
                    for (GalleryFragment.ChoiceMedia choiceMedia : choiceImageMedias) {
                        if(mImagesRecyclerAdapter.getDataCount() >= 9) {
                            break;
                        }
                        mImagesRecyclerAdapter.addData(choiceMedia);
                    }

                    mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
                }
            } else {
                finish();
            }
        } else if(requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK) {
            // The chosen city replaces the address. The coordinates stay as the device's.
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            refreshLocation(clientLocation);
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first. If it doesn't consume it, unsaved text or media
        // trigger a confirmation.
        if (mPublishInputBar.onBackKeyDown()) {
            return;
        }
        if (mPublishInputBar.isEditContent() || !mImagesRecyclerAdapter.isDataEmpty()) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showDialog(){
        // Only the positive callback is supplied, and it finishes the activity.
        getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }

    /**
     * Filled in onSafeCreate before any item binds.
     */
    private int mImageSize = 0;
    /**
     * Adapter over the chosen media. Its footer is the "add" tile that opens the picker.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<GalleryFragment.ChoiceMedia> {

        protected ImagesRecyclerAdapter(List<GalleryFragment.ChoiceMedia> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer is hidden for a single video or nine items. For example, 8 photos show it
            // and 9 hide it.
            return (getDataCount() == 1 && getData().get(0).media.isVideo()) || (getDataCount() >= 9) ? false : true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(),mImagesRecyclerView) {

                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item_add;
                }

                @Override
                public void onBindViews(View root) {
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    img.setLayoutParams(new  RelativeLayout.LayoutParams(mImageSize,mImageSize));
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_PUBLISH, 3);
                            // Requests 9 minus the current count. An empty list allows any media;
                            // otherwise the picker is photo-only, so a video is never mixed with
                            // photos.
                            List<GalleryFragment.ChoiceMedia> lists = new LinkedList<>(mImagesRecyclerAdapter.getData());
                            if (lists.isEmpty()) {
                                MediaPickerActivity.launchToShareForResult(getActivity(), 9 - lists.size(), REQUEST_CODE_ADD_IMAGE);
                            } else {
                                MediaPickerActivity.launchToShareOnlyPhotoForResult(getActivity(),
                                        9 - lists.size(),
                                        REQUEST_CODE_ADD_IMAGE,
                                        getIntent().getBundleExtra("params"));
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    // Shown alone, the footer gets a 12dp left margin and the pet add icon. After
                    // thumbnails, it gets a 4dp right margin and the image add icon.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)img.getLayoutParams();
                    if (mImagesRecyclerAdapter.isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(),12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(),4);
                    }
                    img.setLayoutParams(params);
                    img.setImageURI(mImagesRecyclerAdapter.isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2,
                            ScreenUtils.dp2px(getContext(),mImageSize),
                            ScreenUtils.dp2px(getContext(),mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<GalleryFragment.ChoiceMedia> onCreateItem(int itemViewType) {
            return new AdapterItem<GalleryFragment.ChoiceMedia>() {
                private FrescoImageView img;
                private ImageView delete;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    img.setLayoutParams(new  RelativeLayout.LayoutParams(mImageSize,mImageSize));
                }

                @Override
                public void onUpdateViews(GalleryFragment.ChoiceMedia model, final int position) {
                    super.onUpdateViews(model, position);
                    // Photos draw their cropped URI. Videos draw their thumbnail file with a video
                    // badge overlay.
                    if(!model.media.isVideo()){
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                                R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER);
                        img.setImageURI(model.croppedUri,
                                ScreenUtils.dp2px(getContext(),mImageSize),
                                ScreenUtils.dp2px(getContext(),mImageSize));
                    }else{
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                                R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, R.drawable.public_share_type_video_icon);
                        img.setImageURI(Uri.fromFile(new File(model.media.thumb)),
                                ScreenUtils.dp2px(getContext(),mImageSize),
                                ScreenUtils.dp2px(getContext(),mImageSize));
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)img.getLayoutParams();
                    // The first thumbnail gets a 12dp left margin; the others have none.
                    if (position == 0) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(),12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    img.setLayoutParams(params);
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Removes the item at the position captured when this view was bound,
                            // then setData refreshes the strip and the footer.
                            List<GalleryFragment.ChoiceMedia> uriList = getData();
                            uriList.remove(position);
                            setData(uriList);
                        }
                    });
                }

                @Override
                public void onClickItem(GalleryFragment.ChoiceMedia model, int position) {
                    // Tapping a photo opens the editor with every cropped URI and the tapped
                    // index, and its result replaces the list. Tapping a video builds a type 3
                    // ShareBean from its thumbnail and path, then opens the preview.
                    if (!model.media.isVideo()) {
                        List<GalleryFragment.ChoiceMedia> uriList = getData();
                        String[] uris = new String[uriList.size()];
                        for (int i = 0; i < uriList.size(); i++) {
                            uris[i] = uriList.get(i).croppedUri;
                        }

                        ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                    } else {
                        int[] size = BitmapUtils.getBitmapSize(new File(model.media.thumb));
                        // The size string joins the two values from getBitmapSize with a comma, so
                        // 720 and 1280 give "720,1280".
                        ImageUrlBean firstShowImage = new ImageUrlBean(model.media.thumb,size[0]+","+size[1]);
                        LinkedList<ImageUrlBean> imageUrls = new LinkedList<>();
                        imageUrls.add(firstShowImage);

                        ShareBean shareBean = new ShareBean();
                        shareBean.type = 3;
                        shareBean.imageUrls = imageUrls;
                        shareBean.url = model.media.path;

                        // Closes the input bar's panels before the preview opens.
                        mPublishInputBar.hideAll();
                        ShareVideoPreviewActivity.launch(getActivity(), shareBean);
                    }
                }

                @Override
                public void onLongClickItem(GalleryFragment.ChoiceMedia model, int position) {
                }
            };
        }
    }
}
