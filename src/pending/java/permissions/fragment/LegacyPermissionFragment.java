/*
 * Supplies a permission fragment whose request handler is an h_2 built from this fragment.
 */
package permissions.fragment;

import com.hjq.permissions.core.d_2;
import com.hjq.permissions.core.h_2;

public final class LegacyPermissionFragment extends BasePermissionFragment {
    /**
     * Created once per instance and returned unchanged by each getRequestHandler call.
     */
    private final d_2 handler = new h_2(this);

    @Override
    public d_2 getRequestHandler() {
        return this.handler;
    }
}
