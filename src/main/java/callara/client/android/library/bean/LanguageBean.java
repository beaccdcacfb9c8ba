/*
 * Base class for beans that have names in three languages. Subclasses supply the Chinese, US and
 * TW names, and this class picks one for the current language and compares names loosely. A String
 * matches when either string contains the other, which suits search filtering more than identity
 * checks.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.utils.LanguageUtil;

import java.util.Locale;

public abstract class LanguageBean {
	
	private String getPinyin() {
		// This only lowercases the Chinese name with the default locale and does no pinyin
		// conversion itself.
		return !TextUtils.isEmpty(getNameByZH()) ? getNameByZH().toLowerCase(Locale.getDefault()) : "";
	}
	
	/**
	 * Example: "Hai" and "Haidian" match because one contains the other. A null on either side
	 * never matches.
	 */
	private boolean equal(String value1, String value2) {
		if (value1 != null && value2 != null && 
				(value1.equals(value2) || value1.contains(value2) || value2.contains(value1))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * This overloads Object.equals instead of overriding it, so collections that call
	 * equals(Object) never reach it. If any of the three names is null, the result is false even
	 * when another name would match.
	 */
	public boolean equals(String obj) {
		if (getNameByZH() == null || getNameByUS() == null || getNameByTW() == null) {
			return false;
		}

        if (obj == null) {
            return false;
        }

		boolean equal = equal(getNameByZH(), obj) || equal(getNameByUS(), obj)
                || equal(getNameByTW(), obj) || equal(obj, getPinyin());
		return equal;
	}
	
	/**
	 * Two beans match when any one of the three name pairs is exactly equal. obj must not be null,
	 * because its getters are called without a check.
	 */
	public boolean equals(LanguageBean obj) {
		if (getNameByZH() == null || getNameByUS() == null || getNameByTW() == null
				|| obj.getNameByZH() == null || obj.getNameByUS() == null || obj.getNameByTW() == null) {
			return false;
		}

		if (getNameByZH().equals(obj.getNameByZH()) 
				|| getNameByUS().equals(obj.getNameByUS())
				|| getNameByTW().equals(obj.getNameByTW())) {
			return true;
		}
		
		return false;
	}
	
	protected abstract String getNameByZH();
	
	protected abstract String getNameByUS();
	
	protected abstract String getNameByTW();
	
	public String getNameByLanguage() {
		String lan = LanguageUtil.getCurrentLanguage();
		// Any language other than "en" or "zh-tw" falls back to the Chinese name.
		if ("en".equals(lan)) {
			return getNameByUS();
		} else if ("zh-tw".equals(lan)) {
			return getNameByTW();
		}
		
		return getNameByZH();
	}
}
