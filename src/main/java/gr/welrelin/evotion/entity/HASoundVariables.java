/*
 * Holds the noise exposure values derived from one HAEnvironmentData record, which it links to by
 * id only, along with three integer flags. HASoundVariablesDao stores every field as one row of
 * HASOUND_VARIABLES and rebuilds the object through the ten-argument constructor. PTSTTSflag is
 * derived from TTSflag and PTSflag, but only when updatePTSTTSflag runs. Callers therefore set
 * those two flags first and then call it, because neither setter refreshes it.
 */
package gr.welrelin.evotion.entity;

/**
 * Noise exposure variables computed from one HAEnvironmentData record
 */
public class HASoundVariables {

    /**
     * Null until the object is inserted; HASoundVariablesDao.updateKeyAfterInsert then writes the
     * SQLite row id here.
     */
    private Long id;
    private Long HAEnvironmentDataId;
    private double SPL;
    private double LEQ;
    private double LEX16h;
    private double Tc;
    private int time;
    private int TTSflag;
    private int PTSflag;
    private int PTSTTSflag;

    public HASoundVariables() {
    }

    /**
     * Takes every field as given, including PTSTTSflag, which is not recomputed here;
     * HASoundVariablesDao.readEntity calls it with the columns in order.
     */
    public HASoundVariables(Long id, Long HAEnvironmentDataId, double SPL, double LEQ, double LEX16h,
            double Tc, int time, int TTSflag, int PTSflag, int PTSTTSflag) {
        this.id = id;
        this.HAEnvironmentDataId = HAEnvironmentDataId;
        this.SPL = SPL;
        this.LEQ = LEQ;
        this.LEX16h = LEX16h;
        this.Tc = Tc;
        this.time = time;
        this.TTSflag = TTSflag;
        this.PTSflag = PTSflag;
        this.PTSTTSflag = PTSTTSflag;
    }

    /**
     * Keeps only the record's id, not the record itself, and a null argument throws
     * NullPointerException.
     */
    public void setEnvironmentData(HAEnvironmentData data) {
        this.HAEnvironmentDataId = data.getId();
    }

    /** Combines the flags: 2 for a PTS episode, else 1 for a TTS episode, else 0 */
    public void updatePTSTTSflag() {
        // Only the value 1 counts as set: PTSflag 1 gives 2 whatever TTSflag is, PTSflag 0 with
        // TTSflag 1 gives 1, and a flag holding 2 counts as unset.
        PTSTTSflag = PTSflag == 1 ? 2 : TTSflag == 1 ? 1 : 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getHAEnvironmentDataId() {
        return HAEnvironmentDataId;
    }

    public void setHAEnvironmentDataId(Long HAEnvironmentDataId) {
        this.HAEnvironmentDataId = HAEnvironmentDataId;
    }

    public double getSPL() {
        return SPL;
    }

    public void setSPL(double SPL) {
        this.SPL = SPL;
    }

    public double getLEQ() {
        return LEQ;
    }

    public void setLEQ(double LEQ) {
        this.LEQ = LEQ;
    }

    public double getLEX16h() {
        return LEX16h;
    }

    public void setLEX16h(double LEX16h) {
        this.LEX16h = LEX16h;
    }

    public double getTc() {
        return Tc;
    }

    public void setTc(double Tc) {
        this.Tc = Tc;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTTSflag() {
        return TTSflag;
    }

    public void setTTSflag(int TTSflag) {
        this.TTSflag = TTSflag;
    }

    public int getPTSflag() {
        return PTSflag;
    }

    public void setPTSflag(int PTSflag) {
        this.PTSflag = PTSflag;
    }

    public int getPTSTTSflag() {
        return PTSTTSflag;
    }

    public void setPTSTTSflag(int PTSTTSflag) {
        this.PTSTTSflag = PTSTTSflag;
    }
}
