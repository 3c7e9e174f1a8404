/*
 * Runs a one-shot runtime permission check for an activity, set up through a chained builder:
 * withActivity, then one or several permission names with their listeners, then check. check
 * records each permission's state and keeps the denied ones in pending. If nothing is denied it
 * reports at once; if the system advises a rationale and a rationale listener is set, it hands
 * this object to that listener as the token; otherwise it asks the system straight away.
 * continuePermissionRequest adds a PermissionFragment, whose callback writes the answers back into
 * pending and then reports. Any RuntimeException goes to the error listener, or is rethrown when
 * none is set.
 */
package com.thanosfisherman.mayi;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.thanosfisherman.mayi.listeners.IPermissionBuilder;
import com.thanosfisherman.mayi.listeners.MayiErrorListener;
import com.thanosfisherman.mayi.listeners.multi.PermissionResultMultiListener;
import com.thanosfisherman.mayi.listeners.multi.RationaleMultiListener;
import com.thanosfisherman.mayi.listeners.single.PermissionResultSingleListener;
import com.thanosfisherman.mayi.listeners.single.RationaleSingleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions for an activity and asks the system for the missing ones through a
 * headless {@link PermissionFragment}, after giving the rationale listener a say.
 */
public class Mayi implements IPermissionBuilder.Permission, IPermissionBuilder.SinglePermissionBuilder,
        IPermissionBuilder.MultiPermissionBuilder, PermissionToken
{
    private final Activity                       activity;
    /**
     * Every requested permission, in request order; the single-permission listeners only ever read
     * index 0.
     */
    private       PermissionBean[]               beans;
    /**
     * The beans that check found denied, as the same objects held in beans, so writing the
     * system's answers here also changes what the result listener later reads from beans.
     */
    private       PermissionBean[]               pending;
    private       RationaleSingleListener        rationaleSingle;
    private       RationaleMultiListener         rationaleMulti;
    private       PermissionResultSingleListener resultSingle;
    private       PermissionResultMultiListener  resultMulti;
    private       MayiErrorListener              errorListener;

    private Mayi(Activity activity)
    {
        this.activity = activity;
    }

    public static IPermissionBuilder.Permission withActivity(Activity activity)
    {
        return new Mayi(activity);
    }

    @Override
    public SinglePermissionBuilder withPermission(String permissionName)
    {
        beans = new PermissionBean[]{new PermissionBean(permissionName)};
        return this;
    }

    @Override
    public MultiPermissionBuilder withPermissions(String... permissionNames)
    {
        beans = new PermissionBean[permissionNames.length];
        for (int i = 0; i < beans.length; i++)
            beans[i] = new PermissionBean(permissionNames[i]);
        return this;
    }

    @Override
    public SinglePermissionBuilder onRationale(RationaleSingleListener rationaleListener)
    {
        rationaleSingle = rationaleListener;
        return this;
    }

    @Override
    public SinglePermissionBuilder onResult(PermissionResultSingleListener resultListener)
    {
        resultSingle = resultListener;
        return this;
    }

    @Override
    public MultiPermissionBuilder onRationale(RationaleMultiListener rationaleListener)
    {
        rationaleMulti = rationaleListener;
        return this;
    }

    @Override
    public MultiPermissionBuilder onResult(PermissionResultMultiListener resultListener)
    {
        resultMulti = resultListener;
        return this;
    }

    @Override
    public IPermissionBuilder onErrorListener(MayiErrorListener errorListener)
    {
        this.errorListener = errorListener;
        return this;
    }

    @Override
    public void check()
    {
        try
        {
            List<PermissionBean> denied = new ArrayList<>();
            // Becomes true if the system advises a rationale for at least one denied permission.
            boolean rationale = false;
            for (PermissionBean bean : beans)
            {
                bean.setGranted(ContextCompat.checkSelfPermission(activity, bean.name) == PackageManager.PERMISSION_GRANTED);
                if (!bean.isGranted())
                {
                    denied.add(bean);
                    rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, bean.name);
                }
            }
            pending = denied.toArray(new PermissionBean[0]);
            // When both rationale listeners are set, the single one wins. When a rationale is
            // advised but no rationale listener is set, the request goes ahead directly.
            if (pending.length == 0)
                skipPermissionRequest();
            else if (rationale && rationaleSingle != null)
                rationaleSingle.onRationale(pending[0], this);
            else if (rationale && rationaleMulti != null)
                rationaleMulti.onRationale(pending, this);
            else
                continuePermissionRequest();
        }
        catch (RuntimeException e)
        {
            error(e);
        }
    }

    /** Answers with the permission states as they are, without asking the system. */
    @Override
    public void skipPermissionRequest()
    {
        try
        {
            // If both result listeners are set, both are called. The single one sees only the
            // first permission; the multi one sees all permissions, granted or not.
            if (resultSingle != null)
                resultSingle.permissionResult(beans[0]);
            if (resultMulti != null)
                resultMulti.permissionResults(beans);
        }
        catch (RuntimeException e)
        {
            error(e);
        }
    }

    /** Asks the system for the permissions not granted; the answer goes to the result listener. */
    @Override
    public void continuePermissionRequest()
    {
        try
        {
            PermissionFragment fragment = new PermissionFragment();
            fragment.mayi = this;
            activity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.class.getName()).commit();
            // Runs the add now, so the fragment is attached before requestPermissions is called on
            // it.
            activity.getFragmentManager().executePendingTransactions();
            String[] names = new String[pending.length];
            for (int i = 0; i < names.length; i++)
                names[i] = pending[i].name;
            // Request code 1 is fixed and is not checked in the callback.
            fragment.requestPermissions(names, 1);
        }
        catch (RuntimeException e)
        {
            error(e);
        }
    }

    private void onRequestPermissionsResult(int[] grantResults)
    {
        try
        {
            // Answers match pending by index, because the names were sent in that order. An empty
            // grantResults, as when the request is interrupted, leaves every state as check set
            // it.
            for (int i = 0; i < grantResults.length; i++)
            {
                PermissionBean bean = pending[i];
                bean.setGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                // A permission that is still denied while the system no longer advises a rationale
                // is marked permanently denied.
                bean.setPermanentlyDenied(!bean.isGranted() && !ActivityCompat.shouldShowRequestPermissionRationale(activity, bean.name));
            }
        }
        catch (RuntimeException e)
        {
            error(e);
            // Returns so that no result is reported after an error.
            return;
        }
        skipPermissionRequest();
    }

    private void error(RuntimeException e)
    {
        // Without an error listener, the exception propagates to whoever called the builder method
        // or the framework callback.
        if (errorListener == null)
            throw e;
        errorListener.onError(e);
    }

    /**
     * Headless fragment that receives the system's answer for its {@link Mayi} and removes itself.
     * Public with a public empty constructor so that the framework can recreate it.
     */
    public static class PermissionFragment extends Fragment
    {
        /**
         * Set by continuePermissionRequest; it is null in a fragment the framework recreated.
         */
        Mayi mayi;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {
            // The fragment removes itself before forwarding, so it does not outlive its request.
            getFragmentManager().beginTransaction().remove(this).commit();
            // A fragment recreated with its activity has lost its Mayi
            if (mayi != null)
                mayi.onRequestPermissionsResult(grantResults);
        }
    }
}
