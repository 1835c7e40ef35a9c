/*
 * Exposes the constant string "Locale" through a static getter.
 */
package app.locale;

public abstract class LocaleTags {
    private static final String localeTag = "Locale";

    public static final String getLocaleTag() {
        return localeTag;
    }
}
