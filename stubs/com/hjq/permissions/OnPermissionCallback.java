// Stand-in for XXPermissions' OnPermissionCallback: told which permissions are granted or denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all is true when every permission asked for is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when the user has denied for good and only the settings page can grant. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
