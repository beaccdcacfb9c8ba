/*
 * Like the other review results, but it also carries an image url bean, which stays null when the
 * answer gives none.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ImageUrlBean;

/**
 * A review just added to a circle post, with its uploaded image.
 */
public class ReviewMomentsPostBean {
    public int cell;
    public long id;
    public ImageUrlBean imageUrl;
}
