/*
 * Checks the time and string rules of TimeUtils, DateUtils, StringUtils and ValidationUtils under
 * a fixed default time zone. The zone is set before every test and restored after it, because
 * TimeZone.setDefault changes the whole JVM. The date tests build instants with Calendar, which
 * uses the default zone, so the results do not depend on the machine running them.
 */
package callara.client.android.utils;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

import callara.client.android.utils.java.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeAndStringRulesTest {

    private TimeZone mDefaultZone;

    @Before
    public void setUp() {
        mDefaultZone = TimeZone.getDefault();
        // A nonzero offset makes any use of the local zone visible, which gmtTimeIgnoresDeviceZone
        // relies on.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultZone);
    }

    /** Months are 1-12 both ways: a date built from (2019, 3, 31) reads back as March 31. */
    @Test
    public void monthsAreOneBased() {
        // With zero-based months, 3 would mean April, and 31 April would roll over to 1 May, so
        // the day check catches it.
        long millis = TimeUtils.getMillsFromDate(2019, 3, 31);
        assertEquals(2019, TimeUtils.getYear(millis));
        assertEquals(3, TimeUtils.getMonth(millis));
        assertEquals(31, TimeUtils.getDay(millis));
        // The built instant is midnight local time.
        assertEquals(0, TimeUtils.getHour(millis));
    }

    /** Days between counts calendar days: 23:00 to 01:00 next day is one day, not zero. */
    @Test
    public void intervalDayCountsCalendarDays() {
        Calendar late = Calendar.getInstance();
        late.set(2020, Calendar.FEBRUARY, 28, 23, 0, 0);
        Calendar early = Calendar.getInstance();
        early.set(2020, Calendar.MARCH, 1, 1, 0, 0);
        // 2020 is a leap year, so 28 February 23:00 to 1 March 01:00 passes 29 February: two
        // calendar days, although the instants are only 26 hours apart.
        assertEquals(2, TimeUtils.getIntervalDay(late.getTimeInMillis(), early.getTimeInMillis()));
        // One hour later on the same day is zero days.
        assertEquals(0, TimeUtils.getIntervalDay(early.getTimeInMillis(), early.getTimeInMillis() + 3600000L));
    }

    /** ffmpeg offsets are durations: the device's zone (UTC+8 here) must add no hours. */
    @Test
    public void gmtTimeIgnoresDeviceZone() {
        // 65250 ms is 1 min 5 s 250 ms; formatting it in the UTC+8 default zone would give
        // 08:01:05.250 instead.
        assertEquals("00:01:05.250", TimeUtils.formatGMTTime(65250));
    }

    @Test
    public void yesterdayIsTheCalendarDayBefore() {
        Calendar yesterdayNoon = Calendar.getInstance();
        // Yesterday at noon stays inside yesterday's calendar day whatever the current hour is.
        yesterdayNoon.add(Calendar.DAY_OF_MONTH, -1);
        yesterdayNoon.set(Calendar.HOUR_OF_DAY, 12);
        assertTrue(DateUtils.isYesToday(yesterdayNoon.getTimeInMillis()));
        assertFalse(DateUtils.isYesToday(System.currentTimeMillis()));
        assertFalse(DateUtils.isSameDay(yesterdayNoon.getTimeInMillis(), System.currentTimeMillis()));
    }

    /** Published text loses leading/trailing blanks and stacked empty lines, keeping single breaks. */
    @Test
    public void filterSpaceFoldsBlankLines() {
        // The inner " b" keeps its leading space because only the ends of the whole text are
        // trimmed. The blank line "\n \n" and the doubled "\r\n" each fold into one "\n", and
        // "\r\n" comes out as "\n".
        assertEquals("a\n b\nc", StringUtils.filterSpace("  a\n\n \n b\r\n\r\nc \n"));
        // The \r\n pair becomes a single space, not two.
        assertEquals("x y", StringUtils.filterNewline("x\r\ny"));
    }

    /** Every match is coloured, whatever its case; no match gives null. */
    @Test
    public void matchSpannableMarksEveryMatchIgnoringCase() {
        SpannableString s = StringUtils.getMatchSpannableString("Cat and cat", "CAT");
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        // The second span starts at 8, on the lower-case cat, which shows that matching ignores
        // case.
        assertEquals(8, s.getSpanStart(spans[1]));
        assertNull(StringUtils.getMatchSpannableString("dog", "cat"));
    }

    /** Verification codes and sizes are plain digit strings: signs and decimals are not numbers. */
    @Test
    public void numberRuleAcceptsDigitsOnly() {
        assertTrue(ValidationUtils.isNumber("0123"));
        assertFalse(ValidationUtils.isNumber("-1"));
        assertFalse(ValidationUtils.isNumber("1.5"));
        assertFalse(ValidationUtils.isNumber(""));
        // Content made only of whitespace, including the escaped character, counts as empty.
        assertTrue(ValidationUtils.isEmptyContent(" \n\u3000"));
        assertTrue(ValidationUtils.isChinaMobileNumberValidation("13800138000"));
        // These two numbers differ only in their second digit, 3 against 2.
        assertFalse(ValidationUtils.isChinaMobileNumberValidation("12800138000"));
    }
}
