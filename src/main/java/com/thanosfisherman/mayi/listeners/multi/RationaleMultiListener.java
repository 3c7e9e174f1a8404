/*
 * Receives the PermissionBean array together with a PermissionToken that offers skip and continue,
 * and is registered through MultiPermissionBuilder.onRationale.
 */
package com.thanosfisherman.mayi.listeners.multi;

import android.support.annotation.NonNull;

import com.thanosfisherman.mayi.PermissionBean;
import com.thanosfisherman.mayi.PermissionToken;

public interface RationaleMultiListener
{
    void onRationale(@NonNull PermissionBean[] permissions, @NonNull PermissionToken mToken);
}
