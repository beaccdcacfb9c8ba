/*
 * One content section with its id, title, summary, image and view count.
 */
package callara.client.android.library.http.bean;

public class SectionBean {

    /**小节id*/
    public long sectionId;

    /**小节标题*/
    public String title;

    /**小节概要*/
    public String summary;

    /**小节图标*/
    public String image;

    /**浏览量*/
    public int pageViews;

}
