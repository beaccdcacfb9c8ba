/*
 * A plain record that pairs an id and a result flag with a list of image URL strings.
 */
package callara.client.android.library.bean;

import java.util.List;

public class ImageListBean {
    public boolean result;
    public long id;
    public List<String> imageUrls;

}
