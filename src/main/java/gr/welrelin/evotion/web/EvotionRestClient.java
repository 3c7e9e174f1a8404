/*
 * Sends the app's data to one HTTPS gateway through Retrofit, using a lazily created singleton
 * whose constructor limits TLS trust to one bundled certificate. Most request methods follow the
 * same path: serialize the entity with the expose-only Gson, have Security wrap that JSON into a
 * signed encrypted request, serialize the wrapper again, post it through the IRequests proxy and
 * enqueue it. Registration instead uses an encrypted request with no signature, hearing-aid data
 * goes as plain JSON, and the APK calls send no body. Every call is asynchronous and reports back
 * through the app Callback built by buildWebServicesCallback, which maps HTTP errors and transport
 * failures onto Message values. mServices and gson are set once in the constructor and shared by
 * all calls.
 */
package gr.welrelin.evotion.web;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.app.App;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.ApkVersion;
import gr.welrelin.evotion.entity.AudiologicalTestResult;
import gr.welrelin.evotion.entity.CognitiveTestResult;
import gr.welrelin.evotion.entity.EnvironmentalData;
import gr.welrelin.evotion.entity.HAAudiologicalData;
import gr.welrelin.evotion.entity.HAData;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HearingCoachData;
import gr.welrelin.evotion.entity.PersonLogData;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.entity.RatingData;
import gr.welrelin.evotion.entity.SocialMediaData;
import gr.welrelin.evotion.entity.TTSNIHLEpisode;
import gr.welrelin.evotion.entity.WatchData;
import gr.welrelin.evotion.security.EncryptedRequest;
import gr.welrelin.evotion.security.Security;
import gr.welrelin.evotion.security.SignedEncryptedRequest;
import gr.welrelin.evotion.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Rest API Client (Retrofit) used to create and send all request to API Gateway Server
 * <p>
 * The current Client deals with Data Upload, API Version Check, Device Registration, App Rating,
 * Device Problem Reporting
 */
public class EvotionRestClient extends Client {
    /**
     * The single shared instance, created on the first getInstance call and then reused for every
     * request.
     */
    private static EvotionRestClient instance = null;
    /**
     * Retrofit proxy for IRequests, where each method returns a Call for one endpoint. It stays
     * null if any step of the constructor's setup throws.
     */
    private IRequests mServices;
    private Gson gson;

    // Exclude use of Constructor
    private EvotionRestClient() {

        // The application context is needed here only to open the raw certificate resource.
        Context context = App.getContext();

        // Each checked exception from certificate, key store or TLS setup lands in the catch
        // below, which only logs it. The constructor then returns with mServices and gson still
        // null, and getInstance caches that instance, so the setup is not tried again.
        try {
            // Build Keystore
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The bundled certificate becomes the only trust anchor. generateCertificate reads the
            // stream once.
            InputStream cert = context.getResources().openRawResource(R.raw.mobile_engine);
            Certificate ca;

            ca = cf.generateCertificate(cert);

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty store. A KeyStore must be loaded before
            // setCertificateEntry can add anything to it.
            keyStore.load(null, null);
            // The store holds only this certificate, under the alias "ca". The trust managers
            // built from it therefore accept only server chains that lead to it, and the system CA
            // set is not consulted.
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. A null SecureRandom lets
            // the provider use its default source.
            sslContext.init(null, tmf.getTrustManagers(), null);

            // Connections are limited to TLS 1.2 and three AES-128-GCM suites with ephemeral key
            // exchange. A server that offers none of them fails the handshake; that SSLException
            // is an IOException, so the caller receives NO_INTERNET_CONNECTION through
            // handleFailure.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256).
                            build();

            HostnameVerifier hostnameVerifier = (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(
                    "EVOTION", session);

            // Create Client to be linked with Retrofit
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .sslSocketFactory(sslContext.getSocketFactory())
                    .hostnameVerifier(hostnameVerifier)
                    .build();

            // Create the client
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api-gateway.example:443/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();

            // Retrofit builds the proxy from the annotations in IRequests. The relative paths
            // there resolve against the base URL set above.
            mServices = retrofit.create(IRequests.class);

            // Gson supports only fields that have Expose notation (@Expose)
            gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .disableHtmlEscaping() // avoid escaping characters such as '=' used in base64
                    .create();
        } catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            e.printStackTrace();
            Log.e("Test", e.getMessage());
        }
    }

    /**
     * Creates the client on the first call, and every later call returns that same object, even
     * one whose setup failed.
     */
    public static EvotionRestClient getInstance() {
        if (instance == null)
            instance = new EvotionRestClient();
        return instance;
    }

    /**
     * Build Callback reserved exclusively for the Web Services Calls
     *
     * @param clientCallback
     * @return Retrofit Callback
     */
    public Callback buildWebServicesCallback(final gr.welrelin.evotion.app.Callback clientCallback) {

        // Returned as a raw Callback, so the same builder can also be passed to enqueue for
        // checkApkVersion's Call<ApkVersion>, not only for ResponseBody calls.
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful covers status codes 200 to 299. The body is handed to the caller's
                // onSuccess unread.
                if (response.isSuccessful()) {
                    clientCallback.onSuccess(response.body());
                } else {

                    // The empty default keeps the contains checks below working when reading the
                    // error body fails; that case ends as SOMETHING_WENT_WRONG.
                    String responseString = "";
                    try {
                        // string() reads the whole error body into memory and closes it.
                        responseString = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The error kind is chosen by a substring of the server's error text. For
                    // example, a body containing "Credentials are not valid" yields
                    // CREDENTIALS_NOT_VALID. The checks run in this order, so text holding both
                    // phrases is reported as invalid credentials.
                    if (responseString.contains("Credentials are not valid")) {
                        clientCallback.onFailure(Message.CREDENTIALS_NOT_VALID);
                    } else if (responseString.contains("Device is already registered")) {
                        clientCallback.onFailure(Message.REGISTERED_DEVICE);
                    } else {
                        // Reached by any other non-2xx response, including one with an empty or
                        // unreadable body.
                        clientCallback.onFailure(Message.SOMETHING_WENT_WRONG);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures go to the shared mapping in Client. SocketTimeoutException
                // yields TIMEOUT, any other IOException (TLS handshake errors included) yields
                // NO_INTERNET_CONNECTION, and anything else yields SOMETHING_WENT_WRONG.
                handleFailure(t, clientCallback);
            }
        };
    }

    /*---------- REQUESTS TO WEB SERVICES - REGISTER DEVICE/USER ----------*/

    /**
     * Register a Device and a User to the evotion platform
     *
     * @param username        Username of the user to be registered
     * @param password        Password of the user to be registered
     * @param deviceId        Device id
     * @param devicePublicKey Device public key
     * @param callback
     */
    public void registerDevice(String username, String
            password, String deviceId, String devicePublicKey, final gr.welrelin.evotion.app.Callback callback) {

        // A JSONException from building the object is the only checked failure caught here. It is
        // not an IOException, so handleFailure reports SOMETHING_WENT_WRONG and no request is
        // sent.
        try {
            // The credentials, the device id and the public key are gathered into one JSON object
            // so they can be encrypted as a single string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("devicePublicKey", devicePublicKey);

            // Registration uses an encrypted request without a signature, unlike the uploads
            // below, which go through buildSignedEncryptedRequest.
            EncryptedRequest encryptedData = Security.getInstance().buildEncryptedRequest(jsonObject.toString());

            // The wrapper is serialized with the expose-only gson, so only its @Expose fields form
            // the JSON body.
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("application/json"), gson.toJson(encryptedData));
            Log.i("Web", gson.toJson(encryptedData));

            // enqueue returns at once and runs the call in the background. Its outcome arrives
            // later through the callback built above.
            Call<ResponseBody> call = mServices.registerDevice(requestBody);
            call.enqueue(buildWebServicesCallback(callback));

        } catch (JSONException e) {
            e.printStackTrace();
            handleFailure(e, callback);
        }
    }

    /*---------- REQUESTS TO WEB SERVICES - UPLOAD DATA ----------*/

    /**
     * Upload Hearing-Aid Data, sent unencrypted
     *
     * @param data     Hearing Aid data
     * @param callback
     */
    public void uploadHearingAidData(HAData data, final gr.welrelin.evotion.app.Callback callback) {
        // Unlike the other uploads, hearing aid data is posted as plain JSON with no Security
        // wrapping.
        Log.i("Upload", "Uploading hearing aid data.....");
        Log.i("Upload", gson.toJson(data));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(data));
        // Goes to the endpoint in IRequests whose path segment is used as it stands.
        Call<ResponseBody> call = mServices.uploadHearingAidData(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload Environmental Data as recorded by client phone
     *
     * @param data     Environmental Data
     * @param callback
     */
    public void uploadEnvironmentalData(EnvironmentalData data, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading environmental data.....");
        Log.i("Upload", gson.toJson(data));
        // Each signed upload takes two Gson passes: the entity becomes JSON, Security signs and
        // encrypts that string, and the resulting wrapper is serialized again as the body.
        SignedEncryptedRequest signedEncryptedData = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(data));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedData));
        Call<ResponseBody> call = mServices.uploadEnvironmentalData(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload TTS/NIHL Episodes
     *
     * @param episodes TTS/NIHL Episodes
     * @param callback
     */
    public void uploadTTSNIHLEpisodes(List<TTSNIHLEpisode> episodes, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading TTS/NIHL episodes.....");
        Log.i("Upload", gson.toJson(episodes));
        // The whole list is serialized as one JSON array and sent in a single request; an empty
        // list still sends "[]".
        SignedEncryptedRequest signedEncryptedData = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(episodes));
        Log.i("Upload", gson.toJson(signedEncryptedData));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedData));
        Call<ResponseBody> call = mServices.uploadTTSNIHLEpisodes(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload Audiometry Record from client device
     *
     * @param data     HAAudiologicalData containing the test audiological result
     * @param callback
     */
    public void uploadAudiometryRecord(HAAudiologicalData data, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading Audiometry record....");
        Log.i("Upload", gson.toJson(data));
        // Same sign-then-encrypt path as the environmental upload, posted to the audiometry
        // endpoint.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(data));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.uploadAudiometryRecord(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload Audiological Test Result
     *
     * @param data     AudiologicalTestResult containing the test audiological result
     * @param callback
     */
    public void uploadAudiologicalTestResult(AudiologicalTestResult data, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading Audiological Test Result....");
        Log.i("Upload", gson.toJson(data));
        // Wrapped the same way; only the endpoint differs from the audiometry upload above.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(data));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.uploadAudiologicalTestResult(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload Cognitive Test Result
     *
     * @param data     CognitiveTestResult containing the test cognitive result
     * @param callback
     */
    public void uploadCognitiveTestResult(CognitiveTestResult data, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading Cognitive Test Result.....");
        Log.i("Upload", gson.toJson(data));
        // Same two-pass serialization, posted to the cognitive result endpoint.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(data));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.uploadCognitiveTestResult(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload Watch Data from the connected Watch
     *
     * @param watchDatas list of WatchData to be uploaded
     * @param callback
     */
    public void uploadWatchData(List<WatchData> watchDatas, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading Watch data.....");
        Log.i("Upload", gson.toJson(watchDatas));
        // The whole list is signed and encrypted as one JSON array, so a batch of readings is one
        // request.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().
                buildSignedEncryptedRequest(gson.toJson(watchDatas));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Log.i("Web", gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.uploadWatchData(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload Encrypted Watch Data from the connected Watch
     *
     * @param signedEncryptedWatchData signed and encrypted WatchData to be uploaded
     * @param callback
     */
    public void uploadWatchData(SignedEncryptedRequest signedEncryptedWatchData, final gr.welrelin.evotion.app.Callback callback) {
        // This overload is for data already signed and encrypted elsewhere. It is only serialized
        // and posted, with no Security call, to the same sensor data endpoint as the list version.
        Log.i("Upload", "Uploading Watch data.....");
        Log.i("Upload", gson.toJson(signedEncryptedWatchData));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedWatchData));
        Call<ResponseBody> call = mServices.uploadWatchData(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload Hearing Coach Training
     *
     * @param data     HearingCoachData
     * @param callback
     */
    public void uploadHearingCoachTraining(HearingCoachData data, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading Hearing Coach Training.....");
        Log.i("Upload", gson.toJson(data));
        // The training data is signed and encrypted before posting, like the other uploads.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(data));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.uploadHearingCoachTraining(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload Social Media data
     *
     * @param data     SocialMediaData
     * @param callback
     */
    public void uploadSocialMedia(SocialMediaData data, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading Social Media data.....");
        Log.i("Upload", gson.toJson(data));
        // Same wrapping path, posted to the social media endpoint.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(data));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.uploadSocialMedia(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload Person Log data
     *
     * @param data     PersonLogData to be uploaded
     * @param callback
     */
    public void uploadPersonLog(PersonLogData data, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading Person Log data.....");
        Log.i("Upload", gson.toJson(data));
        // Same wrapping path, posted to the person log endpoint.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(data));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.uploadPersonLog(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /*---------- REQUEST THE LATEST APK VERSION ----------*/

    /**
     * Check server for latest apk version
     *
     * @param callback
     */
    public void checkApkVersion(final gr.welrelin.evotion.app.Callback callback) {
        // Sends no body and does no wrapping. Retrofit's default Gson converter parses the
        // response into ApkVersion, not the expose-only gson field.
        Log.i("ApkVersion", "Checking apk version........");
        Call<ApkVersion> call = mServices.checkApkVersion();
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Download latest APK
     *
     * @param callback
     */
    public void downloadApk(final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Download", "Downloading latest apk.........");
        // The APK bytes come back as the ResponseBody given to onSuccess; this method does not
        // save them anywhere.
        Call<ResponseBody> call = mServices.downloadUpdate();
        call.enqueue(buildWebServicesCallback(callback));
    }

    /*---------- SUBMIT USER RATING ----------*/

    /**
     * Submit App Rating
     *
     * @param ratingData RatingData to be submitted
     * @param callback
     */
    public void submitRatingData(RatingData ratingData, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Submit", "Submitting rating data........");
        Log.i("Submit", gson.toJson(ratingData));
        // The rating goes through the same sign-then-encrypt path as the data uploads.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(ratingData));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.submitRating(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /*---------- UPLOAD PROBLEM REPORTS ----------*/

    /**
     * Upload  problem reports
     *
     * @param reports  list of Problem reports to be uploaded
     * @param callback
     */
    public void uploadProblemReports(List<ProblemReport> reports, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading problem reports........");
        Log.i("Upload", gson.toJson(reports));
        // The whole list goes in one signed request. uploadProblemReport below sends a single
        // report to a separate endpoint.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(reports));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.uploadProblemReports(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload problem report
     *
     * @param problemReport ProblemReport object
     * @param callback
     */
    public void uploadProblemReport(ProblemReport problemReport, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading problem report........");
        Log.i("Upload", gson.toJson(problemReport));
        // A single report is wrapped on its own, not as a one-element list.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(problemReport));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.uploadProblemReport(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }

    /**
     * Upload Environmental data from hearing aid
     *
     * @param data     List of HAEnvironmentData from hearing aid device
     * @param callback
     */
    public void uploadHAEnvironmentData(List<HAEnvironmentData> data, final gr.welrelin.evotion.app.Callback callback) {
        Log.i("Upload", "Uploading HAEnvironmental data.......");
        Log.i("Upload", gson.toJson(data));
        // The list of hearing aid environment entries is sent as one signed request, to a
        // different endpoint than uploadEnvironmentalData.
        SignedEncryptedRequest signedEncryptedRequest = Security.getInstance().buildSignedEncryptedRequest(gson.toJson(data));
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), gson.toJson(signedEncryptedRequest));
        Call<ResponseBody> call = mServices.uploadHAEnvironmentData(requestBody);
        call.enqueue(buildWebServicesCallback(callback));
    }
}
