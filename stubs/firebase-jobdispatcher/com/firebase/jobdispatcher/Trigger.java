// Stand-in for the firebase-jobdispatcher library, written for this app.
package com.firebase.jobdispatcher;

/**
 * When a job runs; only its window start is used, as the period of a recurring job.
 */
public final class Trigger {

    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart);
    }
}
