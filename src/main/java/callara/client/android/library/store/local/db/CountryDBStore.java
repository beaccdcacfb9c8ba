/*
 * Looks up rows in the shared country database: countries, provinces, cities and districts. Each
 * can be found by its ID or by name, or listed under its parent along the chain country, province,
 * city, district. Every query fetches its DAO from LocalCountrySqliteHelper.getCountriesInstance()
 * at call time rather than holding one. No method catches exceptions, so query failures reach the
 * caller.
 */
package callara.client.android.library.store.local.db;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalCountrySqliteHelper;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CityModelDao;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.db.dao.CountryModelDao;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.DistrictModelDao;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.db.dao.ProvinceModelDao;

import java.util.List;

public class CountryDBStore {
    private Account mAccount;

    public CountryDBStore(Account account) {
        mAccount = account;
    }

    public List<CountryModel> getAllCountries() {
        return getCountryDao().loadAll();
    }

    /**
     * ID lookups use unique() and return null when no row matches, so the ID column is expected to
     * identify at most one row.
     */
    public CountryModel getCountryByCountryId(long countryId) {
        return getCountryDao().queryBuilder()
                .where(CountryModelDao.Properties.CountryID.eq(countryId))
                .build()
                .unique();
    }

    /**
     * Matches the string against any of the three name columns. Unlike the province and city name
     * lookups, this uses unique() rather than taking the first row of a list, so it relies on at
     * most one country matching across all three columns.
     */
    public CountryModel getCountryByName(String name) {
        return getCountryDao().queryBuilder().whereOr(
                CountryModelDao.Properties.Name.eq(name),
                CountryModelDao.Properties.NameUs.eq(name),
                CountryModelDao.Properties.NameTw.eq(name))
                .build()
                .unique();
    }

    /**
     * Lists the children of one parent; an ID with no children gives an empty list.
     */
    public List<ProvinceModel> getProvincesByCountryId(long countryId) {
        return getProvinceDao().queryBuilder()
                .where(ProvinceModelDao.Properties.CountryID.eq(countryId))
                .build()
                .list();
    }

    public List<CityModel> getCitiesByProvinceId(long provinceId) {
        return getCityDao().queryBuilder()
                .where(CityModelDao.Properties.ProvinceID.eq(provinceId))
                .build()
                .list();
    }

    public List<DistrictModel> getDistrictsByCityId(long cityId) {
        return getDistrictDao().queryBuilder()
                .where(DistrictModelDao.Properties.CityID.eq(cityId))
                .build()
                .list();
    }

    public ProvinceModel getProvinceByProvinceId(long provinceId) {
        return getProvinceDao().queryBuilder()
                .where(ProvinceModelDao.Properties.ProvinceID.eq(provinceId))
                .build()
                .unique();
    }

    /**
     * Any of the three name columns may match. When several provinces match, the first row of the
     * query's list is returned, and no match returns null.
     */
    public ProvinceModel getProvinceByName(String provinceName) {
        List<ProvinceModel> provinceModels = getProvinceDao().queryBuilder().whereOr(
                ProvinceModelDao.Properties.ProvinceName.eq(provinceName),
                ProvinceModelDao.Properties.ProvinceNameUs.eq(provinceName),
                ProvinceModelDao.Properties.ProvinceNameTw.eq(provinceName))
                .build()
                .list();
        if (provinceModels != null && !provinceModels.isEmpty()) {
            return provinceModels.get(0);
        }
        return null;
    }

    public CityModel getCityByCityId(long cityId) {
        return getCityDao().queryBuilder()
                .where(CityModelDao.Properties.CityID.eq(cityId))
                .build()
                .unique();
    }

    public CityModel getCityByName(String cityName) {
        List<CityModel> list = getCityDao().queryBuilder().whereOr(
                CityModelDao.Properties.Name.eq(cityName),
                CityModelDao.Properties.NameUs.eq(cityName),
                CityModelDao.Properties.NameTw.eq(cityName))
                .build()
                .list();
        // Same first-match rule as getProvinceByName: an empty or null result gives null.
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public DistrictModel getDistrictByDistrictId(long districtId) {
        return getDistrictDao().queryBuilder()
                .where(DistrictModelDao.Properties.DistrictID.eq(districtId))
                .build()
                .unique();
    }

    /**
     * The lock on this instance covers only fetching the DAO, not the query later run on it.
     */
    private synchronized CountryModelDao getCountryDao() {
        return LocalCountrySqliteHelper.getCountriesInstance().getCountryDao();
    }

    private synchronized ProvinceModelDao getProvinceDao() {
        return LocalCountrySqliteHelper.getCountriesInstance().getProvinceModelDao();
    }

    private synchronized CityModelDao getCityDao() {
        return LocalCountrySqliteHelper.getCountriesInstance().getCityModelDao();
    }

    private synchronized DistrictModelDao getDistrictDao() {
        return LocalCountrySqliteHelper.getCountriesInstance().getDistrictModelDao();
    }

}
