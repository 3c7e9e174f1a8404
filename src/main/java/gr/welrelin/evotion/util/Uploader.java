/*
 * Sends locally stored records that are not yet uploaded to the backend, and marks them uploaded
 * once the server accepts them. A caller passes an entity class to the generic upload. That method
 * loads the NOT_UPLOADED records from storage and hands them to the matching typed method. Each
 * typed method calls the REST client with a wrapping callback, which marks the records on success
 * and then forwards the outcome to the caller's callback. Hearing-aid and environmental data pass
 * through the security encryptor first, while lists are sent as loaded. For HAEnvironmentData,
 * pending test episodes are sent before the environment data.
 */
package gr.welrelin.evotion.util;

import com.google.gson.Gson;

import gr.welrelin.evotion.app.App;
import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.EnvironmentalData;
import gr.welrelin.evotion.entity.HAData;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.entity.TTSNIHLEpisode;
import gr.welrelin.evotion.entity.WatchData;
import gr.welrelin.evotion.security.Security;
import gr.welrelin.evotion.web.EvotionRestClient;

import java.util.List;

/**
 * Utility class to upload the stored user data to the server
 */
public class Uploader {

    /**
     * Created lazily by getInstance on first use; every later call returns the same object, so the
     * client and security references below are fetched only once.
     */
    private static Uploader instance = null;

    private EvotionRestClient client;
    private Security security;

    /**
     * Private, so instances come only from getInstance; it caches the REST client and security
     * singletons that every upload method uses.
     */
    private Uploader() {
        client = EvotionRestClient.getInstance();
        security = Security.getInstance();
    }

    public static Uploader getInstance() {
        if (instance == null) {
            instance = new Uploader();
        }
        return instance;
    }

    /**
     * Makes a call to the available upload methods based on the class name of the generic parameter
     */
    public <T> void upload(final Class<T> c, final Callback callback) {

        // Dispatches on the simple class name, so a class whose simple name matches none of these
        // cases falls through with no upload and no callback call.
        switch (c.getSimpleName()) {
            case "HAData":
                final HAData haData = HAData.load(Storage.Query.NOT_UPLOADED);
                this.upload(haData, callback);
                break;

            case "TTSNIHLEpisode":
                final List<TTSNIHLEpisode> episodes = TTSNIHLEpisode.load(Storage.Query.NOT_UPLOADED);
                this.upload(episodes, callback);
                break;
            case "WatchData":
                List<WatchData> watchData = WatchData.load(Storage.Query.NOT_UPLOADED);
                this.uploadWatch(watchData, callback);
                break;
            case "EnvironmentalData":
                this.upload(EnvironmentalData.load(Storage.Query.NOT_UPLOADED), callback);
                break;
            case "ProblemReport":
                List<ProblemReport> problemReports = ProblemReport.load(Storage.Query.NOT_UPLOADED);
                this.uploadProblemReports(problemReports, callback);
                break;

            case "HAEnvironmentData":
                // Both lists are loaded up front, so the environment records sent after the
                // episodes are the ones that were pending before the episode upload began.
                final List<TTSNIHLEpisode> ttsnihlEpisodes = TTSNIHLEpisode.load(Storage.Query.NOT_UPLOADED);
                final List<HAEnvironmentData> environmentData = HAEnvironmentData.load(Storage.Query.NOT_UPLOADED);
                // When episodes are pending, they must be accepted first. The environment data is
                // sent only from the success handler, and an episode failure reaches the caller
                // without any environment data being sent.
                if(!ttsnihlEpisodes.isEmpty()){
                    // upload episodes needed for environment data
                    this.upload(ttsnihlEpisodes, new Callback() {
                        @Override
                        public void onSuccess(Object object) {
                            // upload environment data
                            uploadHAEnvironmentData(environmentData, callback);
                        }

                        @Override
                        public void onFailure(Message message) {
                            callback.onFailure(message);
                        }
                    });
                }
                else{
                    // upload environment data
                    this.uploadHAEnvironmentData(environmentData, callback);
                }
                break;
        }
    }

    /**
     * Uploads the user data to the backend server.
     *
     * @param haData The HearingAid.
     */
    public void upload(final HAData haData, final Callback callback) {
        // Each typed upload does nothing on empty input, so in that case the caller's callback is
        // never called.
        if (!haData.isEmpty()) {
            // The encrypted result, not the argument, is what the server receives and what gets
            // marked uploaded on success.
            final HAData encryptedData = security.encrypt(HAData.class, haData);
            client.uploadHearingAidData(encryptedData, new Callback() {
                @Override
                public void onSuccess(Object object) {
                    encryptedData.uploaded();
                    callback.onSuccess(object);
                }

                @Override
                public void onFailure(Message message) {
                    callback.onFailure(message);
                }
            });
        }
    }

    /**
     * Uploads the user environmental data to the backend server.
     *
     * @param environmentalData The EnvironmentalData.
     */
    public void upload(final EnvironmentalData environmentalData, final Callback callback) {
        if (!environmentalData.isEmpty()) {
            final EnvironmentalData encryptedData = security.encrypt(EnvironmentalData.class, environmentalData);
            client.uploadEnvironmentalData(encryptedData, new Callback() {
                @Override
                public void onSuccess(Object object) {
                    encryptedData.uploaded();
                    callback.onSuccess(object);
                }

                @Override
                public void onFailure(Message message) {
                    callback.onFailure(message);
                }
            });
        }
    }

    /**
     * Uploads the user Testing Results to the backend server.
     *
     * @param episodes The Testing Result episodes.
     */
    public void upload(final List<TTSNIHLEpisode> episodes, final Callback callback) {
        if (!episodes.isEmpty()) {
            client.uploadTTSNIHLEpisodes(episodes, new Callback() {
                @Override
                public void onSuccess(Object object) {
                    // Marking happens only after the server accepted the whole list, so a failed
                    // request leaves every episode pending for the next run.
                    for (TTSNIHLEpisode episode : episodes) {
                            episode.uploaded();
                            // A Gson JSON round trip turns the episode's environment data into a
                            // typed HAEnvironmentData list. The elements are new objects built
                            // from that JSON, and uploaded is called on each of them.
                            String haEnvironmentDataString = new Gson().toJson(episode.getHaEnvironmentData());
                            List<HAEnvironmentData> haEnvironmentDatas = Util.jsonStringToArray(haEnvironmentDataString, HAEnvironmentData[].class);
                            for(HAEnvironmentData haEnvironmentData : haEnvironmentDatas){
                                haEnvironmentData.uploaded();
                            }
                    }
                    callback.onSuccess(object);
                }

                @Override
                public void onFailure(Message message) {
                    callback.onFailure(message);
                }
            });
        }

    }

    /**
     * Uploads heart-rate watch records; it is reached through the WatchData case of the generic
     * upload.
     */
    public void uploadWatch(final List<WatchData> watchDatas, final Callback callback) {
        if (!watchDatas.isEmpty()) {
            client.uploadWatchData(watchDatas, new Callback() {
                @Override
                public void onSuccess(Object object) {
                    for (WatchData watchData : watchDatas) {
                        watchData.uploaded();
                        // Each record is passed to Storage.update right after uploaded is called
                        // on it, a step the episode and problem-report paths do not take.
                        Storage.getInstance().update(watchData);
                    }
                    callback.onSuccess(object);
                }

                @Override
                public void onFailure(Message message) {
                    callback.onFailure(message);
                }
            });
        }
    }

    /**
     * Upload all user problem reports collected during testing
     * @param problemReports    The problem reports to upload
     * @param callback          The call back
     */
    private void uploadProblemReports(final List<ProblemReport> problemReports, final Callback callback){
        // Private, so problem reports are sent only through the ProblemReport case of the generic
        // upload.
        if (!problemReports.isEmpty()){
            client.uploadProblemReports(problemReports, new Callback() {
                @Override
                public void onSuccess(Object object) {
                    for (ProblemReport problemReport : problemReports) {
                        problemReport.uploaded();
                    }
                    callback.onSuccess(object);
                }

                @Override
                public void onFailure(Message message) {
                    callback.onFailure(message);
                }
            });
        }
    }

    /**
     * Uploads HAEnvironmentData to the backend server.
     *
     * @param haEnvironmentDatas The HAEnvironmentData to be uploaded.
     */
    public void uploadHAEnvironmentData(final List<HAEnvironmentData> haEnvironmentDatas, final Callback callback) {
        if (!haEnvironmentDatas.isEmpty()) {
            client.uploadHAEnvironmentData(haEnvironmentDatas, new Callback() {
                @Override
                public void onSuccess(Object object) {
                    for(HAEnvironmentData environmentData : haEnvironmentDatas){
                        environmentData.uploaded();
                        // Each sent record is flagged and written back before the delete below, so
                        // the UPLOADED query can match it.
                        Storage.getInstance().update(environmentData);
                    }
                    // All stored HAEnvironmentData matching the UPLOADED query are deleted, so
                    // sent environment records are removed from the device rather than kept.
                    Storage.getInstance().delete(HAEnvironmentData.class, Storage.Query.UPLOADED);
                    //reset last leq
                    PrefUtils.storeToPrefs(App.getContext(), "lastLEQ", "0.0");
                    callback.onSuccess(object);
                }

                @Override
                public void onFailure(Message message) {
                    callback.onFailure(message);
                }
            });
        }
    }
}
