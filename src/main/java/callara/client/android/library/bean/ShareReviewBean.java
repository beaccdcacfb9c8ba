/*
 * Serializable review record whose identity is its id together with its content.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class ShareReviewBean implements Serializable{
    private static final long serialVersionUID = -2783938633832803853L;

    public long id;
    public int type;
    public UserBean atUser;
    public UserBean user;
    public long createTime;
    public String content;

    /**
     * Only id and content take part and the other fields are ignored; hashCode mixes the same two
     * fields so equal reviews hash alike. Two reviews with equal id and content but different
     * users compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShareReviewBean that = (ShareReviewBean) o;

        if (id != that.id) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
