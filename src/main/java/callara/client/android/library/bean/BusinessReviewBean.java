/*
 * Serializable review of a business, holding text, image entries, a review time and the reviewing
 * user.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class BusinessReviewBean implements Serializable {

    private static final long serialVersionUID = -8685252125798277468L;

    public long id;

    public String content;

    public List<ImageUrlBean> imageUrls;

    public long reviewTime;

    public UserBean user;

    /**
     * True only for a non-null, non-empty image list, so callers need no separate null check.
     */
    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }
}
