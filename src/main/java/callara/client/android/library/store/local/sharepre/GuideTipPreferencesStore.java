/*
 * Records whether two guide tips have been shown, keyed "meAnmitionShowed" and "meTools" in the
 * common DB. Reads report true, meaning already shown, for a null account or when the current
 * language is "en"; only other languages consult the stored flag.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.utils.LanguageUtil;

public class GuideTipPreferencesStore {

    private GuideTipPreferencesStore(){}

    public static boolean hasShowedTipMeAnmition(Account account) {
        if(account!=null){
            //在英文环境下视为已显示过
            if(!"en".equals(LanguageUtil.getCurrentLanguage())){
                return account.getPreferencesStoreManager().getBooleanCacheToCommonDB("meAnmitionShowed");
            }
        }
        return true;
    }

    /**
     * Stores the flag whatever the current language, so a value saved under English still applies
     * if the language later changes.
     */
    public static void saveHasShowedTipMeAnmition(Account account, boolean hasShowed) {
        if(account!=null){
            account.getPreferencesStoreManager().saveBooleanCacheToCommonDB(hasShowed,"meAnmitionShowed");
        }
    }

    public static boolean hasShowedTipMeTools(Account account) {
        if(account!=null){
            //在英文环境下视为已显示过
            if(!"en".equals(LanguageUtil.getCurrentLanguage())) {
                return account.getPreferencesStoreManager().getBooleanCacheToCommonDB("meTools");
            }
        }
        return true;
    }

    public static void saveHasShowedTipMeTools(Account account, boolean hasShowed) {
        if(account!=null){
            account.getPreferencesStoreManager().saveBooleanCacheToCommonDB(hasShowed,"meTools");
        }
    }

}
