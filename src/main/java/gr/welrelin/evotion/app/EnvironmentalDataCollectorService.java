/*
 * Registers this service for GPS updates when it is created, provided fine location is granted at
 * that moment. It turns each location it receives into a CurrentLocation inserted through Storage,
 * and unregisters on destroy.
 */
package gr.welrelin.evotion.app;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import gr.welrelin.evotion.entity.CurrentLocation;
import gr.welrelin.evotion.util.Storage;

/**
 * Collects the phone's location while the app runs: while the location permission is granted it
 * asks for an update every Config.Location.INTERVAL_MILLIS and DISPLACEMENT_METERS and stores each
 * fix as a CurrentLocation, to be uploaded later as EnvironmentalData.
 */
public class EnvironmentalDataCollectorService extends Service implements LocationListener {

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If the permission is not granted at creation, no updates are requested, and nothing asks
        // again until the service is created anew.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Config.Location.INTERVAL_MILLIS, Config.Location.DISPLACEMENT_METERS, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the callbacks, so the destroyed service receives no more locations.
        locationManager.removeUpdates(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // getTime is the time of the location in milliseconds since the epoch, and it is kept as
        // the record time.
        Storage.getInstance().insert(new CurrentLocation(location.getLatitude(), location.getLongitude(), location.getTime()));
    }

    /**
     * Provider status changes and enable or disable events are ignored; only new locations matter.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
