/*
 * Creates one LocaleProvider when the class initializes and returns that same instance on every
 * call.
 */
package app.locale;

public abstract class LocaleProviderHolder {
    private static final LocaleProvider provider = LocaleProviders.createProvider();

    public static final LocaleProvider getProvider() {
        return provider;
    }
}
