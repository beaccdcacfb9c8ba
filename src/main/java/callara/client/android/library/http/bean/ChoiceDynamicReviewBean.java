/*
 * One comment or reply on a featured dynamic. It is Serializable and is compared by id together
 * with content.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

public class ChoiceDynamicReviewBean implements Serializable{

    private static final long serialVersionUID = -1432455170928748329L;

    /**评论回复编号*/
    public long id;

    /**回复类型，1为评论，2为回复*/
    public int type;

    /**回复作者*/
    public UserBean user;

    /**回复内容*/
    public String content;

    /**回复时间*/
    public long createTime;

    /**被谁At*/
    public UserBean atUser;

    /**
     * Matches when the ids are equal and the contents are both null or equal strings; a null
     * content never matches a non-null one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChoiceDynamicReviewBean that = (ChoiceDynamicReviewBean) o;

        if (id != that.id) return false;
        return !(content != null ? !content.equals(that.content) : that.content != null);

    }

    /**
     * Combines the folded id and the content hash with the usual 31 multiplier, keeping it
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
