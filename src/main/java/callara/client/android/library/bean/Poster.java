/*
 * Common read-only view of a feed item's content, time, id and images.
 */
package callara.client.android.library.bean;

public interface Poster {

    String getContent();
    long getCreateTime();
    long getId();
    int getImageCount();
    String getImageUrl();

}
