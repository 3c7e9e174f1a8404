/*
 * Holds one audiological test record: record time, location, data string, and start and end times.
 * Fields marked @Expose are the ones Gson serializes when it filters by exposure. The plain
 * uploaded flag stays local. collected, started and completed each stamp one time field with
 * Util.currentTimestamp as the test progresses.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.util.Util;

/**
 * Audiological Test Result entity
 */
public class AudiologicalTestResult {

    @Expose
    public Long record_DATE;
    @Expose
    public CurrentLocation currentLocation;
    @Expose
    public String ha_AUDTIOLOGICAL_DATA;
    @Expose
    public Long start_TIME;
    @Expose
    public Long end_TIME;

    public boolean uploaded;

    public AudiologicalTestResult(Long record_DATE, CurrentLocation currentLocation, String ha_AUDTIOLOGICAL_DATA, Long start_TIME, Long end_TIME) {

        this.record_DATE = record_DATE;
        this.currentLocation = currentLocation;
        this.ha_AUDTIOLOGICAL_DATA = ha_AUDTIOLOGICAL_DATA;
        this.start_TIME = start_TIME;
        this.end_TIME = end_TIME;
    }

    /**
     * record_DATE is stamped at construction, and the data field is set to the fixed "60.3"
     * literal, as in the no-argument constructor.
     */
    public AudiologicalTestResult(CurrentLocation currentLocation, Long start_TIME, Long end_TIME) {

        this.record_DATE = Util.currentTimestamp();
        this.currentLocation = currentLocation;
        this.ha_AUDTIOLOGICAL_DATA = "60.3";
        this.start_TIME = start_TIME;
        this.end_TIME = end_TIME;
    }

    public AudiologicalTestResult() {
        ha_AUDTIOLOGICAL_DATA = "60.3";
    }

    public void collected() {
        this.record_DATE = Util.currentTimestamp();
    }

    public void started() {
        this.start_TIME = Util.currentTimestamp();
    }

    public void completed() {
        this.end_TIME = Util.currentTimestamp();
    }
}
