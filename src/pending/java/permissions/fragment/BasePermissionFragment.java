/*
 * Hosts a permission request inside a fragment. requestFrom attaches the fragment to a
 * FragmentManager, and finishRequest detaches it through the fragment's own manager. Each
 * lifecycle and result callback first runs the superclass version, then forwards to the handler
 * that subclasses supply through getRequestHandler.
 */
package permissions.fragment;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.o_2;

import com.hjq.permissions.core.a_2;

import permission.PermissionHost;

public abstract class BasePermissionFragment extends o_2 implements PermissionHost {
    @Override
    public void requestFrom(Object runtime) {
        // The cast throws ClassCastException when runtime is not a FragmentManager.
        attachToManager((FragmentManager) runtime);
    }

    public void attachToManager(FragmentManager fragmentManager) {
        // With a null manager nothing is attached, so no callbacks reach the handler.
        if (fragmentManager == null) return;
        // The fragment's toString() value is passed alongside the fragment in the transaction.
        fragmentManager.n().d(this, toString()).h();
    }

    @Override
    public void finishRequest() {
        FragmentManager fragmentManager = getFragmentManager();
        // A fragment that is not attached has no manager, so finishing it is then a no-op.
        if (fragmentManager == null) return;
        fragmentManager.n().n(this).h();
    }

    @Override
    public void setRationaleVisible(boolean visible) {
        getRequestHandler().o(visible);
    }

    @Override
    public void setPermissionResult(a_2 result) {
        getRequestHandler().p(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getRequestHandler().b(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getRequestHandler().a(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        getRequestHandler().m();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getRequestHandler().l();
    }
}
