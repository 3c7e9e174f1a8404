/*
 * Holds an upload flag and a creation timestamp; only the timestamp carries Gson's @Expose.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.util.Util;

/**
 * Person Log entity
 */
public class PersonLogData {
    public boolean uploaded;
    @Expose
    public Long record_DATE = Util.currentTimestamp();
}
