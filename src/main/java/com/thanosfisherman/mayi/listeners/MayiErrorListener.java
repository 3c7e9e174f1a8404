/*
 * Single-method callback that receives an Exception, and is registered through
 * IPermissionBuilder.onErrorListener.
 */
package com.thanosfisherman.mayi.listeners;

public interface MayiErrorListener
{
    void onError(Exception e);
}
