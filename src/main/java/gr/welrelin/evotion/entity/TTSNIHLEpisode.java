/*
 * Tracks one recorded episode and gathers the stored data around it. started stamps the start time
 * and pulls stored CurrentLocation rows from a window ending at that time. finished stamps the end
 * time, pulls the HAEnvironmentData rows between start and end and marks each of them. recorded
 * stamps record_DATE, and uploaded flags the episode and writes it back. finished depends on the
 * start_TIME that started sets, so the calls must go in that order. Times are held as strings of
 * Util.currentTimestamp values and are parsed back to long only for the window arithmetic.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.app.Config;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TTSNIHLEpisode {
    @Expose
    public List<HAEnvironmentData> haEnvironmentData;
    @Expose
    public EnvironmentalData environmentalData;
    private Long Id;
    @Expose
    public String start_TIME;
    @Expose
    public String end_TIME;
    @Expose
    public String record_DATE;
    @Expose
    public String episode_TYPE;
    @Expose
    public List<WatchData> sensor_DATA;
    public boolean uploaded;
    public boolean encrypted;

    /**
     * Both short constructors create an empty HAEnvironmentData list and an EnvironmentalData,
     * which started needs because it writes Routes into environmentalData.
     */
    public TTSNIHLEpisode() {
        haEnvironmentData = new ArrayList<HAEnvironmentData>();
        environmentalData = new EnvironmentalData();
    }

    public TTSNIHLEpisode(String episodeType) {
        this.episode_TYPE = episodeType;
        haEnvironmentData = new ArrayList<HAEnvironmentData>();
        environmentalData = new EnvironmentalData();
    }

    /**
     * Rebuilds a stored row; the DAO passes null for any NULL column, including the two lists and
     * environmentalData.
     */
    public TTSNIHLEpisode(Long Id, String start_TIME, String end_TIME, String record_DATE,
                          String episode_TYPE, List<WatchData> sensor_DATA, List<HAEnvironmentData> haEnvironmentData,
                          EnvironmentalData environmentalData, boolean uploaded, boolean encrypted) {
        this.Id = Id;
        this.start_TIME = start_TIME;
        this.end_TIME = end_TIME;
        this.record_DATE = record_DATE;
        this.episode_TYPE = episode_TYPE;
        this.sensor_DATA = sensor_DATA;
        this.haEnvironmentData = haEnvironmentData;
        this.environmentalData = environmentalData;
        this.uploaded = uploaded;
        this.encrypted = encrypted;
    }

    public void started() {
        start_TIME = String.valueOf(Util.currentTimestamp());
        // Config gives the default window length, which is replaced by the first stored
        // SettingsData row when one exists.
        int eventDuration = Config.HearingAid.TTS_NIHL_EPISODE_RECORDING_STOPS_AFTER_MILLIS;
        List<SettingsData> settingsDataRows = Storage.getInstance().load(SettingsData.class);
        if(!settingsDataRows.isEmpty()){
            eventDuration = settingsDataRows.get(0).eventDuration;
        }

        // Loads CurrentLocation rows from start minus eventDuration up to start: with start_TIME
        // "100000" and eventDuration 60000, the bounds are "40000" and "100000".
        this.environmentalData.Routes = Storage.getInstance().load(CurrentLocation.class,
                Storage.Query.ALL, String.valueOf(Long.parseLong(getStart_TIME()) - eventDuration),
                getStart_TIME());
    }

    public void finished() {
        end_TIME = String.valueOf(Util.currentTimestamp());

        // Replaces any earlier sensor list with a new empty one, so sensor_DATA is stored as an
        // empty list rather than null.
        this.sensor_DATA = new ArrayList<WatchData>();

        // Uses start_TIME from started as the lower bound, so finished must follow started.
        this.haEnvironmentData = Storage.getInstance().load(HAEnvironmentData.class,
                Storage.Query.EPISODE_DATA, getStart_TIME(), this.end_TIME);

        episodeHADataCollected();
    }

    /**
     * Sets type 1 on each loaded row and writes it back, one update per row; an empty list does
     * nothing.
     */
    private void episodeHADataCollected() {
        for(HAEnvironmentData environmentData : haEnvironmentData){
            environmentData.setType(1);
            Storage.getInstance().update(environmentData);
        }
    }

    public void recorded() {
        record_DATE = String.valueOf(Util.currentTimestamp());
    }

    public static List<TTSNIHLEpisode> load(Storage.Query query) {
        return Storage.getInstance().load(TTSNIHLEpisode.class, query);
    }

    /**
     * Sets the flag before update so the stored row carries true.
     */
    public void uploaded() {
        this.uploaded = true;
        Storage.getInstance().update(this);
    }


    public Long getId() {
        return this.Id;
    }


    public void setId(Long Id) {
        this.Id = Id;
    }


    public List<HAEnvironmentData> getHaEnvironmentData() {
        return this.haEnvironmentData;
    }


    public void setHaEnvironmentData(List<HAEnvironmentData> haEnvironmentData) {
        this.haEnvironmentData = haEnvironmentData;
    }


    public EnvironmentalData getEnvironmentalData() {
        return this.environmentalData;
    }


    public void setEnvironmentalData(EnvironmentalData environmentalData) {
        this.environmentalData = environmentalData;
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


    public String getStart_TIME() {
        return this.start_TIME;
    }


    public void setStart_TIME(String start_TIME) {
        this.start_TIME = start_TIME;
    }


    public String getEnd_TIME() {
        return this.end_TIME;
    }


    public void setEnd_TIME(String end_TIME) {
        this.end_TIME = end_TIME;
    }


    public String getEpisode_TYPE() {
        return this.episode_TYPE;
    }


    public void setEpisode_TYPE(String episode_TYPE) {
        this.episode_TYPE = episode_TYPE;
    }


    public String getRecord_DATE() {
        return this.record_DATE;
    }


    public void setRecord_DATE(String record_DATE) {
        this.record_DATE = record_DATE;
    }


    public List<WatchData> getSensor_DATA() {
        return this.sensor_DATA;
    }


    public void setSensor_DATA(List<WatchData> sensor_DATA) {
        this.sensor_DATA = sensor_DATA;
    }

}
