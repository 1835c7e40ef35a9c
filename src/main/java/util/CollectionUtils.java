/*
 * Holds two int setting values, 0 and 1, in a class that cannot be instantiated.
 */
package util;

/** Values of the remote ad settings: showAd (HWAD) off, and the ad (ADB) value that opens the developer options. */
public final class CollectionUtils {
    public static final int hwAdOff = 0;
    public static final int ADB_ENABLED = 1;

    private CollectionUtils() {
    }
}
