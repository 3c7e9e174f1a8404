/*
 * Reports GPS locations as events instead of storing them. On creation, with fine location
 * granted, it sends the last known location once and then registers for updates. Each later
 * location is sent as well, until onDestroy unregisters. Both paths go through send, which builds
 * a CurrentLocation labelled LOCATION and wraps it in this class's Event.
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
import gr.welrelin.evotion.entity.MessageEvent;

/**
 * Tracks the phone's location during an episode recording: posts the last known fix (DATA_READ)
 * when it starts and each new fix (DATA_TRACKED) every Config.Location.EPISODE_INTERVAL_MILLIS and
 * EPISODE_DISPLACEMENT_METERS, as a CurrentLocation labelled LOCATION, until it is stopped.
 */
public class EnvironmentalDataEpisodeCollectorService extends Service implements LocationListener {

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // This can be null when GPS has nothing cached, and it may be old; it goes out as
            // DATA_READ, while live updates go out as DATA_TRACKED.
            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation != null) {
                send(MessageEvent.Action.DATA_READ, lastLocation);
            }
            // Registration comes after the last known location is sent, so that one goes out
            // first.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Config.Location.EPISODE_INTERVAL_MILLIS, Config.Location.EPISODE_DISPLACEMENT_METERS, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that no location arrives after the service is gone.
        locationManager.removeUpdates(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void send(MessageEvent.Action action, Location location) {
        CurrentLocation currentLocation = new CurrentLocation(location.getLatitude(), location.getLongitude(), location.getTime());
        new Event(action, MessageEvent.Label.LOCATION, currentLocation).send();
    }

    @Override
    public void onLocationChanged(Location location) {
        send(MessageEvent.Action.DATA_TRACKED, location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Adds nothing to MessageEvent; its own type marks the events posted by this service.
     */
    public static class Event extends MessageEvent {
        public Event(Action action, Label label, Object payload) {
            super(action, label, payload);
        }
    }
}
