/*
 * Serializable data without logic; showType stays a raw number and is not interpreted here.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A banner at the top of a news category.
 */
public class NewsCateBannerBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String icon;
    public long newsId;
    public String redirectUrl;
    public int showType;
    public String title;
}
