/*
 * Supplies an article body from a local HTML template, article/model_article.html, and from the
 * article's htmlContent. It answers the ArticleWebModel hooks as follows: onBindDataKey returns
 * text for a key, and onBindImageKey and onBindVideoKey return media for a download id. Each
 * answer comes from the held ArticleBean, with the stored entity-encoded strings decoded by
 * htmlDecode. setup swaps the bean, and the caller refreshes the row afterwards.
 */
package callara.client.android.petstar.ui.dynamic.article.adaptermodel;

import android.app.Activity;

import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.bean.WebVideoBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.article.model.ArticleWebModel;

public class MomentsArticleWebModel extends ArticleWebModel {
    private ArticleBean mArticleBean;
    public MomentsArticleWebModel(Activity mActivity, ArticleBean articleBean) {
        super(mActivity);
        mArticleBean = articleBean;
    }

    public void setup(ArticleBean articleBean) {
        mArticleBean = articleBean;
    }

    @Override
    protected String getAssetsPath() {
        return "article/";
    }

    @Override
    protected String getModelFile() {
        return "model_article.html";
    }


    @Override
    protected int getDefaultLayout() {
        return R.layout.item_moments_article_web_layout;
    }

    @Override
    protected String onBindDataKey(String key) {
        // Only the key "body" has content. Any other key, or an article without htmlContent, gives
        // an empty string.
        if ("body".equals(key)){
            return mArticleBean.htmlContent == null?"":htmlDecode(mArticleBean.htmlContent.body);
        }
        return "";
    }

    @Override
    protected WebImageBean onBindImageKey(String downloadId) {
        if (mArticleBean.htmlContent.images != null) {
            // Linear search that returns the first image whose decoded ref equals downloadId; for
            // example, ref "a&amp;b" matches the id "a&b". Returns null when the list is null or
            // nothing matches.
            for (int index = 0; index < mArticleBean.htmlContent.images.size(); index++) {
                WebImageBean webImageBean = mArticleBean.htmlContent.images.get(index);
                if (downloadId.equals(htmlDecode(webImageBean.ref))) {
                    return webImageBean;
                }
            }
        }
        return null;
    }

    @Override
    protected WebVideoBean onBindVideoKey(String downloadId) {
        if (mArticleBean.htmlContent.videos != null) {
            // The same first-match search, run over the videos.
            for (int index = 0; index < mArticleBean.htmlContent.videos.size(); index++) {
                WebVideoBean webVideoBean = mArticleBean.htmlContent.videos.get(index);
                if (downloadId.equals(htmlDecode(webVideoBean.ref))) {
                    return webVideoBean;
                }
            }
        }
        return null;
    }


    /**
     * Turns five HTML entities back into characters, and null into "". The replacements run in a
     * fixed order: "&amp;lt;" first becomes "&lt;" and stays that way, because &lt; has already
     * been handled.
     */
    public static String htmlDecode(String content) {
        String result = content == null?"":content;
        // Each contains check skips the regex pass when the entity is absent. None of the five
        // patterns or replacements contains a regex or replacement metacharacter, so each
        // replaceAll acts as a literal replace.
        if(result.contains("&lt;")) {
            result = result.replaceAll("&lt;", "<");
        }

        if(result.contains("&gt;")) {
            result = result.replaceAll("&gt;", ">");
        }

        if(result.contains("&amp;")) {
            result = result.replaceAll("&amp;", "&");
        }

        if(result.contains("&#39;")) {
            result = result.replaceAll("&#39;", "'");
        }

        if(result.contains("&quot;")) {
            result = result.replaceAll("&quot;", "\"");
        }

        return result;
    }
}
