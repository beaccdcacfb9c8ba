/*
 * Recommended slot in the featured feed, identified by id and ordered by position.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

public class ChoiceDynamicPositionBean implements Comparable<ChoiceDynamicPositionBean> {

    /**推荐位ID*/
    public long id;

    /**推荐时间*/
    public long choiceTime;

    /**结束时间*/
    public long endTime;

    /**开始时间*/
    public long beginTime;

    /**推荐位排序，默认1*/
    public int position;

    /**分享信息*/
    public ShareBean shareInfo;

    /**
     * Two slots are equal exactly when their ids match, whatever their times or position; hashCode
     * folds the 64-bit id to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChoiceDynamicPositionBean that = (ChoiceDynamicPositionBean) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Sorts ascending by position, and a null argument ranks below this. A shared id returns 0,
     * and so do distinct ids with equal positions; positions 1 and 3 give -1.
     */
    @Override
    public int compareTo(ChoiceDynamicPositionBean another) {
        if(another == null) {
            return 1;
        }

        if(another.id == this.id) {
            return 0;
        } else if(this.position > another.position) {
            return 1;
        } else if(this.position < another.position) {
            return -1;
        } else {
            return 0;
        }
    }
}
