/*
 * Exposes one static enabled flag, starting true, through a singleton holder reachable as the
 * interface constant Companion.
 */
package app.autofill;

public interface AutofillConfig {
    ConfigHolder Companion = ConfigHolder.INSTANCE;

    final class ConfigHolder {
        static final ConfigHolder INSTANCE = new ConfigHolder();
        private static boolean enabled = true;

        private ConfigHolder() {}

        public final boolean getEnabled() {
            return enabled;
        }
    }
}
