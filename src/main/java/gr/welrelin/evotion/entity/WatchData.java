/*
 * Holds one sensor sample: a measurement time, measures kept as strings and a record time, all
 * exposed to Gson, plus a local id and uploaded and encrypted flags that are not exposed. The full
 * constructor restores a stored row, and the three-argument one builds a sample holding only a
 * heart rate, with every other measure set to "0.0". load fetches samples through Storage.
 * TTSNIHLEpisode keeps a list of these in its sensor_DATA column.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.security.Encrypted;
import gr.welrelin.evotion.util.Storage;

import java.util.List;

public class WatchData {

    private Long id;

    @Expose
    public Long measurement_DATE;

    @Expose
    @Encrypted
    public String heart_RATE;

    @Expose
    public String blood_PRESSURE;

    @Expose
    public String respiratory_RATE;

    @Expose
    public String temperature;

    @Expose
    public String skin_CONDUCTANCE;

    @Expose
    public String oxygenation;

    @Expose
    public Long record_DATE;

    public boolean uploaded;

    public boolean encrypted;

    public WatchData(Long id, Long measurement_DATE, String heart_RATE, String blood_PRESSURE,
            String respiratory_RATE, String temperature, String skin_CONDUCTANCE, String oxygenation,
            Long record_DATE, boolean uploaded, boolean encrypted) {
        this.id = id;
        this.measurement_DATE = measurement_DATE;
        this.heart_RATE = heart_RATE;
        this.blood_PRESSURE = blood_PRESSURE;
        this.respiratory_RATE = respiratory_RATE;
        this.temperature = temperature;
        this.skin_CONDUCTANCE = skin_CONDUCTANCE;
        this.oxygenation = oxygenation;
        this.record_DATE = record_DATE;
        this.uploaded = uploaded;
        this.encrypted = encrypted;
    }

    /**
     * Fills every other measure with "0.0" and stamps record_DATE with System.currentTimeMillis,
     * while measurement_DATE keeps the given time; for example, (1000L, "72", false) gives
     * measurement 1000, heart rate "72" and record_DATE equal to the current milliseconds, with id
     * left null and encrypted false.
     */
    public WatchData(Long measurement_DATE, String heart_RATE, boolean uploaded) {
        this.measurement_DATE = measurement_DATE;
        this.heart_RATE = heart_RATE;
        this.uploaded = uploaded;
        this.respiratory_RATE = "0.0";
        this.blood_PRESSURE = "0.0";
        this.temperature = "0.0";
        this.skin_CONDUCTANCE = "0.0";
        this.oxygenation = "0.0";
        this.record_DATE = System.currentTimeMillis();
    }

    /**
     * Leaves every field null or false.
     */
    public WatchData() {
    }
    /**
     * Only sets the in-memory flag and writes nothing to Storage, so a stored row keeps its old
     * value until this object is written back.
     */
    public void uploaded() {
        this.uploaded = true;
    }

    /**
     * Passes the query to Storage and returns the list it gives back.
     */
    public static List<WatchData> load(Storage.Query query) {
        return Storage.getInstance().load(WatchData.class, query);
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getMeasurement_DATE() {
        return this.measurement_DATE;
    }
    public void setMeasurement_DATE(Long measurement_DATE) {
        this.measurement_DATE = measurement_DATE;
    }
    public String getHeart_RATE() {
        return this.heart_RATE;
    }
    public void setHeart_RATE(String heart_RATE) {
        this.heart_RATE = heart_RATE;
    }
    public String getBlood_PRESSURE() {
        return this.blood_PRESSURE;
    }
    public void setBlood_PRESSURE(String blood_PRESSURE) {
        this.blood_PRESSURE = blood_PRESSURE;
    }
    public String getRespiratory_RATE() {
        return this.respiratory_RATE;
    }
    public void setRespiratory_RATE(String respiratory_RATE) {
        this.respiratory_RATE = respiratory_RATE;
    }
    public String getTemperature() {
        return this.temperature;
    }
    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
    public String getSkin_CONDUCTANCE() {
        return this.skin_CONDUCTANCE;
    }
    public void setSkin_CONDUCTANCE(String skin_CONDUCTANCE) {
        this.skin_CONDUCTANCE = skin_CONDUCTANCE;
    }
    public String getOxygenation() {
        return this.oxygenation;
    }
    public void setOxygenation(String oxygenation) {
        this.oxygenation = oxygenation;
    }
    public Long getRecord_DATE() {
        return this.record_DATE;
    }
    public void setRecord_DATE(Long record_DATE) {
        this.record_DATE = record_DATE;
    }
    public boolean getUploaded() {
        return this.uploaded;
    }
    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
    public boolean getEncrypted() {
        return this.encrypted;
    }
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
