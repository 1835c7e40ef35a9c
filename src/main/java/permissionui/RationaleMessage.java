package permissionui;

/** The text that explains why a permission is asked for. */
public final class RationaleMessage {
    private final String message;

    public RationaleMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
