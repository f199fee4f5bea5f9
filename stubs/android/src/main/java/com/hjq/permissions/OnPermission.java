// Stand-in for XXPermissions 9.x's OnPermission: the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all permissions are granted; all says whether every one asked for is. */
    void hasPermission(List<String> granted, boolean all);

    /** Some permissions are refused; never says whether one of them may not be asked again. */
    void noPermission(List<String> denied, boolean never);
}
