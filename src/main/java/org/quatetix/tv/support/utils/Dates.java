/*
 * Turns epoch seconds or milliseconds into Calendar objects in the default time zone and renders
 * them as dates, times and relative labels. The seconds-based entry points multiply by 1000 and
 * call the millisecond versions. Null inputs become 0, the epoch, for the Calendar builders and
 * for format, and an empty string for fmtSecs and fmtMillis. format fills a pattern's letters with
 * digits from the right, and niceTime picks a label for today, yesterday, the same month, the same
 * year or older, using localized texts from I18nProperty.
 */
package org.quatetix.tv.support.utils;

import java.util.Calendar;

import org.quatetix.tv.support.enums.I18nProperty;

public class Dates {

    /**
     * 24 × 60 × 60 seconds.
     */
    public final static long DAY_IN_SECS = 86400L;

    /**
     * Zero-padded month numbers indexed by Calendar.MONTH, which runs from 0 to 11.
     */
    private static final String[] MONS = new String[] { "01", "02", "03", "04", "05", "06",
        "07", "08", "09", "10", "11", "12" };

    /**
     * Indexed by day of month minus one, since days run from 1 to 31.
     */
    private static final String[] DAYS = new String[] { "01", "02", "03", "04", "05", "06",
        "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
        "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };

    public static Calendar getCalendarInSeconds(Integer seconds) {
        // A null count of seconds becomes the epoch.
        return getCalendarInSeconds(seconds == null ? 0 : seconds);
    }

    public static Calendar getCalendarInSeconds(int seconds) {
        // Multiplies as a long so that large second counts do not overflow int: 3,000,000 × 1000L
        // gives 3,000,000,000.
        return getCalendarInMillis(seconds * 1000L);
    }

    public static Calendar getCalendarInSeconds(Long seconds) {
        return getCalendarInMillis(seconds == null ? 0 : seconds * 1000);
    }

    public static Calendar getCalendarInMillis(Long millis) {
        return getCalendarInMillis(millis == null ? 0 : millis);
    }

    public static Calendar getCalendarInMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * 将秒转换为 yyyy-MM-dd 格式
     */
    public static String fmtSecs(Long seconds) {
        return seconds == null ? "" : fmtMillis(seconds * 1000);
    }

    /**
     * 将毫秒转换为 yyyy-MM-dd 格式
     */
    public static String fmtMillis(Long millis) {
        if (millis == null) {
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return to_yyyy_mm_dd(calendar);
    }

    /**
     * Builds year-month-day with two-digit month and day: month index 2 and day 5 give "-03-05"
     * after the year.
     */
    public static String to_yyyy_mm_dd(Calendar calendar) {
        StringBuilder builder = new StringBuilder(15);
        builder.append(calendar.get(Calendar.YEAR)).append("-")
                .append(MONS[calendar.get(Calendar.MONTH)]).append("-")
                .append(DAYS[calendar.get(Calendar.DAY_OF_MONTH) - 1]);

        return builder.toString();
    }

    /**
     * Counts the days from now until after_seconds and rounds any part of a day up; a null time or
     * one that is not after now gives 0. For example, 90000 seconds ahead is 1 day with 3600 left
     * over, so the result is 2.
     */
    public static int diffDaysInSecs(Long after_seconds, long now_millis) {
        long now_seconds = now_millis / 1000;
        if (after_seconds == null || after_seconds <= now_seconds) {
            return 0;
        } else {
            long diff = after_seconds - now_seconds;
            int mod = (int) (diff % Dates.DAY_IN_SECS);
            int days = (int) (diff / Dates.DAY_IN_SECS);
            return mod == 0 ? days : (days + 1);
        }
    }

    public static int toIntDate(Calendar calendar) {
        // Packs the date as year × 10000 + month × 100 + day, so month index 2 and day 5 add 305,
        // and later dates give larger numbers.
        return (calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 两个日期是否为同一天
     */
    public static boolean isSameDate(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 两个日期是否为同一月份
     */
    public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    /**
     * 两个日期是否为同一年
     */
    public static boolean isSameYear(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * 查询 cal1 是否是 cal2 的昨天
     */
    public static boolean isYesterday(Calendar cal1, Calendar cal2) {
        // cal2 is moved back one day and then restored, so it is changed during the call and must
        // not be used by another thread meanwhile.
        cal2.add(Calendar.DATE, -1);
        boolean result = isSameDate(cal1, cal2);
        cal2.add(Calendar.DATE, 1);
        return result;
    }

    /**
     * 将 cal1 用 hh:mm 表示
     */
    public static String hh_mm(Calendar cal1) {
        // HOUR_OF_DAY runs from 0 to 23, and both parts are zero-padded, so 9:05 gives "09:05".
        int h = cal1.get(Calendar.HOUR_OF_DAY);
        int m = cal1.get(Calendar.MINUTE);
        StringBuilder builder = new StringBuilder(6);
        builder.append(h < 10 ? "0" + h : Integer.toString(h)).append(":")
                .append(m < 10 ? "0" + m : Integer.toString(m));
        return builder.toString();
    }

    /**
     * 将 time 按照指定格式输出，其中 y 表示年，M 表示月，d 表示天，H|h 表示小时，m 表示分钟，s 表示秒，其他字符原样输出
     */
    public static String format(Calendar calendar, Long time, String format) {
        // Sets the time on the caller's calendar, which keeps that time after the call returns; a
        // null time means the epoch.
        calendar.setTimeInMillis(time == null ? 0 : time);
        return format(calendar, format);
    }

    /**
     * 将 cal1 按照指定格式输出，其中 y 表示年，M 表示月，d 表示天，H|h 表示小时，m 表示分钟，s 表示秒，其他字符原样输出
     */
    public static String format(Calendar cal1, String format) {
        // Each letter in the pattern takes the lowest remaining digit of its field, and all
        // positions with the same letter share one counter. So "HH:mm" at 7:05 gives "07:05", and
        // "yy" keeps only the last two digits of the year.
        char[] data = format.toCharArray();
        int yyyy = cal1.get(Calendar.YEAR);
        int MM = cal1.get(Calendar.MONTH) + 1;
        int dd = cal1.get(Calendar.DAY_OF_MONTH);
        int HH = cal1.get(Calendar.HOUR_OF_DAY);
        int mi = cal1.get(Calendar.MINUTE);
        int ss = cal1.get(Calendar.SECOND);

        int length = data.length;
        // Walks from right to left so that the ones digit lands in the last letter of each field.
        for (int i = length - 1; i >= 0; i--) {
            // Reads the pattern, not data, so digits already written cannot be mistaken for
            // letters.
            char ch = format.charAt(i);
            if (ch == 'y') {
                data[i] = (char) ((yyyy % 10) + '0');
                yyyy = yyyy / 10;
            } else if (ch == 'M') {
                data[i] = (char) ((MM % 10) + '0');
                MM = MM / 10;
            } else if (ch == 'd') {
                data[i] = (char) ((dd % 10) + '0');
                dd = dd / 10;
            } else if (ch == 'h' || ch == 'H') {
                data[i] = (char) ((HH % 10) + '0');
                HH = HH / 10;
            } else if (ch == 'm') {
                data[i] = (char) ((mi % 10) + '0');
                mi = mi / 10;
            } else if (ch == 's') {
                data[i] = (char) ((ss % 10) + '0');
                ss = ss / 10;
            }
        }

        return new String(data);
    }

    /**
     * The cases are tried from the narrowest to the widest, so a time from today never gets a
     * month label. Yesterday is tested before the same month, so it is found even across a month
     * boundary. isYesterday briefly changes now while it runs.
     */
    public static String niceTime(Calendar time, Calendar now) {
        String hh_mm = Dates.hh_mm(time);
        if (Dates.isSameDate(time, now)) { // 如果是当天
            return I18nProperty.TIME_NAME_TODAY.getValue() + " " + hh_mm;
        } else if (isYesterday(time, now)) { // 如果是昨天
            return I18nProperty.TIME_NAME_YSDAY.getValue() + " " + hh_mm;
        } else if (isSameMonth(time, now)) { // 如果是同一月
            // The localized text is a format string that takes the day of the month as an integer.
            return String.format(I18nProperty.TIME_NAME_MDAYS.getValue(),
                    time.get(Calendar.DAY_OF_MONTH)) + " " + hh_mm;
        } else if (isSameYear(time, now)) { // 如果是同一年
            // The localized pattern is filled in by format above, so only the y, M, d, H, h, m and
            // s letters are replaced.
            return Dates.format(time, I18nProperty.MONTH_DAY_FORMAT.getValue()) + " " + hh_mm;
        } else { // 既不是同一年，也不是昨天，更不是今天
            return Dates.format(time, I18nProperty.DATE_FORMAT.getValue()) + " " + hh_mm;
        }
    }
}
