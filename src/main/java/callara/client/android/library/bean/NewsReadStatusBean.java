/*
 * Reading progress for one news item, keyed by newsId. equals and hashCode use only newsId, so a
 * bean built with just an id matches a stored entry with the same id.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsReadStatusBean implements Serializable{

	private static final long serialVersionUID = 6634574984251055189L;

    public long newsId;
    public long timeStamp;
    public int lastReadPosition;

    public NewsReadStatusBean() {
    }

    public NewsReadStatusBean(long newsId) {
        this.newsId = newsId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        NewsReadStatusBean that = (NewsReadStatusBean) o;

        return newsId == that.newsId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same as
        // Long.hashCode.
        return (int) (newsId ^ (newsId >>> 32));
    }
}
