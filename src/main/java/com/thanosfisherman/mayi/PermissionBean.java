/*
 * Holds one permission's name plus a granted flag and a permanently-denied flag, and only code in
 * this package can change either flag after construction. Equality and hashCode use the name and
 * the granted flag alone, so two beans that differ only in permanent denial compare equal and hash
 * alike.
 */
package com.thanosfisherman.mayi;

import android.support.annotation.NonNull;

public class PermissionBean
{
    @NonNull
    public final String name;
    private boolean    isGranted;
    private boolean    isPermanentlyDenied;

    /**
     * A new bean starts not granted, and isPermanentlyDenied keeps its default of false until the
     * package setter changes it.
     */
    PermissionBean(String name)
    {
        this(name, false);
    }

    private PermissionBean(@NonNull String name, boolean isGranted)
    {
        this.name = name;
        this.isGranted = isGranted;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PermissionBean that = (PermissionBean) o;

        return isGranted == that.isGranted && name.equals(that.name);
    }

    @Override
    public int hashCode()
    {
        int result = name.hashCode();
        result = 31 * result + (isGranted ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "Permission{" +
                "name='" + getSimpleName() + '\'' +
                ", isGranted=" + isGranted() +
                ", isPermanentlyDenied=" + isPermanentlyDenied() +
                '}';
    }

    @NonNull
    public String getName()
    {
        return name;
    }

    public String getSimpleName()
    {
        final String simplePackageName;
        try
        {
            // The split is on a literal dot. For example "android.permission.CAMERA" gives
            // "CAMERA", while "a.b" has only two parts, so index 2 throws and the catch returns
            // the whole name.
            simplePackageName = name.split("\\.")[2];
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return name;
        }
        return simplePackageName;
    }

    public boolean isGranted()
    {
        return isGranted;
    }

    void setGranted(boolean granted)
    {
        isGranted = granted;
    }

    public boolean isPermanentlyDenied()
    {
        return isPermanentlyDenied;
    }

    void setPermanentlyDenied(boolean permanentlyDenied)
    {
        isPermanentlyDenied = permanentlyDenied;
    }
}
