package cn.zenrevik.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A Date with the text forms the app stores: "yyyy-MM-dd HH:mm:ss" (toDateTimeString),
 * "yyyy-MM-dd" (toDateString) and "yyyyMMdd" (today). The String constructor reads the first two.
 */
public class KwDate extends Date {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final String DAY = "yyyyMMdd";
    /** China Standard Time, UTC+8, which the servers' times are given in. */
    private static final int STANDARD_OFFSET = 8 * 3600 * 1000;

    public KwDate() {
        super();
    }

    public KwDate(long time) {
        super(time);
    }

    /** Parses a date-time or a date; text in neither form gives the current time. */
    public KwDate(String text) {
        super();
        for (String pattern : new String[]{DATE_TIME, DATE}) {
            try {
                setTime(new SimpleDateFormat(pattern, Locale.US).parse(text).getTime());
                return;
            } catch (ParseException e) {
            }
        }
    }

    /** Moves the date forward by n units of unitSeconds seconds each. */
    public KwDate increase(int unitSeconds, int n) {
        setTime(getTime() + (long) unitSeconds * n * 1000L);
        return this;
    }

    public String toFormatString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(this);
    }

    public String toDateTimeString() {
        return toFormatString(DATE_TIME);
    }

    public String toDateString() {
        return toFormatString(DATE);
    }

    /** This date's day as "yyyyMMdd". */
    public String today() {
        return toFormatString(DAY);
    }

    /**
     * Compares a "yyyyMMdd" day with the current day: 1 when it is today, 0 when it is earlier,
     * 2 when it is later.
     */
    public int compareToToday(String day) {
        int cmp = day.compareTo(new KwDate().today());
        return cmp == 0 ? 1 : (cmp < 0 ? 0 : 2);
    }

    /** What to add to a UTC time so that, read in the local time zone, it shows standard time. */
    public static long getStandradDateDiff() {
        return STANDARD_OFFSET - TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
