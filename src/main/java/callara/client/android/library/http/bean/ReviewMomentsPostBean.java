package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ImageUrlBean;
/**
 * TODO
 */
public class ReviewMomentsPostBean {
    public int cell;
    public long id;
    public ImageUrlBean imageUrl;
}
