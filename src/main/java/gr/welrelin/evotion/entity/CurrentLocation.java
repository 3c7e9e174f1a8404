/*
 * Holds one GPS location as latitude, longitude and record time, plus a database id and the
 * uploaded and encrypted flags that CurrentLocationDao maps to the CURRENT_LOCATION table.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

/**
 * Current Location entity (a GPS fix of the phone)
 */
public class CurrentLocation {

    @Expose
    public double latitude;
    @Expose
    public double longitude;
    @Expose
    public Long location_RECORD_TIME;

    /**
     * Null until the entity is inserted; CurrentLocationDao then sets it to the new row id.
     */
    private Long id;
    public boolean uploaded;
    public boolean encrypted;

    public CurrentLocation() {
    }

    /**
     * Used for a new location: id stays null and both flags stay false.
     */
    public CurrentLocation(double latitude, double longitude, Long location_RECORD_TIME) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.location_RECORD_TIME = location_RECORD_TIME;
    }

    /**
     * The full constructor that CurrentLocationDao.readEntity uses to rebuild a row.
     */
    public CurrentLocation(Long id, double latitude, double longitude, Long location_RECORD_TIME,
            boolean uploaded, boolean encrypted) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location_RECORD_TIME = location_RECORD_TIME;
        this.uploaded = uploaded;
        this.encrypted = encrypted;
    }

    /**
     * Same as setUploaded(true).
     */
    public void uploaded() {
        this.uploaded = true;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Long getLocation_RECORD_TIME() {
        return location_RECORD_TIME;
    }

    public void setLocation_RECORD_TIME(Long location_RECORD_TIME) {
        this.location_RECORD_TIME = location_RECORD_TIME;
    }

    public boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
