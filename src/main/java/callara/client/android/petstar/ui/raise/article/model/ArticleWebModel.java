/*
 * Renders an article inside a WebView held by an Epoxy model. An HTML template read from assets
 * has its placeholders filled in off the main thread, and the result is loaded with the asset
 * folder as base URL. ArticleHolder.bindData starts LoadDataTask, whose doInBackground runs text
 * keys, then image keys, then video keys through the subclass hooks, and finally undoes the '$'
 * escaping for the whole page. Images missing from the ImageLoader disk cache are queued while the
 * HTML is built and handed to the ArticleDetailLoadingListener once the page finishes, with
 * JavaScript calls swapping in loading, loaded or failed pictures. Image taps come back through
 * the wst bridge, and links open PublicWebViewActivity.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.bean.WebVideoBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ArticleWebModel extends YCEpoxyModelWithHolder<ArticleWebModel.ArticleHolder> {

    /**
     * The whole match, such as <!--IMG#12-->, is the key given to onBindImageKey; VIDEO_PATTERN
     * works the same way for onBindVideoKey.
     */
    public static final String IMAGE_PATTERN = "<!--IMG#\\d+-->";
    public static final String VIDEO_PATTERN = "<!--VIDEO#\\d+-->";
    /**
     * Group 1 is the text between the braces; the lazy .*? makes {{a}}{{b}} give the keys a and b,
     * and since . skips line breaks a key split over two lines is not matched.
     */
    public static final String PATTERN = "\\{\\{(.*?)\\}\\}";
    /**
     * Arguments in order are video src, poster, width, height; the image format below takes width,
     * height, element id, src.
     */
    public static final String VIDEO_HTML_FORMAT = "<div class='imgDiv' style='overflow:hidden; text-align:center;'><video src='%s' controls='controls' poster='%s' preload='load' style='width:%dpx;height:%dpx;vertical-align:middle;'/></div>";
    public static final String IMAGE_HTML_FORMAT = "<div class='imgDiv' style='width:%dpx; height:%dpx; overflow:hidden; text-align:center;'><img id='%s'  src='%s' onclick='showImageById(this)' style='vertical-align:middle;'/></div>";

    /**
     * Set from outside; without it, onPageFinished neither reports completion nor starts any
     * queued image download.
     */
    private ArticleDetailLoadingListener mListener;
    /**
     * Filled by getImageContent on the loader thread and read in onPageFinished after the page has
     * loaded.
     */
    private List<WebImageBean> mNeedDownLoadImages = new ArrayList<>();

    /**
     * Asset folder prefix from getAssetsPath, refreshed on each bind; it is joined as is to the
     * template file name and to the base URL, so article/ gives article/model.html.
     */
    private String mPath;
    /**
     * Set once the first load reaches the WebView; later binds then keep the shown page instead of
     * rebuilding it.
     */
    private boolean isUpdateWebView = false;
    /**
     * Held weakly so the model does not keep the Activity reachable; link taps are dropped once it
     * is gone.
     */
    private WeakReference<Activity> mActivityRef;

    public ArticleWebModel(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void setLoadListener(ArticleDetailLoadingListener l) {
        mListener = l;
    }

    @Override
    protected ArticleHolder createNewHolder() {
        return new ArticleHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_article_web_layout;
    }


    @Override
    public void bind(ArticleHolder holder) {
        super.bind(holder);
        // mPath must be set before bindData, because the background task reads the field when it
        // runs.
        mPath = getAssetsPath();
        holder.bindData();
    }

    /**
     * Template file name inside the asset folder; subclasses may override it.
     */
    protected String getModelFile(){
        return "model.html";
    }

    class ArticleHolder extends YCEpoxyHolder {
        WebView webView;
        LoadDataTask mTask;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            webView = (WebView) itemView.findViewById(R.id.web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.addJavascriptInterface(new JavaScriptInterface(), "wst");
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
            webView.setClickable(false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Completion and the image downloads both depend on the listener being set.
                    if (mListener != null) {
                        //加载文章完成
                        mListener.onDataLoadComplete();
                        //需要下载的图片信息
                        for (WebImageBean imageBean : mNeedDownLoadImages) {
                            // The decoded ref matches the element id written by getImageContent;
                            // escaping then lets it sit inside the single-quoted JavaScript
                            // string.
                            final String id = htmlDecode(imageBean.ref);
                            final String jsId = escapeJsString(id);
                            mListener.onImageDownLoad(id, imageBean.src, new Listener<File>() {

                                @Override
                                public void onStart(Controller controller) {
                                    super.onStart(controller);
                                    //loading
                                    String url = "javascript:setLoadingElementById('" + jsId + "',\"file:///android_asset/news_detail_img_default.png\")";
                                    webView.loadUrl(url);
                                }

                                @Override
                                public void onNext(Controller controller, File result) {
                                    super.onNext(controller, result);
                                    //success
                                    Uri uri = Uri.fromFile(result);
                                    String url = "javascript:setSrcElementById('" + jsId + "','" + escapeJsString(uri.toString()) + "')";
                                    webView.loadUrl(url);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    //failed
                                    String url = "javascript:setLoadingFailedElementById('" + jsId + "',\"file:///android_asset/news_detail_img_failed.png\")";
                                    // Swaps in the asset failure picture for this element.
                                    webView.loadUrl(url);
                                }
                            });
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 点击链接跳转
                    if (mActivityRef.get() != null) {
                        // Every link goes to PublicWebViewActivity, and returning true keeps the
                        // WebView itself from navigating, even when the Activity is gone and
                        // nothing opens.
                        PublicWebViewActivity.launch(mActivityRef.get(), url, "");
                    }

                    return true;
                }

            });
        }
        /**
         * Time of the last accepted image tap; dropped taps do not update it.
         */
        long mLastClickImageTimeMills = 0;

        /**
         * Exposed to the page under the name wst by bindView.
         */
        class JavaScriptInterface {

            @JavascriptInterface
            public void clickOnAndroid(final String id, final String src) {
                // Debounce: with an accepted tap at t, a tap at t+300 ms is dropped (300 is not
                // above 500) and one at t+600 ms goes through.
                if (System.currentTimeMillis() - mLastClickImageTimeMills > 500) {
                    mLastClickImageTimeMills = System.currentTimeMillis();
                    // the bridge runs on a WebView thread; onClickImage is for the main thread
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            onClickImage(id, src);
                        }
                    });
                }
            }
        }

        public void bindData() {
            // After the first finished load this does nothing, so rebinding keeps the WebView
            // content.
            if (!isUpdateWebView) {
                if (mTask != null) {
                    // Cancelling the older task means AsyncTask skips its onPostExecute, so a
                    // stale page never replaces the newer one.
                    mTask.cancel(true);
                }
                mTask = new LoadDataTask();
                mTask.execute();
            }
        }

        private class LoadDataTask extends AsyncTask<Void, Void, String> {

            public LoadDataTask() {

            }

            @Override
            protected String doInBackground(Void... params) {
                // With no asset folder this returns null, yet onPostExecute still loads it and
                // sets isUpdateWebView, so later binds do not retry.
                if (TextUtils.isEmpty(mPath)) {
                    return null;
                }
                StringBuffer str = getAssets(mPath + getModelFile());

                // Text keys go first, so replacement text that itself holds an IMG or VIDEO marker
                // is expanded by the next passes; decodeContent runs last over the whole page,
                // template included.
                str = bindDataWithKey(str);
                str = bindImageWithKey(str);
                str = bindVideoWithKey(str);
                return decodeContent(str.toString());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Using the asset folder as base URL lets relative links in the template resolve
                // from that folder.
                webView.loadDataWithBaseURL("file:///android_asset/" + mPath, s,
                        "text/html", "UTF-8", "");
                isUpdateWebView = true;
            }
        }
    }

    @MainThread
    protected void onClickImage(String imageId, String url) {

    }


    /**
     * Each hook gets the key found in the template; returning null leaves that marker in the page
     * unchanged.
     */
    protected abstract WebImageBean onBindImageKey(String key);

    protected abstract WebVideoBean onBindVideoKey(String key);

    protected abstract String onBindDataKey(String key);

    protected abstract String getAssetsPath();

    /**
     * Unescapes five entities in one pass; &amp; is handled after &lt; and &gt;, so &amp;lt;
     * becomes &lt; and not <. Null becomes an empty string.
     */
    public static String htmlDecode(String text) {
        if (text == null) {
            text = "";
        }
        if (text.contains("&lt;")) {
            text = text.replaceAll("&lt;", "<");
        }
        if (text.contains("&gt;")) {
            text = text.replaceAll("&gt;", ">");
        }
        if (text.contains("&amp;")) {
            text = text.replaceAll("&amp;", "&");
        }
        if (text.contains("&#39;")) {
            text = text.replaceAll("&#39;", "'");
        }
        if (text.contains("&quot;")) {
            text = text.replaceAll("&quot;", "\"");
        }
        return text;
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ENGLISH, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Escapes characters special in HTML so the value stays inside its single-quoted attribute;
     * null stays null, which String.format then prints as null.
     */
    private static String encodeAttribute(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    /**
     * Scales to the page width while keeping the aspect ratio: with a width of 330 from
     * getWebContentWidth, a 660*440 source gives 330*220; a source width of 0 makes the height 0.
     */
    public int[] translatePixel(int[] pixel) {
        int[] tarPixel = new int[2];
        tarPixel[0] = getWebContentWidth(BaseApplication.app);
        float ratio = 0f;
        if(pixel[0] != 0) {
            ratio = 1f * tarPixel[0] / pixel[0];
        }
        tarPixel[1] = (int) (pixel[1] * ratio);
        return tarPixel;
    }

    private String getImageContent(WebImageBean webImage) {
        String ref = htmlDecode(webImage.ref);
        String src = webImage.src;
        String sPixel = webImage.pixel;

        // The size string is width*height; an empty or star-less value falls back to 0*0, and a
        // non-numeric part makes Integer.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(sPixel) || !sPixel.contains("*")) {
            sPixel = "0*0";
        }
        String[] sPixels = sPixel.split("\\*");

        int[] pixel = new int[2];
        pixel[0] = Integer.valueOf(sPixels[0]);
        pixel[1] = Integer.valueOf(sPixels[1]);

        int[] tarPixel = translatePixel(pixel);

        String html;
        // A cached picture is inlined by file URI; any other gets an empty src and is queued for
        // download once the page has loaded.
        File diskCacheFile = ImageLoader.getInstance().getDiskCache().get(src);
        if (!FileUtils.checkFile(diskCacheFile)) {
            mNeedDownLoadImages.add(webImage);
            html = String.format(Locale.ENGLISH, IMAGE_HTML_FORMAT, tarPixel[0], tarPixel[1], encodeAttribute(ref), "");
        } else {
            String path = Uri.fromFile(diskCacheFile).toString();
            html = String.format(Locale.ENGLISH, IMAGE_HTML_FORMAT, tarPixel[0], tarPixel[1], encodeAttribute(ref), encodeAttribute(path));
        }
        return html;
    }

    private String getVideoContent(WebVideoBean webVideo) {
        htmlDecode(webVideo.ref);
        String src = webVideo.src;
        String poster = webVideo.poster;
        String sPixel = webVideo.pixel;

        // Same width*height parsing and fallback as for images.
        if (TextUtils.isEmpty(sPixel) || !sPixel.contains("*")) {
            sPixel = "0*0";
        }
        String[] sPixels = sPixel.split("\\*");
        int[] pixel = new int[2];
        pixel[0] = Integer.valueOf(sPixels[0]);
        pixel[1] = Integer.valueOf(sPixels[1]);

        int[] tarPixel = translatePixel(pixel);

        return String.format(Locale.ENGLISH, VIDEO_HTML_FORMAT, encodeAttribute(src), encodeAttribute(poster), tarPixel[0], tarPixel[1]);
    }

    /**
     * 给指定的key配置图片
     */
    private StringBuffer bindImageWithKey(StringBuffer str) {
        // Only matches whose hook returns a bean are replaced; a skipped marker is copied through
        // with the surrounding text by the next appendReplacement or by appendTail.
        StringBuffer sBuffer = new StringBuffer();
        Pattern p = Pattern.compile(IMAGE_PATTERN);
        Matcher m = p.matcher(str);
        while (m.find()) {
            String data = m.group();
            WebImageBean webImageBean = onBindImageKey(data);
            if (webImageBean != null) {
                m.appendReplacement(sBuffer, getImageContent(webImageBean));
            }
        }
        m.appendTail(sBuffer);
        return sBuffer;
    }

    /**
     * 给指定的key配置视频
     */
    private StringBuffer bindVideoWithKey(StringBuffer str) {
        StringBuffer sBuffer = new StringBuffer();
        Pattern p = Pattern.compile(VIDEO_PATTERN);
        Matcher m = p.matcher(str);
        while (m.find()) {
            String data = m.group();
            WebVideoBean webVideo = onBindVideoKey(data);
            if (webVideo != null) {
                m.appendReplacement(sBuffer, getVideoContent(webVideo));
            }
        }
        m.appendTail(sBuffer);
        return sBuffer;
    }

    /**
     * 给普通文本配置内容
     */
    private StringBuffer bindDataWithKey(StringBuffer str) {
        // Same append pattern as bindImageWithKey: an empty key such as {{}} or a null result
        // leaves the braced text in place, while an empty string removes it.
        StringBuffer sBuffer = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(str);
        while (m.find()) {
            String data = m.group(1);
            if (!TextUtils.isEmpty(data)) {
                String replaceData = onBindDataKey(data);
                if (!TextUtils.isEmpty(data)) {
                    if (replaceData != null) {
                        try {
                            m.appendReplacement(sBuffer, enCodeContent(replaceData));
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // The whole template is reported with the exception through
                            // ExceptionLogUtils.
                            onDataException(str.toString(), e);
                        }
                    }
                }
            }
        }
        m.appendTail(sBuffer);
        return sBuffer;
    }

    private void onDataException(String dataString, Exception e) {
        ExceptionLogUtils.postCatchedException("Common", dataString, e);
    }

    // Quotes '\' and '$' so appendReplacement copies the content as is; a '\' before '$' is
    // doubled as decodeContent takes one away
    private String enCodeContent(String content) {
        // Example: content a\$b becomes a\\$b, is inserted as is, and decodeContent turns it back
        // into a\$b.
        return Matcher.quoteReplacement(content.replace("\\$", "\\\\$"));

    }

    private String decodeContent(String content) {
        // Runs over the finished page, so any \$ already in the template or in the image and video
        // HTML also loses its backslash.
        return content.replace("\\$", "$");
    }

    public int getWebContentWidth(Context context) {
        // Screen width converted by ScreenUtils.px2dp, less 30; the image and video HTML use this
        // number as a CSS px width.
        return ScreenUtils.px2dp(context, ScreenUtils.getScreenWidth(context)) - 30;
    }

    /**
     * Reads the asset line by line with the platform default charset and ends every line with a
     * line break; an IOException, such as a missing file, is printed and whatever was read so far,
     * possibly nothing, is returned.
     */
    public StringBuffer getAssets(String path) {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(
                    BaseApplication.app.getAssets().open(path)));
            String mLine;
            while ((mLine = br.readLine()) != null) {
                sb.append(mLine).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb;
    }

    /**
     * Implemented by the host, which learns when the page has loaded and downloads each queued
     * picture, reporting to the given Listener whose callbacks update that element in the page.
     */
    public interface ArticleDetailLoadingListener {
        void onDataLoadComplete();

        //图片下载结果回调
        Controller onImageDownLoad(String id, String url, Listener<File> listener);
    }

    @Override
    public void release() {
        super.release();
        // Destroys the WebView of the bound holder; createNewHolder always makes an ArticleHolder,
        // which makes the cast hold.
        YCEpoxyHolder holder = getHolder();
        if (holder != null) {
            ArticleHolder articleHolder = (ArticleHolder) holder;
            articleHolder.webView.destroy();
        }
    }
}
