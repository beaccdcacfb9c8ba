/*
 * Plain holder for a picture-text message: image, size, button text and a list of article entries.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.PictureTextInfoBean;

import java.util.List;

public class PictureTextMessage {
    public String image;
    public String size;
    public String btnContent;
    public List<PictureTextInfoBean> articles;
}
