/*
 * Maps a notice type number to a drawable resource. getNoticeResourceId gives the type's own icon,
 * and getNoticeFinishedResourceId gives one shared finished icon. Both fall back to the same icon
 * for an unknown type. A type counts as known when it indexes a non-zero slot of NOTICE_ICONS.
 */
package callara.client.android.petstar.ui.pet.notice;

import callara.client.android.petstar.R;

/**
 * Icons of the pet notice types 1 to 11 (vaccination, internal and external deworming, bath,
 * health check, anal glands, nail trim, grooming, teeth brushing, ear cleaning, eye cleaning).
 */
public class NoticeUtils {

    // Indexed by notice type; slot 0 is unused.
    private static final int[] NOTICE_ICONS = {
            0,
            R.drawable.pet_notice_icon_1,
            R.drawable.pet_notice_icon_2,
            R.drawable.pet_notice_icon_3,
            R.drawable.pet_notice_icon_4,
            R.drawable.pet_notice_icon_5,
            R.drawable.pet_notice_icon_6,
            R.drawable.pet_notice_icon_7,
            R.drawable.pet_notice_icon_8,
            R.drawable.pet_notice_icon_9,
            R.drawable.pet_notice_icon_10,
            R.drawable.pet_notice_icon_11
    };

    /**
     * Private constructor: the class holds only static helpers.
     */
    private NoticeUtils() {
    }

    /**
     * Bounds come from the array length: with 12 slots, types 1 to 11 pass, while 0, negatives and
     * 12 or more fail. Slot 0 is therefore never returned.
     */
    private static boolean isKnownType(int type) {
        return type > 0 && type < NOTICE_ICONS.length;
    }

    /**
     * The icon of a pending notice; a type outside 1..11 gets the "no notice" icon.
     */
    public static int getNoticeResourceId(int type) {
        return isKnownType(type) ? NOTICE_ICONS[type] : R.drawable.raise_not_notice_icon;
    }

    /**
     * The icon of a notice already done: the grey one for every known type.
     */
    public static int getNoticeFinishedResourceId(int type) {
        return isKnownType(type) ? R.drawable.pet_notice_icon_finished : R.drawable.raise_not_notice_icon;
    }
}
