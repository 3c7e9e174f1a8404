/*
 * Holds one problem report: an error type, a description, a record timestamp and an error code,
 * which are the @Expose fields Gson writes when it is limited to exposed fields, plus a local id
 * and an uploaded flag that stay out of that output. The two-argument constructor builds a fresh
 * report, while the six-argument one rebuilds a stored row. Storage does the persistence: load
 * fetches reports by query, and uploaded flags a report and writes it back.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.util.Util;

import java.util.List;

public class ProblemReport {
    @Expose
    private ErrorType error_TYPE;
    @Expose
    private String description;
    @Expose
    private Long record_DATE;
    @Expose
    private int error_CODE;
    private Long id;
    private boolean uploaded;

    /**
     * Stamps record_DATE with the current time and sets error_CODE to 0; id stays null and
     * uploaded false until storage or uploaded() sets them.
     */
    public ProblemReport(ErrorType error_TYPE, String description) {
        this.error_TYPE = error_TYPE;
        this.description = description;
        this.record_DATE = Util.currentTimestamp();
        this.error_CODE = 0;
    }

    public ProblemReport(){}


    public ProblemReport(Long id, ErrorType error_TYPE, Long record_DATE, String description,
                         int error_CODE, boolean uploaded) {
        this.id = id;
        this.error_TYPE = error_TYPE;
        this.record_DATE = record_DATE;
        this.description = description;
        this.error_CODE = error_CODE;
        this.uploaded = uploaded;
    }

    /**
     * Sets the flag first so the update call writes true to the stored row.
     */
    public void uploaded() {
        this.uploaded = true;
        Storage.getInstance().update(this);
    }

    public static List<ProblemReport> load(Storage.Query query){
        return Storage.getInstance().load(ProblemReport.class, query);
    }

    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getRecord_DATE() {
        return this.record_DATE;
    }
    public void setRecord_DATE(Long record_DATE) {
        this.record_DATE = record_DATE;
    }
    public String getDescription() {
        return this.description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public boolean getUploaded() {
        return this.uploaded;
    }
    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public ErrorType getError_TYPE() {
        return this.error_TYPE;
    }

    public void setError_TYPE(ErrorType error_TYPE) {
        this.error_TYPE = error_TYPE;
    }

    public int getError_CODE() {
        return this.error_CODE;
    }

    public void setError_CODE(int error_CODE) {
        this.error_CODE = error_CODE;
    }
}
