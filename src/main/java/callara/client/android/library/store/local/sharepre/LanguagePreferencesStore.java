/*
 * Saves the chosen language code in the common preference storage and reads it back. When nothing
 * is stored, it falls back to a code taken from the default Locale.
 */
package callara.client.android.library.store.local.sharepre;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.library.account.Account;

import java.util.Locale;

/**
 * The language the user chose ("en", "zh" or "zh-tw"); it holds for the device, visitor or user.
 * Without a choice it follows the system locale.
 */
public class LanguagePreferencesStore {

    private LanguagePreferencesStore() {
    }

    public static void saveLanguageLocale(Account account, String language) {
        account.getPreferencesStoreManager().saveStringCacheToCommonDB(language, Constant.LANGUAGE);
    }

    public static String getLocaleLanguage(Account account, Context context) {
        String language = account.getPreferencesStoreManager().getStringCacheToCommonDB(Constant.LANGUAGE);
        // A null or empty stored value counts as no choice.
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        return getSystemLanguage(Locale.getDefault());
    }

    static String getSystemLanguage(Locale locale) {
        // Example: zh_TW, zh_HK and zh_MO give "zh-tw"; zh_CN, or zh with no country, gives "zh";
        // any other language, such as ja_JP, gives "en".
        if (!"zh".equals(locale.getLanguage())) {
            return "en";
        }
        String country = locale.getCountry();
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return "zh-tw";
        }
        return "zh";
    }
}
