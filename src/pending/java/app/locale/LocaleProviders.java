/*
 * Returns a new DefaultLocaleProvider on each call.
 */
package app.locale;

public abstract class LocaleProviders {
    public static final LocaleProvider createProvider() {
        return new DefaultLocaleProvider();
    }
}
