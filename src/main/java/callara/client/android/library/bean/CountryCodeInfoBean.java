/*
 * Turns one dialing-code entry into text for a country picker. getCountryCode strips the plus for
 * requests, and the two ByLanguage getters pick the field set that matches LanguageUtil's current
 * language. The three comparators sort a list by the letter and then the name of one language. A
 * null or empty letter or name falls back to another field or to an empty string, so neither
 * display nor sorting ever meets null.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.utils.LanguageUtil;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

/**
 * One dialing code (countryCode.json): the code as shown ("+86"), the country name and its index
 * letter in simplified Chinese, traditional Chinese and English.
 */
public class CountryCodeInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String countryCode;
    public String countryName;
    public String countryNameTW;
    public String countryNameUS;
    public String letter;
    public String letterTW;
    public String letterUS;

    /**
     * The dialing code without its leading "+", as the server expects it.
     */
    public String getCountryCode() {
        // Removes every "+", not only the first one; a null code gives "" so callers can
        // concatenate without checking. Example: "+86" becomes "86".
        return countryCode == null ? "" : countryCode.replace("+", "");
    }

    /**
     * Name in the current language; a missing translation falls back to the Chinese name.
     * The account is the logged-in one, whose saved language LanguageUtil reads.
     */
    public String getNameByLanguage(Account account) {
        String lan = LanguageUtil.getCurrentLanguage();
        String name = null;
        // Only "en" and "zh-tw" pick a translation; any other language, including simplified
        // Chinese, leaves name null so it falls to countryName below.
        if ("en".equals(lan)) {
            name = countryNameUS;
        } else if ("zh-tw".equals(lan)) {
            name = countryNameTW;
        }
        // isEmpty covers both null and "", so an empty translation is also replaced by the Chinese
        // name.
        if (TextUtils.isEmpty(name)) {
            name = countryName;
        }
        return name == null ? "" : name;
    }

    /**
     * Index letter in the current language; never empty, since the list reads its first char.
     */
    public String getLetterByLanguage(Account account) {
        String lan = LanguageUtil.getCurrentLanguage();
        String value;
        if ("en".equals(lan)) {
            value = letterUS;
        } else if ("zh-tw".equals(lan)) {
            value = letterTW;
        } else {
            value = letter;
        }
        if (TextUtils.isEmpty(value)) {
            value = letter;
        }
        // The last fallback takes the first character of the shown name, upper-cased with
        // Locale.US so the result does not depend on the device locale; an entry with no name gets
        // "#". Example: no letters and the name "france" give "F".
        if (TextUtils.isEmpty(value)) {
            String name = getNameByLanguage(account);
            value = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase(Locale.US);
        }
        return value;
    }

    /**
     * Compares letters first and uses the name only to break ties; nulls compare as "" and so sort
     * before any non-empty value. compareTo orders by UTF-16 code units, not by locale collation.
     */
    private static int compare(String letter1, String name1, String letter2, String name2) {
        int result = nonNull(letter1).compareTo(nonNull(letter2));
        return result != 0 ? result : nonNull(name1).compareTo(nonNull(name2));
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Orders by the simplified Chinese letter, then name.
     */
    public static class ComparatorCN implements Comparator<CountryCodeInfoBean> {
        /**
         * The comparators read the raw fields without the getters' fallbacks, so an entry missing
         * the letter for that language sorts ahead of all others, even though it is shown under a
         * fallback letter.
         */
        @Override
        public int compare(CountryCodeInfoBean o1, CountryCodeInfoBean o2) {
            return CountryCodeInfoBean.compare(o1.letter, o1.countryName, o2.letter, o2.countryName);
        }
    }

    /**
     * Orders by the traditional Chinese letter, then name.
     */
    public static class ComparatorTW implements Comparator<CountryCodeInfoBean> {
        @Override
        public int compare(CountryCodeInfoBean o1, CountryCodeInfoBean o2) {
            return CountryCodeInfoBean.compare(o1.letterTW, o1.countryNameTW, o2.letterTW, o2.countryNameTW);
        }
    }

    /**
     * Orders by the English letter, then name.
     */
    public static class ComparatorUS implements Comparator<CountryCodeInfoBean> {
        @Override
        public int compare(CountryCodeInfoBean o1, CountryCodeInfoBean o2) {
            return CountryCodeInfoBean.compare(o1.letterUS, o1.countryNameUS, o2.letterUS, o2.countryNameUS);
        }
    }
}
