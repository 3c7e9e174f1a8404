/*
 * Describes one volume or program change on a hearing aid. volumeChanged or programChanged fills
 * the device id, kind and value, collected stamps the time, and uploaded sets the uploaded flag.
 * Fields marked @Expose are the ones Gson writes when built to honour that annotation, so id,
 * uploaded and encrypted stay out. HAUserChangeDao stores all eight fields in HAUSER_CHANGE.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.util.Util;

/**
 * A volume or program change made by the user on a hearing aid
 */
public class HAUserChange {

    /**
     * Null until HAUserChangeDao inserts the row and writes back the row id.
     */
    private Long id;
    @Expose
    public String hearing_AID_ID;
    /* "volume" or "program" */
    @Expose
    public String changed;
    /* The volume level or the program id */
    @Expose
    public int value;
    /**
     * Set only by volumeChanged; programChanged leaves whatever value it already had.
     */
    @Expose
    public boolean muted;
    /**
     * Null until collected runs, and stored in a nullable INTEGER column.
     */
    @Expose
    public Long timestamp;
    public boolean uploaded;
    public boolean encrypted;

    public HAUserChange() {
    }

    /**
     * HAUserChangeDao.readEntity calls this with the columns in order.
     */
    public HAUserChange(Long id, String hearing_AID_ID, String changed, int value, boolean muted,
            Long timestamp, boolean uploaded, boolean encrypted) {
        this.id = id;
        this.hearing_AID_ID = hearing_AID_ID;
        this.changed = changed;
        this.value = value;
        this.muted = muted;
        this.timestamp = timestamp;
        this.uploaded = uploaded;
        this.encrypted = encrypted;
    }

    public void volumeChanged(HAMainVolume mainVolume, String hiId) {
        hearing_AID_ID = hiId;
        changed = "volume";
        // A null mainVolume throws NullPointerException here.
        value = mainVolume.volumeLevel;
        muted = mainVolume.muted;
    }

    public void programChanged(Integer programId, String hiId) {
        hearing_AID_ID = hiId;
        changed = "program";
        // The Integer is unboxed, so a null programId throws NullPointerException. muted is not
        // reset, so an object reused after volumeChanged keeps its old muted value.
        value = programId;
    }

    public void collected() {
        // Each call overwrites the previous timestamp.
        timestamp = Util.currentTimestamp();
    }

    public void uploaded() {
        uploaded = true;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHearing_AID_ID() {
        return hearing_AID_ID;
    }

    public void setHearing_AID_ID(String hearing_AID_ID) {
        this.hearing_AID_ID = hearing_AID_ID;
    }

    public String getChanged() {
        return changed;
    }

    public void setChanged(String changed) {
        this.changed = changed;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean getMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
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
