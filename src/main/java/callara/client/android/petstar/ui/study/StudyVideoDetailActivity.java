/*
 * Reuses NewsDetailActivity's screen with its own title and request. After the inherited
 * showDetail, it adds a title-bar button when the article has a web address. The button opens
 * PublicWebViewActivity with that address and the article title.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * A study video from the pet school, shown like a news article; it is fetched from the school source
 * with show type 3. The video plays in the article's web page, opened from the title bar.
 */
public class StudyVideoDetailActivity extends NewsDetailActivity {

    /**
     * Sets this screen apart from the article (1) and picture (2) study screens.
     */
    private static final int SHOW_TYPE = 3;

    public static void launch(Activity activity, long newsId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, StudyVideoDetailActivity.class).putExtra("newsId", newsId));
        }
    }

    @Override
    protected String getTitleString() {
        return PetStringUtil.getString(R.string.study_video_title);
    }

    @Override
    protected Controller loadDetail(Listener<NewsDetailInfoBean> listener) {
        return NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, mNewsId, SHOW_TYPE, listener);
    }

    @Override
    protected void showDetail(final NewsDetailInfoBean bean) {
        // The inherited display runs first; the button is only added on top of it.
        super.showDetail(bean);
        // A null bean or an empty htmlUrl adds no button, so no play button appears for such an
        // article.
        if (bean != null && !TextUtils.isEmpty(bean.htmlUrl)) {
            TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
            titleBar.setRightView(PetStringUtil.getString(R.string.study_video_play));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // bean is final so this click can read its htmlUrl and title later.
                    PublicWebViewActivity.launch(getActivity(), bean.htmlUrl, bean.title);
                }
            });
        }
    }
}
