/*
 * Checks EditTextUtil's length rules, in which a wide character can weigh two, and the watcher
 * that autoLimitLength puts on an EditText. That watcher cuts text past the limit and reports the
 * room left until clearLimitLengthListener removes it.
 */
package callara.client.android.uilibrary.utils;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditTextUtilTest {

    @Test
    public void wideCharactersCountTwoOnlyWhenAsked() {
        // Two ASCII characters plus two escaped wide characters counted as 2 each give 2 + 4 = 6;
        // counted as 1 each, the total is 4.
        assertEquals(6, EditTextUtil.calculateLength("ab\u732b\u72d7", true));
        assertEquals(4, EditTextUtil.calculateLength("ab\u732b\u72d7", false));
        // A limit of 5 keeps a, b and the first wide character (1 + 1 + 2 = 4), because adding the
        // second would make 6.
        assertEquals("ab\u732b", EditTextUtil.limitString("ab\u732b\u72d7", 5, true));
    }

    @Test
    public void inputPastTheLimitIsCutAndTheListenerHearsTheRoomLeft() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        final List<Long> remaining = new ArrayList<>();
        EditTextUtil.autoLimitLength(editText, 6, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limitCount, long remainCount) {
                remaining.add(remainCount);
            }
        });
        // The five characters weigh 2 + 2×3 = 8 against a limit of 6, so the last wide character
        // is dropped and exactly 6 remains.
        editText.setText("ab\u732b\u72d7\u9e1f");
        assertEquals("ab\u732b\u72d7", editText.getText().toString());
        // The first report gives the full 6, and the last gives 0 once the cut text fills the
        // limit.
        assertEquals(Long.valueOf(6), remaining.get(0));
        assertEquals(Long.valueOf(0), remaining.get(remaining.size() - 1));

        EditTextUtil.clearLimitLengthListener(editText);
        // With the listener removed, eight narrow characters are no longer cut.
        editText.setText("abcdefgh");
        assertEquals("abcdefgh", editText.getText().toString());
    }
}
