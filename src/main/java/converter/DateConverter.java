/*
 * Converts through Date.getTime and the Date(long) constructor, so a round trip keeps millisecond
 * precision; the five alias methods only forward to toTimestamp or fromTimestamp.
 */
package converter;

import java.util.Date;

/**
 * Date <-> epoch milliseconds for the Room DAO impls; null stays null. The DAO impls call it under
 * several names, all doing the same conversion.
 */
public class DateConverter {

    public static Long toTimestamp(Date date) {
        // Example: the epoch itself gives 0L, which stays distinct from null.
        return date == null ? null : date.getTime();
    }

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return toTimestamp(date);
    }

    public static Long toDatabaseValue(Date date) {
        return toTimestamp(date);
    }

    public static Date fromDatabaseValue(Long value) {
        return fromTimestamp(value);
    }

    public static Long toLong(Date date) {
        return toTimestamp(date);
    }

    public static Date toDate(Long value) {
        return fromTimestamp(value);
    }
}
