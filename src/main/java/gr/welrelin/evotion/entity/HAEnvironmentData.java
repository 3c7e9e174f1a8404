/*
 * Represents one environment record from a hearing aid, stored as a row by HAEnvironmentDataDao
 * and serialized through its @Expose fields. Id, uploaded and encrypted have no @Expose, so Gson
 * set to honour that annotation leaves them out. load and uploaded both go through the shared
 * Storage instance.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;

import java.util.LinkedList;
import java.util.List;

public class HAEnvironmentData {
    private Long Id;
    @Expose
    public String record_DATE;
    @Expose
    public String hearing_AID_ID;
    @Expose
    public int environmentClassificationUnit;
    @Expose
    public List<Double> soundParameters;
    @Expose
    public int type;
    public boolean uploaded;
    public boolean encrypted;

    /**
     * Parameter order matches the table's column order, which HAEnvironmentDataDao.readEntity
     * relies on when it builds an entity from a cursor row.
     */
    public HAEnvironmentData(Long Id, String record_DATE, String hearing_AID_ID, int environmentClassificationUnit, List<Double> soundParameters,
            int type, boolean uploaded, boolean encrypted) {
        this.Id = Id;
        this.record_DATE = record_DATE;
        this.hearing_AID_ID = hearing_AID_ID;
        this.environmentClassificationUnit = environmentClassificationUnit;
        this.soundParameters = soundParameters;
        this.type = type;
        this.uploaded = uploaded;
        this.encrypted = encrypted;
    }

    /**
     * Leaves Id null so that an insert gets a fresh row id, starts with an empty sound parameter
     * list, and sets type to 2.
     */
    public HAEnvironmentData() {
        soundParameters = new LinkedList<>();
        type = 2;
    }

    public static List<HAEnvironmentData> load(Storage.Query query) {
        return Storage.getInstance().load(HAEnvironmentData.class, query);
    }

    public void collected() {
        record_DATE = String.valueOf(Util.currentTimestamp());
    }

    /**
     * Unlike HAAudiologicalData.uploaded, this also writes the change back at once through
     * Storage.update.
     */
    public void uploaded() {
        uploaded = true;
        Storage.getInstance().update(this);
    }

    public void setDevice(String device) {
        this.hearing_AID_ID = device;
    }


    public int getEnvironmentClassificationUnit() {
        return this.environmentClassificationUnit;
    }

    public void setEnvironmentClassificationUnit(int environmentClassificationUnit) {
        this.environmentClassificationUnit = environmentClassificationUnit;
    }

    public List<Double> getSoundParameters() {
        return this.soundParameters;
    }

    public void setSoundParameters(List<Double> soundParameters) {
        this.soundParameters = soundParameters;
    }

    public boolean getUploaded() {
        return this.uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public boolean getEncrypted() {
        return this.encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getRecord_DATE() {
        return this.record_DATE;
    }

    public void setRecord_DATE(String record_DATE) {
        this.record_DATE = record_DATE;
    }

    public String getHearing_AID_ID() {
        return this.hearing_AID_ID;
    }

    public void setHearing_AID_ID(String hearing_AID_ID) {
        this.hearing_AID_ID = hearing_AID_ID;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }


}
