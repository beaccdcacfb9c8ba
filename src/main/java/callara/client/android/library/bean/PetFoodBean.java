/*
 * Serializable data that supplies its sort letter to PinyinUtils sorting through getLetter, the
 * only method with logic.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.support.PinyinUtils;

import java.io.Serializable;

/**
 * A pet food product, sorted and indexed by the pinyin of its name.
 */
public class PetFoodBean implements Serializable, PinyinUtils.IPinyinSort {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String icon;
    public String brand;
    public String origin;
    public String content;
    public String letter;

    @Override
    public String getLetter() {
        // Computed from the name once when the server sent no letter.
        if (TextUtils.isEmpty(letter)) {
            // The result is written back into letter; unless it is empty, later calls return it
            // without converting the name again.
            letter = PinyinUtils.getPinyin(name);
        }
        return letter;
    }
}
