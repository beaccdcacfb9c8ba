/*
 * Supplies an article's data to the template lookups of ArticleWebModel. Named text keys map to
 * bean fields, and image and video keys are resolved by matching each bean's ref. Template assets
 * come from the article/ folder, and setup swaps the bean that later lookups read.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.app.Activity;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.bean.WebVideoBean;

public class RaiseArticleWebModel extends ArticleWebModel {

    private RaiseArticleBean mRaiseArticleBean;

    public RaiseArticleWebModel(Activity activity, RaiseArticleBean articleBean) {
        super(activity);
        mRaiseArticleBean = articleBean;
    }

    public void setup(RaiseArticleBean articleBean) {
        mRaiseArticleBean = articleBean;
    }

    @Override
    protected String getAssetsPath() {
        return "article/";
    }

    /**
     * Unknown keys, "time", and "body" with no htmlContent all yield an empty string, never null.
     */
    @Override
    protected String onBindDataKey(String dataKey) {
        if ("title".equals(dataKey)) {
            return mRaiseArticleBean.title;
        } else if ("source".equals(dataKey)) {
            return mRaiseArticleBean.authorName;
        } else if ("time".equals(dataKey)) {
            return "";
        } else if ("body".equals(dataKey)) {
            if (mRaiseArticleBean.htmlContent != null) {
                return mRaiseArticleBean.htmlContent.body;
            }
        }
        return "";
    }

    /**
     * Linear search that returns the first image whose ref equals imageKey, or null. htmlContent
     * is read here without a null check, so it must be set whenever images are requested.
     */
    @Override
    protected WebImageBean onBindImageKey(String imageKey) {
        if (mRaiseArticleBean.htmlContent.images != null) {
            for (int i = 0; i < mRaiseArticleBean.htmlContent.images.size(); ++i) {
                WebImageBean bean = mRaiseArticleBean.htmlContent.images.get(i);
                String key = bean.ref;
                if (imageKey.equals(key)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match search by ref, over the videos list.
     */
    @Override
    protected WebVideoBean onBindVideoKey(String videoKey) {
        if (mRaiseArticleBean.htmlContent.videos != null) {
            for (int i = 0; i < mRaiseArticleBean.htmlContent.videos.size(); ++i) {
                WebVideoBean bean = mRaiseArticleBean.htmlContent.videos.get(i);
                String key = bean.ref;
                if (videoKey.equals(key)) {
                    return bean;
                }
            }
        }
        return null;
    }

}
