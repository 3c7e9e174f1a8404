/*
 * For each intent, asks EvotionRestClient to download an APK and writes the response body to
 * evotion_update.apk in the app's external files directory. When the write succeeds, it starts an
 * install activity on a FileProvider URI for that file. The success callback and
 * writeResponseBodyToDisk each build the same file path on their own, so the two must stay in
 * step. Download and write failures are only logged, and nothing is retried.
 */
package gr.welrelin.evotion.app;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.web.EvotionRestClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class ApkDownloadService extends IntentService {


    /**
     * IntentService uses the given name for its worker thread.
     */
    public ApkDownloadService(String name) {
        super(name);
    }

    /**
     * The platform creates a service through its public no-argument constructor, so this
     * constructor is needed even though the named one exists.
     */
    public ApkDownloadService() {
        super("ApkUpdaterService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Run download
        EvotionRestClient.getInstance().downloadApk(new Callback() {
            @Override
            public void onSuccess(Object object) {
                Log.i("ApkDownload", "Server responded with apk");
                // The cast assumes a success result is always a ResponseBody; any other type
                // throws ClassCastException here.
                ResponseBody responseBody = (ResponseBody) object;
                boolean savedToDisk = writeResponseBodyToDisk(responseBody);
                if (savedToDisk) {
                    Log.i("ApkDownload", "File successfully downloaded.");
                    // Start activity to install downloaded apk
                    Intent installationIntent = new Intent(Intent.ACTION_VIEW);
                    // Builds the same path that writeResponseBodyToDisk wrote to, so renaming the
                    // file in one place breaks the install.
                    File apkfile = new File(getApplicationContext().getExternalFilesDir(null) + File.separator + "evotion_update.apk");
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover this file, or getUriForFile throws IllegalArgumentException.
                    Uri apk_uri = FileProvider.getUriForFile(getApplicationContext(), "gr.welrelin.evotion.provider", apkfile);

                    installationIntent.setDataAndType(apk_uri,
                            "application/vnd.android.package-archive");
                    // The read grant lets the installer open the content URI. NEW_TASK is required
                    // because a Service, not an Activity, starts this activity.
                    installationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installationIntent);
                }
            }

            @Override
            public void onFailure(Message message) {
                Log.e("ApkDownload", message.toString());
            }
        });

    }

    /**
     * Only delegates; IntentService.onStart queues the intent for onHandleIntent.
     */
    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);

    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The IntentService default returns null, so clients cannot bind to this service.
        return super.onBind(intent);
    }


    /**
     * Streams the body into the APK file in 4096-byte chunks. Returns true only after every byte
     * has been written and flushed. Any IOException, including one thrown while closing, ends in
     * false.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            File evotionApkFile = new File(getExternalFilesDir(null) + File.separator + "evotion_update.apk");

            // An earlier download is removed first. If the delete fails, only the log line is
            // skipped, because FileOutputStream truncates an existing file anyway.
            if (evotionApkFile.exists()) {
                boolean deleteStatus = evotionApkFile.delete();
                if (deleteStatus)
                    Log.d("ApkDownloader", "File deleted");
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // OkHttp returns -1 when the length is unknown; the value only appears in the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(evotionApkFile);

                while (true) {
                    // read returns -1 at end of stream; otherwise it returns how many bytes it
                    // filled, up to 4096. Writing just that count keeps leftover bytes from the
                    // previous chunk out of the file.
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("ApkDownload", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // The streams close on both success and failure. A close failure reaches the outer
                // catch and turns a pending true into false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
