/*
 * Reuses NewsDetailActivity's screen and supplies its own title text and the request that
 * loadDetail hands back to it.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;
import android.content.Intent;

import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.news.NewsDetailActivity;

/**
 * A study picture article from the pet school, shown like a news article; it is fetched from the school source
 * with show type 2.
 */
public class StudyImageTextActivity extends NewsDetailActivity {

    /**
     * Sets this screen apart from the article (1) and video (3) study screens, which make the same
     * call.
     */
    private static final int SHOW_TYPE = 2;

    public static void launch(Activity activity, long newsId) {
        if (activity != null) {
            // The id goes in the "newsId" extra, the same key the other study screens use.
            activity.startActivity(new Intent(activity, StudyImageTextActivity.class).putExtra("newsId", newsId));
        }
    }

    @Override
    protected String getTitleString() {
        return PetStringUtil.getString(R.string.study_image_text_title);
    }

    @Override
    protected Controller loadDetail(Listener<NewsDetailInfoBean> listener) {
        // The same getStudySchoolInfo call as the other study screens, except for SHOW_TYPE.
        return NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, mNewsId, SHOW_TYPE, listener);
    }
}
