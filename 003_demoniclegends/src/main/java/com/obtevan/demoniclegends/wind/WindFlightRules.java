package com.obtevan.demoniclegends.wind;

// Timing rules for wind flight.
public final class WindFlightRules {
    public static final int DURATION = 100;
    public static final int RENEW_AT = 40;
    public static final int TRAIL_INTERVAL = 4;
    public static final int TRAIL_PARTICLES = 6;

    // Ready when never toggled, when the clock went backwards, or 10 ticks after the last toggle.
    public static boolean toggleReady(long now, long last) {
        // A negative last means never toggled; now < last covers the clock going backwards, for
        // example after a time reset.
        return last < 0L || now < last || now - last >= 10L;
    }

    // Renew when the remaining time is below RENEW_AT or above the full DURATION.
    public static boolean refresh(int duration) { return duration < RENEW_AT || duration > DURATION; }

    // Remaining time minus the elapsed ticks, clamped to [0, DURATION]; a negative value gives a full grant.
    public static int restore(int consumed, long dismounted) {
        // A negative value means nothing was stored, which is why it gives a full grant.
        if (consumed < 0) return DURATION;
        // A negative elapsed time counts as zero. Example: 70 minus 30 gives 40, and 70 minus 90
        // gives 0.
        return (int) Math.min(DURATION, Math.max(0L, consumed - Math.max(0L, dismounted)));
    }
    private WindFlightRules() {}
}
