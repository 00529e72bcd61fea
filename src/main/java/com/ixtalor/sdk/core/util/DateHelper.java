/*
 * Converts between epoch timestamps, date strings and Date objects, and turns elapsed time into a
 * short Chinese relative label. Numeric timestamps are told apart by digit count: more than ten
 * digits are read as milliseconds, ten or fewer as seconds and multiplied by 1000. Each call
 * builds a new SimpleDateFormat in the default locale. A format failure returns an empty string
 * and a ParseException returns null, so neither is thrown to the caller.
 */
package com.ixtalor.sdk.core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * {@link SimpleDateFormat yyyy-MM-dd HH:mm:ss}
 */
public class DateHelper {
    /**
     * Elapsed-time thresholds in seconds for getTimeRange.
     */
    private static final int DATE_SECONDS_OF_1MINUTE = 60;
    private static final int DATE_SECONDS_OF_30MINUTES = 30 * 60;
    private static final int DATE_SECONDS_OF_1HOUR = 60 * 60;
    private static final int DATE_SECONDS_OF_1DAY = 24 * DATE_SECONDS_OF_1HOUR;
    private static final int DATE_SECONDS_OF_15DAYS = DATE_SECONDS_OF_1DAY * 15;
    private static final int DATE_SECONDS_OF_30DAYS = DATE_SECONDS_OF_1DAY * 30;
    private static final int DATE_SECONDS_OF_6MONTHS = DATE_SECONDS_OF_30DAYS * 6;
    /**
     * A month counts as 30 days and a year as twelve such months, 31,104,000 seconds, which still
     * fits in an int.
     */
    private static final int DATE_SECONDS_OF_1YEAR = DATE_SECONDS_OF_30DAYS * 12;

    /**
     * 时间戳转时间
     *
     * @param date    yyyy-MM-dd HH:mm:ss
     * @param pattern yyyy, 年. MM, 月. dd, 日. HH, 00-23时. hh, 01-12时. mm, 分钟
     * @return String
     */
    public static String formatDate(Date date, String pattern) {
        // Millisecond values under ten digits (below 1,000,000,000) are also turned into "" by the
        // length check in the Number overload.
        return (date != null && date.getTime() >= 10) ? formatDate(date.getTime(), pattern) : "";
    }

    /**
     * 时间戳转时间
     *
     * @param timestamp 时间戳(毫秒数)
     * @param pattern   yyyy-MM-dd HH:mm:ss - yyyy, 年. MM, 月. dd, 日. HH, 00-23时. hh, 01-12时. mm, 分钟
     * @return String
     */
    public static String formatDate(Number timestamp, String pattern) {
        if (timestamp.toString().length() < 10)
            return "";

        try {
            long restampResult;           //(当前)时间戳
            // For example 1700000000 (ten digits) becomes 1700000000000 ms, while a thirteen-digit
            // value is used as is.
            if (timestamp.toString().length() > 10) {
                //毫秒
                restampResult = timestamp.longValue();
            } else {
                //秒
                restampResult = timestamp.longValue() * 1000;
            }

            // 匹配生成日期
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            // DateFormat.format accepts a Number and reads it as milliseconds since the epoch.
            return simpleDateFormat.format(restampResult);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * 限制文字(不建议使用于数据分类, 这里只是方便使用UI显示)
     *
     * @param timestamp 时间戳
     * @return String
     */
    public static String getTimeRange(String timestamp) {
        Date create = DateHelper.findDateByTimestamp(timestamp);
        Date nNow = new Date(System.currentTimeMillis());
        // A null parse result counts as epoch 0, so an unreadable timestamp ends up with the years
        // label. A future time gives a negative diff and therefore the "just now" label.
        int diff = (int) ((nNow.getTime() - (create != null ? create.getTime() : 0)) / 1000);

        if (diff < DATE_SECONDS_OF_1MINUTE) {
            return "刚刚";
        } else if (diff < DATE_SECONDS_OF_30MINUTES) {
            return diff / DATE_SECONDS_OF_1MINUTE + "分钟前";
        } else if (diff < DATE_SECONDS_OF_1HOUR) {
            return "半小时前";
        } else if (diff < DATE_SECONDS_OF_1DAY) {
            // For example diff 7200 passes the minute and half-hour checks and gives 7200 / 3600 =
            // 2 hours.
            return diff / DATE_SECONDS_OF_1HOUR + "小时前";
        } else if (diff < DATE_SECONDS_OF_15DAYS) {
            return diff / DATE_SECONDS_OF_1DAY + "天前";
        } else if (diff < DATE_SECONDS_OF_30DAYS) {
            // Between 15 and 30 days, and likewise 6 to 12 months below, a fixed half-period label
            // replaces the count.
            return "半个月前";
        } else if (diff < DATE_SECONDS_OF_6MONTHS) {
            return diff / DATE_SECONDS_OF_30DAYS + "月前";
        } else if (diff < DATE_SECONDS_OF_1YEAR) {
            return "半年前";
        }
        // For example diff 40,000,000 gives 40,000,000 / 31,104,000 = 1 year.
        return diff / DATE_SECONDS_OF_1YEAR + "年前";
    }

    /**
     * 时间戳转Date
     *
     * @param timestamp 时间戳
     * @return date (default format: yyyy-MM-dd HH:mm:ss)
     */
    public static Date findDateByTimestamp(String timestamp) {
        return findDateByTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 时间戳转Date
     *
     * @param timestamp 时间戳
     * @param pattern   yyyy-MM-dd HH:mm:ss
     * @return date
     */
    public static Date findDateByTimestamp(String timestamp, String pattern) {
        if (TextHelper.isNotEmpty(timestamp)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            try {
                Pattern timeStampPattern = Pattern.compile("^[0-9]*$");
                // An all-digit string is taken as an epoch timestamp rather than as date text.
                if (timeStampPattern.matcher(timestamp).find()) {
                    //(当前)时间戳
                    long restampResult;
                    if (timestamp.length() > 10) {
                        //毫秒
                        restampResult = Long.parseLong(timestamp);
                    } else {
                        //秒
                        restampResult = Long.parseLong(timestamp) * 1000;
                    }
                    // Formatting and then parsing with the pattern cuts the time to the fields in
                    // the pattern; the default pattern drops milliseconds.
                    return simpleDateFormat.parse(simpleDateFormat.format(restampResult));
                }
                // Non-numeric text must match the pattern, for example "2020-01-02 03:04:05" with
                // the default.
                return simpleDateFormat.parse(timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 当前时间距离次日零点的时间
     *
     * @return milliseconds
     */
    public static long getWeeHoursTimestamp() {
        return getWeeHoursTimestamp(System.currentTimeMillis());
    }

    /**
     * 当前时间距离次日零点的时间
     *
     * @param currentTimeMillis 当前时间
     * @return milliseconds
     */
    public static long getWeeHoursTimestamp(long currentTimeMillis) {
        return getWeeHoursTimestamp(Calendar.HOUR_OF_DAY, currentTimeMillis);
    }

    /**
     * Targets midnight after tomorrow's date, reckoned from the device clock in the default time
     * zone, and zeroes the given field (HOUR_OF_DAY from the overload) along with minute, second
     * and millisecond. The currentTimeMillis argument is only subtracted, so at 22:30:00 the
     * result is 5,400,000 ms.
     */
    public static long getWeeHoursTimestamp(int ranges, long currentTimeMillis) {
        Calendar inst = Calendar.getInstance();
        inst.add(Calendar.DAY_OF_YEAR, 1);
        inst.set(ranges, 0);
        inst.set(Calendar.SECOND, 0);
        inst.set(Calendar.MINUTE, 0);
        inst.set(Calendar.MILLISECOND, 0);
        return inst.getTimeInMillis() - currentTimeMillis;
    }
}
