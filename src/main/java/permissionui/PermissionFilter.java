package permissionui;

/**
 * Interceptor of a PermissionRequest. The requests here need no interception beyond the plain
 * system dialog, so it adds nothing.
 */
public class PermissionFilter {
}
