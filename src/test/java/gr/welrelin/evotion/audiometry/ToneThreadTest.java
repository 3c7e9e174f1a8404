/*
 * Runs ToneThread on a real thread against a shadow AudioTrack that counts 16-bit writes and keeps
 * a copy of the first buffer and the last volume set. The first test waits up to ten seconds for
 * two writes. It checks the volume and the first samples against a sine of amplitude 10000 at a
 * 44100 Hz sample rate, then checks that stopTune ends the thread and that no writes follow. The
 * second test checks that a stop issued right after start still ends the thread.
 */
package gr.welrelin.evotion.audiometry;

import android.media.AudioTrack;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import gr.welrelin.evotion.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config(shadows = ToneThreadTest.ShadowToneTrack.class)
public class ToneThreadTest extends AppTest {

    /** ShadowAudioTrack records only byte data: this one also takes the 16-bit samples the tone writes */
    @Implements(AudioTrack.class)
    public static class ShadowToneTrack extends ShadowAudioTrack {
        /**
         * The fields are static because the test cannot reach the shadow instance, and volatile
         * because the tone thread writes them while the test thread reads them.
         */
        static volatile int writes;
        static volatile short[] first;
        static volatile float volume;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Only the first buffer is kept, and it is cloned so later writes into the same array
            // cannot change it.
            if (writes++ == 0) first = data.clone();
            // Returning size reports the whole chunk as written.
            return size;
        }

        @Implementation
        protected void native_setVolume(float left, float right) {
            volume = left;
        }
    }

    @Test
    public void playsTheToneUntilStopped() throws InterruptedException {
        // The static counter is reset because it outlives each test.
        ShadowToneTrack.writes = 0;
        ToneThread tone = new ToneThread();
        tone.setTuneFreq(1000);
        tone.setVolume(50);
        tone.start();
        long end = System.currentTimeMillis() + 10000;
        // Waiting for a second write means the first buffer was written in full and the playing
        // loop is running.
        while (ShadowToneTrack.writes < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(tone.isPlaying());
        // setVolume(50) reaches the track as 0.5, a percentage scaled to the 0 to 1 range.
        assertEquals(0.5f, ShadowToneTrack.volume, 0);
        for (int i = 0; i < 20; i++) {
            // Sample i is 10000 * sin(2π * 1000 * i / 44100); for i = 1 that is about 10000 *
            // 0.142, so (short) 1419. The delta of 1 allows for rounding.
            assertEquals((short) (10000 * Math.sin(2 * Math.PI * 1000 * i / 44100)), ShadowToneTrack.first[i], 1);
        }

        tone.stopTune();
        int written = ShadowToneTrack.writes;
        // isAlive() is false straight after stopTune, so stopTune returns only once the thread has
        // ended.
        assertFalse(tone.isAlive());
        // After 50 ms the write count is unchanged, so no write happened after the stop.
        Thread.sleep(50);
        assertEquals(written, ShadowToneTrack.writes);
    }

    /**
     * The timeout fails the test if a stop that comes before the loop starts leaves the thread
     * running.
     */
    @Test(timeout = 10000)
    public void aToneStoppedRightAfterItsStartEnds() {
        ToneThread tone = new ToneThread();
        tone.start();
        tone.stopTune();
        assertFalse(tone.isAlive());
    }
}
