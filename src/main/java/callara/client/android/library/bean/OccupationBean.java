/*
 * Occupation entry with names in three locales; the overrides hand LanguageBean the name, nameUS
 * and nameTW fields for its ZH, US and TW lookups.
 */
package callara.client.android.library.bean;

public class OccupationBean extends LanguageBean {

    public long id;
    public String icon;
    public String name;
    public String nameTW;
    public String nameUS;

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
