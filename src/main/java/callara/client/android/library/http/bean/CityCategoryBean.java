/*
 * One city category entry with a selection flag that starts false and is read and set only through
 * its accessors.
 */
package callara.client.android.library.http.bean;

public class CityCategoryBean {

    /**分类编号*/
    public long id;

    /**分类类型id*/
    public int typeId;

    /**分类名称*/
    public String name;

    /**分类图标*/
    public String icon;

    private boolean isSelected;


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
