/*
 * A serializable record that holds an HTML body string together with its image and video beans.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class HtmlContent implements Serializable {

    private static final long serialVersionUID = -1704734989031023988L;

    public List<WebImageBean> images;
    public List<WebVideoBean> videos;
    public String body;

}
