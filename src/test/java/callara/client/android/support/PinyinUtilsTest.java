/*
 * Checks PinyinUtils.getPinyin and the PinyinSortIgnoreCase comparator under Robolectric. Each
 * list item converts its name whenever getLetter is called, so the sort compares the uppercase
 * pinyin strings.
 */
package callara.client.android.support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinyinUtilsTest {

    /**
     * getLetter converts the name on every call; nothing is cached.
     */
    private static PinyinUtils.IPinyinSort item(final String name) {
        return new PinyinUtils.IPinyinSort() {
            @Override
            public String getLetter() {
                return PinyinUtils.getPinyin(name);
            }
        };
    }

    /** Breed lists index by pinyin: Chinese and Latin names sort together, others go last. */
    @Test
    public void pinyinSortsChineseWithLatinAndOthersLast() {
        assertEquals("JINMAO", PinyinUtils.getPinyin("金毛"));
        List<PinyinUtils.IPinyinSort> items = new ArrayList<>();
        items.add(item("9号"));
        items.add(item("柴犬"));
        items.add(item("beagle"));
        items.add(item("阿拉斯加"));
        // Expected order is ALASIJIA, BEAGLE, CHAIQUAN, then the letter starting with '#'. The
        // comparator puts '#' after all letters, although '#' comes before 'A' in plain character
        // order.
        Collections.sort(items, new PinyinUtils.PinyinSortIgnoreCase());
        assertEquals("ALASIJIA", items.get(0).getLetter());
        assertEquals("BEAGLE", items.get(1).getLetter());
        assertEquals("CHAIQUAN", items.get(2).getLetter());
        assertEquals('#', items.get(3).getLetter().charAt(0));
    }
}
