/*
 * Holds one audiological record for a hearing aid: left and right volume and program strings,
 * three audiometry values, a record time and an uploaded flag. Gson writes only the @Expose fields
 * when set to honour that annotation, so uploaded is left out.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.util.Util;

public class HAAudiologicalData {
    @Expose
    public Long record_DATE;
    @Expose
    public String hearing_AID_ID;
    public boolean uploaded;
    @Expose
    public String ha_LEFT_VOL;
    @Expose
    public String ha_RIGHT_VOL;

    @Expose
    public String ha_LEFT_PRO;
    @Expose
    public String ha_RIGHT_PRO;

    @Expose
    public Double ha_TONE_AUDIOMETRY;
    @Expose
    public Double ha_SPEECH_AUDIOMETRY;
    @Expose
    public Double ha_OTHER_AUDIOMETRY;


    /**
     * The three primitive doubles are boxed into the Double fields: TA to tone, SA to speech, OS
     * to other audiometry.
     */
    public HAAudiologicalData(Long timestamp, String HIID, boolean uploaded,
                              String ha_LEFT_VOL,
                              String ha_RIGHT_VOL,
                              String ha_LEFT_PRO,
                              String ha_RIGHT_PRO,
                              double TA, double SA, double OS) {
        this.record_DATE = timestamp;
        this.hearing_AID_ID = HIID;
        this.uploaded = uploaded;
        this.ha_LEFT_VOL = ha_LEFT_VOL;
        this.ha_RIGHT_VOL = ha_RIGHT_VOL;
        this.ha_LEFT_PRO = ha_LEFT_PRO;
        this.ha_RIGHT_PRO = ha_RIGHT_PRO;
        this.ha_TONE_AUDIOMETRY = TA;
        this.ha_SPEECH_AUDIOMETRY = SA;
        this.ha_OTHER_AUDIOMETRY = OS;
    }

    /**
     * Fills only the three audiometry fields with fixed values; the time, ids, volumes and
     * programs stay null and uploaded stays false.
     */
    public HAAudiologicalData() {
        ha_SPEECH_AUDIOMETRY = 60.5;
        ha_TONE_AUDIOMETRY = 55.6;
        ha_OTHER_AUDIOMETRY = 20.3;
    }

    /**
     * Only sets the flag in memory; nothing here writes the record to storage.
     */
    public void uploaded() {
        uploaded = true;
    }

    /**
     * Stamps record_DATE with the current time as a Long.
     */
    public void collected() {
        record_DATE = Util.currentTimestamp();
    }


}
