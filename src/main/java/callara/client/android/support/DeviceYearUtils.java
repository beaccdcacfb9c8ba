package callara.client.android.support;

import android.content.Context;

import callara.client.android.yearclass.YearClass;

/**
 * Sorts devices into three levels by their year class, for how much image work to spend:
 * 1 low (before 2013), 2 middle (2013-2014), 3 high (2015 on).
 */
public class DeviceYearUtils {

    private DeviceYearUtils() {
    }

    public static int getDeviceLevel(Context context) {
        int year = YearClass.get(context);
        if (year < 2013) {
            return 1;
        } else if (year < 2015) {
            return 2;
        }
        return 3;
    }
}
