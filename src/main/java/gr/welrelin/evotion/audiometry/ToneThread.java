package gr.welrelin.evotion.audiometry;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

/**
 * An audio thread for producing tones
 */
public final class ToneThread extends Thread {

    /* Constants */
    private final int sampleRate = 44100;
    /* Set from the start, so that a stopTune before run begins is kept */
    private volatile boolean isPlaying = true;

    /* Tuning frequency */
    private volatile double tuneFreq = 440.0;

    /* Volume value in percent [0, 100] */
    private volatile int volume;


    @Override
    public void run() {
        super.run();

        int buffsize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // Create an instance of AudioTrack.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                buffsize, AudioTrack.MODE_STREAM);
        double fr;

        double ph = 0.0;
        int amp = 10000;
        // Sample array for sound
        short[] samples = new short[buffsize];
        double twopi = 8.0 * Math.atan(1.0);

        // Play
        audioTrack.play();

        // time to generate audio
        while (isPlaying) {
            fr = getTuneFreq();

            for (int i = 0; i < buffsize; i++) {
                samples[i] = (short) (amp * Math.sin(ph));
                ph += twopi * fr / sampleRate;
            }

            float vol = (float) volume / 100.0F;

            // Check API level version to determine which method to use
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioTrack.setVolume(vol);
            } else{
                audioTrack.setStereoVolume(vol, vol);
            }

            audioTrack.write(samples, 0, buffsize);
        }
        audioTrack.pause();
        audioTrack.flush();
        audioTrack.release();
    }

    public double getTuneFreq() {
        return tuneFreq;
    }

    public void setTuneFreq(double tuneFreq) {
        this.tuneFreq = tuneFreq;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Set volume value in percent [0, 100]
     *
     * @param volume the volume to set
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Stop playing tones
     */
    public void stopTune() {
        isPlaying = false;
        try {
            this.join();
            this.interrupt();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
