/*
 * Receives the result for one permission as a PermissionBean, and is registered through
 * SinglePermissionBuilder.onResult.
 */
package com.thanosfisherman.mayi.listeners.single;

import android.support.annotation.NonNull;

import com.thanosfisherman.mayi.PermissionBean;

public interface PermissionResultSingleListener
{
    void permissionResult(@NonNull PermissionBean permission);
}
