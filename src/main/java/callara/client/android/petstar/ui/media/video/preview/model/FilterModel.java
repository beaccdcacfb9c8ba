/*
 * Data holder for one video filter with names in three languages; the overrides supply
 * LanguageBean with the name for each locale.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

import android.net.Uri;

import callara.client.android.library.bean.LanguageBean;

public class FilterModel extends LanguageBean {
    private static final String DefaultName = "Original";

    public long id;

    public String name;

    public String nameUS;

    public String nameTW;

    public String icon;

    public String path;

    /**
     * True only when nameUS is exactly "Original"; a null nameUS gives false rather than throwing.
     */
    public boolean isDefault() {
        return DefaultName.equals(nameUS);
    }

    public Uri getIcon() {
        return Uri.parse("asset:///" + icon);
    }

    @Override
    protected String getNameByZH() {
        return name;
    }

    @Override
    protected String getNameByUS() {
        return nameUS;
    }

    @Override
    protected String getNameByTW() {
        return nameTW;
    }
}
