/*
 * Records one Hearing Coach session's times: collected, started and finished each stamp one field
 * with Util.currentTimestamp, and @Expose covers those three times but not uploaded.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.util.Util;

/**
 * Hearing Coach training session entity
 */
public class HearingCoachData {

    @Expose
    public Long record_DATE;
    @Expose
    public Long start_TIME;
    @Expose
    public Long end_TIME;

    public boolean uploaded;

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
