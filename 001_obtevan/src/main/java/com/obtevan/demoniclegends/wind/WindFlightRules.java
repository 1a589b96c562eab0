package com.obtevan.demoniclegends.wind;

public final class WindFlightRules {
    public static final int DURATION = 100;
    public static final int RENEW_AT = 40;
    public static final int TRAIL_INTERVAL = 4;
    public static final int TRAIL_PARTICLES = 6;

    /** Ready when nothing is stored, the clock went backwards, or at least 10 ticks have passed. */
    public static boolean toggleReady(long now, long stored) {
        // For example, with stored 100, a now of 105 is not ready and 110 is.
        return stored < 0L || now < stored || now - stored >= 10L;
    }

    /** Renew when the remaining duration is low or above the maximum. */
    public static boolean refresh(int duration) {
        // For example, 39 and 101 renew, while anything from 40 to 100 is kept.
        return duration < RENEW_AT || duration > DURATION;
    }

    /** A negative stored value means full duration; otherwise the elapsed ticks are subtracted and clamped. */
    public static int restore(int persisted, long elapsedTicks) {
        if (persisted < 0) return DURATION;
        // Negative elapsed time counts as zero. For example, 100 with 30 elapsed gives 70, with
        // 150 elapsed gives 0, and 250 stored is capped at 100.
        return (int) Math.min(DURATION, Math.max(0L, persisted - Math.max(0L, elapsedTicks)));
    }

    private WindFlightRules() {}
}
