/*
 * Pairs a main volume level with a muted flag in one object.
 */
package gr.welrelin.evotion.entity;

public class HAMainVolume {
    public int volumeLevel;
    public boolean muted;

    public HAMainVolume(int volumeLevel, boolean muted) {
        this.volumeLevel = volumeLevel;
        this.muted = muted;
    }
}
