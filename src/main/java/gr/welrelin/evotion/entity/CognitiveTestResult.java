package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.util.Util;

/**
 * Test Result entity
 */
public class CognitiveTestResult {

    @Expose
    public Long record_DATE;
    @Expose
    public CurrentLocation currentLocation;
    @Expose
    public String ha_COG_DATA;
    @Expose
    public Long start_TIME;
    @Expose
    public Long end_TIME;

    public boolean uploaded;

    public CognitiveTestResult() { ha_COG_DATA = "60.3"; }

    public CognitiveTestResult(CurrentLocation currentLocation, Long start_TIME, Long end_TIME) {

        this.record_DATE = Util.currentTimestamp();
        this.currentLocation = currentLocation;
        this.ha_COG_DATA = "60.3";
        this.start_TIME = start_TIME;
        this.end_TIME = end_TIME;
    }

    public void collected() {
        this.record_DATE = Util.currentTimestamp();
    }

    public void started() {
        this.start_TIME = Util.currentTimestamp();
    }

    public void finished() {
        this.end_TIME = Util.currentTimestamp();
    }
}
