/*
 * Saves and reads the last chosen address as a ClientLocation under one fixed key, using the plain
 * common-DB calls for both directions.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.location.ClientLocation;

public class CityServicePreferencesStore {

    private CityServicePreferencesStore(){}

    public static void saveLastChoiceAddress(Account account, ClientLocation clientLocation) {
        account.getPreferencesStoreManager().saveCacheToCommonDB(clientLocation, "ShopLastChoiceAddress361");
    }

    public static ClientLocation getLastChoiceAddress(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDB(ClientLocation.class, "ShopLastChoiceAddress361");
    }

}
