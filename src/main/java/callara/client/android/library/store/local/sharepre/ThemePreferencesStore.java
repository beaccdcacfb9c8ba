/*
 * Stores an account's skin plugin settings in that account's "skin_plugin_pref" cache group: path,
 * package name, suffix, theme name and theme version, each under a KEY_PLUGIN_* key. The getters
 * pass "" or 0 as the default to the store manager, and clearSkinPref drops the whole group in a
 * single call.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;

public class ThemePreferencesStore {
    public static final String KEY_PLUGIN_PATH = "key_plugin_path";
    public static final String KEY_PLUGIN_PKG = "key_plugin_pkg";
    public static final String KEY_PLUGIN_SUFFIX = "key_plugin_suffix";
    public static final String KEY_PLUGIN_THEME_NAME = "key_plugin_theme_name";
    public static final String KEY_PLUGIN_THEME_VERSION = "key_plugin_theme_version";

    /**
     * Private so that the class is used only through its static methods.
     */
    private ThemePreferencesStore() {
    }

    public static String getPluginPath(Account account) {
        // Passes an empty string as the default, so callers should test for "" rather than null.
        return account.getPreferencesStoreManager().getStringCacheByAccount("skin_plugin_pref", KEY_PLUGIN_PATH, "");
    }

    public static String getSuffix(Account account) {
        return account.getPreferencesStoreManager().getStringCacheByAccount("skin_plugin_pref", KEY_PLUGIN_SUFFIX, "");
    }

    /**
     * Clears the whole skin_plugin_pref group in one call rather than key by key.
     */
    public static void clearSkinPref(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccount("skin_plugin_pref");
    }

    public static void putPluginPath(Account account, String path) {
        // Setters take value, group, key, the reverse of the getters' group, key, default order.
        account.getPreferencesStoreManager().saveStringCacheByAccount(path, "skin_plugin_pref", KEY_PLUGIN_PATH);
    }

    public static void putPluginPkg(Account account, String pkgName) {
        account.getPreferencesStoreManager().saveStringCacheByAccount(pkgName, "skin_plugin_pref", KEY_PLUGIN_PKG);
    }

    public static String getPluginPkgName(Account account) {
        return account.getPreferencesStoreManager().getStringCacheByAccount("skin_plugin_pref", KEY_PLUGIN_PKG, "");
    }

    public static int getPluginThemeVersion(Account account) {
        // Passes 0 as the default when no version has been saved.
        return account.getPreferencesStoreManager().getIntCacheByAccount("skin_plugin_pref", KEY_PLUGIN_THEME_VERSION, 0);
    }

    public static void putPluginThemeVersion(Account account, int themeVersion) {
        account.getPreferencesStoreManager().saveIntCacheByAccount(themeVersion, "skin_plugin_pref", KEY_PLUGIN_THEME_VERSION);
    }

    public static String getPluginThemeName(Account account) {
        return account.getPreferencesStoreManager().getStringCacheByAccount("skin_plugin_pref", KEY_PLUGIN_THEME_NAME, "");
    }

    public static void putPluginThemeName(Account account, String themeName) {
        account.getPreferencesStoreManager().saveStringCacheByAccount(themeName, "skin_plugin_pref", KEY_PLUGIN_THEME_NAME);
    }

    public static void putPluginSuffix(Account account, String suffix) {
        account.getPreferencesStoreManager().saveStringCacheByAccount(suffix, "skin_plugin_pref", KEY_PLUGIN_SUFFIX);
    }
}
