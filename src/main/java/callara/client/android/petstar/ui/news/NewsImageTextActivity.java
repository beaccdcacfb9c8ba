/*
 * Opens a picture news article with the inherited detail page, changing only the title bar text.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;

/**
 * A picture news article: the same page as a text article, its pictures being the content.
 */
public class NewsImageTextActivity extends NewsDetailActivity {

    /**
     * Puts the same newsId and isLaunchFromRecommend extras as NewsDetailActivity.launch, so the
     * inherited onSafeCreate reads the id unchanged.
     */
    public static void launch(Activity activity, long newsId, boolean isLaunchFromRecommend) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NewsImageTextActivity.class).putExtra("newsId", newsId)
                    .putExtra("isLaunchFromRecommend", isLaunchFromRecommend));
        }
    }

    @Override
    protected String getTitleString() {
        return PetStringUtil.getString(R.string.news_image_text_title);
    }
}
