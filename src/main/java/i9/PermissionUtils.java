package i9;

import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Permission checks and request answers, handed on to EasyPermissions, which calls back
 * onPermissionsGranted or onPermissionsDenied.
 */
public final class PermissionUtils {
    public interface PermissionCallbacks extends EasyPermissions.PermissionCallbacks {
    }

    public static boolean hasPermissions(final Context context, final String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults, final Object... receivers) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receivers);
    }
}
