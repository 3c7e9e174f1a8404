/*
 * Passed to the rationale listeners, with one method to skip the permission request and one to
 * continue it.
 */
package com.thanosfisherman.mayi;

public interface PermissionToken
{
    void skipPermissionRequest();

    void continuePermissionRequest();
}
