package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * TODO
 */
public class NewsVideoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String videoContent;
    public int videoPlayTimes;
    public String videoThumb;
    public long videoTime;
    public int videoType;
    public String videoUrl;
}
