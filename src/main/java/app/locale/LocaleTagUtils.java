/*
 * Converts a Locale to its BCP 47 language tag string.
 */
package app.locale;

import java.util.Locale;

public abstract class LocaleTagUtils {
    public static final String toLanguageTag(Locale value) {
        return value.toLanguageTag();
    }
}
