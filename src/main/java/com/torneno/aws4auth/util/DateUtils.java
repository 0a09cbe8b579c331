/*
 * Turns epoch milliseconds into UTC date stamps ("yyyyMMdd") or date-time stamps, and parses the
 * date-time form back to milliseconds. Each call builds its own SimpleDateFormat set to UTC, so no
 * formatter state is shared between calls.
 */
package com.torneno.aws4auth.util;

import com.torneno.aws4auth.exception.AWSSigV4Exception;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Quoted T and Z are literals; for example, 0 ms formats as "19700101T000000Z".
     */
    private static final String DATETIME_FORMAT = "yyyyMMdd'T'HHmmss'Z'";

    private static final String DATE_FORMAT = "yyyyMMdd";

    private static final String ZONE = "UTC";

    public static String formatDateStamp(long timeMilli) {
        return format(timeMilli, DATE_FORMAT);
    }

    public static String formatTimestamp(long timeMilli) {
        return format(timeMilli, DATETIME_FORMAT);
    }

    public static String format(long timeMilli, String format) {
        Timestamp ts = new Timestamp(timeMilli);
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // Without this, the JVM's default zone would shift the digits.
        formatter.setTimeZone(TimeZone.getTimeZone(ZONE));
        return formatter.format(ts);
    }

    public static long getTimestamp(String timestamp) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(DATETIME_FORMAT);
            formatter.setTimeZone(TimeZone.getTimeZone(ZONE));
            Date parsedDate = formatter.parse(timestamp);
            return parsedDate.getTime();
        } catch (ParseException e) {
            // Unparseable text becomes an AWSSigV4Exception carrying only this message key.
            throw new AWSSigV4Exception("aws4.date.invalidFormat");
        }
    }
}
