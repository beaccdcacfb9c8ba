/*
 * Tally entry that overrides BaseDateBean's getDate and isDisplayYear, supplying createTime as its
 * date and the isDisplayYear field as the year flag. Type 1 (TYPE_TOTAL) marks a total row, which
 * isTotal checks. hasNote uses TextUtils, so a null content and an empty content both count as no
 * note.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class TallyBean extends BaseDateBean implements Serializable {
    private static final long serialVersionUID = -3708080064594600881L;

    public static final int TYPE_TOTAL = 1;

    public int type;
    public long tallybookId;
    public String icon;
    public String name;
    public long money;
    public long createTime;
    public String content;
    public int index;
    public String url;
    public long dayTotal;
    public long yearTotal;
    public boolean isDisplayYear;

    public boolean isTotal() {
        return type == TYPE_TOTAL;
    }

    public boolean hasNote() {
        return !TextUtils.isEmpty(content);
    }

    @Override
    public boolean isDisplayYear() {
        return isDisplayYear;
    }

    @Override
    public long getDate() {
        return createTime;
    }
}
