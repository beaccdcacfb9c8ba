/*
 * Carries a title, text, an image URL and two links for sharing, and toJsonString turns the whole
 * bean into a JSON string through GsonUtils.
 */
package callara.client.android.library.bean;

import callara.client.android.support.GsonUtils;

import java.io.Serializable;

public class InsideShareBean implements Serializable {

    private static final long serialVersionUID = 8542327250062961176L;

    public String imageUrl;
    public String content;
    public String title;
    public String petLink;
    public String url;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
