/*
 * Turns command URLs from a web page into native actions and answers the page by loading
 * javascript: URLs into its web view. The constructor builds one CommandRouter from a UriDriver
 * and four inner handler classes, aliased shop, user, pay and sns. executeCommand passes each URL
 * to that router and can toast when the router reports failure. Handlers that reply do their slow
 * work first, through a controller callback or a background executor, and then post the script
 * load to the main thread. Both share paths reuse one panel builder kept on this object, and
 * onBackPressed closes the share view held in mActionShareView.
 */
package callara.client.android.petstar.commandhandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.switfpass.pay.lib.PayHandler;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.commandrouter.CommandHandler;
import callara.client.android.commandrouter.CommandRouter;
import callara.client.android.commandrouter.CommandRouterBuilder;
import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.code.Base64;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import dravidor.client.android.sign.NativeLibUtil;
import dravidor.client.android.webview.IWebView;

/**
 * The activity and web view are held only weakly, so every use checks get() for null. The handlers
 * are inner classes so that they can reach these fields and the outer share methods.
 */
public class WebViewDraviDorCommandHandlers implements CommandHandlers {
    /**
     * Key of the latest pay request, taken from System.nanoTime() just before each PayHandler.pay
     * call; it is static, so all instances share it.
     */
    private static long sLastPayKey;

    private WeakReference<PetstarActivity> mActivityRef;
    private WeakReference<IWebView> mWebViewRef;
    /**
     * Built once in the constructor and never replaced; every executeCommand call goes through it.
     */
    private CommandRouter mCommandRouter;


    /**
     * gameIcon and gameName are stored only for shareForGame.
     */
    public WebViewDraviDorCommandHandlers(PetstarActivity activity, IWebView webView, String gameIcon, String gameName) {
        mGameIcon = gameIcon;
        mGameName = gameName;

        mActivityRef = new WeakReference<>(activity);
        mWebViewRef = new WeakReference<>(webView);
        // Each handler is an inner instance bound to this object, and its @HandlerAlias and
        // @CommandAlias values name the commands it offers.
        mCommandRouter = new CommandRouterBuilder()
                .setDriver(new UriDriver())
                .addCommandHandler(new SNSUriCommandHandler())
                .addCommandHandler(new UserCommandHandler())
                .addCommandHandler(new ShopCommandHandler())
                .addCommandHandler(new PayUriCommandHandler())
                .addGeneralValueConverters()
                .build();
    }

    @Override
    public boolean executeCommand(String url) {
        // Shows the unsupported-link toast by default.
        return executeCommand(url, true);
    }

    @Override
    public boolean executeCommand(String url, boolean toastUnEnable) {
        // Handler methods receive null as their caller argument. A false result is treated as an
        // unsupported link.
        boolean enable = mCommandRouter.executeCommand(null, url);
        // The toast shows only when asked for, when routing failed, and while the activity is
        // still alive.
        if (toastUnEnable && !enable && mActivityRef.get() != null) {
            ToastUtils.show(mActivityRef.get(), PetStringUtil.getString(R.string.no_support_petlink));
        }
        return enable;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when it used the back press to dismiss a showing share view. Clearing
        // the field lets the next press fall through.
        boolean back = false;
        if (mActionShareView != null && mActionShareView.isShowing()) {
            mActionShareView.dismiss();
            mActionShareView = null;
            back = true;
        }
        return back;
    }

    /**
     * Visitor accounts get no deviceId in the signed string. getLoginAccount must return an
     * account here.
     */
    private boolean isNeedDeviceId() {
        Account account = AccountManager.getInstance().getLoginAccount();
        return !account.isVistor();
    }

    @HandlerAlias("shop")
    public class ShopCommandHandler extends CommandHandler {

        /**
         * Computes the signed query and passes it to the page function named by func as one quoted
         * string. Nothing is posted if the web view is gone at call time.
         */
        @CommandAlias("encrypt")
        public void encrypt(Object caller, @ParamAlias("input") String input, @ParamAlias("func") String func) {
            final String output = calculateSign(input);
            if (mWebViewRef != null && mWebViewRef.get() != null) {
                // For func onSign and output a=1&sign=x, the call is
                // javascript:onSign("a=1&sign=x").
                final String call = "javascript:" + func + "(\"" + output + "\")";
                // The web view is driven from the main thread, so the load is posted there.
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        mWebViewRef.get().loadUrl(call);
                    }
                });
            }
        }

        /**
         * Builds two maps from the same fixed fields plus the page's input. A sorted TreeMap is
         * joined into the string to sign, and an insertion-ordered LinkedHashMap becomes the
         * returned query, with sign added to it. On any exception the input comes back unchanged
         * and unsigned.
         */
        private String calculateSign(String input) {
            try {
                // One timestamp feeds both maps, so the signed and returned t values match.
                long t = System.currentTimeMillis();

                String sessionKey = AccountManager.getInstance().getLoginAccount().getSessionKey();

                // Codes other than en, zh and zh-tw get the same number as zh. A null code throws
                // and is caught below.
                int language;
                String languageCode = LanguageUtil.getCurrentLanguage();
                if (languageCode.equals("en")) {
                    language = 1;
                } else if (languageCode.equals("zh")) {
                    language = 2;
                } else if (languageCode.equals("zh-tw")) {
                    language = 3;
                } else {
                    language = 2;
                }

                // Insertion order here sets the field order of the returned query.
                Map<String, String> newParams = new LinkedHashMap<>();
                newParams.put("version", String.valueOf(440));
                newParams.put("plat", String.valueOf(1));
                newParams.put("packetId", String.valueOf(BaseApplication.appLike.getPackageChannel().channelCode));
                newParams.put("sessionKey", sessionKey);
                newParams.put("language", String.valueOf(language));
                newParams.put("t", String.valueOf(t));

                // TreeMap sorts keys in natural String order, so the signed string runs deviceId,
                // language, packetId, plat, sessionKey, t, version, whatever the insertion order.
                Map<String, String> params = new TreeMap<>();
                // deviceId goes into the signed string only, never into the returned query.
                if (isNeedDeviceId()) {
                    params.put("deviceId", String.valueOf(BaseApplication.appLike.getInstallationId()));
                }
                params.put("version", String.valueOf(440));
                params.put("plat", String.valueOf(1));
                params.put("packetId", String.valueOf(BaseApplication.appLike.getPackageChannel().channelCode));
                params.put("sessionKey", sessionKey);
                params.put("language", String.valueOf(language));
                params.put("t", String.valueOf(t));

                // Input is read as key=value pairs joined by &, and a pair with no = gets an empty
                // value. Existing keys are never overwritten, so the page cannot replace fixed
                // fields, and the first of any duplicated input keys wins. For example, a=1&b&a=2
                // adds a=1 and b with an empty value.
                if (!TextUtils.isEmpty(input)) {
                    String[] paramKeyValues = input.split("&");
                    for (String paramKeyValue : paramKeyValues) {
                        String[] keyValues = paramKeyValue.split("=");
                        String key = keyValues[0];
                        String value;
                        if (keyValues.length >= 2) {
                            value = keyValues[1];
                        } else {
                            value = "";
                        }
                        if (!params.containsKey(key)) {
                            params.put(key, value);
                        }
                        if (!newParams.containsKey(key)) {
                            newParams.put(key, value);
                        }
                    }
                }

                // Pairs are joined unencoded as k=v&k=v, and the trailing & is dropped after the
                // loop. The map is never empty, because the fixed fields are always added.
                StringBuilder stringBuilder = new StringBuilder();
                Set<String> sortKeys = params.keySet();
                for (String sortKey : sortKeys) {
                    stringBuilder.append(sortKey).append("=").append(params.get(sortKey)).append("&");
                }
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                String newUrl = stringBuilder.toString();

                // The bytes of the sorted string are signed natively, the result is
                // Base64-encoded, and that text is MD5-hashed to give the sign value.
                Context context = BaseApplication.app.getApplicationContext();
                String signBase64 = Base64.encodeToString(NativeLibUtil.getInstance().sign1(context, false, newUrl.getBytes(),
                        2, 1), 2);
                String sign = MD5.md5(signBase64);

                // sign is inserted last, so it ends the returned query after the fixed fields and
                // any new input keys.
                newParams.put("sign", sign);
                stringBuilder = new StringBuilder();
                // Unlike the signed string, keys and values here are URL-encoded, so a space in a
                // value becomes +.
                for (String key : newParams.keySet()) {
                    String newKey;
                    if (key == null) {
                        newKey = "";
                    } else {
                        newKey = URLEncoder.encode(key);
                    }
                    String newValue = URLEncoder.encode(newParams.get(key));
                    stringBuilder.append(newKey).append("=").append(newValue).append("&");
                }
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                return stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, in which case the page gets its own input back.
            return input;
        }
    }


    /**
     * Sends the logged-in user's name and icon to a page callback.
     */
    @HandlerAlias("user")
    public class UserCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object caller, @ParamAlias("callback") String callback) {
            // Visitors are stopped by InterceptUtils.interceptVistor and get no callback.
            if(InterceptUtils.interceptVistor()) {
                return;
            }
            userInfo(callback);
        }

        /**
         * Downloads the account's web icon first. Then, on a background thread, it builds the JSON
         * and posts the callback to the main thread. Only onNext is handled, so the page is
         * answered only when the download reports a file.
         */
        private void userInfo(final String callback) {
            final Account account = AccountManager.getInstance().getLoginAccount();
            PictureController.getInstance().downloadPic(account, account.getWebIconUri().toString(),
                    new Listener<File>() {
                        @Override
                        public void onNext(Controller controller, final File result) {
                            // Decoding and re-encoding the bitmap happen off the main thread.
                            AsyncExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        String name = account.getNickName();
                                        String icon = account.getWebIconUri().toString();
                                        jsonObject.put("name", name);
                                        // icon and base64Icon are added only when the icon URI
                                        // string is not empty. base64Icon also needs the
                                        // downloaded file to decode, giving for example
                                        // {"name":"n","icon":"u","base64Icon":"…"}.
                                        if (!TextUtils.isEmpty(icon)) {
                                            jsonObject.put("icon", icon);

                                            Bitmap bm = null;
                                            try {
                                                bm = BitmapFactory.decodeFile(result.getAbsolutePath());
                                                if (bm != null) {
                                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                    // The image is re-encoded as JPEG at quality 100,
                                                    // whatever format it was downloaded in.
                                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                                    // Closing a ByteArrayOutputStream has no effect, so
                                                    // toByteArray still returns the written bytes.
                                                    IoUtils.safeClose(baos);
                                                    String iconBase64 = Base64.encodeToString(baos.toByteArray(), 2);
                                                    if (!TextUtils.isEmpty(iconBase64)) {
                                                        jsonObject.put("base64Icon", iconBase64);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // The bitmap is recycled whether or not encoding
                                                // succeeded, which frees its pixels before the next
                                                // request.
                                                if (bm != null) {
                                                    bm.recycle();
                                                }
                                                System.gc();
                                            }
                                        }
                                        // The JSON goes in as an unquoted object literal, for
                                        // example javascript:cb({"name":"n"}).
                                        final String call = "javascript:" + callback + "(" + jsonObject.toString() + ")";
                                        MainThreadExecutor.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Checked again here because the web view may have
                                                // been released during the download and encoding.
                                                if (mWebViewRef.get() != null) {
                                                    mWebViewRef.get().loadUrl(call);
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        // On a JSON error the page gets no callback.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    @HandlerAlias("pay")
    public class PayUriCommandHandler extends CommandHandler {

        /**
         * Asks the server for a prepayment for outTradeId, then passes its tokenId to PayHandler,
         * with type given in two argument positions. Visitors are stopped before any request is
         * made.
         */
        @CommandAlias("send")
        public void send(Object caller, @ParamAlias("type") final String type, @ParamAlias("outTradeId") String outTradeId, @ParamAlias("redirectUrl") final String redirectUrl) {
            if(InterceptUtils.interceptVistor()) {
                return;
            }
            Account account = AccountManager.getInstance().getLoginAccount();
            PayController.getInstance().prepayment(account, outTradeId, new Listener<PrepaymentBean>() {

                @Override
                public void onNext(Controller controller, PrepaymentBean result) {
                    // The global result URL is set before paying, so a later send replaces the
                    // redirect of an earlier one.
                    WebUrlConfig.sPayResultUrl = redirectUrl;
                    // Each payment gets its own key, which is also kept in the static field.
                    sLastPayKey = System.nanoTime();
                    PayHandler.getInstance().pay(mActivityRef.get(), sLastPayKey, result.tokenId, type, type, "YOUR_WECHAT_APP_ID");
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // Only the error detail is toasted; nothing is sent back to the page.
                    ToastUtils.show(mActivityRef.get(), error.getDetail());
                }
            });
        }

        @CommandAlias("close")
        public void close(Object caller) {
            // Broadcast on the common event bus; what actually closes is left to the subscribers
            // of PayCloseEvent.
            EventBusUtil.getInstance().getCommonEventBus().post(new PayCloseEvent());
        }
    }


    @HandlerAlias("sns")
    public class SNSUriCommandHandler extends CommandHandler {

        /**
         * Shares with the game name and icon given to the constructor and the web view's current
         * URL.
         */
        @CommandAlias("share")
        public void share(Object caller, @ParamAlias("content") String content) {
            shareForGame(content);
        }

        /**
         * insideShare equal to 1 turns on the in-app share entry; any other value leaves it off.
         */
        @CommandAlias("shareNew")
        public void shareNew(Object caller, @ParamAlias("title") String title, @ParamAlias("content") String content, @ParamAlias("icon") String icon,
                             @ParamAlias("url") String url, @ParamAlias("sinaIcon") String sinaIcon, @ParamAlias("insideShare") int insideShare,
                             @ParamAlias("petLink") String petLink, @ParamAlias("type") int type, @ParamAlias("targetId") long targetId) {
            // The qualified this reaches the outer private share method, because this inner class
            // has a share method of its own that would otherwise be called.
            WebViewDraviDorCommandHandlers.this.share(title, content, icon, url, sinaIcon, insideShare == 1, petLink, type, targetId);
        }
    }

    /**
     * Created lazily and reused by both share methods, so each call overwrites only the parameters
     * it sets.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Only read and cleared in onBackPressed.
     */
    private ActionShareView mActionShareView;
    /**
     * Replaced by a newly built panel on every share call.
     */
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Does nothing without a url or a live activity. Each platform gets its own link from
     * WebUrlConfig.getShareFromUrl with its own source constant. Qzone gets a single space as its
     * first text, and Wechat Moments gets one as its second.
     */
    private void share(String title, String content, String icon, String url, String sinaIcon,
                       boolean isShowInsideShare, String petLink, int type, long targetId) {
        if (TextUtils.isEmpty(url) || mActivityRef.get() == null) {
            return;
        }
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(mActivityRef.get());
        }

        if (isShowInsideShare) {
            // In-app share parameters are set only when requested.
            mThirdShareBuilder.setDravidorParams(title, content, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_DRAVIDOR), petLink);
        }
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WEIBO), sinaIcon);
        mThirdShareBuilder.setQQParams(title, content, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_FACEBOOK), icon);
        // type and targetId are set only on this path; shareForGame leaves whatever an earlier
        // call set.
        mThirdShareBuilder.setType(type);
        mThirdShareBuilder.setTargetId(targetId);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Set once in the constructor and read only by shareForGame.
     */
    private String mGameIcon;
    private String mGameName;

    /**
     * Fills the same platforms as share, but from the game name and icon and the web view's
     * current URL, with no in-app share entry. Weibo and Facebook titles put content in curly
     * quotes after the game name, so game G with content hi gives G“hi”.
     */
    private void shareForGame(String content) {
        if (mActivityRef.get() == null) {
            return;
        }
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(mActivityRef.get());
        }
        mThirdShareBuilder.setWeiboParams(mGameName + "“" + content + "”", WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WEIBO), mGameIcon);
        // The QQ title is the pet_text_1084 string formatted with the game name.
        mThirdShareBuilder.setQQParams(String.format(PetStringUtil.getString(R.string.pet_text_1084), mGameName), content, mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(mGameName, content, mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(mGameName + "“" + content + "”", WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_FACEBOOK), mGameIcon);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

}
