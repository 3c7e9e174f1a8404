/*
 * Fluent contract for a permission check. Permission picks either one name or several and returns
 * the matching single or multi builder. Each builder's onRationale and onResult take listeners of
 * the same arity and return that builder, so calls can be chained. Both builders extend the outer
 * interface, so the chain can set an error listener and end with check(). onErrorListener returns
 * only the base type, so calling it before onRationale or onResult drops those methods from the
 * rest of the chain.
 */
package com.thanosfisherman.mayi.listeners;

import com.thanosfisherman.mayi.listeners.multi.PermissionResultMultiListener;
import com.thanosfisherman.mayi.listeners.multi.RationaleMultiListener;
import com.thanosfisherman.mayi.listeners.single.PermissionResultSingleListener;
import com.thanosfisherman.mayi.listeners.single.RationaleSingleListener;

public interface IPermissionBuilder
{
    interface Permission
    {
        SinglePermissionBuilder withPermission(String permissionName);

        MultiPermissionBuilder withPermissions(String... permissionNames);
    }

    interface SinglePermissionBuilder extends IPermissionBuilder
    {
        SinglePermissionBuilder onRationale(RationaleSingleListener rationaleListener);

        SinglePermissionBuilder onResult(PermissionResultSingleListener resultListener);
    }

    interface MultiPermissionBuilder extends IPermissionBuilder
    {
        MultiPermissionBuilder onRationale(RationaleMultiListener rationaleListener);

        MultiPermissionBuilder onResult(PermissionResultMultiListener resultListener);
    }

    IPermissionBuilder onErrorListener(MayiErrorListener errorListener);

    void check();
}
