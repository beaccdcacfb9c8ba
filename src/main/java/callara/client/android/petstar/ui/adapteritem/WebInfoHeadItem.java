/*
 * Builds a WebView header for a list from an HTML template in the app's assets. A background task
 * reads model.html from the subclass's asset folder, replaces {{key}} placeholders with text from
 * onBindDataKey and <!--IMG#n--> markers with sized image blocks from onBindImageKey, then loads
 * the page. Images missing from the ImageLoader disk cache are queued and downloaded only after
 * the page finishes, each download updating its img element by id through JavaScript. Image taps
 * return through the "wst" bridge to onClickImage on the main thread. onBindViews must run before
 * bindData, since the task uses the path and WebView it sets.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravidor.client.android.webview.IWebView;
import dravidor.client.android.webview.WebViewClient;
import dravidor.client.android.webview.YCWebView;

public abstract class WebInfoHeadItem extends WithLoadingViewHeadItem {

    /**
     * Lazy match, so two placeholders on one line give two matches; group 1 is the key handed to
     * onBindDataKey.
     */
    public static final String PATTERN = "\\{\\{(.*?)\\}\\}";
    /**
     * The whole marker, such as <!--IMG#3-->, is the key handed to onBindImageKey.
     */
    public static final String IMAGE_PATTERN = "<!\\-\\-IMG#\\d+\\-\\->";

    /**
     * Arguments in order: box width and height in px, the img id (the bean's ref, which the
     * download callbacks use to address the element) and the src.
     */
    public static final String IMAGE_HTML_FORMAT = "<div  class='imgDiv' style=' width:%dpx; height:%dpx; overflow: hidden; text-align: center;'>" +
            "<img id='%s'  src='%s' onclick='showImageById(this)'   style='vertical-align: middle;'/></div>";
    private String mPath;
    private LoadDataTask mTask;
    private YCWebView mWebView;

    /**
     * Time of the last accepted image tap; taps within 500 ms of it are dropped.
     */
    private long mLastClickImageTimeMills = 0;
    private ControllerUtils mControllerUtils;
    /**
     * Controllers of downloads started after page load; release sets it to null, after which
     * onPageFinished adds nothing.
     */
    private List<Controller> mControllerList = new ArrayList<>();
    /**
     * Filled on the background thread while image markers are bound, read when the page finishes
     * loading.
     */
    private List<WebImageBean> mNeedDownLoadImages = new ArrayList<>();

    private WebDetailLoadingListener mListener;
    /**
     * Set once the page has been handed to the WebView; from then on bindData does nothing, so the
     * header is built only once.
     */
    private boolean isUpdateWebView = false;

    public abstract Activity getActivity();

    protected abstract String getAssetsPath();

    /**
     * Returns the text for a {{key}} placeholder, or null to leave the placeholder in the page.
     */
    protected abstract String onBindDataKey(String key);

    /**
     * Returns the image for a marker, or null to leave the marker in the page.
     */
    protected abstract WebImageBean onBindImageKey(String key);

    public abstract int getWebViewId();

    public WebInfoHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public WebInfoHeadItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    public void bindData() {
        if(!isUpdateWebView) {
            // Cancels a task still running so only the newest load reaches the WebView.
            if (mTask != null) {
                mTask.cancel(true);
            }
            mTask = new LoadDataTask();
            mTask.execute();
        }
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        // LoadDataTask reads mPath + "model.html", so the path must end with a separator.
        mPath=getAssetsPath();
        mWebView = (YCWebView) root.findViewById(getWebViewId());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(IWebView view, String url) {
                super.onPageFinished(view, url);
                if(mListener!=null) {
                    mListener.onDataLoadComplete();
                }

                // Downloads start only now so the page exists to receive the JavaScript calls
                // their callbacks make.
                for (WebImageBean imageBean : mNeedDownLoadImages) {
                    Controller controller = downloadPicWithImageLoader(imageBean.ref, imageBean.src);
                    if (controller != null && mControllerList != null) {
                        mControllerList.add(controller);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(IWebView view, String url) {
                // Every link opens in PublicWebViewActivity; returning true keeps the header page
                // in place.
                PublicWebViewActivity.launch(getActivity(), url, "");
                return true;
            }
        });
        mWebView.getWebViewSettings().setJavaScriptEnabled(true);
        mWebView.getWebViewSettings().setAllowFileAccess(true);
        // Page scripts reach JavaScriptInterface as the object named wst.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "wst");
        // Not focusable or clickable, so the header does not take focus or clicks from the list.
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        mWebView.setClickable(false);
    }

    /**
     * Registers a download of uriString; the callbacks set the element with this id to a loading
     * image on start, the local file on success and a failure image on error.
     */
    public Controller downloadPicWithImageLoader(final String id, String uriString) {
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        return mControllerUtils.registController(PictureController.getInstance().downloadPicWithImageLoader(AccountManager.getInstance().getLoginAccount(), uriString, new Listener<File>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                String call = "javascript:setLoadingElementById('" + id + "',\"file:///android_asset/news_detail_img_default.png\")";
                mWebView.loadUrl(call);
            }

            @Override
            public void onNext(Controller controller, File result) {
                super.onNext(controller, result);
                Uri uri = Uri.fromFile(result);
                String call = "javascript:setSrcElementById('" + id + "','" + uri.toString() + "')";
                mWebView.loadUrl(call);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                String call = "javascript:setLoadingFailedElementById('" + id + "',\"file:///android_asset/news_detail_img_failed.png\")";
                mWebView.loadUrl(call);
            }
        }));
    }

    class JavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroid(final String id, final String uri) {
            // Example: taps at 1000, 1300 and 1600 ms; the second is dropped (300 ms), the third
            // is accepted (600 ms since 1000).
            if (System.currentTimeMillis() - mLastClickImageTimeMills > 500) {
                mLastClickImageTimeMills = System.currentTimeMillis();
                // the bridge runs on a WebView thread; onClickImage is for the main thread
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        onClickImage(id, uri);
                    }
                });
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to an image tap.
     */
    @MainThread
    protected void onClickImage(String imgId, String uri) {
    }

    public void setLoadListener(WebDetailLoadingListener loadListener) {
        this.mListener = loadListener;
    }

    private class LoadDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // With no path the task yields null, which onPostExecute still passes to the WebView.
            if (TextUtils.isEmpty(mPath)) {
                return null;
            }
            // Text keys are bound before image markers, and decodeContent runs last to undo the
            // escaping enCodeContent added.
            StringBuffer initialContent = getAssets(mPath + "model.html");
            StringBuffer htmlData = bindDataWithKey(initialContent);

            StringBuffer finalData=bindImageWithKey(htmlData);

            return decodeContent(finalData.toString());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The base URL is the asset folder, so relative links in the template resolve against
            // it.
            mWebView.loadDataWithBaseURL("file:///android_asset/" + mPath, s, "text/html", "UTF-8", "");
            isUpdateWebView = true;
        }

    }

    private StringBuffer bindDataWithKey(StringBuffer input) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()) {
            String key = m.group(1);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String replaceData = onBindDataKey(key);
            if (!TextUtils.isEmpty(key) && replaceData != null) {
                try {
                    // If appendReplacement fails, the whole template is logged and the loop goes
                    // on to the next placeholder.
                    m.appendReplacement(sb, enCodeContent(replaceData));
                } catch (ArrayIndexOutOfBoundsException e) {
                    onDataException(input.toString(), e);
                }
            }
        }
        m.appendTail(sb);
        return sb;
    }

    // Quotes '\' and '$' so appendReplacement copies the content as is; a '\' before '$' is
    // doubled as decodeContent takes one away
    private String enCodeContent(String content) {
        return Matcher.quoteReplacement(content.replace("\\$", "\\\\$"));
    }

    private String decodeContent(String content) {
        // Works on the whole page, so a \$ written in the template itself also becomes $. Example:
        // bound text a\$b is stored as a\\$b and comes out as a\$b.
        return content.replace("\\$", "$");
    }

    private StringBuffer bindImageWithKey(StringBuffer input) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(IMAGE_PATTERN);
        Matcher m = p.matcher(input);
        while (m.find()) {
            String key = m.group();
            WebImageBean webImageBean = onBindImageKey(key);
            if (webImageBean != null) {
                // Markers with no bean stay in the page unchanged.
                m.appendReplacement(sb, getImageContent(webImageBean));
            }
        }
        m.appendTail(sb);
        return sb;
    }


    private String getImageContent(WebImageBean webImageBean) {
        String itemKey = webImageBean.ref;
        String pixelString = webImageBean.pixel;
        // A missing size or one without "*" becomes "0*0", which yields a height of 0.
        if (TextUtils.isEmpty(pixelString) || !pixelString.contains("*")) {
            pixelString = "0*0";
        }
        String[] pixelText = pixelString.split("\\*");
        // A part that is not a number throws NumberFormatException out of the background task.
        int[] pixel = {Integer.valueOf(pixelText[0]), Integer.valueOf(pixelText[1])};

        int[] targetPixel = translatePixel(pixel);

        // A cached file is used as the src directly; otherwise src is empty and the image is
        // queued for download after the page loads.
        File localFile = ImageLoader.getInstance().getDiskCache().get(webImageBean.src);
        String s ;
        if (!FileUtils.checkFile(localFile)) {
            mNeedDownLoadImages.add(webImageBean);
            s = String.format(Locale.ENGLISH, IMAGE_HTML_FORMAT, targetPixel[0], targetPixel[1],
                    itemKey, "");
        } else {
            String localUri = Uri.fromFile(localFile).toString();
            s = String.format(Locale.ENGLISH, IMAGE_HTML_FORMAT, targetPixel[0], targetPixel[1],
                    itemKey, localUri);
        }
        return s;
    }

    public int[] translatePixel(int[] pixel) {
        int[] targetPixel = new int[2];
        targetPixel[0] = getWebContentWidth(BaseApplication.app);
        // Scales the height to the content width; a width of 0 gives scale 0. Example: 640*480
        // with a content width of 330 gives 330/640 = 0.515625 and height (int) 247.5 = 247.
        float scale = pixel[0]==0?0:1f * targetPixel[0] / pixel[0];
        targetPixel[1] = (int) (pixel[1] * scale);
        return targetPixel;
    }

    public StringBuffer getAssets(String path) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            // Each line gets "\n" back; on a read error the text read so far, possibly empty, is
            // returned.
            reader = new BufferedReader(new InputStreamReader(BaseApplication.app.getAssets().open(path)));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb;
    }

    public int getWebContentWidth(Context context) {
        // Example: a screen 360 dp wide gives 330.
        return ScreenUtils.px2dp(context, ScreenUtils.getScreenWidth(context)) - 30;
    }

    public void release() {
        // Cancels each started download and drops the list, so onPageFinished registers no new
        // controllers later.
        if (mControllerList != null) {
            for (Controller controller : mControllerList) {
                controller.cancelController();
            }
            mControllerList.clear();
            mControllerList = null;
        }
        if (mTask != null) {
            // Cancels a pending page build so onPostExecute is not run.
            mTask.cancel(true);
            mTask = null;
        }
        if (mControllerUtils != null) {
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }
    }


    private void onDataException(String log, Exception e) {
        // Reports the caught exception under the tag "Common" with the template text as its log.
        ExceptionLogUtils.postCatchedException("Common", log, e);
    }
}
