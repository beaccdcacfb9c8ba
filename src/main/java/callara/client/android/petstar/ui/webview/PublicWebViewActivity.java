/*
 * Shows web content inside the app in one of five modes, chosen by an integer open type that the
 * static launchers put into the Intent: a plain link (1), a game page (2), a breed wiki loaded by
 * id (3), a disease wiki (4), or an inline HTML string (6). onSafeCreate reads the extras for that
 * mode into fields and finishes when the key value is missing. onLoadWebView then registers the
 * command handlers and loads the URL, the breed request result or the HTML. Bus events push
 * address, payment and phone-binding results back into the page as JavaScript or URL loads. Mode
 * 2, 3 and 4 pages get a share button that builds a share panel from the same fields.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.WebViewDraviDorCommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.event.BindMobileEvent;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import dravidor.client.android.webview.IWebView;

/**
 * 链接跳转界面
 */
public class PublicWebViewActivity extends WebViewActivity {
    
    /**
     * Intent extra keys shared by the launchers and onSafeCreate; launchBreedWiki puts the breed
     * id as a long, so it must be read back with getLongExtra.
     */
    private static final String OPEN_TYPE = "open_type";
    private static final String TITLE = "default_title";
    private static final String URL = "url";
    private static final String HTML = "html";
    private static final String GAME_ICON = "game_icon";
    private static final String BREED_ID = "breed_id";
    private static final String GAME_INTRODUCE = "game_introduce";
    
    /**
     * Filled once in onLoadWebView and returned as-is by onGetCommandHandlers, so the base class
     * sees the same list instance.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();
    
    /**
     * One of 1, 2, 3, 4 or 6; 0 means the extra was absent and the screen closes.
     */
    private int mOpenType;
    
    private String mDefaultTitleString;
    
    /**
     * For mode 3 this stays null until the breed request succeeds and stores the returned page
     * URL, which share links are then built from.
     */
    private String mUrlString;
    
    private String mHtmlString;
    
    /**
     * Only set in mode 2; other modes pass null to the second command handler and to the share
     * image.
     */
    private String mGameIconString;
    
    private String mGameIntroduce;
    
    private long mBreedId;
    
    /**
     * The builder is created on first share and reused; the panel is rebuilt on every share and
     * only the latest one is released.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    
    /**
     * Opens the URL outside the app after adding the common query parameters; when no installed
     * app can handle the Intent, a toast is shown instead of starting anything.
     */
    public static void launchExternal(Activity activity, String url) {
        if (null != activity) {
            FileLogUtils.wtf("WEBVIEW--->", "PublicWebViewActivity launchExternal---> \nurl--->" + url);
            Intent intent = IntentUtils.openLink(WebUrlConfig.addCommonParams(url, true));
            if (IntentUtils.isIntentAvailable(activity, intent)) {
                activity.startActivity(intent);
            } else {
                ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_714));
            }
        }
    }
    
    /**
     * Mode 1: generic link; the only mode whose URL-driven right button is enabled.
     */
    public static void launch(Activity activity, String url, String defaultTitle) {
        if (null != activity) {
            FileLogUtils.wtf("WEBVIEW--->", "PublicWebViewActivity launch--->" + defaultTitle + " \nurl--->" + url);
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(OPEN_TYPE, 1)
                    .putExtra(TITLE, defaultTitle).putExtra(URL, url));
        }
    }
    
    public static void launchHtml(Activity activity, String html, String defaultTitle) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(OPEN_TYPE, 6)
                    .putExtra(TITLE, defaultTitle).putExtra(HTML, html));
        }
    }
    
    /**
     * Mode 2: the game name is stored under the title key and doubles as the share title.
     */
    public static void launchGame(Activity activity, String gameUrl, String icon, String gameName, String gameIntroduce) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(OPEN_TYPE, 2)
                    .putExtra(URL, gameUrl).putExtra(GAME_ICON, icon).putExtra(TITLE, gameName)
                    .putExtra(GAME_INTRODUCE, gameIntroduce));
        }
    }
    
    /**
     * Mode 3: only the id is passed; the page URL is fetched later in loadPetIntroduce.
     */
    public static void launchBreedWiki(Activity activity, long breedId, String breedName) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(OPEN_TYPE, 3)
                    .putExtra(BREED_ID, breedId).putExtra(TITLE, breedName));
        }
    }
    
    public static void launchDiseaseWiki(Activity activity, String diseaseUrl, String diseaseName) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(OPEN_TYPE, 4)
                    .putExtra(URL, diseaseUrl).putExtra(TITLE, diseaseName));
        }
    }
    
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // A missing or unknown open type falls into the final else and finishes the activity.
        mOpenType = intent.getIntExtra(OPEN_TYPE, 0);
        // Modes 1 and 4 need only a title and a non-empty URL.
        if (mOpenType == 1 || mOpenType == 4) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mUrlString = intent.getStringExtra(URL);
            if (TextUtils.isEmpty(mUrlString)) {
                finish();
            }
        } else if (mOpenType == 2) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mGameIconString = intent.getStringExtra(GAME_ICON);
            mGameIntroduce = intent.getStringExtra(GAME_INTRODUCE);
            mUrlString = intent.getStringExtra(URL);
            if (TextUtils.isEmpty(mUrlString)) {
                finish();
            }
        } else if (mOpenType == 3) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mBreedId = intent.getLongExtra(BREED_ID, 0L);
            // Ids of 0 or below, including the 0L default for a missing extra, are rejected.
            if (mBreedId <= 0L) {
                finish();
            }
        } else if (mOpenType == 6) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mHtmlString = intent.getStringExtra(HTML);
            if (TextUtils.isEmpty(mHtmlString)) {
                finish();
            }
        } else {
            finish();
        }
    }
    
    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_web_view;
    }
    
    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(mDefaultTitleString);
        // Only game and wiki pages get the share button; mode 1 and mode 6 pages never reach
        // share().
        if (mOpenType == 2 || mOpenType == 3 || mOpenType == 4) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    share();
                }
            });
        }
    }
    
    @Override
    public void onInitView() {
        
    }
    
    @Override
    public boolean isInterceptUrlTitle() {
        // Inline HTML returns false here instead of deferring to the base-class decision, so the
        // caller's default title handling is not left to the superclass.
        if (mOpenType == 6) {
            return false;
        }
        
        return super.isInterceptUrlTitle();
    }
    
    @Override
    public void onLoadWebView(IWebView webview, LoadingView loadingView) {
        // Handler order is kept: the general handler first, then the one bound to this web view
        // with the game icon and default title.
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        mCommandHandlersList
                .add(new WebViewDraviDorCommandHandlers(this, webview, mGameIconString, mDefaultTitleString));
        // Mode 3 has no URL yet, so it waits for the network result; mode 6 loads the string
        // directly.
        if (mOpenType == 1 || mOpenType == 2 || mOpenType == 4) {
            loadUrl(mUrlString);
        } else if (mOpenType == 3) {
            loadPetIntroduce(loadingView);
        } else if (mOpenType == 6) {
            loadHtml(mHtmlString);
        }
    }
    
    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }
    
    @Override
    public boolean isInterceptUrlShowRightButton() {
        return mOpenType == 1;
    }
    
    /**
     * Requests the breed introduction for the logged-in account and hands the controller to
     * registController; the loading view shows progress, then either the result's URL is loaded or
     * a failure view appears.
     */
    private void loadPetIntroduce(final LoadingView loadingView) {
        registController(ServicesController.getInstance().getPetIntroduce(getLoginAccount(), mBreedId,
                new Listener<PetIntroduceBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }
                    
                    @Override
                    public void onNext(Controller controller, PetIntroduceBean result) {
                        loadingView.setLoading(false);
                        mUrlString = result.introduceUrl;
                        loadUrl(mUrlString);
                    }
                    
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Tapping the failure view calls this method again with the same loading
                        // view, so retries can repeat without limit.
                        loadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
                        loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                            @Override
                            public void onClickFailView() {
                                loadPetIntroduce(loadingView);
                            }
                        });
                    }
                }));
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChoiceAddressFromExchangeOrderEvent event) {
        // The id is placed inside single quotes without escaping, while the other three values go
        // through JSONObject.quote, which adds double quotes and escapes them; null mobile or name
        // become the text "null" via String.valueOf.
        DeliveryAddressBean bean = event.bean;
        // address fields are passed as escaped JavaScript string literals
        loadUrl("javascript:addrCb('" + bean.id + "'," + JSONObject.quote(bean.area + bean.address) + ","
                + JSONObject.quote(String.valueOf(bean.mobile)) + ","
                + JSONObject.quote(String.valueOf(bean.name)) + ")");
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        // The suffix tells the result page the outcome: "0" after a successful payment, "1" after
        // a failed one.
        loadUrl(WebUrlConfig.sPayResultUrl + "0");
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFailEvent event) {
        loadUrl(WebUrlConfig.sPayResultUrl + "1");
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCloseEvent event) {
        // Closing the payment flow closes this screen too.
        finish();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindMobileEvent event) {
        // Lets the page know that mobile binding finished so it can update itself.
        loadUrl("javascript:bindPhoneSuccess()");
    }
    
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The panel exists only if share() ran at least once.
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }
    
    /**
     * Builds per-mode title, body, short text and image, then gives every share target its own
     * link derived from mUrlString with a target-specific source constant before showing the
     * panel.
     */
    private void share() {
        String title = "";
        String content = "";
        String weiboStr = "";
        String imageUrl = "";
        if (mOpenType == 2) {
            title = mDefaultTitleString;
            // Falls back to the game name when there is no introduction; with name "Puzzle" and no
            // introduction, content is "Puzzle" and the short text is "Puzzle,Puzzle".
            if (TextUtils.isEmpty(mGameIntroduce)) {
                content = mDefaultTitleString;
            } else {
                content = mGameIntroduce;
            }
            weiboStr = title + "," + content;
            imageUrl = mGameIconString;
        } else if (mOpenType == 3) {
            // Wiki modes build text from format resources around the page title and send no image.
            title = String.format(PetStringUtil.getString(R.string.third_share_pet_breed_wiki), mDefaultTitleString);
            content = PetStringUtil.getString(R.string.third_share_from_pet_breed_wiki);
            // The short text wraps the already formatted title, not the raw breed name.
            weiboStr = String.format(PetStringUtil.getString(R.string.third_share_I_share_pet_breed_wiki), title);
            imageUrl = "";
        } else if (mOpenType == 4) {
            title = String.format(PetStringUtil.getString(R.string.third_share_pet_disease_wiki), mDefaultTitleString);
            content = PetStringUtil.getString(R.string.third_share_from_pet_disease_wiki);
            weiboStr = String.format(PetStringUtil.getString(R.string.third_share_I_share_pet_disease_wiki), title);
            imageUrl = "";
        }
        
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(weiboStr,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_QQ));
        // This target receives a single space for one text field instead of the title or content.
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_WECHAT),
                4);
        // The moments target gets the title and a single space as body text.
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        mThirdShareBuilder.setFacebookParams(weiboStr,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        
        // Type and target id are set the same way for every mode before the panel is built.
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(0L);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }
}
