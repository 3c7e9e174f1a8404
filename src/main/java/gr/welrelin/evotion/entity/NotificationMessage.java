/*
 * Holds a notification's title, body and timestamp, plus an id. The two-argument constructor
 * stamps the current time with Util.currentTimestamp and leaves id null. The four-argument one
 * takes every field as given, timestamp included, and the no-argument one leaves all fields null.
 */
package gr.welrelin.evotion.entity;

import gr.welrelin.evotion.util.Util;

/**
 * A notification shown to the user and kept for the notifications screen
 */
public class NotificationMessage {

    /**
     * Stays null when the object is built with the two-argument constructor.
     */
    private Long id;
    private String title;
    private String body;
    private Long timestamp;

    public NotificationMessage() {
    }

    public NotificationMessage(String title, String body) {
        this.title = title;
        this.body = body;
        this.timestamp = Util.currentTimestamp();
    }

    public NotificationMessage(Long id, String title, String body, Long timestamp) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
