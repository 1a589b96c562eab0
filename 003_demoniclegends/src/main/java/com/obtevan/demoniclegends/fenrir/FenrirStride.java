package com.obtevan.demoniclegends.fenrir;

/**
 * Gait clock of one Fenrir body: it advances with the ground speed instead of wall time, so the
 * paws of the walk, run and sprint clips keep pace with the body.
 */
public final class FenrirStride {
    private float lastAge = Float.NaN;
    private float seconds;

    /** Age in ticks (with partial tick) and horizontal speed in blocks per tick; returns clip seconds. */
    public float sample(float age, double speed) {
        float step = Float.isNaN(lastAge) ? 0.0F : age - lastAge;
        lastAge = age;
        // 0.25 blocks per tick plays the clips at their own pace; the rate stays within 0.6 to 2.5.
        // Frames repeated or going back (a new partial tick) add nothing, and a gap over a second
        // is not replayed.
        if (step > 0.0F && step <= 20.0F)
            seconds += step / 20.0F * (float) Math.max(0.6, Math.min(2.5, speed / 0.25));
        return seconds;
    }
}
