// Stand-in for the firebase-jobdispatcher library, written for this app.
package com.firebase.jobdispatcher;

/**
 * A job for {@link FirebaseJobDispatcher#schedule(Job)}, made with {@link Builder}.
 */
public final class Job {

    Class<? extends JobService> service;
    String tag;
    int lifetime;
    boolean recurring;
    Trigger trigger;
    boolean replaceCurrent;

    private Job() {
    }

    /**
     * Sets the fields of a new job; get one from {@link FirebaseJobDispatcher#newJobBuilder()}.
     */
    public static final class Builder {

        private final Job job = new Job();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Job build() {
            return job;
        }
    }
}
