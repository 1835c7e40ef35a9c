/*
 * Parses tag strings into Locales and reports the current LocaleState.
 */
package app.locale;

import java.util.Locale;

public interface LocaleProvider {
    Locale parseLocale(String tag);

    LocaleState getCurrent();
}
