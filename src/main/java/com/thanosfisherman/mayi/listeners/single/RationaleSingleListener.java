/*
 * Receives one PermissionBean together with a PermissionToken that offers skip and continue, and
 * is registered through SinglePermissionBuilder.onRationale.
 */
package com.thanosfisherman.mayi.listeners.single;

import android.support.annotation.NonNull;

import com.thanosfisherman.mayi.PermissionBean;
import com.thanosfisherman.mayi.PermissionToken;

public interface RationaleSingleListener
{
    void onRationale(@NonNull PermissionBean permission, @NonNull PermissionToken mToken);
}
