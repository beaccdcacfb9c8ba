/*
 * News category identified by categoryId alone. equals and hashCode both use only it, so two
 * instances with different names count as equal in sets and maps.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsCatesBean implements Serializable{

    private static final long serialVersionUID = 8101513581877912923L;

    /**
     * Id 0 marks the recommend category that isRecommendCates tests for.
     */
    public static final int CATEGORY_NEWS_RECOMMEND = 0;

    public static final int CATEGORY_NEWS_VIDEO = 7;

    public static final int CATEGORY_NEWS_MAGAZINE = 45;

    public int categoryId;
    public String categoryName;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        NewsCatesBean that = (NewsCatesBean) o;

        return categoryId == that.categoryId;

    }

    public boolean isRecommendCates() {
        return categoryId == CATEGORY_NEWS_RECOMMEND;
    }

    @Override
    public int hashCode() {
        return categoryId;
    }
}
