/*
 * Resolves the language stored for the logged-in account and turns it into numeric codes, an
 * Android locale, localized group names and shortened count strings. Comparisons are against "en",
 * "zh" and "zh-tw", and each method's final branch handles any other value, including null.
 * isCNWithCountry and isCNWithSim check the device locale and the SIM country instead.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.store.local.sharepre.LanguagePreferencesStore;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import dravidor.client.android.controller.R;

public class LanguageUtil {

    public static boolean isCurrentUseEnglish() {
        return "en".equals(getCurrentLanguage());
    }


    /**
     * Combines the logged-in account from AccountManager with the application context to look up
     * the stored language string.
     */
    public static String getCurrentLanguage() {
        Account account = AccountManager.getInstance().getLoginAccount();
        return LanguagePreferencesStore.getLocaleLanguage(account, BaseApplication.app);
    }

    /**
     * Maps en to 1, zh to 2 and zh-tw to 3; any other value, including null, also gives 2.
     */
    public static int getLanguageCode(String language) {
        int code;
        if ("en".equals(language)) {
            code = 1;
        } else if("zh".equals(language)){
            code = 2;
        } else if("zh-tw".equals(language)){
            code = 3;
        } else {
            code = 2;
        }
        return code;
    }

    /**
     * Uses the same mapping as getLanguageCode(String), applied to getCurrentLanguage().
     */
    public static int getLanguageCode() {
        int code;
        String language = getCurrentLanguage();
        if ("en".equals(language)) {
            code = 1;
        } else if("zh".equals(language)){
            code = 2;
        } else if("zh-tw".equals(language)){
            code = 3;
        } else {
            code = 2;
        }
        return code;
    }

    public static void saveCurrentLanguage(Account account, String language) {
        LanguagePreferencesStore.saveLanguageLocale(account, language);
    }

    /**
     * Changes the Configuration object held by the context's Resources, then applies it with
     * updateConfiguration. Plain zh and unknown values both select simplified Chinese.
     */
    public static void swapLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if ("en".equals(language)) {
            config.locale = Locale.ENGLISH;
        } else if("zh-tw".equals(language)){
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else{
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * Picks groupNameUS for en, groupNameTW for zh-tw and groupName otherwise; occupation must not
     * be null.
     */
    public static String getGroupNameByLanguage(Account account, OccupationInfoBean occupation){
        String language = LanguageUtil.getCurrentLanguage();
        String groupName = null;
        if("en".equals(language)){
            groupName = occupation.groupNameUS;
        } else if("zh-tw".equals(language)){
            groupName = occupation.groupNameTW;
        } else{
            groupName = occupation.groupName;
        }
        return groupName;
    }

    /**
     * English shortens counts above 999 to thousands; other languages shorten counts above 9999 to
     * ten-thousands with the wan string resource. The #.# pattern keeps at most one decimal and
     * drops a trailing zero, so in English 1234 gives 1.2k and 1000 gives 1k, while 12345 in
     * Chinese gives 1.2 plus the wan suffix.
     */
    public static String getUnitString(int num) {
        DecimalFormat df = new DecimalFormat("#.#");
        String result;
        if (isCurrentUseEnglish() && num > 999){
            result = df.format(num / 1000d) + "k";
        } else if (!isCurrentUseEnglish() && num > 9999) {
            result = df.format(num / 10000d) + PetStringUtil.getString(R.string.wan);
        }else{
            result = String.valueOf(num);
        }
        return result;
    }

    /**
     * Always shows exactly one decimal and rounds down, and grouping size 0 means no separators
     * appear. In English, 1999 gives 1.9k and 1000 gives 1.0k.
     */
    public static String getUnitString2(int num) {
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        String result;
        if (isCurrentUseEnglish() && num > 999){
            result = df.format(num / 1000d) + "k";
        } else if (!isCurrentUseEnglish() && num > 9999) {
            result = df.format(num / 10000d) + "万";
        }else{
            result = String.valueOf(num);
        }
        return result;
    }

    /**
     * Counts of one million or more become a fixed per-language label instead of being shortened.
     */
    public static String getNewsUnitString(int num) {
        if (num < 1000000){
            return getUnitString(num);
        }

        String result;
        AccountManager.getInstance().getLoginAccount();
        String language = LanguageUtil.getCurrentLanguage();
        if ("en".equals(language)) {
            result = "1m+";
        } else if("zh-tw".equals(language)){
            result = "100萬+";
        } else {
            result = "100万+";
        }
        return result;
    }

    public static boolean isCNWithCountry() {
        return Locale.getDefault().getCountry().equals("CN");
    }

    /**
     * Returns true only when the SIM is ready and its country ISO code, upper-cased with
     * Locale.US, contains CN; any other SIM state gives false.
     */
    public static boolean isCNWithSim(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            final String simCountry = telephonyManager.getSimCountryIso();
            if (!TextUtils.isEmpty(simCountry) && simCountry.toUpperCase(Locale.US).contains("CN")) {
                return true;
            }
        }
        return false;
    }

}
