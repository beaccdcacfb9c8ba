/*
 * Adds only a plain path field to FrescoImageView. The field starts null, and nothing here ties it
 * to the picture shown, so callers must set it whenever they load an image.
 */
package callara.client.android.petstar.ui.dynamic.article.publish;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * A picture of the article editor; it remembers the local file it shows, which is what gets
 * uploaded when the article is published.
 */
public class ArticleImageView extends FrescoImageView {

    /**
     * Null until setAbsolutePath is called.
     */
    private String mAbsolutePath;

    public ArticleImageView(Context context) {
        super(context);
    }

    public ArticleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        mAbsolutePath = absolutePath;
    }
}
