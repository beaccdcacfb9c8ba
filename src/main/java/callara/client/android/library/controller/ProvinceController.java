/*
 * Builds nested country, province, city and district beans from the account's country database
 * store, and serves single-record lookups from the same store. Each asynchronous method creates a
 * Controller for its listener, calls callStart, then passes the query to
 * runToAsyncCommandQueueWithDB. A non-empty result is sent with callNext followed by callComplete,
 * while a null or empty result becomes a ClientException passed to callError. The fill helpers
 * each handle one level and give every child bean its index in its parent's query result as its
 * position. The Sync lookups run on the caller's thread and return null for a negative id or empty
 * name before any store call.
 */
package callara.client.android.library.controller;

import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.CountryBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.ProvinceModel;

import java.util.LinkedList;
import java.util.List;

public class ProvinceController extends BaseControllers {

    public static LinkedList<CountryBean> sAllCountryBeanLinkedList;
    public static LinkedList<ProvinceBean> sChinaProvinceBeanLinkedList;

    /**
     * The holder class is initialized only on the first getInstance call, and Java class
     * initialization runs once, so every caller gets the same ProvinceController.
     */
    private static class SingletonHolder {
        public static final ProvinceController INSTANCE = new ProvinceController();
    }

    public static ProvinceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A private constructor leaves getInstance as the only way to get an instance.
     */
    private ProvinceController() {
    }

    /**
     * 获取中国一级地区
     */
    public Controller getChinaProvinces(final Account account, Listener<LinkedList<ProvinceBean>> listener) {
        // The listener is bound to this Controller, and every later callNext, callComplete or
        // callError goes through it.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                LinkedList<ProvinceBean> results = new LinkedList<ProvinceBean>();
                // Country id 1 is fixed here, so this method reads only that country's provinces
                // from the store.
                List<ProvinceModel> models = account.getDBStoreManager().getCountryDBStore().getProvincesByCountryId(1);
                if (models != null && !models.isEmpty()) {
                    for (int i=0; i<models.size(); i++) {
                        ProvinceModel provinceModel = models.get(i);
                        ProvinceBean provinceBean = new ProvinceBean(provinceModel);
                        // The position is the index in the store's list, so the third province
                        // returned gets position 2.
                        provinceBean.setProvincePosition(i);
                        // Each province gets its cities, and each city gets its districts, before
                        // it is added, so the listener receives fully built trees.
                        fillCitiesToProvinceSync(account, provinceModel.getProvinceID(), provinceBean);
                        results.add(provinceBean);
                    }
                    // callNext comes before callComplete, so the listener has the list before it
                    // is told the request is finished.
                    callNext(controller, results);
                    callComplete(controller);
                } else {
                    ClientException exception = new ClientException("fail");
                    callError(controller, exception);
                }
            }
        });
        return controller;
    }

    /**
     * 获取所国一级地区
     */
    public Controller getAllCountry(final Account account, Listener<LinkedList<CountryBean>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                LinkedList<CountryBean> results = new LinkedList<CountryBean>();
                List<CountryModel> countLinkedList;
                // Loading every country with all its levels costs one store query per country,
                // province and city. For example, 2 countries with 3 provinces each and 4 cities
                // per province take 1 + 2 + 6 + 24 = 33 queries.
                countLinkedList = account.getDBStoreManager().getCountryDBStore().getAllCountries();
                if (countLinkedList!=null && !countLinkedList.isEmpty()) {
                    for (CountryModel model : countLinkedList) {
                        CountryBean bean = new CountryBean(model);
                        fillProvincesToCountrySync(account, model.getCountryID(), bean);
                        results.add(bean);
                    }
                    callNext(controller, results);
                    callComplete(controller);
                } else {
                    ClientException exception = new ClientException("fail");
                    callError(controller, exception);
                }
            }
        });
        return controller;
    }


    /**
     * A null or empty province list leaves the country bean unchanged and raises no error, so a
     * country with no provinces is still delivered.
     */
    private void fillProvincesToCountrySync(Account account, long countryId, CountryBean bean) {
        List<ProvinceModel> models = account.getDBStoreManager().getCountryDBStore().getProvincesByCountryId(countryId);
        if (models != null && !models.isEmpty()) {
            for (int i=0; i<models.size(); i++) {
                ProvinceModel provinceModel = models.get(i);
                ProvinceBean provinceBean = new ProvinceBean(provinceModel);
                provinceBean.setProvincePosition(i);
                // The id is read back from the new bean rather than the model, so its value
                // depends on the ProvinceBean constructor.
                fillCitiesToProvinceSync(account, provinceBean.getProvinceId(), provinceBean);
                bean.addProvince(provinceBean);
            }
        }
    }

    /**
     * As with provinces, a province with no cities is kept with an empty city set rather than
     * causing a failure.
     */
    private void fillCitiesToProvinceSync(Account account, long provinceId, ProvinceBean bean) {
        List<CityModel> models = account.getDBStoreManager().getCountryDBStore().getCitiesByProvinceId(provinceId);
        if (models != null && !models.isEmpty()) {
            for (int i=0; i<models.size(); i++) {
                CityModel cityModel = models.get(i);
                CityBean cityBean = new CityBean(cityModel);
                cityBean.setCityPosition(i);
                fillDistrictsToCitySync(account, cityBean.getCityId(), cityBean);
                bean.addCity(cityBean);
            }
        }
    }

    /**
     * This is the last level: districts are added with their positions, and no further query is
     * made.
     */
    private void fillDistrictsToCitySync(Account account, long cityId, CityBean bean) {
        List<DistrictModel> models = account.getDBStoreManager().getCountryDBStore().getDistrictsByCityId(cityId);
        if(models != null && !models.isEmpty()) {
            for (int i=0; i<models.size(); i++) {
                DistrictModel districtModel = models.get(i);
                DistrictBean districtBean = new DistrictBean(districtModel);
                districtBean.setDistrictPosition(i);
                bean.addDistrict(districtBean);
            }
        }
    }

    public CountryModel getCountryByCountryIdSync(Account account, int countryId) {
        // Only negative ids return early; zero and positive ids go to the store, which may itself
        // return null.
        if (countryId < 0) {
            return null;
        }
        return account.getDBStoreManager().getCountryDBStore().getCountryByCountryId(countryId);
    }

    public CountryModel getCountryByNameSync(final Account account, final String countryName) {
        // TextUtils.isEmpty is true for both null and "", so either one returns null without a
        // query.
        if (TextUtils.isEmpty(countryName)) {
            return null;
        }
        return account.getDBStoreManager().getCountryDBStore().getCountryByName(countryName);
    }

    public ProvinceModel getProvinceByIdSync(Account account, int proId) {
        // A negative province id skips the store; any other value is looked up as given.
        if (proId < 0) {
            return null;
        }
        return account.getDBStoreManager().getCountryDBStore().getProvinceByProvinceId(proId);
    }

    public ProvinceModel getProvinceByNameSync(final Account account, final String province) {
        if (TextUtils.isEmpty(province)) {
            return null;
        }
        return account.getDBStoreManager().getCountryDBStore().getProvinceByName(province);
    }

    /**
     * 根据城市ID 返回省份信息
     */
    public ProvinceModel getProvinceByCityIdSync(Account account, int cityId) {
        if (cityId < 0) {
            return null;
        } else {
            // Two queries are made in order: the city first, then the province named by the city's
            // province id. A missing city returns null without the second query.
            CityModel cityModel = account.getDBStoreManager().getCountryDBStore().getCityByCityId(cityId);
            return cityModel != null ?
                    account.getDBStoreManager().getCountryDBStore().getProvinceByProvinceId(cityModel.getProvinceID()) : null;
        }
    }

    /**
     * 根据城市ID 返回国家信息
     */
    public CountryModel getCountryByCityIdSync(Account account, int cityId) {
        if (cityId < 0) {
            return null;
        } else {
            // The same two-step lookup as above, but the city's country id selects the country
            // record.
            CityModel cityModel = account.getDBStoreManager().getCountryDBStore().getCityByCityId(cityId);
            return cityModel != null ?
                    account.getDBStoreManager().getCountryDBStore().getCountryByCountryId(cityModel.getCountryID()) : null;
        }
    }

    /**
     * 根据cityName查找city
     * @param account
     * @param cityName
     * @param listener
     * @return
     */
    public Controller getCityByName(final Account account,final String cityName, final Listener<CityModel> listener) {
        // This wraps getCityByNameSync in the controller flow, so an empty name or an unknown city
        // both reach the listener as callError with a "fail" ClientException.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                CityModel city = getCityByNameSync(account, cityName);
                if (city != null) {
                    callNext(controller, city);
                    callComplete(controller);
                } else {
                    ClientException exception = new ClientException("fail");
                    callError(controller, exception);
                }
            }
        });
        return controller;
    }

    /**
     * 根据cityId查找city
     * @param account
     * @param cityId
     * @param listener
     * @return
     */
    public Controller getCityById(final Account account, final int cityId, final Listener<CityModel> listener) {
        // This wraps getCityByIdSync, so a negative id ends in callError without any store query.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                CityModel city = getCityByIdSync(account, cityId);
                if (city != null) {
                    callNext(controller, city);
                    callComplete(controller);
                } else {
                    ClientException exception = new ClientException("fail");
                    callError(controller, exception);
                }
            }
        });
        return controller;
    }

    /**
     * 根据cityId查找city
     * @param account
     * @param cityId
     */
    public CityModel getCityByIdSync(final Account account, final int cityId) {
        if (cityId < 0) {
            return null;
        } else
            return account.getDBStoreManager().getCountryDBStore().getCityByCityId(cityId);
    }

    /**
     * 根据cityName查找city
     *
     * @param account
     * @param cityName
     * @return CityModel
     */
    public CityModel getCityByNameSync(final Account account, final String cityName) {
        // null and "" both return null here, which getCityByName turns into an error.
        if(TextUtils.isEmpty(cityName)) {
            return null;
        } else
            return account.getDBStoreManager().getCountryDBStore().getCityByName(cityName);
    }

    /**
     * 根据districtId查找district
     *
     * @param account
     * @param districtId
     * @return
     */
    public DistrictModel getDistrictByIdSync(final Account account, final int districtId) {
        // Negative ids return null early; other ids go straight to the district lookup.
        if(districtId < 0) {
            return null;
        } else
            return account.getDBStoreManager().getCountryDBStore().getDistrictByDistrictId(districtId);
    }

}
