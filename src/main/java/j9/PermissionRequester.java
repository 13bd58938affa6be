package j9;

import android.content.Context;

import androidx.fragment.app.Fragment;

import pub.devrel.easypermissions.helper.PermissionHelper;

/** Asks for permissions from a fragment, through EasyPermissions' helper. */
public final class PermissionRequester {
    private final PermissionHelper<Fragment> helper;

    private PermissionRequester(final PermissionHelper<Fragment> helper) {
        this.helper = helper;
    }

    public static PermissionRequester newInstance(final Fragment host) {
        return new PermissionRequester(PermissionHelper.newInstance(host));
    }

    public Context getContext() {
        return helper.getContext();
    }

    public Fragment getHost() {
        return helper.getHost();
    }

    /** Whether the platform asks for a rationale for any of perms. */
    public boolean shouldShowRationale(final String... perms) {
        return helper.somePermissionDenied(perms);
    }

    public void showRequestPermissionRationale(final String rationale, final String positiveButton, final String negativeButton, final int theme, final int requestCode, final String... perms) {
        helper.showRequestPermissionRationale(rationale, positiveButton, negativeButton, theme, requestCode, perms);
    }

    public void directRequestPermissions(final int requestCode, final String... perms) {
        helper.directRequestPermissions(requestCode, perms);
    }
}
