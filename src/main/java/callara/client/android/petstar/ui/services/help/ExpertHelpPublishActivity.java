/*
 * Screen for writing and publishing an expert help post: the user picks a help type, a pet and up
 * to six images, enters a title and body, and can switch on sharing to Weibo, QZone and WeChat
 * Moments. Draft state lives in the activity's fields, filled from the launching intent or from
 * saved instance state, and written back in onSaveInstanceState. Choices made on other screens
 * return through onSafeActivityResult, each keyed by its own request code. Publishing runs through
 * publicHelp (validation), an optional breed-mismatch dialog, then publish, which sends the post
 * through ExpertHelpController. On success it starts the share chain Weibo, then QZone, then
 * WeChat Moments, opens the detail screen and finishes.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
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
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExpertHelpPublishActivity extends PetstarActivity {

    /**
     * Key used both for the launch extra and for the saved-state entry holding mProfessionalBean,
     * so a restored screen keeps the chosen professional.
     */
    private static final String PROFESSIONAL_BEAN = "ProfessionalBean";
    /**
     * Request codes must differ from one another because onSafeActivityResult tells the returning
     * screens apart only by this value.
     */
    private static final int REQUEST_CODE_CHOICE_PET = 0x6779;

    private static final int REQUEST_CODE_CHOICE_TYPE = 0x6789;

    private static final int REQUEST_CODE_EDIT_IMAGES = 0x6799;

    private RecyclerView mImagesRecyclerView;

    /**
     * Holds the controller of the last publish request, stored in its onStart callback; publish
     * cancels it before starting a new request.
     */
    public Controller mLastController;
    private RelativeLayout mChoosePetView;
    /**
     * -1 means no pet has been chosen, and publicHelp refuses to publish with it; 0, set when the
     * account has no pets or restored as the default from saved state, passes that check.
     */
    private long mPetId = -1L;
    private TextView mPetNameView;
    private TextView mTypeView;
    private EditText mTitleView;
    private EditText mContentView;
    private SimpleInputBar mPublishInputBar;
    private String mTypeName;
    /**
     * Help type id; publicHelp rejects any value of 0 or below, and a type result missing its
     * extra sets -1.
     */
    private int mType;

    /**
     * These three flags, together with the input bar's edit state, make isChange true so leaving
     * the screen asks for confirmation.
     */
    private boolean isChooseType = false;
    private boolean isChoosePet = false;
    private boolean isChooseImagse = false;

    private RelativeLayout mCoinLayoutView;
    private TextView mCoinCountView;
    private TextView mMakeCoinView;

    /**
     * Coins the chosen type costs; the coin row is shown only when this is above 0.
     */
    private int mCostCoin;

    private TextView mDisclaimer;

    /**
     * Side length in pixels of each square thumbnail, computed once in onSafeCreate before the
     * adapter is built.
     */
    private int mImageSize;

    /**
     * Title and body restored from saved state; used only to refill the two EditTexts in initView.
     */
    private String mTitle;
    private String mContent;

    private PetBean mPetBean;

    private ScrollView mScrollView;

    private View mProfessionalLayout;

    private TextView mProfessionalNameView;

    private TextView mProfessionalTitleView;

    /**
     * Professional the help is addressed to, or null for a general post; its uid goes with the
     * request, and it is cleared when the user accepts the mismatch dialog's first button.
     */
    private ProfessionalBean mProfessionalBean;

    public static final int REQUEST_CODE_FROM_CHOOSE = 0x0301;

    public static final int REQUEST_CODE_FROM_EXPRET_HELP = 0x0302;
    
    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    
    /**
     * Share toggles; each becomes true only after the platform has a valid token or authorisation
     * succeeds, and share reads them after a successful publish.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;

    /**
     * Does nothing on a null activity; the caller gets its result under
     * REQUEST_CODE_FROM_EXPRET_HELP.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertHelpPublishActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_EXPRET_HELP);
        }
    }

    /**
     * Same as the other launch, but passes the professional as a serializable extra so the screen
     * opens addressed to them.
     */
    public static void launch(Activity activity, ProfessionalBean professionalBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertHelpPublishActivity.class).putExtra(PROFESSIONAL_BEAN, professionalBean);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_EXPRET_HELP);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_public);
        // For example, a 1080 px wide screen where 48 dp is 144 px gives (1080 - 144) / 4 = 234 px
        // per thumbnail.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;
        initArguments(savedInstanceState);
        initTitleBar();
        initView();
        initPublishInputbar();
    }

    /**
     * Starting list handed to the image adapter; initArguments replaces it with the saved list on
     * restore.
     */
    private List<Uri> mImageUris = new ArrayList<>();

    /**
     * Saved state wins over the intent; on a fresh launch only type, cost, type name and
     * professional come from extras, and missing ones default to 0 or null.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("mType", 0);
            mCostCoin = savedInstanceState.getInt("mCostCoin", 0);
            mTypeName = savedInstanceState.getString("mTypeName");
            // Restored pet id defaults to 0, not -1, if the key is absent.
            mPetId = savedInstanceState.getLong("mPetId", 0L);
            mImageUris = savedInstanceState.getParcelableArrayList("LastCameraPicOutPath");
            mPetBean = (PetBean) savedInstanceState.getSerializable("mPetBean");
            mProfessionalBean = (ProfessionalBean) savedInstanceState.getSerializable(PROFESSIONAL_BEAN);
            mTitle = savedInstanceState.getString("title");
            mContent = savedInstanceState.getString("content");
        } else {
            mType = getIntent().getIntExtra("type", 0);
            mCostCoin = getIntent().getIntExtra("costCoin", 0);
            mTypeName = getIntent().getStringExtra("typeName");
            mProfessionalBean = (ProfessionalBean) getIntent().getSerializableExtra(PROFESSIONAL_BEAN);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String title = mTitleView.getText().toString().trim();
        String content = mContentView.getText().toString().trim();
        outState.putString("title", title);
        outState.putString("content", content);
        outState.putInt("mType", mType);
        outState.putInt("mCostCoin", mCostCoin);
        outState.putString("mTypeName", mTypeName);
        outState.putLong("mPetId", mPetId);
        // Copies the adapter's current list (which reflects picks and deletions) into an
        // ArrayList, the type putParcelableArrayList requires.
        ArrayList<Uri> imageUris = new ArrayList<>(mImagesRecyclerAdapter.getData());
        outState.putParcelableArrayList("LastCameraPicOutPath", imageUris);
        if (mPetBean != null) {
            outState.putSerializable("mPetBean", mPetBean);
        }
        if (mProfessionalBean != null) {
            outState.putSerializable(PROFESSIONAL_BEAN, mProfessionalBean);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (getLoginAccount().hasPet() == false) {
            // 0 lets publicHelp pass its pet check even though no pet exists.
            mPetId = 0L;
            mPetNameView.setText(PetStringUtil.getString(R.string.pet_text_250));
            mPetNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mChoosePetView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                    // The new pet comes back under REQUEST_CODE_CHOICE_PET with the extra
                    // "result".
                    AddPetActivity.launchForResult(getActivity(), REQUEST_CODE_CHOICE_PET);
                }
            });
        } else if (getLoginAccount().hasSinglePet()) {
            // Selects the only pet with isChange false, replacing any restored pet and clearing
            // isChoosePet, so this preselection alone does not trigger the discard dialog.
            setPetChooseView(getLoginAccount().getPets().get(0), false);
            mChoosePetView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                    // The picked pet comes back under REQUEST_CODE_FROM_CHOOSE with the extra
                    // "result_from_choose"; the current id is passed so the list can mark it.
                    MyPetListActivity.launchToChoice(getActivity(), mPetId, REQUEST_CODE_FROM_CHOOSE);
                }
            });
        } else {
            mChoosePetView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                    MyPetListActivity.launchToChoice(getActivity(), mPetId, REQUEST_CODE_FROM_CHOOSE);
                }
            });
        }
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
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }

    /**
     * Finds the views, wires the disclaimer, earn-coins and type rows, builds the image list, and
     * fills the rows from any type, pet, title and body already known.
     */
    private void initView() {

        mProfessionalLayout = findViewById(R.id.professional_layout);

        mChoosePetView = (RelativeLayout) findViewById(R.id.choose_pet);

        mCoinLayoutView = (RelativeLayout) findViewById(R.id.coin_layout);
        mCoinCountView = (TextView) findViewById(R.id.coin_count);
        mMakeCoinView = (TextView) findViewById(R.id.make_coin);
        mPetNameView = (TextView) findViewById(R.id.pet_name);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mTypeView = (TextView) findViewById(R.id.type);
        mTitleView = (EditText) findViewById(R.id.title);
        mContentView = (EditText) findViewById(R.id.content);

        mDisclaimer = (TextView) findViewById(R.id.disclaimer);
        mDisclaimer.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                PublicWebViewActivity.launch(getActivity(),
                        WebUrlConfig.getProfessionalProtocol(), PetStringUtil.getString(R.string.disclaimer));
            }

        });

        mMakeCoinView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                CoinTasksActivity.launch(getActivity());
            }
        });

        RelativeLayout typeClickView = (RelativeLayout) findViewById(R.id.type_click_view);
        typeClickView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                KeyBoardUtils.hideSoftInput(getActivity());
                // Passes the current type so the chooser can mark it; the result returns under
                // REQUEST_CODE_CHOICE_TYPE.
                ExpertHelpTypeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_TYPE, mType);
            }
        });

        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        // With no item animator, list changes from setData and addData show at once instead of
        // animating.
        mImagesRecyclerView.setItemAnimator(null);
        // The adapter starts on mImageUris, which is the restored list when the screen was
        // recreated.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(mImageUris);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        // The professional row is shown only for an addressed post; its name and title views are
        // looked up only in that case.
        if (mProfessionalBean == null) {
            mProfessionalLayout.setVisibility(View.GONE);
        } else {
            mProfessionalNameView = (TextView) findViewById(R.id.professional_name);
            mProfessionalTitleView = (TextView) findViewById(R.id.professional_title);
            mProfessionalLayout.setVisibility(View.VISIBLE);
            mProfessionalNameView.setText(mProfessionalBean.name);
            mProfessionalTitleView.setText(mProfessionalBean.title);
        }

        // With no type name the row shows grey placeholder text; otherwise the name in black.
        if (TextUtils.isEmpty(mTypeName)) {
            mTypeView.setText(PetStringUtil.getString(R.string.pet_text_176));
            mTypeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        } else {
            mTypeView.setText(mTypeName);
            mTypeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
        }

        if (mPetBean != null) {
            setPetChooseView(mPetBean, false);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
        }
        
        initShareButton();
    }

    private void initPublishInputbar() {
        // These limits match the length checks in publicHelp, 40 for the title and 1600 for the
        // body.
        EditTextUtil.autoLimitLength(mTitleView, 40);
        EditTextUtil.autoLimitLength(mContentView, 1600);

        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);

        // Lets the input bar follow keyboard show and hide events, which drive
        // onInputShowStatusChange below.
        mPublishInputBar.listenKeyBoard();

        mTitleView.setOnTouchListener(mTouchListener);

        mContentView.setOnTouchListener(mTouchListener);
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                // Slides the form up so the fields stay above the input bar: 96 dp without the
                // professional row, 144 dp with it, animated over 150 ms and back to 0 when the
                // bar hides.
                int scrollHeight = ScreenUtils.dp2px(getContext(), mProfessionalBean == null ? 96 : 144);
                if (isShow) {
                    ObjectAnimator.ofFloat(mScrollView, "translationY", 0, -scrollHeight).setDuration(150).start();
                } else {
                    ObjectAnimator.ofFloat(mScrollView, "translationY", -scrollHeight, 0).setDuration(150).start();
                }
            }
        });
    }
    
    /**
     * Wires the three share toggles. Each click turns a lit toggle off; otherwise it turns on at
     * once if a token exists, or starts authorisation and turns on only when that completes;
     * failure or cancel leaves it off.
     */
    private void initShareButton() {
        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);
        
        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // WeChat alone first checks that its client is usable and shows a dialog and stops
                // if not, so the toggle cannot turn on without it.
                if (getThirdShareModule().checkWechatClientValid() == false) {
                    new DraviDorDialogBuilder(getActivity())
                    .title(PetStringUtil.getString(R.string.pet_text_1362))
                    .content(PetStringUtil.getString(R.string.pet_text_289))
                    .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                    .show();
                    return;
                }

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
                            public void onComplete(String platform, String resultString, String platformUniqueId, long expires) {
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
                            public void onComplete(String platform, String resultString, String platformUniqueId, long expires) {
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
                    // QZone counts as authorised with either a QZone token or a QQ token.
                    if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    } else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String platform, String resultString, String platformUniqueId, long expires) {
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

    /**
     * Shared by both EditTexts: each touch shows the input bar, focuses the touched field and
     * attaches the bar to it.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mPublishInputBar.setVisibility(View.VISIBLE);
            v.setFocusable(true);
            v.requestFocus();
            // 触摸标题
            if (v == mTitleView) {
                mPublishInputBar.attachEditText(mTitleView, false, 20, false);
                // Each branch re-sets the listener on the other field so touching it later
                // attaches the bar there.
                mContentView.setOnTouchListener(mTouchListener);
            }
            // 触摸内容
            else if (v == mContentView) {
                mPublishInputBar.attachEditText(mContentView, false, 800);
                mTitleView.setOnTouchListener(mTouchListener);
            }
            // Returning false leaves the touch unconsumed, so the EditText still handles it
            // normally, for example placing the cursor.
            return false;
        }
    };

    /**
     * Back asks before discarding when anything changed; the right button runs validation and
     * records a statistics event on every press, whether or not validation passes.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setOnClickListener(null); 
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_593));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isChange()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publicHelp();
                UmengStatistics.addStatisticEvent(UmengStatistics.HELP_PUBLIC);
            }
        });
    }

    /**
     * Uses the media path of the first attached image, or an empty string so each platform falls
     * back to its logo image, then starts the share chain at Weibo.
     */
    private void share(long helpId) {
        String image = "";
        if ( mImagesRecyclerAdapter != null && mImagesRecyclerAdapter.getData().isEmpty() == false ) {
            image = UriUtils.getFromMediaUri(getContext(), mImagesRecyclerAdapter.getData().get(0));
        }
        shareToWeibo(helpId, mTitleView.getText().toString().trim(), mContentView.getText().toString().trim(), image);
    }
    
    /**
     * First link of the share chain. Whatever a platform reports (success, error or cancel), the
     * chain moves on to the next enabled platform, and only the last one run shows the result
     * toast. For example, with Weibo and WeChat on and QZone off, a Weibo success records stat 2
     * and calls WeChat Moments, whose own result shows the toast.
     */
    private void shareToWeibo(long helpId, String title, String content, String image) {
        if (mShareWeibo) {
            String url = WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO);
            // Post text is the title cut to 80 by EditTextUtil.limitString, a space, the help's
            // web link, then the Weibo name suffix.
            String text = EditTextUtil.limitString(title, 80, false) + " " + url + ThirdShareModule.getWeiBoName();
            getThirdShareModule().shareToWeibo(text, TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : image, new ShareUtils.PlatformShareListener() {

                @Override
                public void onComplete(String platform) {
                    addStatistics(2);
                    if (mShareQZone) {
                        shareToQZone(helpId, title, content, image);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(helpId, title, content, image);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }
                    // Only a successful share is reported to the server, with the link and Weibo
                    // as the source.
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4
                            , helpId, url, WebUrlConfig.SHARE_FROM_WEIBO, null);
                }

                @Override
                public void onError(String platform, Throwable t) {
                    if (mShareQZone) {
                        shareToQZone(helpId, title, content, image);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(helpId, title, content, image);
                    } else {
                        // The error toast appears only when Weibo was the last enabled platform; a
                        // cancel with nothing after it shows no toast.
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }

                @Override
                public void onCancel(String platform) {
                    if (mShareQZone) {
                        shareToQZone(helpId, title, content, image);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(helpId, title, content, image);
                    }
                }
            });
        } else {
            // With Weibo off the chain starts at QZone or WeChat; with all three off nothing is
            // shared and no toast is shown.
            if (mShareQZone) {
                shareToQZone(helpId, title, content, image);
            } else if (mShareWechat) {
                shareToWeiChatMoments(helpId, title, content, image);
            }
        }
    }

    /**
     * Second link: shares the title cut to 100 with a blank summary and the help link, then passes
     * on to WeChat Moments if it is on.
     */
    private void shareToQZone(long helpId, String title, String content, String image) {
        String url = WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE);
        getThirdShareModule().shareToQZone(" ", EditTextUtil.limitString(title, 100, false)
                , TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image
                , url, true, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                // Stat codes passed to addStatistics: 1 for WeChat Moments, 2 for Weibo, 3 for
                // QZone.
                addStatistics(3);
                if (mShareWechat) {
                    shareToWeiChatMoments(helpId, title, content, image);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }
                BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4
                        , helpId, url, WebUrlConfig.SHARE_FROM_QZONE, null);
            }

            @Override
            public void onError(String platform, Throwable t) {
                if (mShareWechat) {
                    shareToWeiChatMoments(helpId, title, content, image);
                } else {
                    // When QZone is last, a missing QQ client gets its own message instead of the
                    // generic error toast.
                    if (t != null && t instanceof QQClientNotExistException) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }
            }

            @Override
            public void onCancel(String platform) {
                if (mShareWechat) {
                    shareToWeiChatMoments(helpId, title, content, image);
                }
            }
        });
    }

    /**
     * Last link of the chain, so every outcome except cancel ends with its own toast; the title is
     * cut to 60 and the description is a blank.
     */
    private void shareToWeiChatMoments(long helpId, String title, String content, String image) {
        String url = WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
        getThirdShareModule().shareToWechatMoments(EditTextUtil.limitString(title, 60, false), " "
                , TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image, url, 4
                , new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                addStatistics(1);
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4
                        , helpId, url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
            }

            @Override
            public void onError(String platform, Throwable t) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
            }

            @Override
            public void onCancel(String platform) {
            }
        });
    }

    /**
     * Checks run in this order and only the first failure is shown: type chosen, pet not -1, title
     * present, title at most 40, body present, body at most 1600 (both measured by calculateLength
     * with true).
     */
    private void publicHelp() {
        String title = mTitleView.getText().toString().trim();
        String content = mContentView.getText().toString().trim();

        if (mType <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1454));
        } else if (mPetId == -1) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_15));
        } else if (ValidationUtils.isEmptyOrNull(title)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1073));
        } else if (EditTextUtil.calculateLength(title, true) > 40) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_998));
        } else if (ValidationUtils.isEmptyOrNull(content)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_151));
        } else if (EditTextUtil.calculateLength(content, true) > 1600) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_3000));
        } else {
            // Hides the keyboard through whichever field holds focus, falling back to the
            // activity-wide call.
            if (mTitleView.hasFocus()) {
                KeyBoardUtils.hideSoftInput(getActivity(), mTitleView);
            } else if (mContentView.hasFocus()) {
                KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
            } else {
                KeyBoardUtils.hideSoftInput(getActivity());
            }
            // The mismatch check runs only when a professional, a pet and its breed are all known;
            // it tests whether the professional's raceType text contains the breed's raceId as a
            // substring. For example, raceId 3 and raceType "1,3" match, so the post is published
            // directly.
            if (mProfessionalBean != null && mPetBean != null && mPetBean.breed != null
                    && !mProfessionalBean.raceType.contains(String.valueOf(mPetBean.breed.raceId))) {
                showMismatchingDialog();
            } else {
                publish();
            }
        }
    }

    /**
     * Rereads the fields rather than taking values from publicHelp, because the mismatch dialog
     * can call this later.
     */
    private void publish() {

        String title = mTitleView.getText().toString().trim();
        String content = mContentView.getText().toString().trim();

        UmengStatistics.addStatisticEvent(UmengStatistics.EXPER_PUBLISH);

        cancelController(mLastController);
        // The image list is copied into a new LinkedList so later edits to the adapter do not
        // change the request; with no professional the target uid is 0.
        ExpertHelpController.getInstance().publicHelp(getLoginAccount(), mType, title, StringUtils.filterSpace(content),
                new LinkedList<>(mImagesRecyclerAdapter.getData()), mPetBean, mPetId, mProfessionalBean == null ? 0L : mProfessionalBean.uid, new Listener<IdBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                    }

                    // On success the share chain starts before finish, the detail screen opens for
                    // the new id, and this screen closes.
                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        getDialogModule().dismissDialog();
                        share(result.id);
                        ExpertHelpDetailActivity.launch(getActivity(), result.id);
                        finish();
                    }

                    // On failure the draft stays on screen for another try; the error is shown and
                    // logged.
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                        ExceptionLogUtils.postCatchedException("Publish", "publish help post fail", error);
                    }
                });
    }

    private ImagesRecyclerAdapter mImagesRecyclerAdapter;

    /**
     * Image list adapter: one tile per attached image plus an add tile at the end while there are
     * fewer than 6, which keeps the six-image limit used by the pickers and the editor.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {

        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return getDataCount() < 6;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // Add tile: with no images it is the first tile and gets a 12 dp left margin and the
            // empty-state image; after images it gets a 4 dp right margin and the other add image.
            return new AdapterFootItem(getActivity(), mImagesRecyclerView) {

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_publish_list_item_image_item_add;
                }

                FrescoImageView img;

                @Override
                public void onBindViews(View root) {
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            // Opens the camera or gallery choice sheet and records the add-photo
                            // event.
                            showChoiceImagesActionMenu();
                            UmengStatistics.addStatisticEvent(UmengStatistics.EXPERT_HELP_ADDED_PHOTO);
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    if (isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(params);

                    img.setImageURI(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2, ScreenUtils.dp2px(BaseApplication.app, mImageSize), ScreenUtils.dp2px(BaseApplication.app, mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int itemViewType) {
            // Image tile; imagePath and imagePosition cache the last bind so an unchanged item is
            // not reloaded.
            return new AdapterItem<Uri>() {

                FrescoImageView img;
                ImageView delete;
                String imagePath;
                int imagePosition = -1;

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_publish_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(final Uri model, final int position) {
                    super.onUpdateViews(model, position);
                    // The item is rebound only when its image path or position changed, which
                    // avoids reloading the same picture on every update.
                    if (imagePath == null || !imagePath.equals(model.getPath()) || imagePosition != position) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        // Only the first tile gets a 12 dp left margin, which lines it up with the
                        // rest of the form.
                        if (position == 0) {
                            params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                            params.rightMargin = 0;
                        } else {
                            params.leftMargin = 0;
                            params.rightMargin = 0;
                        }
                        img.setLayoutParams(params);

                        img.setImageURI(model, ScreenUtils.dp2px(BaseApplication.app, mImageSize), ScreenUtils.dp2px(BaseApplication.app, mImageSize));
                        imagePath = model.getPath();
                        imagePosition = position;

                        delete.setVisibility(View.VISIBLE);
                        // The listener captures the position of this bind, removes that index from
                        // the adapter's list and sets the list back; the check above rebinds
                        // whenever the position changes.
                        delete.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onSafeClick(View view) {
                                List<Uri> uriList = getData();
                                uriList.remove(position);
                                setData(uriList);
                            }
                        });
                    }
                }

                // Opens the image editor on the tapped index with every image as a string; the
                // edited list returns under REQUEST_CODE_EDIT_IMAGES.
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

    /**
     * Action sheet: button 0 opens the camera; button 1 opens the multi-picker with a limit of 6
     * and the current images pre-selected.
     */
    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, this.getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36)
                        , PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    getPickerModule().launchSystemCameraToPictureForResult();
                } else if (index == 1) {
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
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHOICE_PET && resultCode == RESULT_OK) {
            PetBean petBean = (PetBean) data.getSerializableExtra("result");
            if (petBean != null) {
                setPetChooseView(petBean, true);
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_TYPE && resultCode == RESULT_OK) {
            // Missing extras give -1 for type and cost, so publicHelp then rejects the type, and
            // the coin row is hidden.
            isChooseType = true;
            mCostCoin = data.getIntExtra("costCoin", -1);
            mType = data.getIntExtra("type", -1);
            mTypeName = data.getStringExtra("name");
            mTypeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
            mTypeView.setText(mTypeName);

            if (mCostCoin > 0) {
                mCoinLayoutView.setVisibility(View.VISIBLE);
                mCoinCountView.setText(String.valueOf(mCostCoin));
            } else {
                mCoinLayoutView.setVisibility(View.GONE);
            }

        } else if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == RESULT_OK) {
            // The edited list replaces the current one; entries past the sixth are dropped, so 7
            // returned images keep the first 6 and the add tile disappears.
            String[] uris = data.getStringArrayExtra("uris");
            if (uris != null) {
                List<Uri> imageUris = new ArrayList<>();

                for (String url : uris) {
                    if (imageUris.size() < 6) {
                        imageUris.add(UriUtils.parseUri(url));
                    }
                }
                isChooseImagse = true;
                mImagesRecyclerAdapter.setData(imageUris);
                // Scrolls to the last item, which is the add tile when there are fewer than 6
                // images.
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        } else if (requestCode == REQUEST_CODE_FROM_CHOOSE && resultCode == RESULT_OK) {
            PetBean petBean = (PetBean) data.getSerializableExtra("result_from_choose");
            if (petBean != null) {
                setPetChooseView(petBean, true);
            }
        }
    }

    /**
     * isChange is true only for user-made picks, so automatic preselection does not count as an
     * edit.
     */
    private void setPetChooseView(PetBean petBean, boolean isChange) {
        this.isChoosePet = isChange;
        this.mPetBean = petBean;
        this.mPetId = petBean.id;
        mPetNameView.setText(petBean.name);
        mPetNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (photoUris != null) {
            List<Uri> imageUris = new ArrayList<>();
            for (Uri photoUri : photoUris) {
                if (imageUris.size() < 6) {
                    imageUris.add(photoUri);
                }
            }
            mImagesRecyclerAdapter.setData(imageUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        if (photoUri != null) {
            if (mImagesRecyclerAdapter.getDataCount() < 6) {
                mImagesRecyclerAdapter.addData(photoUri);
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mPublishInputBar.onBackKeyDown()) {
            return;
        }
        if (isChange()) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True if the user picked a type, pet or images, or typed in the input bar.
     */
    private boolean isChange() {
        return isChooseType || isChoosePet || mPublishInputBar.isEditContent() || isChooseImagse;
    }

    /**
     * The first button finishes without saving; the second has no callback.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, null);
    }

    /**
     * Records a successful third-party share with the platform's stat code.
     */
    private void addStatistics(int type) {
        UmengStatistics.addStatisticEvent(UmengStatistics.EXPERHELP_PUBLISH_THIRD_SHARE_SUCCESS, type);
    }

    /**
     * Asks about a professional whose race types do not include the pet's breed. The first button
     * drops the professional, hides its row and publishes as a general post; the second publishes
     * to the professional anyway; each records its choice as 1 or 2.
     */
    private void showMismatchingDialog() {
        if (mPetBean != null) {
            String title = PetStringUtil.getString(R.string.publishHelpMismatchingDialogTip);
            getDialogModule().showTwoButtonDialog(title, PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    mProfessionalBean = null;
                    mProfessionalLayout.setVisibility(View.GONE);
                    publish();
                    UmengStatistics.addStatisticEvent(UmengStatistics.HELP_PUBLISH_SHOW_MISMATHING_DIALOG, 1L);
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    publish();
                    UmengStatistics.addStatisticEvent(UmengStatistics.HELP_PUBLISH_SHOW_MISMATHING_DIALOG, 2L);
                }
            });
        }
    }
}
