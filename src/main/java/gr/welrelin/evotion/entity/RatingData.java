/*
 * Holds one user rating, with stars kept as text, a record time and free comments, for Gson
 * output. The field names record_DATE and comments differ from the accessor and constructor names
 * recordDate and comment, and Gson's serialized keys follow the field names, not the method names.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

public class RatingData {

    @Expose
    private String stars;

    @Expose
    private long record_DATE;

    @Expose
    private String comments;

    public RatingData(String stars, long recordDate, String comment){
        this.stars = stars;
        this.record_DATE = recordDate;
        this.comments = comment;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public long getRecordDate() {
        return record_DATE;
    }

    public void setRecordDate(long recordDate) {
        this.record_DATE = recordDate;
    }

    public String getComment() {
        return comments;
    }

    public void setComment(String comment) {
        this.comments = comment;
    }
}
