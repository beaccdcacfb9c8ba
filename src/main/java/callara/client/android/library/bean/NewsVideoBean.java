/*
 * Serializable video fields with no logic, nested as the video of NewsVideoInfoBean; nothing here
 * checks the URL or the thumbnail.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * The video of a news item; videoTime is in seconds.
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
