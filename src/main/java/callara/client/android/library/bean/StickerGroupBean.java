/*
 * Serializable sticker group record. isNew() is true only for code 1, so a group with code 2 reads
 * as false.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class StickerGroupBean implements Serializable {
    private static final long serialVersionUID = -1817814728085702637L;

    public long id;
    public String name;
    public String icon;
    public String content;
    /**
     * 1:new 2:hot 0:other
     */
    public int isNew;

    public boolean isNew() {
        return isNew == 1;
    }
}
