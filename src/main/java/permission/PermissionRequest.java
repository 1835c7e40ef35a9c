/*
 * Collects permission names and splits them into three groups: already granted, background
 * location and the rest. It asks the system only for the missing ones. Each system request
 * registers a fresh launcher on the activity's result registry under a unique key and unregisters
 * it when the answer arrives. This key-based register takes no lifecycle owner, so a request can
 * start after the activity has started. The answers from every step collect in the same granted
 * and denied lists, and the callback receives them once at the end.
 */
package permission;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import permissionui.PermissionFilter;
import rationale.RationaleMessage;

/**
 * Asks for runtime permissions through the activity-result API: with(activity).permission(...)
 * .description(...).request(callback). Already granted permissions are not asked again. Background
 * location is asked in a second step once a foreground location permission is granted, as Android
 * 11+ ignores a request that has both.
 */
public final class PermissionRequest {
    /**
     * Shared by all instances, this counter makes every registry key unique, so two requests in
     * flight never share a launcher; incrementAndGet keeps the keys unique across threads.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();

    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private RationaleMessage rationale;

    private PermissionRequest(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(ComponentActivity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * Ignores a name that is already listed, so a duplicate never reaches the system dialog or
     * shows up twice in the results.
     */
    public PermissionRequest permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public PermissionRequest interceptor(PermissionFilter filter) {
        return this;
    }

    public PermissionRequest description(RationaleMessage message) {
        this.rationale = message;
        return this;
    }

    /**
     * Already granted permissions go straight into the result, background location is held back,
     * and the rest form the first system request. If nothing needs asking, the callback runs at
     * once and no rationale is shown. Example: with fine and background location both ungranted,
     * fine is asked for first, and background only after that answer.
     */
    public void request(final PermissionCallback callback) {
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        List<String> foreground = new ArrayList<>();
        boolean background = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)) {
                background = true;
            } else {
                foreground.add(permission);
            }
        }
        if (foreground.isEmpty() && !background) {
            callback.onResult(granted, denied);
            return;
        }
        RationaleMessage.show(rationale, activity);
        // Copied to a final local so that the anonymous callback below can read it.
        final boolean askBackground = background;
        // When only background location is missing, the foreground step is skipped, and
        // askBackground checks whether fine or coarse location is already held.
        if (foreground.isEmpty()) {
            askBackground(granted, denied, callback);
            return;
        }
        launch(foreground, new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                sort(result, granted, denied);
                if (askBackground) {
                    askBackground(granted, denied, callback);
                } else {
                    callback.onResult(granted, denied);
                }
            }
        });
    }

    /**
     * Background location is asked for only while fine or coarse location is granted; otherwise it
     * is added to denied without showing a dialog. The check runs after the first step's answer,
     * so a foreground grant made moments earlier counts.
     */
    private void askBackground(final List<String> granted, final List<String> denied, final PermissionCallback callback) {
        String background = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        if (!isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && !isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            denied.add(background);
            callback.onResult(granted, denied);
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(background);
        launch(list, new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                sort(result, granted, denied);
                callback.onResult(granted, denied);
            }
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Moves each system answer into the shared lists; a null or false value counts as denied.
     */
    private static void sort(Map<String, Boolean> result, List<String> granted, List<String> denied) {
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                granted.add(entry.getKey());
            } else {
                denied.add(entry.getKey());
            }
        }
    }

    /**
     * Registers a one-shot launcher and starts it at once. The one-element array lets the result
     * callback reach the launcher, which is assigned only after register returns. That callback
     * unregisters the launcher before passing the answer on, so each launch leaves no entry behind
     * in the registry.
     */
    private void launch(List<String> list, final ActivityResultCallback<Map<String, Boolean>> callback) {
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> registered = activity.getActivityResultRegistry().register(
                "permission_request_" + nextKey.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher[0].unregister();
                        callback.onActivityResult(result);
                    }
                });
        launcher[0] = registered;
        registered.launch(list.toArray(new String[0]));
    }
}
