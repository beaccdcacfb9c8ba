/*
 * Pins NoticeUtils' icon lookup. Types 1 and 11 map to their own drawables and 0, 12 and -1 fall
 * back to raise_not_notice_icon. The finished icon is shared by known types, and unknown types get
 * the same fallback.
 */
package callara.client.android.petstar.ui.pet.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import callara.client.android.petstar.R;

public class NoticeUtilsTest {

    @Test
    public void iconIsChosenByTypeAndUnknownTypesGetTheNoNoticeIcon() {
        assertEquals(R.drawable.pet_notice_icon_1, NoticeUtils.getNoticeResourceId(1));
        assertEquals(R.drawable.pet_notice_icon_11, NoticeUtils.getNoticeResourceId(11));
        // Distinct types map to distinct icons.
        assertNotEquals(NoticeUtils.getNoticeResourceId(1), NoticeUtils.getNoticeResourceId(2));
        assertEquals(R.drawable.raise_not_notice_icon, NoticeUtils.getNoticeResourceId(0));
        assertEquals(R.drawable.raise_not_notice_icon, NoticeUtils.getNoticeResourceId(12));
        assertEquals(R.drawable.raise_not_notice_icon, NoticeUtils.getNoticeResourceId(-1));
    }

    @Test
    public void finishedIconIsGreyForKnownTypesOnly() {
        // A known type such as 4 gets the shared finished icon, while 12 gets the fallback.
        assertEquals(R.drawable.pet_notice_icon_finished, NoticeUtils.getNoticeFinishedResourceId(4));
        assertEquals(R.drawable.raise_not_notice_icon, NoticeUtils.getNoticeFinishedResourceId(12));
    }
}
