package permissions;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import permissionui.PermissionFilter;
import permissionui.RationaleMessage;

/**
 * Runtime permission request over androidx's RequestMultiplePermissions contract:
 * {@code with(activity).permission(...).rationale(msg).filter(f).request(callback)}. Permissions already
 * held are reported granted without a system dialog.
 */
public final class PermissionRequest {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private RationaleMessage rationale;
    private PermissionFilter filter = new PermissionFilter();

    private PermissionRequest(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(ComponentActivity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public PermissionRequest rationale(RationaleMessage message) {
        rationale = message;
        return this;
    }

    public PermissionRequest filter(PermissionFilter permissionFilter) {
        filter = permissionFilter;
        return this;
    }

    public void request(final PermissionCallback callback) {
        final String[] all = permissions.toArray(new String[0]);
        final List<String> missing = filter.missing(activity, all);
        if (missing.isEmpty()) {
            callback.onResult(new ArrayList<>(permissions), new ArrayList<String>());
            return;
        }
        final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = activity.getActivityResultRegistry().register(
                "permission_request_" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    holder[0].unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    for (String p : permissions) {
                        if (!missing.contains(p) || Boolean.TRUE.equals(result.get(p))) {
                            granted.add(p);
                        } else {
                            denied.add(p);
                        }
                    }
                    callback.onResult(granted, denied);
                });
        holder[0].launch(missing.toArray(new String[0]));
    }
}
