/*
 * Converts epoch times and durations into display strings and derived numbers for the UI. These
 * include absolute dates via SimpleDateFormat patterns, relative "ago" labels, chat timestamps,
 * pet and user ages, a zodiac index and time-of-day checks. Every method is static and the only
 * shared state is the private constants, which are second counts used by the relative-time and
 * duration code. Date methods build a fresh Calendar in the device's default zone, while the
 * duration formatters pin GMT. Localised text comes from PetStringUtil string resources and
 * LanguageUtil's English check; the chat format hard-codes Chinese labels instead.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import dravidor.client.android.controller.R;

/**
 * @description :时间工具类
 */
public class PetTimeUtils {
    /**
     * Interval lengths are in seconds, not milliseconds, so callers divide millisecond spans by
     * 1000 before comparing. YEAR is a fixed 365 days and MONTH a fixed 30 days, so band
     * boundaries ignore leap years and real month lengths.
     */
    private static final long YEAR = 365l * 24 * 60 * 60 * 1;// 年

    private static final long MONTH = 30l * 24 * 60 * 60;// 月

    private static final long WEEK = 24 * 60 * 60 * 7;

    private static final long DAY = 24 * 60 * 60;// 天

    private static final long HOUR = 60 * 60;// 小时

    private static final long MINUTE = 60;// 分钟

    /**
     * Formats a millisecond epoch time in the default zone with a pattern held in a string
     * resource. Any exception, such as from a malformed pattern, is swallowed and an empty string
     * is returned.
     */
    public static String timeFormat5(long longtime) {
        String timeformat = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(longtime);
            timeformat = new SimpleDateFormat(PetStringUtil.getString(R.string.date_format_5)).format(c
                                                                                                             .getTime());
        } catch (Exception e1) {
        }
        return timeformat;
    }

    /**
     * Same as above but with a caller-supplied SimpleDateFormat pattern; a null or malformed
     * pattern yields an empty string rather than an exception.
     */
    public static String timeFormat(String format, long longtime) {
        String timeformat = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(longtime);
            timeformat = new SimpleDateFormat(format).format(c.getTime());
        } catch (Exception e1) {
        }
        return timeformat;
    }

    /**
     * Like timeFormat5, with a different resource pattern and the same empty-string fallback.
     */
    public static String timeFormat6(long longtime) {
        String timeformat = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(longtime);
            timeformat = new SimpleDateFormat(PetStringUtil.getString(R.string.date_format_6)).format(c
                                                                                                              .getTime());
        } catch (Exception e1) {
        }
        return timeformat;
    }

    /**
     * Month and day only, zero-padded, e.g. "03-07"; the year is dropped.
     */
    public static String timeFormat7(long longtime) {
        String timeformat = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(longtime);
            timeformat = new SimpleDateFormat("MM-dd").format(c.getTime());
        } catch (Exception e1) {
        }
        return timeformat;
    }

    public static String timeFormat8(long totalTime) {
        String timeformat = "00:00:00";
        // Input is milliseconds and integer division drops the sub-second part, so anything under
        // 1000 ms, or negative, keeps the "00:00:00" default.
        totalTime /= 1000;
        if (totalTime > 0) {
            // Hours are not wrapped at 24: 90061000 ms becomes 90061 s, which is 25 h, 1 min and 1
            // s, giving "25:01:01".
            long hour = totalTime / HOUR;
            long minute = (totalTime % HOUR) / MINUTE;
            long second = (totalTime % HOUR) % MINUTE;
            StringBuilder sb = new StringBuilder();
            sb.append(hour < 10 ? "0" + hour : String.valueOf(hour)).append(":")
              .append(minute < 10 ? "0" + minute : String.valueOf(minute))
              .append(":")
              .append(second < 10 ? "0" + second : String.valueOf(second));
            timeformat = sb.toString();
        }

        return timeformat;
    }

    /**
     * Month, day and 24-hour time in the default zone, with the same empty-string fallback on
     * failure.
     */
    public static String timeFormat9(long longtime) {
        String timeformat = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(longtime);
            timeformat = new SimpleDateFormat("MM-dd HH:mm").format(c.getTime());
        } catch (Exception e1) {
        }
        return timeformat;
    }

    /**
     * 时间戳转相对时间描述，英文时追加 " ago"
     */
    public static String timeFormat(long timestamp) {
        // The right-now label is compared by its resource text and gets no English suffix, so it
        // never reads "... ago".
        String timeFormat = timeFormatForDynamic(timestamp);
        if (LanguageUtil.isCurrentUseEnglish() && !PetStringUtil.getString(R.string.right_now)
                                                                .equals(timeFormat)) {
            timeFormat = timeFormat + " ago";
        }
        return timeFormat;
    }


    /**
     * 时间戳转获得年份
     */
    public static int getYear(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 时间戳转相对时间描述
     */
    public static String timeFormatForDynamic(long timestamp) {
        // A future timestamp gives a negative interval, which falls into the first branch and
        // reads as right now.
        long now = System.currentTimeMillis();
        long intervalTime = (now - timestamp) / 1000;

        String timeStr;

        if (intervalTime < MINUTE) {
            timeStr = PetStringUtil.getString(R.string.right_now);
        } else if (intervalTime < HOUR) {// 1小时-60m
            // Each band divides by its own unit and truncates, and the number is concatenated
            // directly before the resource text; 150 s gives 2 followed by the m_ago string.
            timeStr = intervalTime / MINUTE + PetStringUtil.getString(R.string.m_ago);
        } else if (intervalTime < DAY) {// 1天-24小时
            timeStr = intervalTime / HOUR + PetStringUtil.getString(R.string.h_ago);
        } else if (intervalTime < WEEK) {// 1周-
            timeStr = intervalTime / DAY + PetStringUtil.getString(R.string.d_ago);
        } else if (intervalTime < MONTH) {// 一个月内
            // From 28 days the week count reaches 4, so the month label replaces a fourth week.
            // For example, 10 days is 864000 s, and 864000 / 604800 gives 1 week.
            if ((intervalTime / WEEK) >= 4) {
                timeStr = PetStringUtil.getString(R.string.a_month_ago);//满4周显示一个月前
            } else {//小于4周显示周数
                timeStr = intervalTime / WEEK + PetStringUtil.getString(R.string.week_ago);
            }
        } else if (intervalTime < YEAR) {
            // 100 days is 8640000 s, and dividing by 2592000 gives 3 months. From 365 days on,
            // whole years are counted.
            timeStr = intervalTime / MONTH + PetStringUtil.getString(R.string.month_agp);
        } else {
            timeStr = intervalTime / YEAR + PetStringUtil.getString(R.string.year_ago);
        }

        return timeStr;
    }


    /**
     * Reads the system 12/24-hour setting; a null or empty value is treated as 12-hour.
     */
    public static boolean isTime24(Context context) {
        String strTimeFormat = Settings.System.getString(context.getContentResolver(),
                                                         Settings.System.TIME_12_24);
        if (TextUtils.isEmpty(strTimeFormat)) {
            return false;
        } else {
            return strTimeFormat.equals("24");
        }


    }

    /**
     * Builds chat timestamps relative to today. Today's messages show only the time, and the
     * previous day gets a yesterday prefix. Messages from earlier in the current year show month
     * and day, and older ones also show the year. Minutes are always zero-padded.
     */
    public static String timeFormatToChat(Context context, long longtime) {
        String timeformat = "";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(longtime);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        int min = c.get(Calendar.MINUTE);
        String hourStr = hour < 10 ? "0" + hour : hour + "";
        String minStr = min < 10 ? "0" + min : min + "";
        // In 24-hour mode the hour keeps its zero padding. Otherwise a Chinese morning or
        // afternoon prefix is added and afternoon hours are reduced by 12, e.g. 15 gives "下午03"
        // and 9 gives "上午09".
        if (isTime24(context)) {
            hourStr = hour < 10 ? "0" + hour : hour + "";
        } else {
            if (hour < 10) {
                hourStr = "上午0" + hour;
            } else if (hour <= 12) {
                hourStr = "上午" + hour;
            } else if (hour < 22) {
                hourStr = "下午0" + (hour - 12);
            } else {
                hourStr = "下午" + (hour - 12);
            }
        }
        // Each comparison calls Calendar.getInstance() again and rereads the clock. The year is
        // checked first, so the month and day tests only run within the current year.
        if (Calendar.getInstance().get(Calendar.YEAR) == year) {
            if (Calendar.getInstance().get(Calendar.MONTH) == month) {
                if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == day) {
                    timeformat = hourStr + ":" + minStr;
                } else if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == day + 1) {
                    timeformat = "昨天 " + hourStr + ":" + minStr;
                } else {
                    timeformat = (month + 1) + "月" + day + "日 " + hourStr + ":" + minStr;
                }
            } else {
                timeformat = (month + 1) + "月" + day + "日 " + hourStr + ":" + minStr;
            }
        } else {
            timeformat = year + "年" + (month + 1) + "月" + day + "日 " + hourStr + ":" + minStr;
        }
        return timeformat;
    }

    /**
     * date转成岁数
     */
    public static String getPetAge(long date) {
        // A zero timestamp short-circuits to the one-month string, which is the same value
        // returned for future birth times and same-month births.
        if (date == 0) {
            return String.format(PetStringUtil.getString(R.string.pet_text_1127), 1);
        }
        // Today's fields are read before the same Calendar is moved to the birth time, so the
        // order of these reads matters.
        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);

        int monthNow = cal.get(Calendar.MONTH);

        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTimeInMillis(date);

        int yearBirth = cal.get(Calendar.YEAR);

        int monthBirth = cal.get(Calendar.MONTH);

        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;
        int month = monthNow - monthBirth;
        int day = dayOfMonthNow - dayOfMonthBirth;

        // Counts completed years, taking one off when the birth month is later in the year, or is
        // this month but the day has not arrived. Three calendar years apart with monthNow 2 and
        // monthBirth 7 gives age 2.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (day < 0) {
                    age--;
                }
            } else {
                age--;
            }
        }

        // A negative age means the birth time lies in the future.
        if (age < 0) {
            return String.format(PetStringUtil.getString(R.string.pet_text_1127), 1);
        }

        // Under a year, whole months are counted. Take a birth in month index 10 on day 15,
        // checked in month index 1 on day 5 of the next year. The gap is 1 − 10 = −9, minus 1 for
        // the unreached day gives −10, and adding 12 gives 2 months. A zero count becomes 1.
        if (age == 0) {
            if (day < 0) {
                month--;
            }

            if (month < 0) {
                month = month + 12;
            }

            return String.format(PetStringUtil.getString(R.string.pet_text_1127), month <= 0 ? 1
                                                                                             : month);
        }
        // One or more completed years use a different resource string, formatted with the year
        // count.
        return String.format(PetStringUtil.getString(R.string.pet_text_812), age);
    }


    /**
     * Takes an age already in months. Values 1 to 11 are shown as months and values above 12 as
     * whole years, e.g. 30 gives 2. Anything else, including 12, 0 and negatives, shows as one
     * year.
     */
    public static String getPetAge(int petAge) {
        String date;
        if (petAge >= 1 && petAge < 12) {
            date = String.format(PetStringUtil.getString(R.string.pet_text_1127), petAge);
        } else if (petAge > 12) {
            int years = petAge / 12;
            date = String.format(PetStringUtil.getString(R.string.pet_text_1189), years);
        } else {
            date = String.format(PetStringUtil.getString(R.string.pet_text_1189), 1);
        }
        return date;
    }

    /**
     * @param birthday 生日         date转成月份
     */
    public static int getPetAgeJustMonth(long birthday) {
        // Counts calendar months between the birth month and now, ignoring days. A birth in month
        // index 11 of the previous year, checked in month index 1, gives 12 + (1 − 11) = 2.
        Calendar cal = Calendar.getInstance();
        int birthYear;
        int nowYear;
        int nowMonth;
        int birthMonth;
        int pastAge;
        nowMonth = cal.get(Calendar.MONTH);
        nowYear = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(birthday);
        birthMonth = cal.get(Calendar.MONTH);
        birthYear = cal.get(Calendar.YEAR);
        int yearGap;
        int monthGap;
        monthGap = nowMonth - birthMonth;
        yearGap = nowYear - birthYear;
        pastAge = yearGap * 12 + monthGap;
        // A future birth time gives a negative count, which Math.abs makes positive. A zero gap
        // becomes 1, so the result is never below 1.
        if (pastAge != 0) {
            pastAge = Math.abs(pastAge);
        } else {
            pastAge = 1;
        }
        return pastAge;
    }

    /**
     * 格式化播放时间（单位秒）
     */
    public static String getPlayTime(long playTimeSecond) {
        // Only a duration strictly greater than one hour switches to the pattern with hours; 125 s
        // formats as "02:05".
        boolean isOverTimeOneHour = playTimeSecond > HOUR;
        SimpleDateFormat format = new SimpleDateFormat(
                isOverTimeOneHour ? "HH:mm:ss" : "mm:ss");
        // The duration is formatted as an instant after the epoch, so the zone is pinned to GMT.
        // In the device zone, a non-zero offset would be added to the hours.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(playTimeSecond * 1000);
    }

    /**
     * 格式化视频的播放时间（单位毫秒）
     */
    public static String getVideoTimeString(long playTime) {
        // Same as getPlayTime, but the input is already milliseconds, so the one-hour threshold is
        // scaled by 1000.
        boolean isOverTimeOneHour = playTime > HOUR * 1000;
        SimpleDateFormat format = new SimpleDateFormat(
                isOverTimeOneHour ? "HH:mm:ss" : "mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(playTime);
    }

    /**
     * True from 18:00 through 05:59 local time and false from 06:00 to 17:59.
     */
    public static boolean isNight() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int hour = calendar.get(Calendar.HOUR_OF_DAY); // 得到当前的小时数
        if (hour < 6 || hour >= 18) {
            return true;
        }
        return false;
    }

    /**
     * Uses the given calendar's own fields and zone. The month is made 1-based and neither part is
     * padded, e.g. "3.7".
     */
    public static String getMonthAndDate(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH) + 1; // 得到当前的月

        int day = calendar.get(Calendar.DATE); // 得到当前的日子

        return month + "." + day;

    }

    /**
     * Today's month and day in the default zone.
     */
    public static String getMonthAndDate() {
        return getMonthAndDate(Calendar.getInstance());

    }

    /**
     * Formats year, month and day with month and day padded to two digits, so month index 2 and
     * day 7 end in "-03-07".
     */
    public static String timeFormatSquareRank(long longtime) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longtime);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        String dayStr = day < 10 ? "0" + day : day + "";
        String monthStr = (month + 1) < 10 ? "0" + (month + 1) : (month + 1)
                + "";
        return year + "-" + monthStr + "-" + dayStr;
    }

    /**
     * 时间戳转岁数
     */
    public static int getUserAge(long date) {
        // Unlike getPetAge, a zero timestamp returns 0 here, while any computed age of zero or
        // below is raised to 1.
        if (date == 0) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);

        int monthNow = cal.get(Calendar.MONTH);

        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTimeInMillis(date);

        int yearBirth = cal.get(Calendar.YEAR);

        int monthBirth = cal.get(Calendar.MONTH);

        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;
        int day = dayOfMonthNow - dayOfMonthBirth;

        // Same completed-year rule as getPetAge: one is subtracted when this year's birthday has
        // not yet arrived.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (day < 0) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age <= 0 ? 1 : age;
    }

    /**
     * 根据月、日获取星座序号
     */
    public static int getHoroscope(int Month, int Day) {
        // Month is 1-based and each month has a cutoff day. Before it the lower index applies, and
        // from it on the next index, e.g. month 1 day 19 gives 12 and day 20 gives 1. A month
        // outside 1 to 12 leaves 0, and Day is not checked against the month's length.
        int sign = 0;
        switch (Month) {
            case 1:
                if (Day < 20) {
                    sign = 12;
                } else {
                    sign = 1;
                }
                break;
            case 2:
                if (Day < 19) {
                    sign = 1;
                } else {
                    sign = 2;
                }
                break;
            case 3:
                if (Day < 21) {
                    sign = 2;
                } else {
                    sign = 3;
                }
                break;
            case 4:
                if (Day < 20) {
                    sign = 3;
                } else {
                    sign = 4;
                }
                break;
            case 5:
                if (Day < 21) {
                    sign = 4;
                } else {
                    sign = 5;
                }
                break;
            case 6:
                if (Day < 22) {
                    sign = 5;
                } else {
                    sign = 6;
                }
                break;
            case 7:
                if (Day < 23) {
                    sign = 6;
                } else {
                    sign = 7;
                }
                break;
            case 8:
                if (Day < 23) {
                    sign = 7;
                } else {
                    sign = 8;
                }
                break;
            case 9:
                if (Day < 23) {
                    sign = 8;
                } else {
                    sign = 9;
                }
                break;
            case 10:
                if (Day < 24) {
                    sign = 9;
                } else {
                    sign = 10;
                }
                break;
            case 11:
                if (Day < 23) {
                    sign = 10;
                } else {
                    sign = 11;
                }
                break;
            case 12:
                if (Day < 22) {
                    sign = 11;
                } else {
                    sign = 12;
                }
                break;
        }
        return sign;
    }

    /**
     * 当前时间是否在骚扰时间段（8点及以前或23点及以后）
     */
    public static boolean isHarassTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int hour = calendar.get(Calendar.HOUR_OF_DAY); // 得到当前的小时数
        // Both bounds are inclusive on the hour: 08:59 and 23:00 count, while 09:00 and 22:59 do
        // not.
        return hour <= 8 || hour >= 23;
    }
}
