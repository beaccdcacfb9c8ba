/*
 * Screen where the user writes a text and attaches one video to create a new adoption post or edit
 * an existing one, then optionally shares the result to Weibo, QZone and WeChat Moments. Launch
 * extras, or saved state after recreation, fill the pet attributes and, in update mode, the post
 * being edited. The title bar's right button runs next(), which checks text, video and city,
 * resolves the address through initAddress and sends the request through AdoptMateController; each
 * new request cancels the one held in mLastController. Location comes from the onGetClientLocation
 * callbacks or the city chooser result and is kept in mChoiceClientLocation. After a successful
 * request, the share toggles drive a chain that visits Weibo, then QZone, then WeChat Moments,
 * each step starting the next from its listener.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptPublishCompleteEvent;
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
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.picker.RecordVideoActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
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
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds one post draft (text plus one thumbnail/video pair) and its location, and submits it in
 * publish or update mode depending on mJumpType.
 */
public class AdoptPublishActivity extends PetstarActivity {

    public static final String JUMP_TYPE = "jumpType";
    public static final String ADOPT_DETAIL_BEAN = "adopt_detail_bean";
    public static final String PET_WORMS = "pet_worms";
    public static final String PET_IMMUNE = "pet_immune";
    public static final String PET_STERILIZATION = "pet_sterilization";
    public static final String PET_DESCRIPTION = "pet_description";
    public static final String PET_SOURCE = "pet_source";

    public static final String BREED_ID = "breed_id";//品种
    public static final String AGE = "age";//年龄
    public static final String GENDER = "gender";//性别
    public static final String SOURCE = "source";//来源

    /**
     * Values for JUMP_TYPE; initArguments falls back to TYPE_PUBLISH when the extra or saved key
     * is absent.
     */
    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_UPDATE = 2;

    /**
     * Request codes for the city chooser and the video recorder; onSafeActivityResult tells the
     * two results apart by these codes.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 8192;
    private static final int REQUEST_CODE_CHOICE_VIDEO = 8194;

    /**
     * Set only in initArguments; decides whether next() calls publishController or
     * updateController, and whether a missing mAdoptDetailBean closes the screen.
     */
    private int mJumpType;
    private String mDescription = "";
    /**
     * The three attribute codes default to 3 and are replaced by launch extras or saved state when
     * present; they are passed unchanged to the publish or update request.
     */
    private int mWorms = 3;//驱虫
    private int mImmune = 3;//免疫
    private int mSterilization = 3;//绝育

    /**
     * Pet attributes sent with a new post; update requests take these values from mAdoptDetailBean
     * instead.
     */
    private long mBreedId = 1L;
    private int mGender = 1;
    private int mAge = 1;
    private int mSource = 1;

    /**
     * Share toggles set by the buttons in initShareButton and read by the share chain after a
     * successful request.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;

    private EditText mContentView;
    /**
     * Side length in pixels for the placeholder image, computed once in onSafeCreate as a quarter
     * of the screen width minus 48 dp.
     */
    private int mImageSize;
    private FrescoImageView mFrescoImageView;
    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    /**
     * The thumbnail and video are treated as a pair: most checks require both to be non-null
     * before a video counts as attached.
     */
    private Uri mThumbUri;
    private Uri mVideoUri;

    private SimpleInputBar mPublishInputBar;
    /**
     * Controller of the latest publish or update request, captured in the listener's onStart so
     * the next submit can cancel it.
     */
    private Controller mLastController;

    /**
     * City picked by the user or reported by location; when null, initAddress falls back to the
     * account's city and address.
     */
    private ClientLocation mChoiceClientLocation;
    /**
     * Raw coordinates from the location callback, used for mLat/mLng only when no ClientLocation
     * has been chosen.
     */
    private ClientLatLng mChoiceClientLatLng;
    private TextView mLocationTextView;

    /**
     * Address fields filled by initAddress right before a submit; mCityId <= 0 means no city could
     * be found and sends the user to the chooser.
     */
    private int mCityId;
    private long mLat;
    private long mLng;
    private String mLongAddress;
    /**
     * Post being edited; required in update mode, where its id, breed, gender, age and source go
     * into the update request.
     */
    private AdoptDetailBean mAdoptDetailBean;

    /**
     * Starts the screen in publish mode; does nothing when activity is null. The pet attributes
     * travel as extras and are read back by initArguments.
     */
    public static void launchToPublish(Activity activity, int sterilization, int immune, int worms, int source,
                                       long breedId, int gender, int age, String description) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPublishActivity.class);
            intent.putExtra(PET_WORMS, worms);
            intent.putExtra(PET_IMMUNE, immune);
            intent.putExtra(PET_STERILIZATION, sterilization);
            intent.putExtra(PET_DESCRIPTION, description);
            intent.putExtra(PET_SOURCE, source);

            intent.putExtra(BREED_ID, breedId);
            intent.putExtra(GENDER, gender);
            intent.putExtra(AGE, age);
            intent.putExtra(SOURCE, source);
            intent.putExtra(JUMP_TYPE, TYPE_PUBLISH);
            activity.startActivity(intent);
        }
    }

    /**
     * Starts the screen in update mode with the post to edit attached as a serializable extra;
     * does nothing when activity is null.
     */
    public static void launchToUpdate(Activity activity, AdoptDetailBean adoptDetailBean, int sterilization, int immune,
                                      int source, int worms, String description) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPublishActivity.class);
            intent.putExtra(ADOPT_DETAIL_BEAN, adoptDetailBean);
            intent.putExtra(PET_WORMS, worms);
            intent.putExtra(PET_IMMUNE, immune);
            intent.putExtra(PET_STERILIZATION, sterilization);
            intent.putExtra(PET_DESCRIPTION, description);
            intent.putExtra(PET_SOURCE, source);
            intent.putExtra(JUMP_TYPE, TYPE_UPDATE);
            activity.startActivity(intent);
        }
    }

    /**
     * Reads the arguments first because the layout setup in initAdoptDetail depends on
     * mAdoptDetailBean and the restored URIs.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        initArguments(savedInstanceState);

        // Update mode without a post cannot build a request, so the screen closes before any view
        // is inflated.
        if (mJumpType == TYPE_UPDATE && mAdoptDetailBean == null) {
            finish();
        } else {
            // Example: with a 1080 px wide screen and 48 dp equal to 144 px, the tile is (1080 -
            // 144) / 4 = 234 px.
            mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;
            setContentView(R.layout.activity_adopt_publish);

            initView();
            initTitleBar();
            initPublishInputBar();
            initAdoptDetail();
        }

    }

    /**
     * Shows the existing post's video and text in update mode, or the add placeholder in publish
     * mode.
     */
    private void initAdoptDetail() {
        if (mAdoptDetailBean != null) {
            // A post keeps its video only when both URIs were parsed; if one is missing, both are
            // cleared so the pair checks elsewhere see no video.
            if (mThumbUri != null && mVideoUri != null) {
                setVideoThumbUI();
            } else {
                mThumbUri = null;
                mVideoUri = null;
            }

            if (!StringUtils.isEmpty(mAdoptDetailBean.content)) {
                mContentView.setText(mAdoptDetailBean.content);
                // Puts the cursor after the existing text so further typing appends.
                mContentView.setSelection(mAdoptDetailBean.content.length());
            }
        } else {
            mFrescoImageView.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
        }
    }

    /**
     * Saved state wins over the intent so values restored after recreation are used; missing keys
     * keep the field defaults declared above.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mJumpType = savedInstanceState.getInt(JUMP_TYPE, TYPE_PUBLISH);

            mWorms = savedInstanceState.getInt(PET_WORMS, mWorms);
            mImmune = savedInstanceState.getInt(PET_IMMUNE, mImmune);
            // getString returns null when the key is absent, so mDescription may be null here.
            mDescription = savedInstanceState.getString(PET_DESCRIPTION);
            mSterilization = savedInstanceState.getInt(PET_STERILIZATION, mSterilization);

            mGender = savedInstanceState.getInt(GENDER, mGender);
            mAge = savedInstanceState.getInt(AGE, mAge);
            mSource = savedInstanceState.getInt(SOURCE, mSource);
            mBreedId = savedInstanceState.getLong(BREED_ID, mBreedId);
        } else {
            // First launch: read the extras written by launchToPublish or launchToUpdate.
            mJumpType = getIntent().getIntExtra(JUMP_TYPE, TYPE_PUBLISH);
            mDescription = getIntent().getStringExtra(PET_DESCRIPTION);
            mSterilization = getIntent().getIntExtra(PET_STERILIZATION, mSterilization);
            mImmune = getIntent().getIntExtra(PET_IMMUNE, mImmune);
            mWorms = getIntent().getIntExtra(PET_WORMS, mWorms);

            mGender = getIntent().getIntExtra(GENDER, mGender);
            mAge = getIntent().getIntExtra(AGE, mAge);
            mSource = getIntent().getIntExtra(SOURCE, mSource);
            mBreedId = getIntent().getLongExtra(BREED_ID, mBreedId);
        }

        // The post object is only loaded in update mode; in publish mode it stays null, which
        // initAdoptDetail uses to pick the placeholder.
        if (mJumpType == TYPE_UPDATE) {
            if (savedInstanceState != null) {
                mAdoptDetailBean = (AdoptDetailBean) savedInstanceState.getSerializable(ADOPT_DETAIL_BEAN);
            } else {
                mAdoptDetailBean = (AdoptDetailBean) getIntent().getSerializableExtra(ADOPT_DETAIL_BEAN);
            }

            // TYPE_VIDEO: 视频帖
            if (mAdoptDetailBean != null && mAdoptDetailBean.type == AdoptDetailBean.TYPE_VIDEO) {
                // For a video post, the first image URL is the thumbnail and the attachment string
                // is the video address.
                if (mAdoptDetailBean.hasImage() && mAdoptDetailBean.type == AdoptDetailBean.TYPE_VIDEO) {
                    mThumbUri = UriUtils.parseUri(mAdoptDetailBean.imageUrls.get(0));
                }
                if (mAdoptDetailBean.type == AdoptDetailBean.TYPE_VIDEO
                        && !TextUtils.isEmpty(mAdoptDetailBean.attachment)) {
                    mVideoUri = UriUtils.parseUri(mAdoptDetailBean.attachment);
                }
            }
        }
    }

    /**
     * The one-argument overload runs on an ordinary recreation, so the state written here reaches
     * initArguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(JUMP_TYPE, mJumpType);

        outState.putInt(PET_WORMS, mWorms);
        outState.putInt(PET_IMMUNE, mImmune);

        outState.putInt(PET_STERILIZATION, mSterilization);
        outState.putString(PET_DESCRIPTION, mDescription);

        outState.putInt(SOURCE, mSource);

        outState.putInt(AGE, mAge);
        outState.putInt(GENDER, mGender);

        outState.putLong(BREED_ID, mBreedId);

        if (mAdoptDetailBean != null) {
            outState.putSerializable(ADOPT_DETAIL_BEAN, mAdoptDetailBean);
        }
    }

    /**
     * Requests the client location once the screen is built; results arrive through the
     * onGetClientLocation callbacks below.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        getLocationModule().getClientLocation(false, true, true, true);

        //延迟调起键盘
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The input bar starts hidden and is shown and bound to the text field only after
                // the delay.
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView, true, 300);
            }
        }, 1000L);
    }

    /**
     * Hides the input bar and keyboard when the screen stops, for example while the recorder or
     * city chooser started from here is on top.
     */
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

    /**
     * Releases the input bar's resources when the screen is torn down.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    /**
     * Binds the video tile, the location row and the share buttons.
     */
    private void initView() {
        mContentView = (EditText) findViewById(R.id.content);
        mFrescoImageView = (FrescoImageView) findViewById(R.id.imageView);
        mFrescoImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Without a video, tapping the tile opens the recorder; with one, it opens a
                // preview.
                if (mVideoUri == null) {
                    RecordVideoActivity.launchToRecordForResult(getActivity(), false, false, REQUEST_CODE_CHOICE_VIDEO);
                    UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_PUBLISH_CLICK_UPLOAD_VIDEO);
                } else {
                    // Builds a throwaway video post from the current URIs so the preview screen
                    // can show the local video before anything is uploaded.
                    List<String> imageUrls = new ArrayList<>();
                    imageUrls.add(mThumbUri.toString());
                    AdoptDetailBean adoptDetailBean = new AdoptDetailBean();
                    adoptDetailBean.type = AdoptDetailBean.TYPE_VIDEO;
                    adoptDetailBean.imageUrls = imageUrls;
                    adoptDetailBean.attachment = mVideoUri.toString();

                    // Hides the input bar before leaving so it is not left open over the preview.
                    mPublishInputBar.hideAll();
                    AdoptVideoPostPreviewActivity.launch(getActivity(), adoptDetailBean);
                }
            }
        });

        mLocationTextView = (TextView) findViewById(R.id.location);
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
        View locationLayout = findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Preselects the chooser with the chosen city, else the last stored location's
                // city, else opens it without a city.
                if (mChoiceClientLocation != null) {
                    ChoiceChinaLocationActivity.launch(getActivity(), mChoiceClientLocation.getCityId(),
                            REQUEST_CODE_CHOICE_CITY);
                } else {
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if (clientLocation != null) {
                        ChoiceChinaLocationActivity.launch(getActivity(), clientLocation.getCityId(),
                                REQUEST_CODE_CHOICE_CITY);
                    } else {
                        ChoiceChinaLocationActivity.launch(getActivity(), REQUEST_CODE_CHOICE_CITY);
                    }
                }
            }
        });

        initShareButton();
    }

    /**
     * Caps the text at 600 units via EditTextUtil, the same limit next() checks with
     * calculateLength.
     */
    private void initPublishInputBar() {
        EditTextUtil.autoLimitLength(mContentView, 600);

        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        // Rebinds the text field each time the bar reports it is shown.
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
     * Configures the title bar; clicks on the bar itself are cleared so only the left and right
     * views respond.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.add_video));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Asks for confirmation before leaving when text was entered or a video is
                // attached; otherwise closes at once.
                if (mPublishInputBar.isEditContent() || (mThumbUri != null && mVideoUri != null)) {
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
     * Validates in a fixed order and shows one toast for the first failure: empty text, text over
     * 600, missing video; then it resolves the city.
     */
    private void next() {
        UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_CLICK_PUBLISH_BUTTON);
        String content = mContentView.getText().toString().trim();
        if (ValidationUtils.isEmptyOrNull(content)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_44));
        } else if (EditTextUtil.calculateLength(content, true) > 600) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_755));
        } else if (mThumbUri == null || mVideoUri == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.please_add_vedio));
        } else {
            initAddress();
            // With no city, the chooser opens and nothing is sent; the chosen city only updates
            // mChoiceClientLocation, so the user must press the button again to submit.
            if (mCityId <= 0) {
                ChoiceChinaLocationActivity.launch(getActivity(),
                        mChoiceClientLocation == null ? 0 : mChoiceClientLocation.getCityId(), false,
                        REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_146));
            } else {
                KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
                if (mJumpType == TYPE_PUBLISH) {
                    publishController(content);
                } else if (mJumpType == TYPE_UPDATE) {
                    updateController(content);
                }
            }
        }
    }

    /**
     * Sends a new post with the thumbnail as the only image, the trimmed and space-filtered text,
     * the resolved address and the video file path.
     */
    private void publishController(String content) {
        // Cancelling the previous controller keeps two submits from running at once when the
        // button is pressed again.
        cancelController(mLastController);
        LinkedList<Uri> imageUris = new LinkedList<Uri>();
        imageUris.add(mThumbUri);
        registController(AdoptMateController.getInstance().publishAdopt(getLoginAccount(), mSterilization, mImmune,
                mWorms, mDescription, imageUris, StringUtils.filterSpace(content), mCityId, mLat, mLng, mLongAddress,
                mBreedId, mGender, mAge, mSource, mVideoUri.getPath(), new Listener<ImageListBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        // Stores the controller so a later submit can cancel it, and shows a
                        // non-cancellable progress dialog until onNext or onError.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                    }

                    @Override
                    public void onNext(Controller controller, ImageListBean imageListBean) {
                        getDialogModule().dismissDialog();
                        // Notifies subscribers that a post was published before the screen is
                        // closed.
                        EventBusUtil.getInstance().getCommonEventBus().post(new AdoptPublishCompleteEvent());
                        UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_PUBLISH_SUCCESS);
                        // Starts the share chain with the server's returned images; it runs only
                        // for the toggles that are on.
                        downloadPicAndShare(imageListBean, mDescription);
                        // Returns to an AdoptPetActivity instance if one is in the stack,
                        // otherwise just closes this screen.
                        Activity targetActivity = ActivitiesHelper.getInstance().getTopTargetActivity(AdoptPetActivity.class);
                        if (targetActivity != null) {
                            ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                        ExceptionLogUtils.postCatchedException("Publish", "publish adopt post fail", error);
                    }

                }));
    }

    /**
     * Same flow as publishController, but for an existing post: id, breed, gender, age and source
     * come from mAdoptDetailBean.
     */
    private void updateController(String content) {
        cancelController(mLastController);
        LinkedList<Uri> imageUris = new LinkedList<Uri>();
        imageUris.add(mThumbUri);
        // The video is sent as the full URI string, which for an unchanged post is the attachment
        // address parsed in initArguments.
        registController(AdoptMateController.getInstance().updateAdopt(getLoginAccount(), mAdoptDetailBean.id,
                mSterilization, mImmune, mWorms, mDescription, imageUris, StringUtils.filterSpace(content), mCityId,
                mLat, mLng, mLongAddress, mAdoptDetailBean.breed.id, mAdoptDetailBean.gender, mAdoptDetailBean.age,
                mAdoptDetailBean.source, mVideoUri.toString(), new Listener<ImageListBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                    }

                    @Override
                    public void onNext(Controller controller, ImageListBean mImageListBean) {
                        getDialogModule().dismissDialog();
                        // A reply with result false is treated as a failure and shows a toast; the
                        // screen stays open.
                        if (mImageListBean.result) {
                            downloadPicAndShare(mImageListBean, mDescription);
                            // Also closes the info screen behind this one and posts an update
                            // event with the post id so other screens can refresh.
                            ActivitiesHelper.getInstance().closeTarget(AdoptPetPerfectInfoActivity.class);
                            EventBusUtil.getInstance().getCommonEventBus().post(new AdoptDetailUpdateEvent(mAdoptDetailBean.id));
                            finish();
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_608));
                        }

                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }

                }));
    }

    /**
     * Resolves the address to send: a chosen ClientLocation wins; otherwise the account's city is
     * used when positive, else 0.
     */
    private void initAddress() {
        mCityId = mChoiceClientLocation == null ?
                (getLoginAccount().getCityId() > 0 ? getLoginAccount().getCityId() : 0) : mChoiceClientLocation.getCityId();
        // Coordinates come from the chosen location, else from the raw callback position, else 0.
        mLat = mChoiceClientLocation == null ?
                (mChoiceClientLatLng == null ? 0 : mChoiceClientLatLng.getLongLat()) : mChoiceClientLocation.getLongLat();
        mLng = mChoiceClientLocation == null ?
                (mChoiceClientLatLng == null ? 0 : mChoiceClientLatLng.getLongLng()) : mChoiceClientLocation.getLongLng();
        // Without a chosen location, the address is the account's address when it has a city,
        // otherwise the default location text.
        mLongAddress = mChoiceClientLocation == null
                ? (getLoginAccount().getCityId() > 0 ? getLoginAccount().getAddress() : PetStringUtil.getString(R.string.pet_text_1093))
                : mChoiceClientLocation.toString();
    }

    /**
     * Stores only the coordinates; the city row is updated by the ClientLocation callback.
     */
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        mChoiceClientLatLng = clientLatLng;
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        refreshLocation(clientLocation);
    }

    /**
     * On failure, falls back to the last stored location; only when none exists does it clear the
     * city and report the error.
     */
    @Override
    public void onGetClientLocationError(ClientException e) {
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            refreshLocation(clientLocation);
        } else {
            refreshLocation(null);
            // An access error gets a dialog; any other error gets a toast.
            if (e instanceof LocationAccessException) {
                getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
            } else {
                ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }

    /**
     * Stores the location and shows "province city"; a null location resets the row to the default
     * text and shows a toast.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        mChoiceClientLocation = clientLocation;
        if (mChoiceClientLocation != null) {
            mLocationTextView.setText(clientLocation.getProvinceName() + " " + clientLocation.getCityName());
        } else {
            mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * Handles the city chooser and the video recorder; results with any other code, or not
     * RESULT_OK, are ignored.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            mChoiceClientLocation = clientLocation;
            refreshLocation(mChoiceClientLocation);
        } else if (requestCode == REQUEST_CODE_CHOICE_VIDEO && resultCode == Activity.RESULT_OK) {
            // The recorder returns a list of chosen media; only the first entry is used, and an
            // absent or empty list leaves the current video unchanged.
            List<GalleryFragment.ChoiceMedia> datas = null;
            if (data != null) {
                datas = (List<GalleryFragment.ChoiceMedia>) data.getSerializableExtra("datas");
            }
            if (datas != null && datas.size() > 0) {
                GalleryFragment.ChoiceMedia choiceMedia = datas.get(0);
                // Both URIs are file URIs built from local paths, so publishController can send
                // mVideoUri.getPath().
                mThumbUri = Uri.fromFile(new File(choiceMedia.media.thumb));
                mVideoUri = Uri.fromFile(new File(choiceMedia.media.path));
                setVideoThumbUI();
            }
        }
    }

    /**
     * Draws the video tile: the add placeholder when there is no thumbnail, otherwise the
     * thumbnail with a video icon overlay.
     */
    private void setVideoThumbUI() {
        if (mThumbUri == null) {
            mFrescoImageView.setImageURI(R.drawable.help_public_add_img2, mImageSize, mImageSize);
        } else {
            // Sets the drawee hierarchy with focus-crop scaling, default_pic_s as the placeholder
            // and failure image, and the video icon drawable.
            mFrescoImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                    R.drawable.public_share_type_video_icon);
            // Loads the thumbnail at 64 dp square instead of mImageSize.
            mFrescoImageView.setImageURI(mThumbUri, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
        }
    }

    /**
     * Gets a local copy of the first returned image for Weibo, then starts the share chain; does
     * nothing when the reply is null.
     */
    private void downloadPicAndShare(final ImageListBean imageListBean, final String content) {
        if (imageListBean != null) {
            String image = "";
            // Uses the 160 WebP variant of the first image URL; with no images the chain starts at
            // once with an empty path.
            if (imageListBean.imageUrls != null && !imageListBean.imageUrls.isEmpty()) {
                image = ImageDisplayer.getWebP160PicUrl(imageListBean.imageUrls.get(0));
            }
            if (!TextUtils.isEmpty(image)) {
                PictureController.getInstance().downloadPic(getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        shareToWeibo(content, result.getPath(), imageListBean);
                    }

                    // A failed download still shares, with an empty path, so shareToWeibo falls
                    // back to the logo image.
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        shareToWeibo(content, "", imageListBean);
                    }
                });
            } else {
                shareToWeibo(content, "", imageListBean);
            }
        }
    }

    /**
     * First link of the share chain: shares to Weibo when enabled, and each outcome then passes on
     * to QZone, else WeChat Moments, else a toast.
     */
    private void shareToWeibo(final String content, final String picturePath, final ImageListBean bean) {
        if (mShareWeibo) {
            String contentStr;
            // Empty content becomes a single space; otherwise it is cut to 80 units and wrapped in
            // quotes.
            if (TextUtils.isEmpty(content)) {
                contentStr = " ";
            } else {
                contentStr = "“" + EditTextUtil.limitString(content, 80, false) + "”";
            }
            // The link carries the user id, the post id and the Weibo source marker; it is reused
            // in the share report below.
            final String url = WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WEIBO);
            // The quoted text fills the format string, then the link and the Weibo name are
            // appended.
            String shareContent = String.format(PetStringUtil.getString(R.string.pet_text_821), contentStr) + url + ThirdShareModule.getWeiBoName();
            getThirdShareModule().shareToWeibo(shareContent, TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : picturePath,
                    new ShareUtils.PlatformShareListener() {

                        @Override
                        public void onComplete(String platformName) {
                            // Success reports the share to the server even when the chain goes on
                            // to QZone or WeChat.
                            if (mShareQZone) {
                                shareToQZone(content, picturePath, bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance()
                                            .getLoginAccount(), 4, bean.id, url, WebUrlConfig.SHARE_FROM_WEIBO,
                                    null);
                        }

                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            if (mShareQZone) {
                                shareToQZone(content, picturePath, bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }

                        @Override
                        public void onCancel(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(content, picturePath, bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            }
                        }
                    });
        } else if (mShareQZone) {
            shareToQZone(content, picturePath, bean);
        } else if (mShareWechat) {
            shareToWeiChatMoments(content, picturePath, bean);
        }
    }

    /**
     * Second link: shares to QZone using the server's image URL rather than the downloaded file,
     * then moves on to WeChat Moments if enabled.
     */
    private void shareToQZone(final String content, final String picturePath, final ImageListBean bean) {
        String image = "";
        // Uses the S150 variant of the first image; with no images the logo path is used and the
        // flag argument becomes true.
        if (bean.imageUrls != null && !bean.imageUrls.isEmpty()) {
            image = ImageDisplayer.getS150PicUrl(bean.imageUrls.get(0));
        }
        String str;
        if (TextUtils.isEmpty(content)) {
            str = PetStringUtil.getString(R.string.pet_text_687);
        } else {
            // Non-empty content is cut to 100 units and quoted; empty content uses a fixed string.
            str = "“" + EditTextUtil.limitString(content, 100, false) + "”";
        }
        final String url = WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), bean.id,
                WebUrlConfig.SHARE_FROM_QZONE);
        getThirdShareModule().shareToQZone(" ", str, TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image, url, TextUtils.isEmpty(image),
                new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        // After success, the WeChat share, if on, runs before the report call;
                        // otherwise a toast is shown.
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, bean);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                        BusinessControllers.getInstance().shareToThird(
                                AccountManager.getInstance().getLoginAccount(), 4, bean.id, url,
                                WebUrlConfig.SHARE_FROM_QZONE, null);
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, bean);
                        } else {
                            // When no WeChat share follows, a missing QQ client gets its own
                            // message; other errors get the generic one.
                            if (throwable == null) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            } else if(throwable instanceof QQClientNotExistException){
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, bean);
                        }
                    }
                });
    }

    /**
     * Last link: shares to WeChat Moments with the downloaded picture or the logo, text cut to 60
     * units, and reports success to the server.
     */
    private void shareToWeiChatMoments(final String content, final String picturePath, final ImageListBean bean) {
        String str;
        if (TextUtils.isEmpty(content)) {
            str = PetStringUtil.getString(R.string.pet_text_687);
        } else {
            str = "“" + EditTextUtil.limitString(content, 60, false) + "”";
        }
        final String url = WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), bean.id,
                WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
        getThirdShareModule().shareToWechatMoments(str, " ",
                TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH : picturePath, url,
                4, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        BusinessControllers.getInstance().shareToThird(
                                AccountManager.getInstance().getLoginAccount(), 4, bean.id, url,
                                WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);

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
     * Sets up the three share toggles. Turning one on needs a valid token or a completed auth; a
     * failed or cancelled auth leaves it off.
     */
    private void initShareButton() {
        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);
        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The WeChat toggle first checks that the client is usable and shows a dialog if
                // not, even when the toggle is on.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new DraviDorDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                            .show();
                } else if (mShareWechat) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                    mShareWechat = false;
                } else if (getThirdShareModule().checkWechatToken()){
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
        });
        mWeiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Tapping an active toggle turns it off and greys the icon.
                if (mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                } else if (getThirdShareModule().checkWeiboToken()) {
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
        });
        mQZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // QZone counts as authorised with either a QZone or a QQ token.
                if (mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else if (getThirdShareModule().checkQZoneToken()
                        || getThirdShareModule().checkQQToken()) {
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
        });
    }

    /**
     * Back first goes to the input bar; if the bar handled it, for example by closing a panel,
     * nothing else happens.
     */
    @Override
    public void onBackPressed() {
        if (mPublishInputBar.onBackKeyDown()) {
            return;
        }
        // Same leave check as the title bar's back button.
        if (mPublishInputBar.isEditContent() || (mThumbUri != null && mVideoUri != null)) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirmation before discarding the draft; the second button has no callback, so choosing it
     * keeps the screen open.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Leaving also closes the info screen opened before this one, matching
                        // what a successful update does.
                        ActivitiesHelper.getInstance().closeTarget(AdoptPetPerfectInfoActivity.class);
                        finish();
                    }
                },
                null);
    }

}
