/*
 * Declares the gateway endpoints as a Retrofit interface that EvotionRestClient turns into a
 * proxy. Each method maps to one HTTP call under the shared prefix, and its path resolves against
 * the client's base URL. POST methods take a RequestBody that is already built, so serialization
 * and encryption happen in the caller. Every method except checkApkVersion returns the raw
 * ResponseBody.
 */
package gr.welrelin.evotion.web;

import gr.welrelin.evotion.entity.ApkVersion;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Define available Web Services available from the MOBILE-ENGINE (API GATEWAY) Server
 */
public interface IRequests {

    /**
     * Joined into each annotation path by string concatenation. This works because annotation
     * values must be compile-time constants, and an interface field is one.
     */
    String APIGATEWAY_PREFIX = "patientstorage/";

    /**
     * Receives the encrypted registration payload. Its error text is what the client callback
     * matches for invalid credentials or an already registered device.
     */
    @POST(APIGATEWAY_PREFIX + "register/device")
    Call<ResponseBody> registerDevice(@Body RequestBody body);

    /**
     * The only method with a typed response; the converter parses the JSON into ApkVersion.
     */
    @GET(APIGATEWAY_PREFIX + "/version")
    Call<ApkVersion> checkApkVersion();

    @GET(APIGATEWAY_PREFIX + "/download/evotion_update")
    Call<ResponseBody> downloadUpdate();

    @POST(APIGATEWAY_PREFIX + "/upload/environmental_data")
    Call<ResponseBody> uploadEnvironmentalData(@Body RequestBody body);

    /**
     * The path segment is used exactly as written. This endpoint receives the unwrapped
     * hearing-aid JSON.
     */
    @POST(APIGATEWAY_PREFIX + "593fa49b1000003b06cd0ff4")
    Call<ResponseBody> uploadHearingAidData(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "upload/TTSNIHL_episodes")
    Call<ResponseBody> uploadTTSNIHLEpisodes(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "/upload/audiometry_record")
    Call<ResponseBody> uploadAudiometryRecord(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "/upload/audiological_result")
    Call<ResponseBody> uploadAudiologicalTestResult(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "/upload/cognitive_result")
    Call<ResponseBody> uploadCognitiveTestResult(@Body RequestBody body);

    /**
     * Both uploadWatchData overloads post to this endpoint.
     */
    @POST(APIGATEWAY_PREFIX + "/upload/sensor_data")
    Call<ResponseBody> uploadWatchData(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "/upload/hearing_training")
    Call<ResponseBody> uploadHearingCoachTraining(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "/upload/social_media")
    Call<ResponseBody> uploadSocialMedia(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "/upload/person_log")
    Call<ResponseBody> uploadPersonLog(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "/upload/user_rating")
    Call<ResponseBody> submitRating(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "/upload/problem_reports")
    Call<ResponseBody> uploadProblemReports(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "/upload/problem_report")
    Call<ResponseBody> uploadProblemReport(@Body RequestBody body);

    @POST(APIGATEWAY_PREFIX + "/upload/haenvironment_data")
    Call<ResponseBody> uploadHAEnvironmentData(@Body RequestBody body);
}
