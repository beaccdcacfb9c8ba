/*
 * Wraps a CountryModel row as a LanguageBean and holds the country's provinces, following the same
 * rules as CityBean. The list is created lazily, setProvinces copies its input or resets to empty
 * on null, and indexed reads return null when the list is null or empty. The names and ids come
 * from the model, so a null model fails on first access.
 */
package callara.client.android.library.bean;

import callara.client.android.library.db.dao.CountryModel;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CountryBean extends LanguageBean implements Serializable {

    private static final long serialVersionUID = 7994837521231482421L;

    private CountryModel countryModel;

    private List<ProvinceBean> provinces;

    public CountryBean(CountryModel countryModel) {
        this.countryModel = countryModel;
    }

    /**
     * Returns the live list, creating it on first call, so additions through it are kept.
     */
    public List<ProvinceBean> getProvinces() {
        if (provinces == null) {
            provinces = new LinkedList<ProvinceBean>();
        }
        return provinces;
    }

    /**
     * The parameter shadows the field; the copy goes into this.provinces, so the caller's list is
     * never stored directly.
     */
    public void setProvinces(List<ProvinceBean> provinces) {
        if (provinces == null) {
            this.provinces = new LinkedList<ProvinceBean>();
        } else {
            this.provinces = new LinkedList<ProvinceBean>(provinces);
        }
    }

    public boolean hasProvinces() {
        return provinces != null && !provinces.isEmpty();
    }

    public int getProvinceCount() {
        return provinces != null && !provinces.isEmpty() ? provinces.size() : 0;
    }

    /**
     * Returns null when the list is empty; otherwise an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public ProvinceBean getProvince(int position) {
        return provinces != null && !provinces.isEmpty() ? provinces.get(position) : null;
    }

    public void addProvince(ProvinceBean province) {
        if (provinces == null) {
            provinces = new LinkedList<ProvinceBean>();
        }
        provinces.add(province);
    }

    public int getCountryId() {
        return (int) countryModel.getCountryID();
    }

    /**
     * The id is boxed here, since intValue is called on it, so a null city id throws
     * NullPointerException. Like the cast in getCountryId, intValue keeps only the low 32 bits.
     */
    public int getCountryCityId() {
        return countryModel.getCityID().intValue();
    }

    @Override
    protected String getNameByZH() {
        return countryModel.getName();
    }

    @Override
    protected String getNameByUS() {
        return countryModel.getNameUs();
    }

    @Override
    protected String getNameByTW() {
        return countryModel.getNameTw();
    }
}
