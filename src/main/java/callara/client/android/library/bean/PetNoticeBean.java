/*
 * Holds one reminder setting for a pet: the reminder type, its last and next times, an icon and an
 * on/off flag. The display name comes from an explicit name if one is set. Otherwise a string
 * resource is chosen by type. getNextTime trims the stored time down to a whole day.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import dravidor.client.android.controller.R;

public class PetNoticeBean implements Serializable {
    private static final long serialVersionUID = 31893831745377259L;
    /**
     * Reminder types run from 1 to 11. Each value is also the index into sNoticeDesArray.
     */
    public static final int NOTICE_TYPE_IMMUNE = 1;
    public static final int NOTICE_TYPE_ANTI_WORMS = 2;
    public static final int NOTICE_TYPE_ANTI_WORMS_OUTSIDE = 3;
    public static final int NOTICE_TYPE_BATH = 4;
    public static final int NOTICE_TYPE_PHYSICAL_EXAMINATION = 5;
    public static final int NOTICE_TYPE_ANUS_PUSH = 6;
    public static final int NOTICE_TYPE_TRIM_NAILS = 7;
    public static final int NOTICE_TYPE_SHEARING = 8;
    public static final int NOTICE_TYPE_BRUSHING_TEETH = 9;
    public static final int NOTICE_TYPE_EAR_CLEANING = 10;
    public static final int NOTICE_TYPE_EYE_CLEANING = 11;

    public long petId;
    public int type;
    public long nextTime;
    public long lastTime;
    public String icon;
    public boolean isOpen;
    private String name;

    /**
     * Index 0 is a zero placeholder, so a type value picks its label directly. For example, type 2
     * reads the resource at position 2.
     */
    private static int[] sNoticeDesArray = {0, R.string.vaccinated, R.string.pet_text_1386, R.string.pet_text_2219,
            R.string.pet_text_2225, R.string.pet_text_2226, R.string.pet_text_2227, R.string.pet_text_2228,
            R.string.pet_text_2229, R.string.pet_text_2230, R.string.pet_text_2231, R.string.pet_text_2232};

    /**
     * A non-empty name wins. Otherwise only types 1 to 11 get a resource label, and a zero,
     * negative or larger type yields an empty string.
     */
    public String getName() {
        return !TextUtils.isEmpty(name) ? name :
                type > 0 && type < sNoticeDesArray.length ? PetStringUtil.getString(sNoticeDesArray[type]) : "";
    }

    /**
     * Stores the raw value. The getter below returns a day-trimmed value, so the field and
     * getNextTime can differ.
     */
    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    /**
     * Formats nextTime as a date and parses it back with yyyy-MM-dd. When that succeeds, the time
     * of day is dropped and the result is the start of that day in the default time zone. On
     * ParseException the stored value is returned unchanged.
     */
    public long getNextTime() {
        long time = nextTime;
        try {
            String yMdTime = TimeUtils.timeFormatDate(nextTime);
            time = new SimpleDateFormat("yyyy-MM-dd").parse(yMdTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
