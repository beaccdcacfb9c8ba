/*
 * Keeps one shared SkinManager that holds the current theme name in memory and reads an account's
 * saved name from a preferences file named after that account's uuid. init and
 * restoreToDefaultSkin set the in-memory name. isCurrTheme compares a theme with the saved name
 * when it is given an account, and with the in-memory name otherwise. The colour and drawable
 * getters look names up among the package's resources with getIdentifier.
 */
package callara.client.android.petstar.ui.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.utils.LocalPreferencesHelper;

/**
 * The skin of the logged-in account. The chosen theme's name is kept per account; colours and
 * drawables are looked up by name among the app's resources, with the caller's fallback colour
 * when the name is unknown.
 */
public class SkinManager {

    private static final String KEY_THEME_NAME = "themeName";

    /**
     * Empty means the default skin; it is never null, because init turns a missing saved name into
     * an empty one.
     */
    private String mThemeName = "";

    public static SkinManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized, and INSTANCE created, on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final SkinManager INSTANCE = new SkinManager();
    }

    private SkinManager() {
    }

    /** Loads the theme chosen by this account; an empty name is the default skin. */
    public void init(Account account) {
        // Reset first, so a null account leaves the default skin.
        mThemeName = "";
        if (account != null) {
            String name = new LocalPreferencesHelper(BaseApplication.app, prefsName(account)).getString(KEY_THEME_NAME);
            mThemeName = name == null ? "" : name;
        }
    }

    /** Back to the default skin (after logout). */
    public void restoreToDefaultSkin() {
        mThemeName = "";
    }

    /**
     * The theme in use: the one whose name was chosen, or the default theme when none was.
     */
    public boolean isCurrTheme(Account account, ThemeBean theme) {
        if (theme == null) {
            return false;
        }
        String current = mThemeName;
        if (account != null) {
            String saved = new LocalPreferencesHelper(BaseApplication.app, prefsName(account)).getString(KEY_THEME_NAME);
            current = saved == null ? "" : saved;
        }
        // Example: with nothing saved, a theme with isDefault 1 is current and every other theme
        // is not; once a name is saved, even the default theme counts only if its themeName equals
        // that name.
        if (TextUtils.isEmpty(current)) {
            return theme.isDefault == 1;
        }
        return current.equals(theme.themeName);
    }

    /** The colour named so, or the fallback colour resource. */
    public int getColor(String name, int fallbackColorRes) {
        Context context = BaseApplication.app;
        int resId = findRes(name, "color");
        // An empty name, or one with no colour resource, makes findRes return 0, so the fallback
        // resource is used.
        return ContextCompat.getColor(context, resId != 0 ? resId : fallbackColorRes);
    }

    public ColorStateList getColorStateList(String name) {
        int resId = findRes(name, "color");
        // Unlike getColor there is no fallback here: an unknown name gives null.
        return resId != 0 ? ContextCompat.getColorStateList(BaseApplication.app, resId) : null;
    }

    public Drawable getDrawableByName(String name) {
        int resId = findRes(name, "drawable");
        return resId != 0 ? ContextCompat.getDrawable(BaseApplication.app, resId) : null;
    }

    private int findRes(String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        Context context = BaseApplication.app;
        // getIdentifier returns 0 when the app's package has no resource of this name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static String prefsName(Account account) {
        // One preferences file per account: "skin" followed by the uuid.
        return "skin" + account.getUuid();
    }
}
