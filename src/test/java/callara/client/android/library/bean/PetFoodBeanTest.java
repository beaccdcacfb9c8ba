/*
 * Builds three foods (one with a letter, one with none and one with an empty letter), sorts them
 * with PinyinUtils.PinyinSortIgnoreCase, and then checks the order and the letters.
 */
package callara.client.android.library.bean;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.support.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The food list is sorted and indexed by letter; a food the server sent without one gets the
 * pinyin of its name.
 * A plain Application is enough: the beans need no app start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PetFoodBeanTest {

    @Test
    public void missingLetterComesFromNameAndSortsWithTheOthers() {
        PetFoodBean given = food("Zeal", "Z");
        PetFoodBean derived = food("Acana", null);
        PetFoodBean other = food("9 Lives", "");
        List<PetFoodBean> foods = new ArrayList<>();
        foods.add(given);
        foods.add(other);
        // Added out of order (Z first, the derived food last), so the sort has to move the derived
        // food to the front.
        foods.add(derived);

        Collections.sort(foods, new PinyinUtils.PinyinSortIgnoreCase());

        // Checked after the sort: by then the missing letter has been filled in from the name,
        // upper-cased as ACANA.
        assertEquals("ACANA", derived.getLetter());
        assertEquals("Z", given.getLetter());
        assertEquals(derived, foods.get(0));
        assertEquals(given, foods.get(1));
        // The food with an empty letter ends up after both lettered foods.
        assertEquals(other, foods.get(2));
    }

    private static PetFoodBean food(String name, String letter) {
        PetFoodBean bean = new PetFoodBean();
        bean.name = name;
        bean.letter = letter;
        return bean;
    }
}
