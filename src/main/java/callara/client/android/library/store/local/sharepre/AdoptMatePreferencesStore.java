/*
 * Static accessors that store the last filter location for the adopt and mate features as
 * ClientLocation objects under fixed keys. The adopt location uses the plain common-DB save and
 * get calls, while the mate location uses the ByAccount variants, so each getter must keep using
 * the same variant as its saver to find the value.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.location.ClientLocation;

public class AdoptMatePreferencesStore {

    private AdoptMatePreferencesStore(){}

    public static void saveAdoptLastFillterLocation(Account account, ClientLocation clientLocation) {
        account.getPreferencesStoreManager().saveCacheToCommonDB(clientLocation, "AdoptLastFillterLocation361");
    }
    public static ClientLocation getAdoptLastFillterLocation(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDB(ClientLocation.class, "AdoptLastFillterLocation361");
    }

    /**
     * Latitude and longitude arrive as longs scaled by 0xF4240 (1,000,000): 31230000 becomes
     * 31.23; a value of 0 is stored as 0.0 without dividing.
     */
    public static void saveMateLastFillterLocation(Account account, long latitude, long longitude , int cityId , int provinceId) {
        ClientLocation clientLocation = new ClientLocation();
        clientLocation.setCityId(cityId);
        clientLocation.setProvinceId(provinceId);
        clientLocation.setLatitude(latitude == 0l ? 0.0 : latitude / (0xF4240 + 0.0f));
        clientLocation.setLongitude(longitude == 0l ? 0.0 : longitude / (0xF4240 + 0.0f));
        account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(clientLocation, "MateLastFillterLocation361");
    }
    public static ClientLocation getMateLastFillterLocation(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ClientLocation.class, "MateLastFillterLocation361");
    }

}
