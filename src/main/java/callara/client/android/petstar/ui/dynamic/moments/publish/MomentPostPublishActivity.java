/*
 * Lets a signed-in user compose and publish a moments post. A post is either free text with up to
 * nine photos or one video, or a post that wraps an ArticleBean passed in the launch intent. The
 * launch type, moment id, topic and article come from the intent or the saved state. They decide
 * which views are shown, whether topics can be added and which tag list is fetched. The user can
 * also pick the posting pet, a city, up to three tags and up to three topics, and can toggle
 * cross-posting to Weibo, QZone and WeChat Moments. Publishing validates the text, picks one of
 * four MomentsController upload calls by content, then on success shares to the toggled platforms
 * in a fixed chain, opens the new post and finishes with RESULT_OK.
 */
package callara.client.android.petstar.ui.dynamic.moments.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.dynamic.article.ArticlePreviewActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentVideoPostPreviewActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicSearchActivity;
import callara.client.android.petstar.ui.location.ChoiceChinaLocationActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.media.picker.GalleryFragment.ChoiceMedia;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.FlowLayout;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.PetListSlideView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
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
 * State is split in two. Fields restored from the launch intent or the saved bundle hold the
 * launch type, ids, topic label, content and article. Choices held only in memory cover the pet,
 * tags, images, share toggles and location, and are not written to the saved bundle.
 */
public class MomentPostPublishActivity extends PetstarActivity {

    /**
     * Launch modes, stored in mLaunchType and sent with every publish and tag request. A missing
     * extra leaves mLaunchType at -1, which matches neither mode.
     */
    public static final int LAUNCH_TYPE_MOMENT = 1;
    public static final int LAUNCH_TYPE_TOPIC = 2;

    /**
     * Request codes for child screens, dispatched in onSafeActivityResult.
     * REQUEST_CODE_FROM_MOMENTS_POST is public because every launch helper starts this screen with
     * it, so the caller's own result handler can match it.
     */
    private static final int REQUEST_CODE_CHOICE_TOPIC = 0x301;
    private static final int REQUEST_CODE_CHOICE_CITY = 0x5000;
    private static final int REQUEST_CODE_EDIT_IMAGES = 0x6799;
    public static final int REQUEST_CODE_FROM_MOMENTS_POST = 0x402;
    private static final int REQUEST_CODE_ADD_IMAGE = 0x7799;

    /**
     * Pixels per dp, computed in initView and used to scale tag chip padding; 12 * m1dp at a
     * density of 3 gives 36 px.
     */
    private int m1dp;

    private int mLaunchType;
    private long mMomentsId;
    private String mTopicId;
    private String mTopicLabel;
    private String mContent;
    /**
     * 1 when the post should also sync to the dynamic feed, 0 otherwise. The checkbox in
     * initShareButton starts checked, matching this default, and flips it. The value is sent
     * unchanged with every publish call.
     */
    private int mSyncDynamic = 1;

    private TopicSimpleInputBar mPublishInputBar;

    /**
     * Last publish request, captured in mListener.onStart so a new publish or onSafeRelease can
     * cancel it.
     */
    private Controller mLastController;
    /**
     * Last tag-list request; loadTagList cancels it before starting another.
     */
    private Controller mLastGetTagController;

    /**
     * Side length in pixels of each square thumbnail cell, set once in onSafeCreate.
     */
    private int mImageSize;

    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    private RecyclerView mImagesRecyclerView;
    private TopicEditText mContentEditView;

    private FrescoImageView mArticleIconView;
    private TextView mArticleTitleView;
    private TextView mArticleSummaryView;

    private PetListSlideView mPetChoiceView;
    private FrescoImageView mPublicPetIcon;
    private TextView mLocationTextView;
    private FlowLayout tagFlowLayout;
    private View tagsView;
    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;

    /**
     * Cross-post toggles. They become true only after the matching button confirms a token or
     * completes auth, and they are read once after publishing by shareToWeibo and the methods it
     * chains to.
     */
    private boolean mShareWeibo;
    private boolean mShareQZone;
    private boolean mShareWechat;

    private ArticleBean mArticleBean;

    /**
     * Index 0 is always the synthetic owner entry with id 0, added in initChoicePet; the account's
     * pets follow it.
     */
    private final List<PetBean> mAllPets = new ArrayList<>();
    /**
     * Selected tags, capped at three by the checkbox listener in setTagFlowLayout.
     */
    private final List<TagBean> mChoiceTagsList = new ArrayList<>(3);
    /**
     * Pet the post is published as. Id 0 means the owner entry, and 0 is also what publicPost
     * sends when this is null.
     */
    private PetBean mPublicPet;
    private ClientLocation mCurrentClientLocation;
    private ClientLatLng mCurrentClientLatLng;

    /**
     * Non-null once a tag list has loaded, which stops onSafeCheckData from fetching it again.
     */
    private TagListBean mTagListBean;

    private TitleBar mTitleBar;

    /**
     * Opens the editor in moment mode for the given moment id, and does nothing when activity is
     * null. The caller gets REQUEST_CODE_FROM_MOMENTS_POST with RESULT_OK after a successful
     * publish.
     */
    public static void launchFromMoment(final Activity activity, final long momentsId) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MomentPostPublishActivity.class)
                    .putExtra("launchType", MomentPostPublishActivity.LAUNCH_TYPE_MOMENT)
                    .putExtra("momentsId", momentsId),
                    REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    /**
     * Same as the two-argument form, but also attaches an article. That puts the editor into
     * article mode: the text area is hidden and the article's summary becomes the post content.
     */
    public static void launchFromMoment(final Activity activity, final long momentsId, ArticleBean articleBean) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MomentPostPublishActivity.class)
                            .putExtra("launchType", MomentPostPublishActivity.LAUNCH_TYPE_MOMENT)
                            .putExtra("momentsId", momentsId)
                            .putExtra("article", articleBean),
                    REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    /**
     * Opens the editor in topic mode. topicId must parse as a long, because initDefaultTopic and
     * loadTagList call Long.parseLong on it. topicLabel must be non-null for the replace call in
     * initDefaultTopic.
     */
    public static void launchFromTopic(final Activity activity, String topicId, String topicLabel) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MomentPostPublishActivity.class)
                            .putExtra("launchType", MomentPostPublishActivity.LAUNCH_TYPE_TOPIC)
                            .putExtra("topicId", topicId)
                            .putExtra("topicLabel", topicLabel),
                    REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    /**
     * Topic-mode launch that also carries an article, so the screen opens in article mode with the
     * topic fixed.
     */
    public static void launchFromTopic(final Activity activity, String topicId, String topicLabel, ArticleBean articleBean) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MomentPostPublishActivity.class)
                            .putExtra("launchType", MomentPostPublishActivity.LAUNCH_TYPE_TOPIC)
                            .putExtra("topicId", topicId)
                            .putExtra("topicLabel", topicLabel)
                            .putExtra("article", articleBean),
                    REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_post_public);

        // Fits four square cells across the screen after 48dp of margins; on a 1080 px wide screen
        // at density 3, (1080 - 144) / 4 = 234 px.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;

        mContentEditView = (TopicEditText) findViewById(R.id.content);

        // initArguments must run before initView, because initView reads mContent and mArticleBean
        // to fill the text box and to decide whether the article card replaces it. initView
        // creates mPublicPetIcon and initTitleBar creates mTitleBar, and initChoicePet uses both
        // through refreshDefaultPetIcon. initPublishInputBar must come before initDefaultTopic,
        // which configures the bar it finds.
        initArguments(savedInstanceState);
        initView();
        initTitleBar();
        initChoicePet();
        initPublishInputBar();
        initDefaultTopic();
        initDefaultArticle();
    }

    private void initDefaultArticle() {
    }

    /**
     * Prefers the saved bundle so a recreated activity keeps its mode and draft text. Only that
     * path restores mContent; a fresh launch leaves it null. A missing launch type reads as -1 on
     * both paths, while a missing moment id reads as -1 from the intent but 0 from the bundle.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mLaunchType = savedInstanceState.getInt("launchType", -1);
            mMomentsId = savedInstanceState.getLong("momentsId");
            mTopicId = savedInstanceState.getString("topicId");
            mContent = savedInstanceState.getString("content");
            mTopicLabel = savedInstanceState.getString("topicLabel");
            mArticleBean = (ArticleBean) savedInstanceState.getSerializable("article");
        } else {
            mLaunchType = getIntent().getIntExtra("launchType", -1);
            mMomentsId = getIntent().getLongExtra("momentsId", -1);
            mTopicId = getIntent().getStringExtra("topicId");
            mTopicLabel = getIntent().getStringExtra("topicLabel");
            mArticleBean = (ArticleBean) getIntent().getSerializableExtra("article");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the trimmed plain text from getContentText; initView puts it back into the text
        // box when the activity is recreated.
        String content = mContentEditView.getContentText().trim();
        outState.putInt("launchType", mLaunchType);
        outState.putLong("momentsId", mMomentsId);
        outState.putString("topicId", mTopicId);
        outState.putString("topicLabel", mTopicLabel);
        outState.putString("content", content);
        outState.putSerializable("article", mArticleBean);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Starts a location request. The result arrives through the two onGetClientLocation
        // overloads or through onGetClientLocationError.
        getLocationModule().getClientLocation(false, true, false);
        // Article posts have no editable text, so the input bar stays hidden. Otherwise the bar is
        // shown and bound to the text box through the runOnUiThread overload, with 1000 as its
        // second argument.
        if (mArticleBean != null) {
            mPublishInputBar.setVisibility(View.GONE);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPublishInputBar.setVisibility(View.VISIBLE);
                    mPublishInputBar.attachEditText(mContentEditView, false, 800);
                }
            }, 1000);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches tags only until one load succeeds. A failed load leaves mTagListBean null, so
        // the next call here tries again.
        if (mTagListBean == null) {
            loadTagList();
        }
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean fromServer) {
        // Keeps only the coordinates; they are sent with the post but never shown.
        mCurrentClientLatLng = clientLatLng;
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean host) {
        // The province and city names of this result go to the location label.
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException error) {
        // Falls back to the last stored location, or to the placeholder text when none is stored.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            refreshLocation(clientLocation);
        } else {
            refreshLocation(null);
        }
    }

    /**
     * Stores the location that publicPost sends, and shows it as "province city". When the
     * location is null the label gets the placeholder string instead.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        this.mCurrentClientLocation = clientLocation;
        if (mCurrentClientLocation != null) {
            mLocationTextView.setText(mCurrentClientLocation.getProvinceName() + " " + mCurrentClientLocation.getCityName());
        } else {
            mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        // Closes the input bar's panels and the soft keyboard, so neither stays open while the
        // screen is not visible.
        if (mPublishInputBar != null) {
            mPublishInputBar.hideAll();
        }
        if (mContentEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentEditView);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any publish or tag request still in flight, after releasing the input bar.
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
        cancelController(mLastController);
        cancelController(mLastGetTagController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the images adapter after the base teardown.
        releaseCommonAdapter(mImagesRecyclerAdapter);
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    private void initView() {
        m1dp = ScreenUtils.dp2px(BaseApplication.app, 1);
        mPetChoiceView = (PetListSlideView) findViewById(R.id.pet_choice_view);

        View locationLayout = findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(getStatisticsId(), 7);
                // Opens the city picker preselected with the current city, else with the last
                // stored city, else with no preselection. The pick returns under
                // REQUEST_CODE_CHOICE_CITY.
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

        mContentEditView = (TopicEditText) findViewById(R.id.content);
        // After a topic is deleted from the text, the topic button becomes clickable again once
        // fewer than three topics remain. A null list leaves the button as it was.
        mContentEditView.setOnDeleteObjectListener(new TopicEditText.OnDeleteObjectListener() {
            @Override
            public void onDelete(List<TopicModel> mRObjectsList) {
                if (mRObjectsList != null) {
                    if (mRObjectsList.size() < 3) {
                        mPublishInputBar.setTopicBtnClickable(true);
                    } else {
                        mPublishInputBar.setTopicBtnClickable(false);
                    }
                }
            }
        });

        // Restores draft text saved in onSaveInstanceState; on a fresh launch mContent is null and
        // the box stays empty.
        if (!TextUtils.isEmpty(mContent)) {
            mContentEditView.setText(mContent);
        }

        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_8));
        // Horizontal strip of selected media with 8dp dividers and no item animation.
        mImagesRecyclerView.setItemAnimator(null);

        // Starts with no data; items arrive only through onSafeActivityResult.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        // In article mode a card with the article's first image, title and summary replaces the
        // text area; tapping it opens the article preview.
        if (mArticleBean != null) {
            mArticleIconView = (FrescoImageView) findViewById(R.id.article_icon);
            mArticleTitleView = (TextView) findViewById(R.id.article_title);
            mArticleSummaryView = (TextView) findViewById(R.id.article_summary);

            if (mArticleBean.imageUrls != null && !mArticleBean.imageUrls.isEmpty()) {
                mArticleIconView.setImageURI(mArticleBean.imageUrls.get(0).image);
            }
            mArticleTitleView.setText(mArticleBean.title);
            mArticleSummaryView.setText(mArticleBean.summary);
            findViewById(R.id.article_layout).setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    ArticlePreviewActivity.launch(getActivity(), mArticleBean);
                    UmengStatistics.addStatisticEvent(getStatisticsId(), 10);
                }
            });
            findViewById(R.id.article_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.content_layout).setVisibility(View.GONE);
        }

        mPublicPetIcon = (FrescoImageView) findViewById(R.id.public_pet_icon);
        mLocationTextView = (TextView) findViewById(R.id.location);
        // Placeholder shown until a location result or a city pick calls refreshLocation.
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));
        tagsView = findViewById(R.id.tags_layout);
        tagFlowLayout = (FlowLayout) findViewById(R.id.tag_flowlayout);

        initShareButton();
    }

    private void initChoicePet() {
        // The marker dot and the tap-to-choose behaviour on the pet icon appear only when the
        // account has at least one pet. With no pets, the owner entry is the only choice.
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

        // Synthetic entry for posting as the owner. It has id 0 and a local drawable URI as its
        // icon, which refreshDefaultPetIcon loads with getIcon instead of getBigIconUri.
        PetBean ownerBean = new PetBean();
        ownerBean.id = 0;
        ownerBean.name = PetStringUtil.getString(R.string.pet_text_227);
        ownerBean.setIcon(FrescoUtils.getUriFromRes(R.drawable.public_share_owner_icon).toString());

        mAllPets.add(ownerBean);
        mAllPets.addAll(getLoginAccount().getPets());
        mPetChoiceView.setPetList(mAllPets);
        mPetChoiceView.setOnPetClickListener(new PetListSlideView.OnPetSlideListener() {
            @Override
            public void onPetClick(PetBean petBean) {
                if (petBean != null) {
                    // Picking a pet closes the list, and onDismiss then shows that pet's icon.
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
                // Selection is decided by PetBean.equals against mPublicPet.
                return petBean.equals(mPublicPet);
            }
        });
        // Starts with the owner entry, since index 0 always holds it, then closes the list so the
        // screen opens with only the icon showing.
        PetBean pet = mAllPets.get(0);
        if (pet != null) {
            refreshDefaultPetIcon(pet);
        }
        mPetChoiceView.dismiss();
    }

    private void initPublishInputBar() {
        // Caps the text at 1600, the same upper limit publicPost checks with calculateLength.
        TopicEditTextUtil.autoLimitLength(mContentEditView, 1600);

        mPublishInputBar = (TopicSimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new TopicSimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                if (isShow) {
                    // Each time the bar reports that it is showing, the text box is attached to it
                    // again.
                    mPublishInputBar.attachEditText(mContentEditView, false, 800);
                }
            }
        });

        mPublishInputBar.setInputBarClickTopicListener(new TopicSimpleInputBar.InputBarClickTopicListener() {
            @Override
            public void onClickTopicIcon() {
                // At most three topics are allowed. With three or more the tap does nothing; a
                // chosen topic comes back under REQUEST_CODE_CHOICE_TOPIC.
                if (mContentEditView.getTopics().size() < 3) {
                    UmengStatistics.addStatisticEvent(getStatisticsId(), 9);
                    TopicSearchActivity.launchForResult(getActivity(), mMomentsId, REQUEST_CODE_CHOICE_TOPIC);
                }
            }
        });
    }

    private void setTagFlowLayout(List<TagBean> tags) {
        // Rebuilds the tag area as one checkable chip per tag, or hides the area when the list is
        // null or empty. Chips start unchecked and grey, and each chip's listener updates its own
        // colours and mChoiceTagsList.
        if (tags != null && !tags.isEmpty()) {
            tagsView.setVisibility(View.VISIBLE);
            tagFlowLayout.removeAllViews();
            for (final TagBean tag : tags) {

                final CheckBox checkbox = new CheckBox(getContext());
                checkbox.setChecked(false);
                checkbox.setText(tag.tagName);
                checkbox.setTextSize(12);
                checkbox.setTextColor(0xff999999);
                checkbox.setGravity(Gravity.CENTER);
                checkbox.setButtonDrawable(new ColorDrawable(0x00000000));
                checkbox.setBackgroundResource(R.drawable.bg_f9f9f9_corner_16);
                checkbox.setMinWidth(ScreenUtils.dp2px(BaseApplication.app, 24));
                checkbox.setPadding(12 * m1dp, 6 * m1dp, 12 * m1dp, 6 * m1dp);

                tagFlowLayout.addView(checkbox);

                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                        if (isCheck) {
                            // With three tags already chosen, checking a fourth only shows a
                            // toast; the list and the chip's colours stay as they were.
                            if (!mChoiceTagsList.isEmpty() && mChoiceTagsList.size() >= 3) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moment_publish_choice_tag_hint));
                            } else {
                                checkbox.setTextColor(0xff5599FC);
                                checkbox.setBackgroundResource(R.drawable.bg_f2f6ff_corner_16);
                                mChoiceTagsList.add(tag);
                            }
                        } else {
                            checkbox.setTextColor(0xff999999);
                            checkbox.setBackgroundResource(R.drawable.bg_f9f9f9_corner_16);
                            if (!mChoiceTagsList.isEmpty()) {
                                // Removes the entry with the same tagId. Breaking right after the
                                // remove keeps the for-each loop from going on over the changed
                                // list, which would throw ConcurrentModificationException.
                                for (TagBean tagBean : mChoiceTagsList) {
                                    if (tagBean.tagId == tag.tagId) {
                                        mChoiceTagsList.remove(tagBean);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else {
            tagsView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins chosen tag ids with commas and no trailing comma: ids 3, 7 and 12 give "3,7,12". With
     * no choice the result is an empty string, which publicPost uses to skip the tag statistic.
     */
    private String getTagIds() {
        String tagIds = "";
        if (mChoiceTagsList != null && !mChoiceTagsList.isEmpty()) {
            for (int i = 0; i < mChoiceTagsList.size(); i++) {
                if (i == mChoiceTagsList.size() - 1) {
                    tagIds = tagIds + mChoiceTagsList.get(i).tagId;
                } else {
                    tagIds = tagIds + mChoiceTagsList.get(i).tagId + ",";
                }
            }
        }

        return tagIds;
    }


    private void initShareButton() {
        // The sync checkbox starts checked, matching mSyncDynamic's initial 1.
        CheckBox mSyncDynamicCheckBox = (CheckBox) findViewById(R.id.checkbox);
        mSyncDynamicCheckBox.setChecked(true);
        mSyncDynamicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mSyncDynamic = isChecked ? 1 : 0;
            }
        });

        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);
        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // WeChat needs its client installed; without it a dialog explains this and the
                // toggle stays unchanged.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new DraviDorDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok)).show();
                } else {
                    // Each share button toggles off directly. Toggling on needs a valid token;
                    // otherwise an auth flow runs and the toggle turns on only in onComplete, so a
                    // failed or cancelled auth leaves it off.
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
                                public void onComplete(String uid, String token, String unionId, long expiresTime) {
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
                            public void onComplete(String uid, String token, String unionId, long expiresTime) {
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
                    // Either a QZone token or a QQ token is enough to turn QZone sharing on.
                    if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    } else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String uid, String token, String unionId, long expiresTime) {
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
        mTitleBar.setOnClickListener(null);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_title));
        // The right-side text and click handler set here are set again by showRightTitle at the
        // end of this method, which binds the right view to publicPost.
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(getStatisticsId(), 2);
                // Leaving with typed content or selected media asks for confirmation first, the
                // same test onBackPressed uses.
                if (mPublishInputBar.isEditContent() || !mImagesRecyclerAdapter.isDataEmpty()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mAllPets.size() > 1) {
                    switchPetsListShown();
                }
            }
        });
        showRightTitle();
    }

    private void showRightTitle() {
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publicPost();
            }
        });
    }

    /**
     * Records pet as the one to post as and shows its icon. The owner entry (id 0) uses its stored
     * drawable URI, and real pets use their large icon. A null pet still clears mPublicPet but
     * leaves the icon as it was.
     */
    public void refreshDefaultPetIcon(PetBean pet) {
        mPublicPet = pet;
        if (pet != null) {
            mPublicPetIcon.setVisibility(View.VISIBLE);
            if (pet.id == 0) {
                mPublicPetIcon.setImageURI(pet.getIcon());
            } else {
                mPublicPetIcon.setImageURI(pet.getBigIconUri());
            }
            mTitleBar.setTitleViewIsGone();
            mTitleBar.setOnClickListener(null);
        }
    }

    /**
     * Shows or hides the pet list; the statistic counts only the show.
     */
    private void switchPetsListShown() {
        if (!mPetChoiceView.isShowing()) {
            UmengStatistics.addStatisticEvent(getStatisticsId(), 6);
            mPetChoiceView.show();
        } else {
            mPetChoiceView.dismiss();
        }
    }

    /**
     * In topic mode the launch topic is put into the text as a topic that cannot be deleted, and
     * the topic button is hidden. The label loses its '#' and is rewrapped: "#cats#" becomes the
     * text "cats" and the link title "#cats#". In moment mode topics can be added and deleted. Any
     * other launch type, such as -1, changes neither.
     */
    private void initDefaultTopic() {
        if (mLaunchType == LAUNCH_TYPE_TOPIC) {
            mPublishInputBar.setTopicBtnVisible(false);
            mContentEditView.setIsCanDeleteTopic(false);
            TopicModel topicModel = new TopicModel(Long.parseLong(mTopicId), mTopicLabel.replace("#", ""));
            TopicBean topicLinkBean = new TopicBean();
            topicLinkBean.id = topicModel.getId();
            topicLinkBean.title = "#" + topicModel.getTopicText() + "#";
            topicModel.setTopicLinkBean(topicLinkBean);
            mContentEditView.addTopic(topicModel);
        } else if (mLaunchType == LAUNCH_TYPE_MOMENT) {
            mPublishInputBar.setTopicBtnVisible(true);
            mContentEditView.setIsCanDeleteTopic(true);
        }
    }

    /**
     * Asks for the tags of this moment or topic. Moment mode sends the moment id with topic id 0;
     * topic mode sends the parsed topic id with moment id 0. Only onNext is overridden here, so on
     * error mTagListBean stays null and a later onSafeCheckData tries again.
     */
    private void loadTagList() {
        cancelController(mLastGetTagController);
        long momentId = 0;
        long topicId = 0;
        if (mLaunchType == LAUNCH_TYPE_MOMENT) {
            momentId = mMomentsId;
        }
        if (mLaunchType == LAUNCH_TYPE_TOPIC) {
            topicId = Long.parseLong(mTopicId);
        }
        mLastGetTagController = registController(MomentsController.getInstance().getTagList(getLoginAccount(), false, mLaunchType, momentId,
                topicId,
                new Listener<TagListBean>() {
                    @Override
                    public void onNext(Controller controller, TagListBean result) {
                        super.onNext(controller, result);
                        mTagListBean = result;
                        setTagFlowLayout(mTagListBean.tagList);
                    }
                }));
    }

    /**
     * Builds the share text and image, then starts the chain at shareToWeibo. The image is the
     * first media's local path: a video's thumbnail file or a photo's cropped URI, resolved
     * through UriUtils. With no media it stays empty and each platform uses a logo instead.
     */
    private void share(final long momentsPostId) {
        String image = "";
        if (mImagesRecyclerAdapter != null && !mImagesRecyclerAdapter.getData().isEmpty()) {
            ChoiceMedia firstChoiceMedia = mImagesRecyclerAdapter.getData().get(0);
            if (firstChoiceMedia.media.isVideo()) {
                image = UriUtils.getFromMediaUri(getContext(), Uri.fromFile(new File(mImagesRecyclerAdapter.getData().get(0).media.thumb)));
            } else {
                image = UriUtils.getFromMediaUri(getContext(), UriUtils.parseUri(mImagesRecyclerAdapter.getData().get(0).croppedUri));
            }
        }
        // Uses the editable's raw text rather than getContentText; empty text is replaced by a
        // fixed string resource.
        String finalContent = mContentEditView.getText().toString().trim();
        if (TextUtils.isEmpty(finalContent)) {
            finalContent = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }

        shareToWeibo(momentsPostId, finalContent, image);
    }

    /**
     * Shares to Weibo, QZone and WeChat Moments in that order, skipping platforms that are off.
     * Each step starts only after the one before reports complete, error or cancel, and only the
     * last platform shows the success or failure toast. For example, with Weibo and WeChat on:
     * Weibo completes, QZone is skipped, WeChat runs, and its onComplete shows the success toast.
     */
    private void shareToWeibo(final long momentsPostId, final String content, final String image) {
        if (mShareWeibo) {
            final String url = WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO);
            // Weibo gets a single text: the content limited by limitString with 80, a space, the
            // post's web URL tagged as coming from Weibo, then the name suffix from
            // ThirdShareModule.
            getThirdShareModule().shareToWeibo(TopicEditTextUtil.limitString(content, 80, false) + " " + url + ThirdShareModule.getWeiBoName(),
                    TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : image,
                    new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            addThirdShareStatistics(2);
                            if (mShareQZone) {
                                shareToQZone(momentsPostId, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(momentsPostId, content, image);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                            // Reports the successful share with type 2, the post id and the same
                            // URL. Only onComplete reports it, not onError or onCancel.
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 2, momentsPostId,
                                    url, WebUrlConfig.SHARE_FROM_WEIBO, null);

                        }

                        @Override
                        public void onError(String platformName, Throwable ex) {
                            if (mShareQZone) {
                                shareToQZone(momentsPostId, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(momentsPostId, content, image);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }

                        @Override
                        public void onCancel(String platformName) {
                            // A cancel moves on to the next platform without a toast; if Weibo was
                            // the last one, nothing is shown.
                            if (mShareQZone) {
                                shareToQZone(momentsPostId, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(momentsPostId, content, image);
                            }
                        }
                    });
        } else if (mShareQZone) {
            shareToQZone(momentsPostId, content, image);
        } else if (mShareWechat) {
            shareToWeiChatMoments(momentsPostId, content, image);
        }
    }

    private void shareToQZone(final long momentsPostId, final String content, final String image) {
        final String url = WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE);
        // QZone gets a blank title, the content limited with 100, the image or the default logo,
        // and the post URL.
        getThirdShareModule().shareToQZone(" ", TopicEditTextUtil.limitString(content, 100, false),
                TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image, url, true,
                new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        addThirdShareStatistics(3);
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, image);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 2, momentsPostId, url,
                                WebUrlConfig.SHARE_FROM_QZONE, null);
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, image);
                        } else if (throwable != null && throwable instanceof QQClientNotExistException) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        }
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, image);
                        }
                    }
                });
    }

    private void shareToWeiChatMoments(final long momentsPostId, final String content, final String image) {
        final String url = WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);

        // WeChat Moments always ends the chain, so its callbacks show the final toast and start no
        // other share. Its content is limited with 60.
        getThirdShareModule().shareToWechatMoments(TopicEditTextUtil.limitString(content, 60, false), " ",
                TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image, url, 4, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        addThirdShareStatistics(1);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 2, momentsPostId, url,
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
     * Validates the text, then uploads through exactly one of four calls chosen by content. An
     * article goes to addArticlePost, no media to addTextPost, a single video to addVideoPost, and
     * anything else to addImagesPost. All four report to mListener. Each sends the launch type,
     * moment id, topic ids, topic links, tag ids, sync flag, location and pet id, with 0 when no
     * pet is chosen.
     */
    private void publicPost() {
        UmengStatistics.addStatisticEvent(getStatisticsId(), 1);
        String content;
        if (mArticleBean != null) {
            content = mArticleBean.summary;
        } else {
            content = mContentEditView.getContentText().trim();
            // Plain posts need a calculateLength of 10 to 1600 inclusive. Outside that range a
            // toast is shown and nothing is sent. Article posts skip the check and use the summary
            // as content.
            if (ValidationUtils.isEmptyOrNull(content) || TopicEditTextUtil.calculateLength(content, true) < 10) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_publish_less_tip));
                return;
            }
            if (TopicEditTextUtil.calculateLength(content, true) > 1600) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_3000));
                return;
            }
        }

        // In moment mode mTopicId is overwritten with the comma-joined ids of the topics in the
        // text, for example "5,12"; in topic mode it keeps the launch topic id.
        if (mLaunchType == LAUNCH_TYPE_MOMENT) {
            mTopicId = getTopicIds();
        }

        KeyBoardUtils.hideSoftInput(getActivity());

        if (mSyncDynamic == 1) {
            UmengStatistics.addStatisticEvent(getStatisticsId(), 4);
        }

        if (!StringUtils.isEmpty(getTagIds())) {
            UmengStatistics.addStatisticEvent(getStatisticsId(), 5);
        }

        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DETAIL_PUBLISH_IMG_COUNT, mImagesRecyclerAdapter.getDataCount());

        // Link beans carried by each topic in the text, in the order getTopics returns them.
        List<TopicBean> topicLinkBeen = new ArrayList<>();
        List<TopicModel> topicModels = mContentEditView.getTopics();
        if (topicModels != null && !topicModels.isEmpty()) {
            for (TopicModel topicModel : topicModels) {
                topicLinkBeen.add(topicModel.getTopicLinkBean());
            }
        }

        // Cancels the previous publish request before starting another.
        cancelController(mLastController);
        if (mArticleBean != null) {
            registController(MomentsController.getInstance().addArticlePost(getLoginAccount(), mLaunchType, mMomentsId, mTopicId,
                    topicLinkBeen, getTagIds(), mArticleBean.id, mSyncDynamic,
                    mCurrentClientLocation, mCurrentClientLatLng, mPublicPet == null ? 0 : mPublicPet.id, content, mArticleBean.imageUrls, mListener));
        } else if (mImagesRecyclerAdapter.isDataEmpty()) {
            registController(MomentsController.getInstance().addTextPost(getLoginAccount(), mLaunchType, mMomentsId, mTopicId, topicLinkBeen,
                    getTagIds(), mSyncDynamic, mCurrentClientLocation, mCurrentClientLatLng, mPublicPet == null ? 0 : mPublicPet.id, content, mListener));
        } else if (mImagesRecyclerAdapter.getDataCount() == 1 && mImagesRecyclerAdapter.getData().get(0).media.isVideo()) {
            // hasFootView hides the add button once the list holds exactly one video, so a video
            // is always the only item in the strip.
            ChoiceMedia choiceMedia = mImagesRecyclerAdapter.getData().get(0);
            Media media = choiceMedia.media;

            registController(MomentsController.getInstance().addVideoPost(getLoginAccount(), mLaunchType, mMomentsId, mTopicId, topicLinkBeen,
                    getTagIds(), mSyncDynamic, mCurrentClientLocation, mCurrentClientLatLng, mPublicPet == null ? 0 : mPublicPet.id, media.path, media.thumb,
                    content, choiceMedia.isLocalVideo, mListener));
        } else {
            // Images are uploaded from their cropped URIs, in strip order.
            LinkedList<Uri> imageUris = new LinkedList<>();
            List<ChoiceMedia> choiceMedias = mImagesRecyclerAdapter.getData();
            for (ChoiceMedia choiceMedia : choiceMedias) {
                imageUris.add(UriUtils.parseUri(choiceMedia.croppedUri));
            }
            registController(MomentsController.getInstance().addImagesPost(getLoginAccount(), mLaunchType, mMomentsId, mTopicId, topicLinkBeen,
                    getTagIds(), mSyncDynamic, mCurrentClientLocation, mCurrentClientLatLng, mPublicPet == null ? 0 : mPublicPet.id,
                    imageUris, content, mListener));
        }
    }

    /**
     * Shared callback for all four publish calls.
     */
    private Listener<IdBean> mListener = new Listener<IdBean>() {
        @Override
        public void onStart(Controller controller) {
            // Kept so that onSafeRelease and the next publicPost can cancel it.
            mLastController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
        }

        @Override
        public void onNext(Controller controller, IdBean result) {
            // On success the shares start first, using the new post id in their URLs. Then the
            // post's detail screen opens and this screen finishes with RESULT_OK for the launching
            // caller.
            getDialogModule().dismissDialog();
            share(result.id);
            MomentsPostDetailActivity.launch(getActivity(), result.id);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            getDialogModule().dismissDialog();
            // On failure the draft stays on screen so the user can retry; the server's detail
            // message is shown and the exception is logged.
            ToastUtils.show(getContext(), e.getDetail());
            ExceptionLogUtils.postCatchedException("Publish", "publish moments post fail", e);
        }
    };

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Edited images replace the whole list. Each returned URI string becomes a Media whose
        // path and thumbnail are both the cropped file's path, with croppedUri set to that string.
        // At most nine are kept, and the strip scrolls to its end.
        if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == RESULT_OK) {
            String[] uris = data.getStringArrayExtra("uris");
            if (uris != null) {
                mImagesRecyclerAdapter.clearDatas();
                for (String uri : uris) {
                    String cropedFilePath = UriUtils.parseUri(uri).getPath();
                    Media media = new Media(cropedFilePath, cropedFilePath, "camera", System.currentTimeMillis());
                    ChoiceMedia choiceMedia = new ChoiceMedia(media);
                    choiceMedia.croppedUri = uri;
                    if (mImagesRecyclerAdapter.getDataCount() >= 9) {
                        break;
                    } else {
                        mImagesRecyclerAdapter.addData(choiceMedia);
                    }
                }
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        } else if (requestCode == REQUEST_CODE_ADD_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                // Picked media are appended until the list holds nine. With seven already present
                // and four picked, only the first two are added.
                List<ChoiceMedia> choiceImageMedias = (List<ChoiceMedia>) data.getSerializableExtra("datas");
                if (choiceImageMedias != null) {
                    for (ChoiceMedia choiceMedia : choiceImageMedias) {
                        if (mImagesRecyclerAdapter.getDataCount() >= 9) {
                            break;
                        } else {
                            mImagesRecyclerAdapter.addData(choiceMedia);
                        }
                    }
                    mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
                }
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK) {
            // Shows the chosen city, which is also the location the next publish sends.
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            refreshLocation(clientLocation);
        } else if (requestCode == REQUEST_CODE_CHOICE_TOPIC && resultCode == RESULT_OK) {
            TopicBean topicBean = (TopicBean) data.getSerializableExtra("topic");
            if (topicBean != null) {
                // compare whole ids so that e.g. topic 1 is not taken as a duplicate of topic 12
                if (!("," + getTopicIds() + ",").contains("," + topicBean.id + ",")) {
                    // With topics 1 and 12 present the probe string is ",1,12,". Topic 2 gives
                    // ",2,", is not found and is added; topic 12 is found and skipped.
                    TopicModel topicModel = new TopicModel(topicBean.id, topicBean.title.replace("#", ""));
                    topicModel.setTopicLinkBean(topicBean);
                    mContentEditView.addTopic(topicModel);

                    // Keeps the three-topic limit in step with onClickTopicIcon and the delete
                    // listener.
                    if (mContentEditView.getTopics().size() >= 3) {
                        mPublishInputBar.setTopicBtnClickable(false);
                    } else {
                        mPublishInputBar.setTopicBtnClickable(true);
                    }
                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ADD_TOPIC, mMomentsId);
                }
            }
        }
    }

    /**
     * Comma-joined ids of the topics in the text, with no trailing comma; empty when there are
     * none.
     */
    private String getTopicIds() {
        List<TopicModel> list = mContentEditView.getTopics();
        String ids = "";
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    ids = ids + list.get(i).getId();
                } else {
                    ids = ids + list.get(i).getId() + ",";
                }
            }
        }
        return ids;
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first; when it consumes the key, the screen stays.
        if (mPublishInputBar.onBackKeyDown()) {
            return;
        }
        // Typed content or selected media ask for confirmation before leaving; otherwise the
        // normal back runs.
        if (mPublishInputBar.isEditContent() || !mImagesRecyclerAdapter.isDataEmpty()) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Two-button confirmation in which only the positive button finishes the screen; the other
     * button gets a null callback here.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }

    /**
     * Statistic event id for this screen, kept apart for article posts and plain posts.
     */
    private int getStatisticsId() {
        return mArticleBean == null ? UmengStatistics.MOMENT_POST_PUBLISH : UmengStatistics.MOMENT_ARTICLE_PUBLISH;
    }

    /**
     * Counts a completed share; callers pass 1 for WeChat Moments, 2 for Weibo and 3 for QZone.
     */
    private void addThirdShareStatistics(int option) {
        if (mArticleBean == null) {
            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_POST_PUBLISH_THIRD_SHARE, option);
        } else {
            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ARTICLE_PUBLISH_THIRD_SHARE, option);
        }
    }

    /**
     * Adapter for the media strip: one cell per ChoiceMedia, plus an add footer while more items
     * can be added.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<ChoiceMedia> {

        private ImagesRecyclerAdapter(List<ChoiceMedia> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The add footer shows unless the list is one video or already holds nine items. Empty
            // gives shown, three photos give shown, one video gives hidden, nine photos give
            // hidden.
            return (getDataCount() != 1 || !getData().get(0).media.isVideo()) && getDataCount() < 9;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mImagesRecyclerView) {

                private FrescoImageView img;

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
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            UmengStatistics.addStatisticEvent(getStatisticsId(), 3);

                            // An empty strip opens launchToMomentsForResult with a limit of nine.
                            // A non-empty strip opens the photo-only picker with the remaining
                            // count, for example 9 - 4 = 5 when four items are chosen.
                            LinkedList<ChoiceMedia> lists = new LinkedList<>(mImagesRecyclerAdapter.getData());
                            if (lists.isEmpty()) {
                                MediaPickerActivity.launchToMomentsForResult(getActivity(), 9, REQUEST_CODE_ADD_IMAGE);
                            } else {
                                MediaPickerActivity.launchToMomentsOnlyPhotoForResult(getActivity(), 9 - lists.size(), REQUEST_CODE_ADD_IMAGE);
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    // When the strip is empty the footer is the first cell, with a 12dp left
                    // margin and the add-pet image. Otherwise it follows the items, with a 4dp
                    // right margin and the add-image icon.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    if (isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(params);
                    img.setImageURI(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<ChoiceMedia> onCreateItem(int type) {
            return new AdapterItem<ChoiceMedia>() {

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

                    // Square cell sized to mImageSize.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(ChoiceMedia model, int position) {
                    super.onUpdateViews(model, position);
                    // Photos load from their cropped URI. Videos load their thumbnail file and add
                    // a video badge drawable to the hierarchy.
                    if (!model.media.isVideo()) {
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s,
                                ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER);
                        img.setImageURI(model.croppedUri, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                    } else {
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s,
                                ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                                R.drawable.public_share_type_video_icon);
                        img.setImageURI(Uri.fromFile(new File(model.media.thumb)), ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                    }

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // Only the first cell gets a left margin of 12dp; all others have no side
                    // margins.
                    if (position == 0) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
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
                            // Removes the tapped item from the adapter's list and resets the data
                            // with the shortened list.
                            List<ChoiceMedia> uriList = getData();
                            uriList.remove(position);
                            setData(uriList);
                        }
                    });
                }

                @Override
                public void onClickItem(ChoiceMedia bean, int position) {
                    // Photos open the image editor with every cropped URI and the tapped index;
                    // the edited set returns under REQUEST_CODE_EDIT_IMAGES and replaces the
                    // strip. Videos open a preview built from a post bean made only for this call.
                    if (!bean.media.isVideo()) {
                        List<ChoiceMedia> uriList = getData();
                        String[] uris = new String[uriList.size()];
                        for (int i = 0; i < uriList.size(); i++) {
                            uris[i] = uriList.get(i).croppedUri;
                        }
                        ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                    } else {
                        // The thumbnail's size is stored as "width,height", for example
                        // "720,1280". Together with type 3 and the video path as attachment, it
                        // makes up the preview post.
                        int[] size = BitmapUtils.getBitmapSize(new File(bean.media.thumb));
                        ImageUrlBean imageUrlBean = new ImageUrlBean(bean.media.thumb, size[0] + "," + size[1]);
                        LinkedList<ImageUrlBean> imageUrls = new LinkedList<>();
                        imageUrls.add(imageUrlBean);

                        MomentPostBean postBean = new MomentPostBean();
                        postBean.type = 3;
                        postBean.imageUrls = imageUrls;
                        postBean.attachment = bean.media.path;

                        // Closes the input bar's panels before leaving for the preview.
                        mPublishInputBar.hideAll();

                        MomentVideoPostPreviewActivity.launch(getActivity(), postBean);
                    }
                }

                @Override
                public void onLongClickItem(ChoiceMedia bean, int position) {
                }
            };
        }
    }
}
