/*
 * Hosts a web page inside an activity. Subclasses supply the layout, title bar setup, command
 * handlers and the first load, while this base binds and configures the web view and then calls
 * onLoadWebView. Each URL first goes through executeCommand, which may hand it to another app or
 * to an in-app handler. If nothing handles it, addCommonParams and calculateSignUrl are applied
 * before loading, both from loadUrl and for in-page navigation in shouldOverrideUrlLoading. The
 * navigation callback, the page script bridge, the LoginEvent handler and back handling all share
 * mLastUrl and mHaveJs. The activity registers on the common event bus after setup and unregisters
 * on release, so a login rebuilds and reloads the current page.
 */
package callara.client.android.petstar.ui.webview;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.events.message.MallRedDotMsgChangeEvent;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.ui.event.LoginEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.code.Base64;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.java.UriUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.sign.NativeLibUtil;
import dravidor.client.android.webview.GeolocationPermissions;
import dravidor.client.android.webview.IWebView;
import dravidor.client.android.webview.SslError;
import dravidor.client.android.webview.SslErrorHandler;
import dravidor.client.android.webview.WebViewChromeClient;
import dravidor.client.android.webview.WebViewClient;
import dravidor.client.android.webview.WebViewSetting;
import dravidor.client.android.webview.YCWebView;

public abstract class WebViewActivity extends PetstarActivity {

    /**
     * Log tag for this class's load and reload debug logs.
     */
    public static final String WEBVIEWTAG = "DraviDorWebView";

    /**
     * Page URL being left at the last in-page navigation, or the URL read right after a login
     * reload. goBack compares it with the current URL, and onPageFinished passes it to the page's
     * setPageStat. It is cleared when goBack steps back in history.
     */
    private String mLastUrl;
    /**
     * Set by the script bridge when the page's markup references /js/petclient.js. While it is
     * set, one back press calls the page's jumpUrl() instead of navigating, then the flag is
     * cleared. Every in-page navigation and every login reload also resets it.
     */
    private boolean mHaveJs;

    /**
     * Its fail state drives the retry in onSafeCheckData and the fail-view listener set in
     * onReceivedError. Its content state decides in goBack whether back leaves at once.
     */
    private LoadingView mLoadingView;
    private ProgressBar mProgressBar;
    private FrameLayout mWebLayout;
    /**
     * Created in code by bindViews rather than inflated, then placed inside mWebLayout.
     * onSafeDestroy removes it from that layout before destroying it.
     */
    private YCWebView mWebView;
    private TitleBar mTitleBar;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // Window format and soft-input mode are set before the base create and before the content
        // view is inflated.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //软键盘弹出时调整界面大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onSafeCreate(savedInstanceState);
        setContentView(onGetContentViewLayoutId());
        // onSaveInstanceState writes isRecycle=true every time. So an activity recreated from
        // saved state always finishes at once instead of rebuilding its page.
        if (savedInstanceState != null) {
            boolean isRecycle = savedInstanceState.getBoolean("isRecycle", false);
            if (isRecycle) {
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marker read back in onSafeCreate to finish a recreated instance.
        outState.putBoolean("isRecycle", true);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Order matters. The title bar comes first so onInitTitleBar gets it, and bindViews must
        // create mWebView before initializeViews configures it. onLoadWebView runs after the
        // clients are installed, and bus registration comes last, so a LoginEvent never finds
        // mWebView missing.
        if (!isDestroyedActivity()) {
            initTitleBar();
            bindViews();
            initializeViews();
            onInitView();
            onLoadWebView(mWebView, mLoadingView);
            EventBusUtil.getInstance().getCommonEventBus().register(this);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // After a failed load this check retries. Otherwise a page whose URL contains isReload=1
        // is reloaded each time it runs; the match is a plain substring test on the whole URL.
        if(mLoadingView.isLoadFail()){
            mLoadingView.setLoading(false);
            reload();
        }else {
            String url = mWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("isReload=1")) {
                    reload();
                }
            }
        }
    }

    /**
     * Null or empty input is ignored. If executeCommand handles the URL (for example, a link
     * ending in .apk opened by another app), this screen closes. Otherwise common parameters are
     * added and shop URLs are signed before loading.
     */
    protected void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            FileLogUtils.wtf("WEBVIEW--->","loadUrl--->" + url);
            if (executeCommand(url)) {
                finish();
            } else {
                //传递到webview里的参数
                String newUrl = url;
                newUrl = calculateSignUrl(WebUrlConfig.addCommonParams(newUrl));
                LogUtils.d(WEBVIEWTAG, "WebView load url :" + url + " addParams and calculateSign : " + newUrl);
                mWebView.loadUrl(newUrl);
            }
        }
    }

    /**
     * Loads raw markup without the command check, common parameters or signing. Empty input is
     * ignored.
     */
    protected void loadHtml(String html) {
        if (!TextUtils.isEmpty(html)) {
            LogUtils.d(WEBVIEWTAG, "WebView load html :" +  html);
            mWebView.loadData(html, "text/html", "UTF-8");
        }
    }

    protected void reload() {
        // Reloads the current URL exactly as it is, without adding parameters or signing again, so
        // a signed shop URL keeps its old t and sign values.
        String url = mWebView.getUrl();
        LogUtils.d(WEBVIEWTAG, "WebView reload: " +  url);
        mWebView.loadUrl(url);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // The layout may have no titleBar view. In that case the back button and the
        // onInitTitleBar hook are skipped, and later title updates check for null.
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        if (mTitleBar != null) {

            mTitleBar.setLeftViewIsBack();
            // The title bar back arrow takes the same path as the hardware back key.
            mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    goBack();
                }
            });

            onInitTitleBar(mTitleBar);
        }
    }

    private void bindViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebLayout = (FrameLayout) findViewById(R.id.webLayout);

        mWebView = new YCWebView(getActivity());
        mWebLayout.addView(mWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeViews() {
        // Clients and the bridge are attached before the settings, and all of this happens before
        // onLoadWebView starts the first load.
        mWebView.setWebViewChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Exposes InJavaScriptLocalObj to pages as window.local_obj. The scripts injected in
        // onPageFinished and onProgressChanged call its showSource, and pages may call its close.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        WebViewSetting settings = mWebView.getWebViewSettings();
        String ua = settings.getUserAgentString();
        // Appends a client marker with the device model and name to the default user agent string,
        // so pages can see they run inside this app.
        settings.setUserAgentString(ua + ";Client-Android-4.4.0-" + DeviceUtils.getDeviceModel() + "-" + DeviceUtils.getDeviceName());
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(false);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(false);
        settings.setSupportMultipleWindows(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);

        // Enabling JavaScript is wrapped so that an exception there does not stop the remaining
        // settings from being applied.
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSavePassword(false);

        // The geolocation database is kept in the app's private "database" directory.
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(databasePath);

        settings.setGeolocationEnabled(true);

        // Each API-level guard keeps a call away from platforms older than the one that added it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setBlockNetworkLoads(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
        }

        mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setSoundEffectsEnabled(true);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);
        // Requests focus on touch down and up so that page input fields can take focus. Returning
        // false leaves the event to the web view's own handling.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }

                return false;
            }
        });

        // Returning true consumes every long press, so the web view never starts its own
        // long-press handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //禁止长按复制
                return true;
            }
        });
    }

    /**
     * Shows the right title button only when the URL carries both petTitle and petCallback and the
     * callback is a plain dotted name; otherwise the button is hidden. For example,
     * ?petTitle=Share&petCallback=app.share shows "Share", and tapping it runs
     * javascript:app.share().
     */
    protected void showRightTitleView(String url) {
        final String petTitle = getQueryParameter(url,"petTitle");
        final String petCallback = getQueryParameter(url,"petCallback");

        if(TextUtils.isEmpty(petTitle)||TextUtils.isEmpty(petCallback)||!isCallbackName(petCallback)){
            if(mTitleBar!=null) mTitleBar.setRightViewIsGone();
        }else{
            setRightView(petTitle,petCallback);
        }
    }

    private static boolean isCallbackName(String name) {
        // Accepts names such as "share" or "app.share_$", but rejects "1x", "a()" or "a;b". Only a
        // bare function reference can therefore be spliced into the javascript: URL.
        return name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    private void setRightView(final String rightStr, final String petCallback){
        if(mTitleBar!=null) {
            mTitleBar.setRightViewIsVisible();
            mTitleBar.setRightView(rightStr);
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Calls the page function checked by isCallbackName, with no arguments.
                    mWebView.loadUrl("javascript:"+petCallback+"()");
                }
            });
        }
    }

    /**
     * Returns "" when the URL can't be parsed or the lookup throws, but returns null when the URL
     * parses and the name is absent. Callers use TextUtils.isEmpty, which covers both.
     */
    public String getQueryParameter(String URL,String parameter) {
        Uri uri = UriUtils.parseUri(URL);
        if (uri != null) {
            try {
                return uri.getQueryParameter(parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Returns true when the URL is handled outside the web view. Suffix checks (.apk, .mp4) come
     * before the scheme prefixes. Each external intent is started only if some app resolves it;
     * otherwise this returns false and the URL is loaded normally.
     */
    public boolean executeCommand(String url) {
        boolean saved = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    saved = true;
                }
            } else if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    saved = true;
                }
            } else if (url.startsWith("tel://")
                    || url.startsWith("sms://")
                    || url.startsWith("smsto://")
                    || url.startsWith("mms://")
                    || url.startsWith("mmsto://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    saved = true;
                }
            } else if (url.startsWith("youchong://")) {
                List<CommandHandlers> commandHandlersList = onGetCommandHandlers();
                if (commandHandlersList != null && !commandHandlersList.isEmpty()) {
                    for (CommandHandlers commandHandlers : commandHandlersList) {
                        if (commandHandlers.executeCommand(url, false)) {
                            saved = true;
                            return saved;
                        }
                    }
                }

                if (!saved) {
                    ToastUtils.show(this, PetStringUtil.getString(R.string.no_support_petlink));
                }
                saved = true;
            } else if (url.startsWith("weixin://")) {
                // Targets a fixed external component. It adds this package name and the lowercase
                // MD5 hex of that package's first signing certificate as extras. If the lookup
                // fails, the signature extra is missing but the intent is still tried.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXCustomSchemeEntryActivity"));
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    intent.putExtra("key_package_name", "dravidor.client.android");
                    intent.putExtra("translate_link_scene", 1);

                    PackageInfo info = BaseApplication.app.getPackageManager().getPackageInfo("dravidor.client.android", PackageManager.GET_SIGNATURES);
                    String appSign = toMd5Hex(info.signatures[0].toByteArray());
                    intent.putExtra("key_package_signature", appSign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    saved = true;
                }

            }
        }

        return saved;
    }

    /**
     * Turns the MD5 digest into lowercase hex, two characters per byte with the high nibble first,
     * so a 16-byte digest gives 32 characters. Returns null if the digest can't be computed.
     */
    public static final String toMd5Hex(byte[] intputBytes) {
        final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        String hexValue = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(intputBytes);
            final byte[] md5bytes = md.digest();

            int j = md5bytes.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte digestByte = md5bytes[i];
                // The byte is sign-extended to int before the shift, so the mask is what keeps
                // only the high nibble. For 0xA7 (-89), 0xFFFFFFA7 >>> 4 & 0xf gives 10 ('a'), and
                // 0xA7 & 0xf gives 7 ('7').
                str[k++] = hexDigits[digestByte >>> 4 & 0xf];
                str[k++] = hexDigits[digestByte & 0xf];
            }
            hexValue = new String(str);
        } catch (Exception e) {
        }

        return hexValue;
    }

    private boolean isNeedDeviceId() {
        // The result decides only whether deviceId enters the string that is signed. deviceId is
        // never written into the URL itself.
        Account account = AccountManager.getInstance().getLoginAccount();
        //游客账号sign不携带 deviceId
        if (!account.isVistor()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNeedSignUrl(String apiUrl) {
        Uri uri = Uri.parse(apiUrl);
        return isNeedSignUrl(uri);
    }

    private boolean isNeedSignUrl(Uri uri) {
        if (uri != null) {
            // A plain string prefix test: only URLs under BaseApplication.HOST_SHOP are signed.
            if (uri.toString().startsWith(BaseApplication.HOST_SHOP)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    private boolean isSigned(String url) {
        Uri uri = Uri.parse(url);
        return isSigned(uri);
    }

    /**
     * Lowercases the URL and looks for "&sign=". A URL whose first parameter is sign (?sign=) is
     * not counted as signed.
     */
    private boolean isSigned(Uri uri) {
        if (uri != null) {
            //已经加过sign 只判断是否存在sign&的形式
            String urlString = uri.toString().toLowerCase();
            if (urlString.contains("&sign=")) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * For shop URLs, builds two maps. The sorted map is the string that gets signed, and the
     * insertion-ordered map becomes the new query. Fixed parameters are put first, so containsKey
     * keeps them over page values of the same name. Any exception, and any URL outside the shop
     * host, returns the input unchanged.
     */
    protected String calculateSignUrl(String apiUrl) {
        try {
            Uri uri = Uri.parse(apiUrl);
            if (isNeedSignUrl(apiUrl)) {
                long time = System.currentTimeMillis();
                Account account = AccountManager.getInstance().getLoginAccount();
                String sessionKey = account.getSessionKey();

                String tempLanguage = LanguageUtil.getCurrentLanguage();
                // en maps to 1, zh to 2 and zh-tw to 3; any other language also falls back to 2.
                int language = 2;
                if (tempLanguage.equals("en")) {
                    language = 1;
                } else if (tempLanguage.equals("zh")) {
                    language = 2;
                } else if (tempLanguage.equals("zh-tw")) {
                    language = 3;
                }

                Map<String, String> newParams = new LinkedHashMap<>();
                newParams.put("version", String.valueOf(440));
                newParams.put("plat", String.valueOf(1));
                newParams.put("packetId", String.valueOf(BaseApplication.appLike.getPackageChannel().channelCode));
                newParams.put("sessionKey", sessionKey);
                newParams.put("language", String.valueOf(language));
                newParams.put("t", String.valueOf(time));

                // TreeMap orders the signed string by key, for example
                // "deviceId=..&language=1&packetId=..&plat=1&sessionKey=..&t=..&version=440".
                Map<String, String> params = new TreeMap<>();
                if (isNeedDeviceId()) {
                    params.put("deviceId", String.valueOf(BaseApplication.appLike.getInstallationId()));
                }
                params.put("version", String.valueOf(440));
                params.put("plat", String.valueOf(1));
                params.put("packetId", String.valueOf(BaseApplication.appLike.getPackageChannel().channelCode));
                params.put("sessionKey", sessionKey);
                params.put("language", String.valueOf(language));
                params.put("t", String.valueOf(time));

                String paramValue = null;
                // getQueryParameter decodes each value, and it is encoded again here. Signing
                // therefore sees encoded values, and the rebuild below encodes them once more.
                // That is why the LoginEvent handler treats shop URL values as still encoded after
                // one decode.
                Set<String> queryNames = uri.getQueryParameterNames();
                if (queryNames != null && !queryNames.isEmpty()) {
                    for (String queryName : queryNames) {
                        paramValue = uri.getQueryParameter(queryName);
                        if (paramValue != null) {
                            paramValue = URLEncoder.encode(paramValue);
                        }

                        // Empty values are dropped from both maps, so they vanish from the rebuilt
                        // URL.
                        if (!TextUtils.isEmpty(paramValue)) {
                            // A URL that already carries the current sessionKey and an &sign= is
                            // returned as is, so it is not signed twice. shouldOverrideUrlLoading
                            // then sees an unchanged URL and lets the web view load it normally.
                            if ("sessionKey".equals(queryName)) {
                                if (paramValue.equals(sessionKey)) {
                                    if (isSigned(apiUrl)) {
                                        //已经加过sign
                                        return apiUrl;
                                    }
                                }
                            }
                            if (!params.containsKey(queryName)) {
                                params.put(queryName, paramValue);
                            }
                            if (!newParams.containsKey(queryName)) {
                                newParams.put(queryName, paramValue);
                            }
                        }
                    }
                }

                StringBuilder temp = new StringBuilder();
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    temp.append(key).append("=").append(params.get(key)).append("&");
                }
                // Drops the trailing '&'. The map is never empty, because the fixed keys are
                // always present.
                temp.deleteCharAt(temp.length() - 1);
                String requestParams = temp.toString();
                Context context = BaseApplication.app.getApplicationContext();
                // The sorted string's bytes are signed natively, the result is Base64 encoded, and
                // then that text is MD5 hashed. Only the final hash goes into the URL, as sign.
                String sign = Base64.encodeToString(NativeLibUtil.getInstance().sign1(context, false, requestParams.getBytes(), 2, 1), 2);
                sign = MD5.md5(sign);

                newParams.put("sign", sign);
                StringBuilder stringBuilder = new StringBuilder(apiUrl);
                // Everything after the first '?' is replaced by the ordered map. A URL without a
                // query gets a '?' appended first.
                if(apiUrl.indexOf("?")>0){
                    stringBuilder.delete(stringBuilder.indexOf("?")+1, stringBuilder.length());
                }else{
                    stringBuilder.append("?");
                }

                keys = newParams.keySet();
                for (String key : keys) {
                    if (key == null) {
                        key = "";
                    } else {
                        key = URLEncoder.encode(key);
                    }
                    stringBuilder.append(key).append("=").append(URLEncoder.encode(newParams.get(key))).append("&");
                }
                // Drops the trailing '&' left by the loop.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                return stringBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apiUrl;
    }

    public abstract int onGetContentViewLayoutId();

    public abstract void onInitTitleBar(TitleBar titleBar);

    public abstract void onInitView();

    /**
     * Called once from onSafePostCreate, after the views, clients and settings are ready, to start
     * the first load.
     */
    public abstract void onLoadWebView(IWebView webView, LoadingView loadingView);

    /**
     * Checked at every page start to decide whether the query may drive the right title button.
     */
    public abstract boolean isInterceptUrlShowRightButton();

    /**
     * Hook run at the end of every onPageFinished, after the title and left buttons are updated.
     */
    public void onLoadUrlFinished(IWebView view,String url) {

    }

    /**
     * By default, page titles replace the title bar text both on title receipt and on page finish.
     */
    public boolean isInterceptUrlTitle() {
        return true;
    }

    public abstract List<CommandHandlers> onGetCommandHandlers();

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Order: command handlers may consume back; then a loading view in content state leaves the
     * activity; then a page with the script marker gets one jumpUrl() call; then web history is
     * tried.
     */
    private void goBack() {
        List<CommandHandlers> commandHandlersList = onGetCommandHandlers();
        if (commandHandlersList != null && !commandHandlersList.isEmpty()) {
            for (CommandHandlers commandHandlers : commandHandlersList) {
                if (commandHandlers.onBackPressed()) {
                    return;
                }
            }
        }

        if (mLoadingView.isShowContent()) {
            super.onBackPressed();
        } else if (mHaveJs) {
            mHaveJs = false;
            mWebView.loadUrl("javascript:jumpUrl()");
        } else {
            // Steps back only when history exists and the current URL differs from mLastUrl, or
            // when none is recorded. When the current URL still equals mLastUrl, back leaves the
            // activity instead.
            if (mWebView.canGoBack()
                    && ((mLastUrl != null
                            && !mLastUrl.equals(mWebView.getUrl())) || mLastUrl == null)) {
                mLastUrl = null;
                mHaveJs = false;
                try {
                    mWebView.goBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Paired with the registration in onSafePostCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The web view is detached from its container before being destroyed.
        if (mWebLayout != null) {
            mWebLayout.removeAllViews();
        }
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the web view wrapper after the base handling.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        String url = mWebView.getUrl();
        if (url != null) {
            Uri uri = Uri.parse(url);
            Map<String, String> params = new HashMap<String, String>();
            Set<String> queryNames = uri.getQueryParameterNames();
            if (queryNames != null && !queryNames.isEmpty()) {
                String paramValue = null;
                for (String queryName : queryNames) {
                    paramValue = uri.getQueryParameter(queryName);
                    if (!TextUtils.isEmpty(paramValue)) {
                        // A signed shop URL holds its values encoded twice, so once decoded they
                        // are still encoded; other values are encoded again here.
                        params.put(queryName, isNeedSignUrl(uri) ? paramValue : URLEncoder.encode(paramValue));
                    }
                }
            }

            StringBuilder stringBuilder = new StringBuilder(url);
            if (url.indexOf("?") > 0) {
                stringBuilder.delete(stringBuilder.indexOf("?")+1, stringBuilder.length());
            } else {
                stringBuilder.append("?");
            }
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (!"sign".equals(key) && !"sessionKey".equals(key) && !"t".equals(key)) {
                    stringBuilder.append(key).append("=").append(params.get(key)).append("&");
                }
            }
            // Drops the trailing '&', or the bare '?' when every parameter was filtered out.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            url = stringBuilder.toString();
        }

        // A null current URL reaches loadUrl unchanged and is ignored there.
        loadUrl(url);
        // Reads the URL right after starting the load and records it for goBack's comparison.
        mLastUrl = mWebView.getUrl();
        LogUtils.d("demo", "lastUrl--->" + mLastUrl);
        mHaveJs = false;
    }

    /**
     * Methods reachable from page script through window.local_obj.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            if(!TextUtils.isEmpty(html)){
                // The injected script passes the page's html inner markup. Finding this script
                // path marks the page as one that handles back itself through jumpUrl().
                if(html.contains("/js/petclient.js")){
                    mHaveJs = true;
                }
            }
        }

        @JavascriptInterface
        public void close() {
            // Lets the page close this screen.
            finish();
        }

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(IWebView view, String url, Bitmap favicon) {
            // The right button is recomputed from each new page URL.
            if(isInterceptUrlShowRightButton()) showRightTitleView(url);
            // Opening a URL containing coupon/index.do records a check time for the logged-in
            // account and posts an event so listeners can refresh their red dot.
            if(url.contains("coupon/index.do")){
                RedDotMsgPreferencesStore.saveMallRedDotChekTime(AccountManager.getInstance().getLoginAccount());
                EventBusUtil.getInstance().getCommonEventBus().post(new MallRedDotMsgChangeEvent());
            }
        }

        @Override
        public void onPageFinished(IWebView view, String url) {
            if (isInterceptUrlTitle()) {
                if (mTitleBar != null) {
                    mTitleBar.setTitleView(view.getTitle());
                }
            }

            // Sends the page markup to showSource so mHaveJs can be set. The same script also runs
            // at 40% progress.
            mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

            if(!TextUtils.isEmpty(mLastUrl)){
                // Passes the URL-encoded previous page URL to the page's setPageStat function.
                mWebView.loadUrl("javascript:setPageStat('" + URLEncoder.encode(mLastUrl) + "')");
            }

            if (mTitleBar != null) {
                // When history exists, a second left button closes the whole screen at once;
                // otherwise it is hidden.
                if (mWebView.canGoBack()) {
                    mTitleBar.setLeftView2(PetStringUtil.getString(R.string.pet_text_492));
                    mTitleBar.setLeftViewOnClickListener2(new OnNotFastClickListener() {

                        @Override
                        public void onSafeClickNotFast(View v) {
                            finish();
                        }
                    });
                }else{
                    mTitleBar.setLeftView2IsGone();
                }
            }

            onLoadUrlFinished(view, url);
        }

        @Override
        public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
            // Error codes are grouped into four specific failure messages plus a general one, and
            // each is shown in the loading view.
            if (errorCode == -5) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_1));
            } else if (errorCode == -2 || errorCode == -12) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_2));
            } else if (errorCode == -6 || errorCode == -7 || errorCode == -9) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_3));
            } else if (errorCode == -8) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_4));
            } else {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
            }

            // Tapping the fail view retries only when the network is available; otherwise the tap
            // does nothing.
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        mLoadingView.setLoading(false);
                        reload();
                    }
                }
            });
        }

        @Override
        public void onReceivedSslError(IWebView view, SslErrorHandler handler, SslError error) {
            // Each SSL error is reported together with the page URL and the error text.
            ExceptionLogUtils.postCatchedException("WebView", "onReceivedSslError", new ClientException("url:" + view.getUrl() + "\nerror:" + error.toString()));
            if (BaseApplication.appLike.getPackageChannel().isIgnoreWebViewSSL) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(IWebView view, String url) {
            // True means the web view must not load the URL itself.
            boolean saved = true;
            FileLogUtils.wtf("WEBVIEW--->","shouldOverrideUrlLoading--->" + url);
            if (executeCommand(url)) {
                saved = true;
            } else {
                // Records the page being left, then clears the script marker for the new page.
                mLastUrl = view.getUrl();
                LogUtils.d("demo", "lastUrl--->" + mLastUrl);
                mHaveJs = false;

                //传递到webview里的参数
                String newUrl = url;
                newUrl = calculateSignUrl(WebUrlConfig.addCommonParams(newUrl));
                // An unchanged URL (not a shop URL, or one already signed) gets the base decision.
                // A changed one is loaded here, and the original is cancelled.
                if (url.equals(newUrl)) {
                    saved = super.shouldOverrideUrlLoading(view, url);
                } else {
                    LogUtils.d(WEBVIEWTAG, "WebView load url :" + url + " calculateSigned : " + newUrl);
                    view.loadUrl(newUrl);
                    saved = true;
                }
            }

            return saved;
        }
    }

    private class MyWebChromeClient extends WebViewChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            getDialogModule().showTwoButtonDialog(null,
                    String.format(PetStringUtil.getString(R.string.webview_location_ask), origin),
                    PetStringUtil.getString(R.string.sure),
                    PetStringUtil.getString(R.string.cancel),
                    false, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            callback.invoke(origin, true, false);
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            callback.invoke(origin, false, false);
                        }
                    });
        }

        @Override
        public void onProgressChanged(IWebView view, int newProgress) {
            // Reported as 0 once the page completes, so the bar shows empty after loading.
            if (newProgress == 100) {
                newProgress = 0;
            }
            mProgressBar.setProgress(newProgress);

            // Runs only when exactly 40 is reported. If progress jumps past 40, onPageFinished
            // still injects the same script.
            if(newProgress==40){
                mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        }

        @Override
        public void onReceivedTitle(IWebView view, String title) {
            // A title equal to this string resource is replaced by an empty title.
            if(PetStringUtil.getString(R.string.pet_text_1368).equals(title)){
                title = "";
            }
            if (isInterceptUrlTitle()) {
                if (mTitleBar != null) {
                    mTitleBar.setTitleView(title);
                }
            }
        }
    }
}
