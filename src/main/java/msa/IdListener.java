package msa;

/**
 * In the shown code, onSupported is only ever called with true. onFailed comes from
 * MsaIdProvider.start.
 */
public interface IdListener {
    void onSupported(boolean isSupport);
    void onFailed();
}
