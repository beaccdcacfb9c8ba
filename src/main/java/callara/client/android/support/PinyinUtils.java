package callara.client.android.support;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Comparator;
import java.util.Locale;

/**
 * Pinyin for sorting and indexing names. Uses the platform's ICU Han-Latin transliterator
 * (Android 7 and later); earlier systems get the text as it is.
 */
public class PinyinUtils {

    private static Object sTransliterator;

    /** Things listed alphabetically by the pinyin of their name. */
    public interface IPinyinSort {
        String getLetter();
    }

    /**
     * Orders by getLetter() ignoring case; "#" (names that do not start with a letter) sorts
     * last.
     */
    public static class PinyinSortIgnoreCase implements Comparator<IPinyinSort> {
        @Override
        public int compare(IPinyinSort a, IPinyinSort b) {
            String la = a.getLetter() == null ? "" : a.getLetter();
            String lb = b.getLetter() == null ? "" : b.getLetter();
            boolean aOther = la.startsWith("#");
            boolean bOther = lb.startsWith("#");
            if (aOther != bOther) {
                return aOther ? 1 : -1;
            }
            return la.compareToIgnoreCase(lb);
        }
    }

    private PinyinUtils() {
    }

    /**
     * Upper-case pinyin without tones, syllables run together ("金毛" -> "JINMAO"), with "#" in
     * front when the result does not start with a letter A-Z. Empty or null gives "#".
     */
    public static String getPinyin(String text) {
        if (text == null || text.trim().length() == 0) {
            return "#";
        }
        String latin = toLatin(text.trim());
        String pinyin = latin.replaceAll("\\s+", "").toUpperCase(Locale.US);
        if (pinyin.length() == 0 || pinyin.charAt(0) < 'A' || pinyin.charAt(0) > 'Z') {
            return "#" + pinyin;
        }
        return pinyin;
    }

    private static synchronized String toLatin(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return text;
        }
        try {
            if (sTransliterator == null) {
                sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return ((Transliterator) sTransliterator).transliterate(text);
        } catch (Throwable t) {
            return text;
        }
    }
}
