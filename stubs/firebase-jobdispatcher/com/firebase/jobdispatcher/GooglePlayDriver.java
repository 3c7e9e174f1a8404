// Stand-in for the firebase-jobdispatcher library, written for this app.
package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * Holds the context that {@link FirebaseJobDispatcher} schedules its jobs with.
 */
public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
