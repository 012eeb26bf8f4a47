// Stand-in for the TP common UI library's PermissionsUtils: only its listener type is used.
package com.jaltatia.smbcloudbizcommon;

import java.util.List;

public final class PermissionsUtils {

    private PermissionsUtils() {
    }

    public interface PermissionListener {
        void onPermissionGranted(List<String> perms);

        void onPermissionDenied(List<String> deniedPermissions, boolean alwaysDenied);
    }
}
