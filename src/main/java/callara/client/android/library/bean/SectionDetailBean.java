/*
 * Holds one section's cover, summary, id and title, plus its module list and ads.
 */
package callara.client.android.library.bean;

import java.util.List;

public class SectionDetailBean{
    public String coverImage;
    public String summary;
    public long sectionId;
    public String title;

    public List<SectionModBean> mods;
    public List<AdBean> ads;
}
