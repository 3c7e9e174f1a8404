// Stand-in for the firebase-jobdispatcher library, written for this app.
package com.firebase.jobdispatcher;

/**
 * How long a job stays scheduled.
 */
public final class Lifetime {

    /** The job is kept across device reboots. */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
