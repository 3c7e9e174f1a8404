/*
 * Holds one social media record whose exposed fields all start with fixed sample values, ready for
 * Gson output; collected re-stamps record_DATE with the current time.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.util.Util;

public class SocialMediaData {
    public boolean uploaded;
    @Expose
    public Long record_DATE = Util.currentTimestamp();
    @Expose
    public Integer campaign_ID = 1231;

    /**
     * Field initializers, including those declared after this constructor, run before its empty
     * body, so every instance starts with the sample values.
     */
    public SocialMediaData() {
    }
    @Expose
    public Integer social_NETWORK_ID = 145;

    @Expose
    public Integer target_NUMBER_FOLLOWERS = 60;

    @Expose
    public String detect_NAMED_ENTITIES = "this is a sample data";

    @Expose
    public String indicative_CATEGORIES = "categories";

    @Expose
    public String campaign_STREAM = "This is a stream";

    @Expose
    public String social_MEDIA_ACTIVITY = "activity 1";

    @Expose
    public Double[] val = {45.7, 23.3, 21.5};

    public void collected() {
        record_DATE = Util.currentTimestamp();
    }
}
