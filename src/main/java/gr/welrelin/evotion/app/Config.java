package gr.welrelin.evotion.app;

/**
 * Groups constants by area in nested classes: database name, web service URL, location-request
 * tuning, hearing-aid thresholds and schedule periods. Units appear in the names as MILLIS, MINS
 * or METERS. Values are compile-time products, for example 5 * 60 * 1000 = 300000 ms, which is
 * five minutes.
 */
public final class Config {

    public static final String DB_NAME = "evotion-db";
    public static final boolean TIMESTAMPED_DATA_IN_MILLIS = true;

    public Config() {
    }

    public class Web {
        public static final String EVOTION_WEBSERVICES_URL = "https://webservices.example:443/";
    }

    public class Location {
        public static final long INTERVAL_MILLIS = 5 * 60 * 1000;
        public static final long FASTEST_INTERVAL = 5 * 60 * 1000;
        public static final float DISPLACEMENT_METERS = 200;
        public static final float EPISODE_DISPLACEMENT_METERS = 1;
        /**
         * 30 * 1000 = 30000 ms, ten times as frequent as INTERVAL_MILLIS, paired with a 1 metre
         * displacement instead of 200.
         */
        public static final long EPISODE_INTERVAL_MILLIS = 30 * 1000;
        public static final long EPISODE_FASTEST_INTERVAL = 30 * 1000;
    }

    public class HearingAid {
        public static final int CRITICAL_LEVEL_dBA = 86;
        public static final int SPL_THRESHOLD = 100;
        public static final int CEELING_LEX16h = 85;
        /**
         * ControlUsageReportService compares counts with a strict greater-than, so 51 volume
         * changes in its window trigger a report and 50 do not.
         */
        public static final int VOLUME_CHANGES_THRESHOLD = 50;
        /**
         * Same strict comparison: 31 program changes in the window trigger a report, 30 do not.
         */
        public static final int PROGRAM_CHANGES_THRESHOLD = 30;
        /**
         * 1000000 ms is about 16.7 minutes; the next value, 900000 ms, is exactly 15 minutes.
         */
        public static final int SCAN_STOPS_AFTER_MILLIS = 1000000;
        public static final int TTS_NIHL_EPISODE_RECORDING_STOPS_AFTER_MILLIS = 900000;
    }

    public class Schedule {
        /**
         * ControlUsageReportService also subtracts this many minutes from the current time to set
         * the start of its lookback window.
         */
        public static final int CONTROL_USAGE_CHECK_INTERVAL_MINS = 15;
        public static final int HEART_RATE_MONITOR_INTERVAL_MINS = 8 * 60;  //480
        /**
         * 2 * 60 * 1000 = 120000 ms, which fits easily in an int.
         */
        public static final int HEART_RATE_MONITOR_MEASUREMENT_MILLIS = 2 * 60 * 1000; //2 mins duration
        public static final int UPLOAD_PROBLEM_REPORTS_INTERVAL_MINS = 24 * 60;  //1440
        public static final int UPLOAD_ENVIRONMENTAL_DATA_INTERVAL_MINS = 24 * 60;  //1440
        public static final int UPLOAD_HA_ENVIRONMENT_DATA_INTERVAL_MINS = 24 * 60;  //1440
        public static final int UPLOAD_TTSNIHL_EPISODE_INTERVAL_MINS = 24 * 60;  //1440
        public static final int UPLOAD_SENSORS_DATA_INTERVAL_MINS = 24 * 60;  //1440
    }


}
