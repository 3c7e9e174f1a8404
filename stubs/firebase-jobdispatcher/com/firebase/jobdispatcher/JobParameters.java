// Stand-in for the firebase-jobdispatcher library, written for this app.
package com.firebase.jobdispatcher;

/**
 * The tag of a running job and the platform parameters it came with.
 */
public class JobParameters {

    /** Key of the tag in the platform job's extras. */
    static final String EXTRA_TAG = "tag";

    private final String tag;
    final android.app.job.JobParameters params;

    JobParameters(String tag, android.app.job.JobParameters params) {
        this.tag = tag;
        this.params = params;
    }

    public String getTag() {
        return tag;
    }
}
