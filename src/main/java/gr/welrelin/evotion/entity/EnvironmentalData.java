/*
 * Bundles a list of stored locations (Routes) with one current location and a record time for
 * upload. The static load reads matching CurrentLocation rows through Storage and makes the last
 * one in the list current. After a successful upload, uploaded() marks this object and each of its
 * locations as uploaded and saves them back through Storage. id and uploaded are local, with no
 * @Expose mark.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.security.Encrypted;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;

import java.util.LinkedList;
import java.util.List;

/**
 * Environmental Data (Location) entity
 */
@Encrypted
public class EnvironmentalData {

	/**
	 * The field name is capitalised, and Gson uses that name as the JSON key unless a naming
	 * policy changes it. getLocations and getRoutes return the same list.
	 */
	@Expose
    public List<CurrentLocation> Routes;

    @Expose
    public CurrentLocation currentLocation;
    @Expose
    public Long record_DATE;

    private Long id;
    public boolean uploaded;

    /**
     * Starts with an empty list, so isEmpty and uploaded work without a null check.
     */
    public EnvironmentalData() {
        Routes = new LinkedList<>();
    }
    
    /**
     * currentLocation and record_DATE are left null; load uses this constructor when no locations
     * match.
     */
    public EnvironmentalData(List<CurrentLocation> currentLocations) {
        this.Routes = currentLocations;
    }

    /**
     * Stamps record_DATE with the current time when the object is built.
     */
    public EnvironmentalData(List<CurrentLocation> Routes, CurrentLocation currentLocation) {
        this.Routes = Routes;
        this.currentLocation = currentLocation;
        this.record_DATE = Util.currentTimestamp();
    }

    /**
     * Takes every field as given, with no timestamping, to rebuild a stored record as it was.
     */
    public EnvironmentalData(Long id, List<CurrentLocation> Routes, CurrentLocation currentLocation, Long record_DATE, boolean uploaded) {
        this.id = id;
        this.Routes = Routes;
        this.currentLocation = currentLocation;
        this.record_DATE = record_DATE;
        this.uploaded = uploaded;
    }
    
    /**
     * With an empty result the current location and the record date stay null. For example, with
     * three loaded locations, the one at index 2 becomes current and record_DATE is set to now.
     */
    public static EnvironmentalData load(Storage.Query query) {
        List<CurrentLocation> Routes = Storage.getInstance().load(CurrentLocation.class, query);

        // The newest location is the current one; Security.encrypt needs it, as the server does
        return Routes.isEmpty() ? new EnvironmentalData(Routes) : new EnvironmentalData(Routes, Routes.get(Routes.size() - 1));
    }

    /**
     * Routes must be non-null here; a null list, for example from the one-list constructor, throws
     * NullPointerException.
     */
    public boolean isEmpty() {
        return this.Routes.isEmpty();
    }

    /**
     * Each location is flagged and updated on its own before this object is updated, so every
     * location row is marked as uploaded along with its bundle.
     */
    public void uploaded() {
        this.uploaded = true;

        for (CurrentLocation currentLocation : this.Routes) {
            currentLocation.uploaded();
            Storage.getInstance().update(currentLocation);
        }

        Storage.getInstance().update(this);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<CurrentLocation> getLocations() {
        return Routes;
    }

    public void setLocations(List<CurrentLocation> Routes) {
        this.Routes = Routes;
    }

    public CurrentLocation getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(CurrentLocation currentLocation) {
        this.currentLocation = currentLocation;
    }

    public boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public List<CurrentLocation> getRoutes() {
        return Routes;
    }

    public void setRoutes(List<CurrentLocation> routes) {
        Routes = routes;
    }

    public Long getRecord_DATE() {
        return record_DATE;
    }

    public void setRecord_DATE(Long record_DATE) {
        this.record_DATE = record_DATE;
    }
}
