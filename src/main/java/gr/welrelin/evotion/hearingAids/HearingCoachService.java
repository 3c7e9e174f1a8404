/*
 * Records one hearing-coach session at a time and uploads it when it ends. onStartCommand starts a
 * background HandlerThread and posts one message, whose handler starts a session on that thread.
 * stopHearingCoach is called through the local binder or from onDestroy. Start and stop are
 * synchronized on the service, so the recording flag and session data change together. Stopping
 * finishes the session and uploads it only when the device is online, and a successful upload ends
 * the background thread.
 */
package gr.welrelin.evotion.hearingAids;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;

import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.entity.HearingCoachData;
import gr.welrelin.evotion.entity.MessageEvent;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Util;
import gr.welrelin.evotion.web.EvotionRestClient;

public class HearingCoachService extends Service {

    private static final String TAG = "HearingCoachService";

    private IBinder mBinder = new LocalBinder();
    private Looper hearingCoachLooper;
    private ServiceHandler hearingCoachServiceHandler;
    private HandlerThread thread;
    /**
     * True between a successful start and the next stop, so a second start or a stop while idle is
     * refused.
     */
    private boolean recording = false;

    private HearingCoachData hearingCoachData;

    public class LocalBinder extends Binder {
        public HearingCoachService getService() {
            return HearingCoachService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recording = false;
        hearingCoachData = null;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onCreate();
        // Each start command creates a new thread and handler, replacing the references to earlier
        // ones.
        thread = new HandlerThread(TAG,
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        hearingCoachLooper = thread.getLooper();
        hearingCoachServiceHandler = new ServiceHandler(hearingCoachLooper);

        Message msg = hearingCoachServiceHandler.obtainMessage();
        hearingCoachServiceHandler.sendMessage(msg);
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            startHearingCoach();
        }
    }

    /* Runs on the service's thread, while stopHearingCoach runs on the caller's */
    public synchronized boolean startHearingCoach(){
        // Returns false when a session is already recording, leaving the current data untouched.
        boolean started = true;
        if(!recording){
            recording = true;
            hearingCoachData = new HearingCoachData();
            hearingCoachData.started();
        }else{
            started = false;
        }
        return started;
    }

    public synchronized boolean stopHearingCoach(){
        boolean stopped = false;
        if(recording){
            recording = false;
            // A session stopped while offline is finished but not uploaded here, and its data
            // stays in hearingCoachData until the next start replaces it.
            hearingCoachData.finished();
            if(Util.connectedToInternet()){
                uploadHearingCoachTraining();
            }
            stopped = true;
        }
        return stopped;
    }

    /**
     * Marks the data collected and sends it asynchronously. On failure the thread keeps running
     * until onDestroy.
     */
    public void uploadHearingCoachTraining(){
        if(hearingCoachData != null){
            hearingCoachData.collected();
            EvotionRestClient.getInstance().uploadHearingCoachTraining(hearingCoachData, new Callback() {
                @Override
                public void onSuccess(Object object) {
                    Log.i(TAG, "Hearing Coach Training uploaded.");
                    hearingCoachLooper.quit();
                    thread.quitSafely();
                }

                @Override
                public void onFailure(gr.welrelin.evotion.app.enumeration.Message message) {
                    Log.e(TAG, "Error: "+ message.toString());
                }
            });
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any running session, which may trigger an upload, before quitting the thread.
        stopHearingCoach();
        if (thread != null) thread.quitSafely();
    }

    public static class Event extends MessageEvent {

        public Event(Action action) {
            super(action);
        }

        public Event(Action action, Label label, Object payload) {
            super(action, label, payload);
        }
    }
}
